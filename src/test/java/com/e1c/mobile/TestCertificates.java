/*
 * Creates RSA keys and X.509 certificates in static initialisers when the class is first used, so
 * every test in a run shares the same material. Two CAs sign themselves, and the server and client
 * certificates are signed with the first CA's key. Helpers turn this material into DER bytes,
 * PKCS#12 bytes under a password, a TLS server context that presents the server chain and trusts
 * the first CA, and client contexts that trust only one given certificate. Every checked failure
 * is rethrown as an AssertionError, so callers need no throws clauses.
 */
package com.e1c.mobile;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

/**
 * Test helper: a test CA made at run time (BouncyCastle, on the test class path through Robolectric),
 * a server certificate for 127.0.0.1 and a client certificate that it signs, an unrelated CA, and
 * the PKCS#12 containers and server SSL contexts made from them.
 */
@SuppressWarnings("deprecation")
final class TestCertificates
{
	/**
	 * Protects the server key entry and opens it in the key manager factory.
	 */
	static final String PASSWORD = "secret";

	/**
	 * Static fields initialise top to bottom, so each key must come before the certificates signed
	 * with it; caKey and ca are also read later by pkcs12 and serverContext.
	 */
	static final KeyPair caKey = keyPair();
	static final X509Certificate ca = certificate("CN=Net Test CA", caKey, "CN=Net Test CA", caKey, 1, true);
	static final KeyPair otherCaKey = keyPair();
	static final X509Certificate otherCa = certificate("CN=Other CA", otherCaKey, "CN=Other CA", otherCaKey, 2, true);
	static final KeyPair serverKey = keyPair();
	/**
	 * Issuer name and key are the test CA's, so this chain is valid only for a party that trusts
	 * ca.
	 */
	static final X509Certificate server = certificate("CN=127.0.0.1", serverKey, "CN=Net Test CA", caKey, 3, false);
	static final KeyPair clientKey = keyPair();
	/**
	 * Each certificate gets its own serial number, so none of the four repeats one.
	 */
	static final X509Certificate client = certificate("CN=Net Client, O=Net Test", clientKey, "CN=Net Test CA", caKey, 0x2A, false);

	private TestCertificates()
	{
	}

	static byte[] der(X509Certificate cert)
	{
		try
		{
			// Returns the DER encoding.
			return cert.getEncoded();
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** A PKCS#12 container with the key, its certificate and the CA. */
	static byte[] pkcs12(KeyPair key, X509Certificate cert, String password)
	{
		try
		{
			KeyStore store = KeyStore.getInstance("PKCS12");
			// Loading with nulls creates an empty store; setKeyEntry on a store that was never
			// loaded throws.
			store.load(null, null);
			// The chain is the leaf followed by the CA, so the container holds the whole path; the
			// same password also protects the store below.
			store.setKeyEntry("key", key.getPrivate(), password.toCharArray(), new Certificate[] { cert, ca });
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			store.store(out, password.toCharArray());
			return out.toByteArray();
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** The server side: the 127.0.0.1 certificate, trusting client certificates of the test CA. */
	static SSLContext serverContext()
	{
		try
		{
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(null, null);
			keys.setKeyEntry("server", serverKey.getPrivate(), PASSWORD.toCharArray(), new Certificate[] { server, ca });
			// The SunX509 factory comes from the JDK provider, and the store has one entry for it
			// to use.
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(keys, PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			// A null SecureRandom makes the context use the default source.
			context.init(kmf.getKeyManagers(), trusting(ca).getTrustManagers(), null);
			return context;
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** A client context that trusts only the certificate given. */
	static SSLContext clientContext(X509Certificate trusted)
	{
		try
		{
			SSLContext context = SSLContext.getInstance("TLS");
			// No key managers, so this client presents no certificate of its own.
			context.init(null, trusting(trusted).getTrustManagers(), null);
			return context;
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	private static TrustManagerFactory trusting(X509Certificate trusted) throws Exception
	{
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		// The one trusted entry; PKIX then accepts only chains that end at this certificate.
		trust.setCertificateEntry("ca", trusted);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(trust);
		return tmf;
	}

	private static KeyPair keyPair()
	{
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * A certificate is self-signed when subject and issuer, and key and issuer key, are the same,
	 * as with both CAs.
	 */
	private static X509Certificate certificate(String subject, KeyPair key, String issuer, KeyPair issuerKey, long serial, boolean ca)
	{
		try
		{
			X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
			generator.setSerialNumber(BigInteger.valueOf(serial));
			generator.setSubjectDN(new X500Principal(subject));
			generator.setIssuerDN(new X500Principal(issuer));
			// 86400000 ms is one day: valid from a day before now until 30 days after, so small
			// clock differences do not fail validation.
			generator.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
			generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L * 30));
			generator.setPublicKey(key.getPublic());
			generator.setSignatureAlgorithm("SHA256WithRSA");
			// Basic constraints are marked critical, and the ca flag marks only the two CAs as
			// able to sign.
			generator.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
			if (!ca)
				generator.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
			// Signed with the issuer's private key, so the result verifies against the issuer's
			// public key.
			return generator.generate(issuerKey.getPrivate());
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}
}
