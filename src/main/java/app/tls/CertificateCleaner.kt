package app.tls

import java.security.cert.Certificate
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import app.platform.Platform

abstract class CertificateCleaner {
    /**
     * Cleans the peer certificate [chain] received for [hostname]; throws if it can't be verified.
     */
    @Throws(SSLPeerUnverifiedException::class)
    abstract fun cleanChain(chain: List<Certificate>, hostname: String): List<Certificate>

    /**
     * Creates [CertificateCleaner]s from a trust manager or from CA certificates.
     */
    companion object Factory {
        // Cleaning is delegated to the current platform, built around the given trust manager.
        fun fromTrustManager(trustManager: X509TrustManager): CertificateCleaner =
                Platform.get().buildCertificateCleaner(trustManager)

        // Trust comes only from the given CA certificates, indexed by subject name.
        fun fromCertificates(vararg caCerts: X509Certificate): CertificateCleaner =
                CertificateCleanerImpl(TrustAnchorIndex(*caCerts))
    }
}
