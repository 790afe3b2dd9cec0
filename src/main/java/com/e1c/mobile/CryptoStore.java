/*
 * Keeps one key store in a static field, shared by every instance, and loads it on first use from
 * crypto.store in the data directory; each instance is a view named by its prefix. Entries are
 * stored under the prefix, a colon and the lowercase hex SHA-1 of the certificate's DER encoding,
 * so thumbprint lookups compare alias suffixes. Each import or delete that changes the store sets
 * the modified flag and clears the HTTP SSL context cache, and save writes back only while that
 * flag is set. Instance methods read keyStore directly, so instances come from create, which
 * returns null when loading fails.
 */
package com.e1c.mobile;

import androidx.annotation.Keep;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

class CryptoStore {
    /**
     * Stays null until a load succeeds, so a failed load is tried again on the next getKeyStore
     * call.
     */
    public static KeyStore keyStore;
    /**
     * Set by each import or delete that changes the store and cleared by save, which writes
     * nothing while it is false.
     */
    public static boolean modified;
    /**
     * Alias start that scopes most lookups to this instance; findAllWithPrivateKey and
     * getKeyByAlias do not check it.
     */
    public final String prefix;

    @Keep
    private CryptoStore(String prefix) {
        this.prefix = prefix;
    }

    /**
     * The password matters only for the call that first loads the file; once keyStore is set,
     * later calls get it back whatever password they pass. Any failure is printed and yields null.
     */
    public static KeyStore getKeyStore(String password) {
        if (keyStore == null) {
            try {
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                loadKeyStoreFile(store, password);
                keyStore = store;
            } catch (Exception e) { e.printStackTrace(); }
        }
        return keyStore;
    }

