package app.tls

import java.security.cert.X509Certificate

/**
 * Finds the trusted CA certificate that signed a certificate.
 */
interface TrustRootFinder {
    fun findTrustedIssuer(cert: X509Certificate): X509Certificate?
}
