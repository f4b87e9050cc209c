/*
 * Indexes CA certificates by subject name, so that a certificate's issuer can be matched to a
 * trusted anchor whose public key verifies its signature. The map is built once from the
 * constructor's certificates and is only read afterwards.
 */
package app.tls

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal
import okhttp3.internal.tls.TrustRootIndex

/**
 * A [TrustRootIndex] backed by a set of certificates.
 */
class TrustAnchorIndex(vararg caCerts: X509Certificate) : TrustRootIndex {
    /**
     * Certificates that share a subject land in one set, and an equal certificate given twice is
     * kept once.
     */
    val anchorsByIssuer: Map<X500Principal, Set<X509Certificate>> =
            mutableMapOf<X500Principal, MutableSet<X509Certificate>>().apply {
                for (cert in caCerts) {
                    var certs = get(cert.subjectX500Principal)
                    if (certs == null) {
                        certs = mutableSetOf()
                        put(cert.subjectX500Principal, certs)
                    }
                    certs.add(cert)
                }
            }

    /** Returns the trusted CA certificate that signed `cert`.  */
    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        val caCerts = anchorsByIssuer[cert.issuerX500Principal] ?: return null

        for (caCert in caCerts) {
            try {
                // verify throws when this candidate's key did not sign cert, and the catch moves
                // on to the next candidate with the same subject.
                cert.verify(caCert.publicKey)
                return caCert
            } catch (e: Exception) {
            }
        }

        return null
    }

    override fun equals(other: Any?) = other === this ||
            other is TrustAnchorIndex && other.anchorsByIssuer == anchorsByIssuer

    override fun hashCode(): Int {
        return anchorsByIssuer.hashCode()
    }
}
