/*
 * Wraps an optional named JCA security provider and serves cipher, digest and signature queries
 * through the @Keep entry points. When provider is null, every lookup goes to the platform's
 * registered provider list instead of one provider. ddwk and edwc pick an RSA cipher with PKCS1
 * padding, trying the ECB mode name first and then NONE. gci builds a symmetric Cipher that ende
 * then feeds chunk by chunk. The three algorithm arrays are built once on first request and
 * cached, and the set methods check names against those lists or against a live MessageDigest
 * lookup, turning failures into null, false or a logged stack trace rather than thrown exceptions.
 */
package com.e1c.mobile;

import android.annotation.SuppressLint;

import androidx.annotation.Keep;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CryptoProvider {

    /**
     * Null means the default provider list; a non-null value comes from Security.getProvider in
     * create.
     */
    public Provider provider;
    /**
     * The getters fill these lazily: null means not yet computed, and an empty array means
     * computed with nothing found.
     */
    public String[] encryptAlgorithms;
    public String[] hashAlgorithms;
    public String[] signAlgorithms;

    // Matches "ALG", "ALG/MODE" or "ALG/MODE/NoPadding" against the given algorithm and mode
    public static boolean matchesAlgorithm(String algorithm, String matchString, String[] algorithmParts)
    {
        // algorithmParts is a name split on "/". A bare name like {"AES"} matches any mode,
        // {"AES","CBC"} also needs the mode to match, and a third part must be NoPadding. For
        // example, {"AES","CBC","PKCS5Padding"} fails for ("AES","CBC") while
        // {"AES","CBC","NoPadding"} passes. Any parts beyond the third are ignored, and an empty
        // matchString only matches an empty mode part.
        return algorithm.compareToIgnoreCase(algorithmParts[0]) == 0
            && (algorithmParts.length == 1
                    || matchString.compareToIgnoreCase(algorithmParts[1]) == 0
                        && (algorithmParts.length == 2 || "NoPadding".compareToIgnoreCase(algorithmParts[2]) == 0));
    }

    /**
     * Lookup failures propagate on purpose, so callers can catch them and try another
     * transformation name.
     */
    public final Cipher getCipher(String algorithm) throws
            NoSuchAlgorithmException, NoSuchPaddingException {
        return this.provider != null
            ? Cipher.getInstance(algorithm, this.provider) : Cipher.getInstance(algorithm);
    }

    @Keep
    public static CryptoProvider create(String providerName) {
        // A null or empty name keeps provider null, meaning the default list. An unknown name
        // returns null instead of a fallback object, so callers must check the result.
        CryptoProvider obj = new CryptoProvider();
        if (providerName != null && providerName.length() > 0) {
            obj.provider = Security.getProvider(providerName);
            if (obj.provider == null)
                return null;
        }
        return obj;
    }

    /**
     * Decrypts data with a key passed as Object, which must be a PrivateKey or the cast fails and
     * null is returned. RSA keys get PKCS1 padding, first under the ECB name and then under NONE
     * if this provider lacks the ECB one. Other key types use the key's algorithm name as the
     * transformation.
     */
    @SuppressLint("TrulyRandom")
    @Keep
    public byte[] ddwk(byte[] data, Object privateKey) {
        byte[] result = null;
        try {
            PrivateKey pk = (PrivateKey) privateKey;
            String algorithm = pk.getAlgorithm();
            Cipher cipher;
            if ("RSA".compareToIgnoreCase(algorithm) == 0) {
                try {
                    cipher = getCipher("RSA/ECB/PKCS1Padding");
                } catch (Exception e) {
                    cipher = getCipher("RSA/NONE/PKCS1Padding");
                }
            } else {
                cipher = getCipher(algorithm);
            }
            // On BadPaddingException the cipher is rebuilt with NoPadding for RSA, in the same
            // ECB-then-NONE order, and run again, so the raw decrypted block comes back with any
            // padding bytes still in it. A non-RSA key just repeats the same transformation. A
            // failure inside this retry reaches the outer catch and yields null.
            try {
                cipher.init(Cipher.DECRYPT_MODE, pk);
                result = cipher.doFinal(data);
            } catch (BadPaddingException e) {
                // Retry without padding
                if ("RSA".compareToIgnoreCase(algorithm) == 0) {
                    try {
                        cipher = getCipher("RSA/ECB/NoPadding");
                    } catch (Exception e1) {
                        cipher = getCipher("RSA/NONE/NoPadding");
                    }
                } else {
                    cipher = getCipher(algorithm);
                }
                cipher.init(Cipher.DECRYPT_MODE, pk);
                result = cipher.doFinal(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Encrypts data with the public key taken from the certificate bytes, which are parsed through
     * CryptoStore.parseCertificate with this provider. Cipher choice matches ddwk, but there is no
     * NoPadding retry, and any failure returns null.
     */
    @SuppressLint("TrulyRandom")
    @Keep
    public byte[] edwc(byte[] data, byte[] certificate) {
        byte[] result = null;
        try {
            X509Certificate x509cert = CryptoStore.parseCertificate(certificate, provider);
            PublicKey publicKey = x509cert.getPublicKey();
            String algorithm = publicKey.getAlgorithm();

            Cipher cipher;
            if ("RSA".compareToIgnoreCase(algorithm) == 0) {
                try {
                    cipher = getCipher("RSA/ECB/PKCS1Padding");
                } catch (Exception e) {
                    cipher = getCipher("RSA/NONE/PKCS1Padding");
                }
            } else {
                cipher = getCipher(algorithm);
            }
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Feeds one chunk to a Cipher made by gci and returns the output of update, which can be
     * shorter than the input, or null when a block cipher has not yet got a full block.
     */
    @Keep
    public byte[] ende(Object cipher, byte[] data) {
        byte[] result = null;
        try {
            Cipher _cipher = (Cipher)cipher;
            result = _cipher.update(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The key spec uses only the text before the first "/", so "AES/CBC/PKCS5Padding" gives key
     * type "AES". With noPadding the transformation becomes that name plus "/ECB/NoPadding", for
     * example "AES/ECB/NoPadding", and the IV is not used. Otherwise the full algorithm string
     * goes to getInstance, and a non-null IV is wrapped in an IvParameterSpec.
     */
    @Keep
    public Object gci(String algorithm, byte[] key, byte[] iv, boolean encrypt, boolean noPadding) {
        Cipher _cipher = null;
        try {
            String algorithmName = algorithm.split("/")[0];
            SecretKeySpec skeySpec = new SecretKeySpec(key, algorithmName);

            algorithm = noPadding ? algorithmName + "/ECB/NoPadding" : algorithm;
            if (this.provider != null)
                _cipher = Cipher.getInstance(algorithm, this.provider);
            else
                _cipher = Cipher.getInstance(algorithm);
            if (iv != null && !noPadding) {
                IvParameterSpec ivspec = new IvParameterSpec(iv);
                _cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, skeySpec, ivspec);
            } else {
                _cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, skeySpec);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _cipher;
    }

    /**
     * Maps Cipher service names from this provider, or every Cipher name from
     * Security.getAlgorithms when provider is null, to this class's own labels. DESEDE is reported
     * as 3DES and ARC4 as RC4. One AES match adds all three key sizes, since the JCA name carries
     * no key length. The HashSet removes duplicates, so the array order is unspecified.
     */
    @Keep
    public String[] getEncryptAlgorithms() {
        if (encryptAlgorithms == null) {
            Set<String> availableAlgorithms;
            Set<String> supportedAlgorithms = new HashSet<>();
            if (this.provider != null) {
                availableAlgorithms = new HashSet<>();
                Set<Provider.Service> services = provider.getServices();
                for (Provider.Service service : services) {
                    if ("Cipher".compareToIgnoreCase(service.getType()) == 0) {
                        availableAlgorithms.add(service.getAlgorithm());
                    }
                }
            } else {
                availableAlgorithms = Security.getAlgorithms("Cipher");
            }
            for (String algorithm : availableAlgorithms) {
                // Splitting lets both bare and full names count: "DES/CBC/NoPadding" adds only
                // "DES/CBC", while a bare "DES" adds both "DES/CBC" and "DES/ECB".
                String[] algorithmParts = algorithm.split("/");
                if (matchesAlgorithm("DES", "CBC", algorithmParts))
                    supportedAlgorithms.add("DES/CBC");
                if (matchesAlgorithm("DES", "ECB", algorithmParts))
                    supportedAlgorithms.add("DES/ECB");
                if (matchesAlgorithm("DESEDE", "CBC", algorithmParts))
                    supportedAlgorithms.add("3DES/CBC");
                if (matchesAlgorithm("DESEDE", "ECB", algorithmParts))
                    supportedAlgorithms.add("3DES/ECB");
                if (matchesAlgorithm("AES", "CBC", algorithmParts)) {
                    supportedAlgorithms.add("AES128/CBC");
                    supportedAlgorithms.add("AES192/CBC");
                    supportedAlgorithms.add("AES256/CBC");
                }
                if (matchesAlgorithm("AES", "ECB", algorithmParts)) {
                    supportedAlgorithms.add("AES128/ECB");
                    supportedAlgorithms.add("AES192/ECB");
                    supportedAlgorithms.add("AES256/ECB");
                }
                if (matchesAlgorithm("ARC4", "", algorithmParts))
                    supportedAlgorithms.add("RC4");
                if (matchesAlgorithm("BLOWFISH", "CBC", algorithmParts))
                    supportedAlgorithms.add("Blowfish/CBC");
                if (matchesAlgorithm("BLOWFISH", "ECB", algorithmParts))
                    supportedAlgorithms.add("Blowfish/ECB");
            }
            encryptAlgorithms = new String[supportedAlgorithms.size()];
            supportedAlgorithms.toArray(encryptAlgorithms);
        }
        return encryptAlgorithms;
    }

    @Keep
    public String[] getHashAlgorithms() {
        // Keeps only digest names that start with "SHA", a case-sensitive check, so "SHA-256"
        // stays and "MD5" is dropped.
        if (hashAlgorithms == null) {
            Set<String> availableAlgorithms;
            if (this.provider != null) {
                ArrayList<String> algorithmNames = new ArrayList<>();
                Set<Provider.Service> services = provider.getServices();
                for (Provider.Service service : services) {
                    if ("MessageDigest".compareToIgnoreCase(service.getType()) == 0) {
                        String algorithm = service.getAlgorithm();
                        if (algorithm.startsWith("SHA"))
                            algorithmNames.add(algorithm);
                    }
                }
                hashAlgorithms = new String[algorithmNames.size()];
                algorithmNames.toArray(hashAlgorithms);
            } else {
                availableAlgorithms = Security.getAlgorithms("MessageDigest");
                ArrayList<String> algorithmNames = new ArrayList<>();
                for (String algorithm : availableAlgorithms) {
                    if (algorithm.startsWith("SHA"))
                        algorithmNames.add(algorithm);
                }
                hashAlgorithms = new String[algorithmNames.size()];
                algorithmNames.toArray(hashAlgorithms);
            }
        }
        return hashAlgorithms;
    }

    @Keep
    public String getName() {
        // "Default" labels the platform provider list used when provider is null.
        return provider != null ? provider.getName() : "Default";
    }

    @Keep
    public String[] getSignAlgorithms() {
        // The only label ever reported is "RSA". It is returned as soon as any Signature name
        // contains "WITHRSA" in any case, such as "SHA256withRSA"; otherwise an empty array is
        // cached. The return inside each loop also assigns the field, so both outcomes are cached.
        if (signAlgorithms == null) {
            Set<String> availableAlgorithms;
            if (this.provider != null) {
                Set<Provider.Service> services = provider.getServices();
                for (Provider.Service service : services) {
                    if ("Signature".compareToIgnoreCase(service.getType()) == 0) {
                        String algorithm = service.getAlgorithm();
                        algorithm = algorithm.toUpperCase();
                        if (algorithm.contains("WITHRSA")) {
                            return signAlgorithms = new String[]{"RSA"};
                        }
                    }
                }
            } else {
                availableAlgorithms = Security.getAlgorithms("Signature");
                for (String algorithm : availableAlgorithms) {
                    if (algorithm.toUpperCase().contains("WITHRSA")) {
                        return signAlgorithms = new String[]{"RSA"};
                    }
                }
            }
            signAlgorithms = new String[0];
        }
        return signAlgorithms;
    }

    @Keep
    public boolean setEncryptAlgorithm(String algorithm) {
        // Checks a label such as "AES256/CBC" against getEncryptAlgorithms, ignoring case; the
        // first call also fills that cache.
        if (algorithm == null || algorithm.length() <= 0) {
            return false;
        }
        String[] algorithms  = getEncryptAlgorithms();
        for (String s : algorithms) {
            if (algorithm.compareToIgnoreCase(s) == 0)
                return true;
        }
        return false;
    }

    @Keep
    public boolean setHashAlgorithm(String algorithm) {
        // A hash name is checked by asking for a MessageDigest, so any name the provider knows
        // passes, not only the SHA names from getHashAlgorithms. The instance created is
        // discarded.
        if (algorithm == null || algorithm.length() <= 0) {
            return false;
        }
        try {
            if (this.provider != null)
                MessageDigest.getInstance(algorithm, this.provider);
            else
                MessageDigest.getInstance(algorithm);
            return true;
        } catch (NoSuchAlgorithmException e) {
        }
        return false;
    }

    @Keep
    public boolean setSignAlgorithm(String algorithm) {
        // Uses the same membership check against getSignAlgorithms, so only "RSA", in any case,
        // can pass.
        if (algorithm == null || algorithm.length() <= 0) {
            return false;
        }
        String[] algorithms  = getSignAlgorithms();
        for (String s : algorithms) {
            if (algorithm.compareToIgnoreCase(s) == 0)
                return true;
        }
        return false;
    }

    @Keep
    public int vc(byte[] certificate, boolean crlCheck, boolean ocspCheck, boolean rootTrust, String keystorePath) {
        // Checks one certificate as a one-element chain with a CertificateChainValidator built
        // from keystorePath, passing the three flags through and returning its int result. Only a
        // CertificateException is mapped to 1 here.
        try {
            X509Certificate x509cert = CryptoStore.parseCertificate(certificate, provider);
            CertificateChainValidator certValidator = new CertificateChainValidator(keystorePath);
            X509Certificate[] chain = new X509Certificate[1];
            chain[0] = x509cert;
            return certValidator.verifyChain(chain, crlCheck, ocspCheck, rootTrust);

        } catch (CertificateException e) {
            return 1;
        }
    }

    /**
     * Does nothing; create is the path that sets provider.
     */
    public CryptoProvider() {}
}
