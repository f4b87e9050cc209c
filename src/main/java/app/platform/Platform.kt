package app.platform

import app.tls.CertificateCleaner
import app.tls.CertificateCleanerImpl
import app.tls.TrustAnchorIndex
import javax.net.ssl.X509TrustManager

/**
 * TLS helpers of the platform the app runs on.
 */
class Platform {
    // The trust manager's accepted issuers are the trusted CAs.
    fun buildCertificateCleaner(trustManager: X509TrustManager): CertificateCleaner =
        CertificateCleanerImpl(TrustAnchorIndex(*trustManager.acceptedIssuers))

    companion object {
        private val platform = Platform()

        fun get(): Platform = platform
    }
}
