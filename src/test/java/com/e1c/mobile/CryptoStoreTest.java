/*
 * Checks CryptoStore end to end. Certificates and a PKCS#12 container with the client's key are
 * imported under a store name and password, looked up in several ways, used to sign, verify,
 * encrypt and decrypt through CryptoProvider, and then deleted. Stores with different names see
 * separate entries. save writes crypto.store to the data directory, and clearing the static
 * keyStore makes create read that file again.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;

/**
 * The crypto store as the engine uses it: certificates and PKCS#12 containers imported, found,
 * used to sign and decrypt, deleted, and the store saved under its password.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoStoreTest
{
	private final byte[] ca = TestCertificates.der(TestCertificates.ca);
	private final byte[] client = TestCertificates.der(TestCertificates.client);
	/**
	 * These fields are rebuilt for each test, because JUnit makes a new instance per test; the
	 * container's password is "import".
	 */
	private final byte[] container = TestCertificates.pkcs12(TestCertificates.clientKey, TestCertificates.client, "import");

	@Before
	public void setUp()
	{
		AppHarness.launch();
	}

	@Test
	public void importedCertificateAndContainerAreFoundBySubjectSerialAndThumbprintThenDeleted() throws Exception
	{
		CryptoStore store = CryptoStore.create("net-find", "store");
		assertTrue(store.importCertificate(ca));
		// Import reports whether it added anything, so a second copy returns false.
		assertFalse(store.importCertificate(ca));
		// the same certificate as PEM text is the same entry
		byte[] pem = ("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(ca) + "\n-----END CERTIFICATE-----\n")
				.getBytes(StandardCharsets.US_ASCII);
		assertFalse(store.importCertificate(pem));
		assertTrue(store.importCryptoKeysContainer(container, "import", new char[0]));

		byte[][] all = store.getCertificates();
		// Entries come as pairs of certificate and marker, so two certificates give four elements.
		assertEquals(4, all.length);
		// Comparing ISO-8859-1 strings compares the bytes, because that charset maps each byte to
		// exactly one char.
		for (int i = 0; i < all.length; i += 2)
			// the marker after each certificate: an empty array when the store holds its private key
			assertEquals(new String(all[i], StandardCharsets.ISO_8859_1).equals(new String(client, StandardCharsets.ISO_8859_1)), all[i + 1] != null);
		// A store with another name sees none of these entries.
		assertEquals(0, CryptoStore.create("net-other", "store").getCertificates().length);

		assertArrayEquals(client, store.findBySubject("Net Client")[0]);
		// An empty subject matches both certificates.
		assertEquals(2, store.findBySubject("").length);
		assertArrayEquals(client, store.findBySerialNumber(new byte[] { 0x2A }, "Net Test CA")[0]);
		assertEquals(0, store.findBySerialNumber(new byte[] { 0x2A }, "Other CA").length);
		// The thumbprint is the SHA-1 digest of the DER bytes.
		assertArrayEquals(client, store.findByThumbprint(MessageDigest.getInstance("SHA-1").digest(client)));

		// a certificate delete leaves a key entry, a key delete a trusted certificate
		assertFalse(store.deleteCertificate(client, false));
		assertFalse(store.deleteCertificate(ca, true));
		assertTrue(store.deleteCertificate(ca, false));
		assertTrue(store.deleteCryptoKeysContainer(container, "import"));
		assertEquals(0, store.getCertificates().length);
	}

	@Test
	public void keyOfTheContainerSignsAndDecryptsWhatItsCertificateVerifiesAndEncrypts() throws Exception
	{
		CryptoStore store = CryptoStore.create("net-sign", "store");
		store.importCryptoKeysContainer(container, "import", new char[0]);
		try
		{
			CryptoProvider provider = CryptoProvider.create(null);
			byte[] data = "document".getBytes(StandardCharsets.UTF_8);
			Signature signer = store.createSignatureByCertificate(client, "SHA256withRSA", provider);
			signer.update(data);
			byte[] signature = signer.sign();
			assertTrue(CryptoStore.vs("SHA256", "RSA", client, data, null, signature, provider));
			assertFalse(CryptoStore.vs("SHA256", "RSA", client, "forged".getBytes(StandardCharsets.UTF_8), null, signature, provider));
			// When the data argument is empty, the data may come in the next argument instead, and
			// a null provider still verifies.
			assertTrue(CryptoStore.vs("SHA256", "RSA", client, new byte[0], data, signature, null));

			Object[] entries = new Object[1];
			// findAllWithPrivateKey fills entries[0], which getKeyByAlias then reads using the
			// index of the client's certificate in the returned array.
			byte[][] withKeys = store.findAllWithPrivateKey(entries);
			int index = -1;
			for (int i = 0; i < withKeys.length; i++)
				if (MessageDigest.isEqual(withKeys[i], client))
					index = i;
			Object key = store.getKeyByAlias(entries, index);
			// edwc encrypts with the certificate and ddwk decrypts with the key, so the round trip
			// returns the data.
			assertArrayEquals(data, provider.ddwk(provider.edwc(data, client), key));
		}
		finally
		{
			store.deleteCryptoKeysContainer(container, "import");
		}
	}

	@Test
	public void savedStoreLoadsAgainOnlyWithItsPasswordAndAnEmptyStoreLeavesNoFile() throws Exception
	{
		CryptoStore.create("net-save", "store").importCertificate(ca);
		CryptoStore.save("store");
		File file = new File(Utils.getDataDirectory(), "crypto.store");
		assertTrue(file.exists());

		// Dropping the cached key store makes the next create load crypto.store from disk, and
		// only the right password opens it.
		CryptoStore.keyStore = null;
		assertNull(CryptoStore.create("net-save", "wrong"));
		CryptoStore store = CryptoStore.create("net-save", "store");
		assertNotNull(store);
		assertEquals(1, store.findBySubject("Net Test CA").length);

		store.deleteCertificate(ca, false);
		CryptoStore.save("store");
		// With no entries left, save removes the file instead of writing an empty one.
		assertFalse(file.exists());
	}
}
