/*
 * Checks CryptoProvider's symmetric ciphers through gci and ende, the algorithm names it accepts
 * and lists, and the results of vc for certificates checked against a crypto store that holds the
 * test CA. Each test starts the app first. The chain test removes the CA it imported in a finally
 * block, whatever the asserts do.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The engine's crypto provider: symmetric ciphers, the algorithms it names, and a certificate's
 * chain checked against the crypto store (CertificateChainValidator).
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoProviderTest
{
	@Before
	public void setUp()
	{
		AppHarness.launch();
	}

	@Test
	public void cipherEncryptsWhatTheSameKeyDecryptsAndTheListsNameTheAlgorithmsThatThereAre()
	{
		CryptoProvider provider = CryptoProvider.create(null);
		byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
		// Exactly 32 bytes, which is two AES blocks, so NoPadding can encrypt it and the
		// ciphertext keeps its length.
		byte[] data = "thirty-two bytes of plain text!!".getBytes(StandardCharsets.US_ASCII);

		byte[] cbc = provider.ende(provider.gci("AES/CBC/NoPadding", key, iv, true, false), data);
		byte[] ecb = provider.ende(provider.gci("AES/CBC/PKCS5Padding", key, iv, true, true), data);
		assertEquals(32, cbc.length);
		// Only the transform and the last gci flag differ between the two calls, and they change
		// the result for the same key, IV and data.
		assertFalse(Arrays.equals(cbc, ecb));
		assertArrayEquals(data, provider.ende(provider.gci("AES/CBC/NoPadding", key, iv, false, false), cbc));
		// With the last flag set, decryption needs no IV: null is passed and the data still comes
		// back.
		assertArrayEquals(data, provider.ende(provider.gci("AES", key, null, false, true), ecb));

		assertTrue(Arrays.asList(provider.getEncryptAlgorithms()).containsAll(Arrays.asList("AES128/CBC", "AES256/ECB", "3DES/CBC")));
		// Names match without regard to case, and unknown names return false rather than throwing.
		assertTrue(provider.setEncryptAlgorithm("aes192/cbc"));
		assertFalse(provider.setEncryptAlgorithm("GOST28147"));
		assertTrue(provider.setHashAlgorithm("SHA-256"));
		assertFalse(provider.setHashAlgorithm("STREEBOG"));
		assertArrayEquals(new String[] { "RSA" }, provider.getSignAlgorithms());
		assertNull(CryptoProvider.create("NoSuchProvider"));
	}

	@Test
	public void certificateChainIsValidWithItsIssuerInTheStoreAndInvalidWithout() throws Exception
	{
		CryptoProvider provider = CryptoProvider.create(null);
		CryptoStore store = CryptoStore.create("net-chain", "store");
		byte[] ca = TestCertificates.der(TestCertificates.ca);
		store.importCertificate(ca);
		try
		{
			byte[] client = TestCertificates.der(TestCertificates.client);
			assertEquals(0, provider.vc(client, false, false, true, "store"));
			// without checking the chain up to a trusted root, reaching a trusted issuer is enough
			assertEquals(1, provider.vc(client, false, false, false, "store"));
			// A CA that the store does not hold yields 2, against 0 and 1 for the client, whose
			// issuer is there.
			assertEquals(2, provider.vc(TestCertificates.der(TestCertificates.otherCa), false, false, true, "store"));
		}
		finally
		{
			store.deleteCertificate(ca, false);
		}
	}
}