    /**
     * A missing file and an empty file both give an empty store; other read errors, including a
     * wrong password, propagate to the caller.
     */
    public static void loadKeyStoreFile(KeyStore store, String password)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        File f = new File(Utils.getDataDirectory(), "crypto.store");
        FileInputStream fis = null;
        try {
            if (!f.exists()) {
                store.load(null, null);
            } else {
                fis = new FileInputStream(f);
                try {
                    store.load(fis, password.toCharArray());
                } catch (EOFException eof) {
                    // an empty file is treated as an empty store
                    store.load(null, null);
                }
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) { }
            }
        }
    }

    @Keep
    public static void save(String password) {
        if (!modified || keyStore == null) {
            return;
        }
        File out = new File(Utils.getDataDirectory(), "crypto.store");
        FileOutputStream fos = null;
        try {
            // An empty store removes the file instead of writing it, so the next load starts from
            // the missing-file branch.
            if (keyStore.size() > 0) {
                if (!out.exists()) {
                    out.createNewFile();
                }
                fos = new FileOutputStream(out);
                keyStore.store(fos, password.toCharArray());
            } else {
                out.delete();
            }
        } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) { }
            }
        }
        modified = false;
    }

    @Keep
    public static CryptoStore create(String prefix, String password) {
        // A null result means the shared store could not be loaded; a non-null instance shares
        // that store with every other instance.
        return getKeyStore(password) != null ? new CryptoStore(prefix) : null;
    }

    /**
     * Example: prefix "bank" and a certificate whose SHA-1 digest is 20 bytes give "bank:"
     * followed by 40 hex digits.
     */
    public final String computeAlias(byte[] cert) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        messageDigest.update(cert);
        return prefix + ":" + toHex(messageDigest.digest());
    }

    @Keep
    public boolean importCertificate(byte[] data) throws Exception {
        try {
            X509Certificate cert = parseCertificate(data, keyStore.getProvider());
            // The alias is derived from the certificate's DER encoding, so the same certificate
            // always maps to the same alias and duplicates are refused.
            String alias = computeAlias(cert.getEncoded());
            if (!keyStore.containsAlias(alias)) {
                keyStore.setCertificateEntry(alias, cert);
                modified = true;
                HTTPConnectionImpl.clearSslContextCache();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return false;
    }

    @Keep
    public boolean deleteCertificate(byte[] data, boolean privateKey) throws Exception {
        try {
            String alias = computeAlias(parseCertificate(data, keyStore.getProvider()).getEncoded());
            if (!keyStore.containsAlias(alias)) {
                return false;
            }
            if ((!privateKey && !keyStore.isCertificateEntry(alias)) ||
                (privateKey && !keyStore.isKeyEntry(alias))) {
                return false;
            }
            keyStore.deleteEntry(alias);
            modified = true;
            HTTPConnectionImpl.clearSslContextCache();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return true;
    }

    /**
     * Returns the entry of the first alias holding a key, in the order the PKCS#12 store lists
     * them, or null when the container holds only certificates. A wrong password makes load throw.
     */
    public static KeyStore.Entry loadPkcs12Entry(String password, byte[] pfxData) throws KeyStoreException,
            IOException, NoSuchAlgorithmException, CertificateException, UnrecoverableEntryException {
        InputStream inputStream = new ByteArrayInputStream(pfxData);
        KeyStore pkcs12Store = KeyStore.getInstance("PKCS12");
        pkcs12Store.load(inputStream, password.toCharArray());
        Enumeration e = pkcs12Store.aliases();
        while (e.hasMoreElements()) {
            String alias = (String)e.nextElement();
            if (pkcs12Store.isKeyEntry(alias)) {
                // The key is read with the container's password: Android's key stores give it without
                // one, a JDK's asks for it.
                return pkcs12Store.getEntry(alias, new KeyStore.PasswordProtection(password.toCharArray()));
            }
        }
        return null;
    }

    @Keep
    public boolean importCryptoKeysContainer(byte[] pfxData, String importPassword, char[] privateKeyPassword) throws Exception {
        try {
            KeyStore.Entry entry = loadPkcs12Entry(importPassword, pfxData);
            if (entry != null) {
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)entry;
                Certificate cert = privateKeyEntry.getCertificate();
                String alias = computeAlias(cert.getEncoded());
                if (!keyStore.containsAlias(alias)) {
                    KeyStore.ProtectionParameter entryPassword = new KeyStore.PasswordProtection(privateKeyPassword);
                    keyStore.setEntry(alias, entry, entryPassword);
                    modified = true;
                    HTTPConnectionImpl.clearSslContextCache();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return false;
    }

    @Keep
    public boolean deleteCryptoKeysContainer(byte[] pfxData, String importPassword) throws Exception {
        try {
            KeyStore.Entry entry = loadPkcs12Entry(importPassword, pfxData);
            if (entry != null) {
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)entry;
                Certificate cert = privateKeyEntry.getCertificate();
                String alias = computeAlias(cert.getEncoded());
                if (keyStore.containsAlias(alias)) {
                    if (keyStore.isKeyEntry(alias)) {
                        keyStore.deleteEntry(alias);
                        modified = true;
                        HTTPConnectionImpl.clearSslContextCache();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return false;
    }

    // Each certificate is followed by a marker: an empty array if it has a private key, null otherwise.
    @Keep
    public byte[][] getCertificates() {
        try {
            Enumeration allAliases = keyStore.aliases();
            ArrayList ans = new ArrayList();
            while (allAliases.hasMoreElements()) {
                String alias = (String)allAliases.nextElement();
                if (!alias.startsWith(prefix)) {
                    continue;
                }
                Certificate cert = keyStore.getCertificate(alias);
                if (cert != null) {
                    ans.add(cert.getEncoded());
                    ans.add(keyStore.isKeyEntry(alias) ? new byte[0] : null);
                }
            }
            return (byte[][])ans.toArray(new byte[ans.size()][]);
        } catch (KeyStoreException | CertificateEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Keep
    public byte[][] findBySubject(String subjectName) {
        try {
            Enumeration tmp = keyStore.aliases();
            ArrayList ans = new ArrayList();
            while (tmp.hasMoreElements()) {
                String alias = (String)tmp.nextElement();
                if (!alias.startsWith(prefix)) {
                    continue;
                }
                X509Certificate cert = (X509Certificate)keyStore.getCertificate(alias);
                if (cert != null) {
                    if (cert.getSubjectDN().getName().contains(subjectName)) {
                        ans.add(cert.getEncoded());
                    }
                }
            }
            return (byte[][])ans.toArray(new byte[ans.size()][]);
        } catch (KeyStoreException | CertificateEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Keep
    public byte[][] findBySerialNumber(byte[] serialNumber, String issuerName) {
        boolean filterByIssuer = issuerName != null && !issuerName.isEmpty();
        try {
            // An empty serialNumber array makes this constructor throw NumberFormatException,
            // which is not caught here and reaches the caller.
            BigInteger sn = new BigInteger(serialNumber);
            Enumeration tmp = keyStore.aliases();
            ArrayList ans = new ArrayList();
            while (tmp.hasMoreElements()) {
                String alias = (String)tmp.nextElement();
                if (!alias.startsWith(prefix)) {
                    continue;
                }
                X509Certificate cert = (X509Certificate)keyStore.getCertificate(alias);
                if (cert != null) {
                    if (cert.getSerialNumber().equals(sn)) {
                        if (!filterByIssuer || cert.getIssuerDN().getName().contains(issuerName)) {
                            ans.add(cert.getEncoded());
                        }
                    }
                }
            }
            return (byte[][])ans.toArray(new byte[ans.size()][]);
        } catch (KeyStoreException | CertificateEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Keep
    public byte[] findByThumbprint(byte[] thumbprint) {
        try {
            String thumbprintHex = CryptoStore.toHex(thumbprint);
            Enumeration tmp = keyStore.aliases();
            while (tmp.hasMoreElements()) {
                String alias = (String)tmp.nextElement();
                if (!alias.startsWith(prefix) || !alias.endsWith(thumbprintHex)) {
                    continue;
                }
                return keyStore.getCertificate(alias).getEncoded();
            }
        } catch (KeyStoreException | CertificateEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Keep
    public Signature createSignatureByCertificate(byte[] thumbprint, String signatureAlgName, CryptoProvider cryptoProvider) throws KeyStoreException, NoSuchAlgorithmException, InvalidKeyException, UnrecoverableEntryException {
        PrivateKey key = null;
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        messageDigest.update(thumbprint);
        String thumbprintHex = CryptoStore.toHex(messageDigest.digest());
        Enumeration tmp = keyStore.aliases();
        while (tmp.hasMoreElements()) {
            String alias = (String)tmp.nextElement();
            if (alias.startsWith(this.prefix) && alias.endsWith(thumbprintHex)) {
                key = (PrivateKey)keyStore.getKey(alias, "".toCharArray());
                break;
            }
        }
        Signature signature = null;
        if (key != null) {
            try {
                // Without a provider object the platform's default provider selection is used.
                if (cryptoProvider == null || cryptoProvider.provider == null) {
                    signature = Signature.getInstance(signatureAlgName);
                } else {
                    signature = Signature.getInstance(signatureAlgName, cryptoProvider.provider);
                }
                signature.initSign(key);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return signature;
    }

    @Keep
    public Object getKeyByAlias(Object[] entries, int i) {
        String alias = (String)((ArrayList)entries[0]).get(i);
        PrivateKey key = null;
        try {
            key = (PrivateKey)keyStore.getKey(alias, "".toCharArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    @Keep
    public byte[][] findAllWithPrivateKey(Object[] entries) {
        try {
            Enumeration tmp = keyStore.aliases();
            ArrayList certificates = new ArrayList();
            ArrayList aliases = new ArrayList();
            while (tmp.hasMoreElements()) {
                String alias = (String)tmp.nextElement();
                if (keyStore.isKeyEntry(alias)) {
                    X509Certificate cert = (X509Certificate)keyStore.getCertificate(alias);
                    certificates.add(cert.getEncoded());
                    aliases.add(alias);
                }
            }
            entries[0] = aliases;
            return (byte[][])certificates.toArray(new byte[certificates.size()][]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Verifies the signature with the certificate's public key; preparedData, when given, is verified instead of data.
    @Keep
    public static boolean vs(String algo, String asymAlgo, byte[] certData, byte[] data, byte[] preparedData, byte[] signature, CryptoProvider cryptoProvider) {
        try {
            Provider provider = cryptoProvider != null ? cryptoProvider.provider : null;
            Certificate cert = parseCertificate(certData, provider);
            Signature verifier;
            String algoWithAsymAlgo = algo + "WITH" + asymAlgo;
            if (provider == null) {
                verifier = Signature.getInstance(algoWithAsymAlgo);
            } else {
                verifier = Signature.getInstance(algoWithAsymAlgo, provider);
            }
            verifier.initVerify(cert.getPublicKey());
            verifier.update(preparedData != null ? preparedData : data);
            return verifier.verify(signature);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A provider that has no X.509 factory falls back to the default one. The stream is closed in
     * every case, and parsing errors propagate as CertificateException.
     */
    public static X509Certificate parseCertificate(byte[] data, Provider provider) throws CertificateException {
        InputStream inputStream = null;
        try {
            CertificateFactory certFactory;
            if (provider != null) {
                try {
                    certFactory = CertificateFactory.getInstance("X.509", provider);
                } catch (CertificateException e) {
                    certFactory = CertificateFactory.getInstance("X.509");
                }
            } else {
                certFactory = CertificateFactory.getInstance("X.509");
            }
            inputStream = new ByteArrayInputStream(data);
            return (X509Certificate)certFactory.generateCertificate(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) { }
            }
        }
    }

    /**
     * Output is lowercase, two digits per byte, high nibble first, so the byte 0xA5 becomes "a5".
     * Masking before the shift keeps negative bytes from producing a negative index.
     */
    public static String toHex(byte[] data) {
        final char[] chars = "0123456789abcdef".toCharArray();
        StringBuilder sb = new StringBuilder(2 * data.length);
        for (byte b: data) {
            sb.append(chars[(b & 0xF0) >> 4]);
            sb.append(chars[b & 0x0F]);
        }
        return sb.toString();
    }

}
