package app.tls

import java.security.cert.Certificate
import okhttp3.internal.tls.BasicCertificateChainCleaner
import okhttp3.internal.tls.TrustRootIndex

/**
 * Cleans a peer chain against [trustRootIndex]'s trusted CAs with OkHttp's chain cleaner.
 */
class CertificateCleanerImpl(trustRootIndex: TrustRootIndex) : CertificateCleaner() {
    private val cleaner = BasicCertificateChainCleaner(trustRootIndex)

    override fun cleanChain(chain: List<Certificate>, hostname: String): List<Certificate> =
        cleaner.clean(chain, hostname)
}
