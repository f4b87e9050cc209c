package app.tls

import java.security.cert.Certificate
import java.security.cert.X509Certificate
import okhttp3.internal.tls.BasicCertificateChainCleaner
import okhttp3.internal.tls.TrustRootIndex

/**
 * Cleans a peer chain against [finder]'s trusted CAs with OkHttp's chain cleaner.
 */
class CertificateCleanerImpl(private val finder: TrustRootFinder) : CertificateCleaner() {
    private val cleaner = BasicCertificateChainCleaner(object : TrustRootIndex {
        override fun findByIssuerAndSignature(cert: X509Certificate) = finder.findTrustedIssuer(cert)
    })

    override fun cleanChain(chain: List<Certificate>, hostname: String): List<Certificate> =
        cleaner.clean(chain, hostname)
}
