/*
 * Stores a hostname pattern and a pin, which is the hash prefixed with sha256/.
 */
package app.pinning

public class CertificatePin(public val hostnamePattern: String, hash: String) {

    public val pin: String = "sha256/" + hash

}
