/*
 * Second half of a protected read, continued from onValue. On success, the cipher goes with the
 * ciphertext to Biometrics.reportDecryptedData. That cipher is either the one the prompt unlocked
 * or one built now from the key store. Failures before that point are reported under the same
 * requestId.
 */
package com.e1c.mobile;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Ends a secure storage read (Biometrics.beginGetData) once its prompt answers: status 0 decrypts
 * the stored data and sends it to native code, any other status is reported with its error.
 */
public final class AuthCallback
	implements ValueCallback2
{
	public final long requestId;

	/**
	 * Null for protection method 3, whose key can be used only after the device credential was
	 * confirmed.
	 */
	public final Cipher cipher;

	public final KeyStore keyStore;

	public final String key;

	public final byte[] iv;

	public final byte[] data;

	public AuthCallback(long requestId, Cipher cipher, KeyStore keyStore, String key, byte[] iv, byte[] data)
	{
		this.requestId = requestId;
		this.cipher = cipher;
		this.keyStore = keyStore;
		this.key = key;
		this.iv = iv;
		this.data = data;
	}

	@Override
	public void onValue(int status, String error)
	{
		if (status != 0)
		{
			Biometrics.reportGetDataError(status, error, requestId);
			return;
		}

		try
		{
			Cipher cipher = this.cipher;
			// With no cipher from the prompt, the key store alias key supplies the secret key, on
			// the premise that the device credential has just been confirmed.
			if (cipher == null)
			{
				SecretKey secretKey = (SecretKey)keyStore.getKey(key, null);
				// The transformation and iv must match the ones used when the data was stored;
				// otherwise init or decryption throws, and the catch reports status 2.
				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
			}
			Biometrics.reportDecryptedData(cipher, data, requestId);
		}
		catch (Exception e)
		{
			// Nothing was sent yet, so the failure is the one result of the request.
			Biometrics.reportGetDataError(2, e.getLocalizedMessage(), requestId);
		}
	}
}
