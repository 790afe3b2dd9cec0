/*
 * Checks X509 certificate chains against a key store built from certificates the caller supplies,
 * optionally backed by the platform's default trust manager. The constructor loads the trust and
 * chain certificates into a fresh in-memory key store and mirrors them into additionalKeyStore
 * when one is given. When verifyServer is true it builds customTrustManager from that store.
 * systemTrustManager is set only when verifyServer is true and no chain certificates are passed.
 * The check methods try systemTrustManager first and fall back to customTrustManager, and
 * getAcceptedIssuers joins the issuers of both.
 */
package com.e1c.mobile;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class CombinedTrustManager implements X509TrustManager {
	public CombinedTrustManager(byte[][] trustCertificates, byte[][] chainCertificates,
								boolean verifyServer, KeyStore additionalKeyStore) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

		this.verifyServer = verifyServer;

		// With verifyServer false and no additionalKeyStore, both trust managers stay null and no
		// certificate is parsed.
		if (!verifyServer && additionalKeyStore == null)
			return;

		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		ks.load(null, null);

		// One counter names the entries across both arrays, so two trust certificates and one
		// chain certificate become aliases a0, a1 and a2. Failures while writing the same alias
		// into additionalKeyStore are swallowed.
		int i = 0;
		if (trustCertificates != null) {
			for (byte[] cert : trustCertificates) {
				java.security.cert.X509Certificate crt = CryptoStore.parseCertificate(cert, ks.getProvider());
				ks.setCertificateEntry("a" + i, crt);
				if (additionalKeyStore != null) {
					try {
						additionalKeyStore.setCertificateEntry("a" + i, crt);
					} catch (Throwable th) {
					}
				}
				i++;
			}
		}

		if (chainCertificates != null) {
			for (byte[] cert : chainCertificates) {
				java.security.cert.X509Certificate crt = CryptoStore.parseCertificate(cert, ks.getProvider());
				ks.setCertificateEntry("a" + i, crt);
				if (additionalKeyStore != null) {
					try {
						additionalKeyStore.setCertificateEntry("a" + i, crt);
					} catch (Throwable th) {
					}
				}
				i++;
			}
		} else {
			// Only when there are no chain certificates does the platform's default trust manager
			// join in. In that case the certificates of CryptoStore.keyStore are also copied under
			// their own aliases, and aliases already in additionalKeyStore are kept.
			if (verifyServer) {
				TrustManagerFactory mFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				mFactory.init((KeyStore) null);

				for (TrustManager tm : mFactory.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						systemTrustManager = (X509TrustManager)tm;
						break;
					}
				}
			}

			KeyStore ksystem = CryptoStore.keyStore;
			if (ksystem != null) {
				try {
					Enumeration<String> systemAliases = ksystem.aliases();

					while (systemAliases.hasMoreElements()) {
						String alias = systemAliases.nextElement();
						Certificate crt = CryptoStore.keyStore.getCertificate(alias);
						if (crt != null) {
							ks.setCertificateEntry(alias, crt);
							if (additionalKeyStore != null && !additionalKeyStore.containsAlias(alias)) {
								additionalKeyStore.setCertificateEntry(alias, crt);
							}
						}
					}
				} catch (KeyStoreException e) {
					e.printStackTrace();
				}
			}
		}

		// customTrustManager is built from the combined store only when verifyServer is true.
		if (verifyServer) {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init(ks);
			TrustManager[] trustManagers = factory.getTrustManagers();
			for (TrustManager tm : trustManagers) {
				if (tm instanceof X509TrustManager){
					customTrustManager = (X509TrustManager)tm;
					break;
				}
			}
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		if (systemTrustManager != null) {
			try {
				systemTrustManager.checkClientTrusted(chain, authType);
				return;
			} catch (CertificateException e) {
				// ignore
			}
		}
		if (customTrustManager != null) {
			customTrustManager.checkClientTrusted(chain, authType);
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// A chain the platform rejects is retried against customTrustManager, whose exception then
		// reaches the caller.
		if (verifyServer) {
			if (systemTrustManager != null) {
				try {
					systemTrustManager.checkServerTrusted(chain, authType);
					return;
				} catch (CertificateException e) {
					// ignore
				}
			}
			customTrustManager.checkServerTrusted(chain, authType);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// With both managers present, the result is the system issuers followed by the custom
		// ones, so 3 and 2 issuers give an array of 5.
		if (systemTrustManager != null) {
			X509Certificate[] systemIssuers = systemTrustManager.getAcceptedIssuers();
			X509Certificate[] customIssuers = customTrustManager.getAcceptedIssuers();
			X509Certificate[] result = new X509Certificate[systemIssuers.length + customIssuers.length];
			System.arraycopy(systemIssuers, 0, result, 0, systemIssuers.length);
			System.arraycopy(customIssuers, 0, result, systemIssuers.length, customIssuers.length);
			return result;
		}
		return customTrustManager != null ? customTrustManager.getAcceptedIssuers() : null;
	}

	public final boolean verifyServer;
	public X509TrustManager customTrustManager;
	public X509TrustManager systemTrustManager;
}
