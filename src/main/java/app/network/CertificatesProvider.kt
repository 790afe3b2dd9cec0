/*
 * Supplies certificate-based trust material in two steps. Kind 0 parses seven raw resources into a
 * list of certificates. Other kinds read a certificate list from source.certificates and place it
 * in an empty in-memory key store. They then return a TrustManagerFactory built on that store. The
 * two steps are linked only through source.certificates, whose value must be a List<Certificate>.
 */
package app.network

import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import javax.net.ssl.TrustManagerFactory

// Kind 0 loads the bundled certificates, any other kind builds a trust manager factory from them.
class CertificatesProvider(val source: IceServer, val kind: Int) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        0 -> {
            val certFactory = CertificateFactory.getInstance("X.509")

            listOf(
                R.raw.globalsign_cloudsign,
                R.raw.thawte_universal_ca_root,
                R.raw.globalsign_codesigning,
                R.raw.first_data_root_ca,
                R.raw.thawte_ca,
                R.raw.thawte_codesigning_ca,
                R.raw.equifax_secure_ca
            ).map {
                // Each stream is closed by use once one certificate is parsed. A malformed
                // resource throws and aborts the whole list.
                source.context
                    .resources
                    .openRawResource(it)
                    .use(certFactory::generateCertificate)
            }
        }

        else -> {
            KeyStore.getInstance("BKS").also { bks ->
                bks.load(null, null)

                for (i in 0 until (source.certificates.value as List<Certificate>).size) {
                    // Aliases are av-ca plus the index, so every entry is distinct; for example,
                    // three certificates become av-ca0, av-ca1 and av-ca2.
                    bks.setCertificateEntry(
                        "av-ca" + i,
                        (source.certificates.value as List<Certificate>)[i]
                    )
                }
            }.let { keyStore ->
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply {
                    init(keyStore)
                }
            }
        }
    }
}
