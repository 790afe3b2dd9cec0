/*
 * Supplies root key, salt and alias strings; CredentialManager reads the salt.
 */
package app.credential;

public interface KeyConfig {

    String getRootKey();

    String getSalt();

    String getAlias();
}
