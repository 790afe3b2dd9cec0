/*
 * Supplies TLS client certificates from a key store that the constructor builds either from a
 * caller's byte buffer or from copies of the key entries in CryptoStore.keyStore. The constructor
 * initializes a KeyManagerFactory on that store, keeps its first X509KeyManager as delegate, and
 * caches each readable private key entry in entries. Client alias requests filter entries by key
 * algorithm and issuer, then let native code pick among the matching leaf certificates through the
 * owner's native handle. Server aliases, certificate chains and private keys come only from the
 * delegate.
 */
package com.e1c.mobile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

public final class KeyStoreKeyManager extends X509ExtendedKeyManager
{
	/**
	 * Private key entries by alias, filled once in the constructor. When empty, every client
	 * method skips straight to the delegate.
	 */
	public final Hashtable<String, KeyStore.PrivateKeyEntry> entries;
	/**
	 * Stays null after the early no-input return, and then every delegated lookup returns null.
	 */
	public X509KeyManager delegate;	
	public final SocketConfig owner;
	public KeyStore keyStore;
	
	public KeyStoreKeyManager(byte[] clientKeyStoreBuff, String clientKeyStorePassword, boolean useDefaultKeyStorage, SocketConfig owner)
	throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException
	{
		this.owner = owner;

		// Подготовим хранилище
		entries = new Hashtable<>();
		// With neither a buffer nor default storage, return with entries empty and no delegate.
		if (clientKeyStoreBuff == null && !useDefaultKeyStorage)
			return;
		 
		KeyStore localKeyStore = null;
		if (clientKeyStoreBuff != null)
		{
			// Читаем пользовательское хранилище
			try
			{
				// The platform default type is tried first. If loading fails for any reason, the
				// same bytes are retried as PKCS12, and a failure of that retry propagates out of
				// the constructor.
				localKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				localKeyStore.load(new ByteArrayInputStream(clientKeyStoreBuff), clientKeyStorePassword != null ? clientKeyStorePassword.toCharArray() : null);
			}
			catch (Exception e)
			{
				localKeyStore = KeyStore.getInstance("PKCS12");
				localKeyStore.load(new ByteArrayInputStream(clientKeyStoreBuff), clientKeyStorePassword != null ? clientKeyStorePassword.toCharArray() : null);
			}
		}
		else
		{	
			// Создаем и подготавливаем хранилище
			if( CryptoStore.keyStore != null )
			{
				try
				{
					// Build an in-memory store of the same type holding only the source's key
					// entries. Any failure is printed and leaves the store null, so only the
					// delegate gets set up.
					localKeyStore = KeyStore.getInstance(CryptoStore.keyStore.getType());
					if (localKeyStore != null)
					{
						// Читаем записи из системого хранилища
						Enumeration< String > aliases = CryptoStore.keyStore.aliases();
						// Стандартная защита
						// (the store's keys are kept under an empty password, which a JDK key store also asks for)
						KeyStore.ProtectionParameter protection = new KeyStore.PasswordProtection(new char[0]);
						// Загружаем локальное хранилище
						localKeyStore.load(null, null);

						while (aliases.hasMoreElements())
						{
							// Берем следующий алиас в файла хранилища-источника
							final String alias = aliases.nextElement();
							// Проверяем нет ли такого в нашем хранилище
							if (!localKeyStore.containsAlias(alias))
								// Проверяем вообще ключевой ли это элемент хранилища
								if (CryptoStore.keyStore.isKeyEntry(alias))
								{
									// Получаем ключевой элемент
									final KeyStore.Entry entry = CryptoStore.keyStore.getEntry(alias, protection);
									// Устанавливаем элемент
									localKeyStore.setEntry(alias, entry, protection);
								}
						}
						// Если в хранилище не попало ни одного сертификата, хранилище не используется
						if (localKeyStore.size() <= 0)
							localKeyStore = null;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					localKeyStore = null;
				}
			}
		}
		
		// Подготовим менеджер ключей
    	KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    	// A null password becomes an empty one, the same password used to read the entries below.
    	kmf.init(localKeyStore, localKeyStore != null ? (clientKeyStorePassword == null ? "" : clientKeyStorePassword).toCharArray() : null);
    	// Установим делегат для менеджера
    	KeyManager[] kms = kmf.getKeyManagers();
		for (KeyManager km : kms)
		{
        	if (km instanceof X509KeyManager)
		    {
                delegate = (X509KeyManager)km;
                // Поддерживаем возможности одного менеджера
                break;
            }
		}
		
		// Если подготовка хранилища не завершилась ни-чем, то обрабатывать запросы не будем
		if (localKeyStore == null)
			return;

		try
		{
			// Перечисляем ключевые записи в хранилище
			Enumeration< String > aliases = localKeyStore.aliases();
			// Aliases that are not private keys or cannot be read are skipped one at a time, so
			// one bad alias does not drop the rest.
			while (aliases.hasMoreElements())
			{
				final String alias = aliases.nextElement();
				try
				{
					if (localKeyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class))
					{
						// Read with the password the key manager factory got: a JDK key store asks for it
						KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry)localKeyStore.getEntry(alias, new KeyStore.PasswordProtection((clientKeyStorePassword == null ? "" : clientKeyStorePassword).toCharArray()));
						entries.put(alias, entry);
					}
				}
				catch (Exception e)
				{
					// Запись, которую не удалось прочитать, пропускаем
				}
			}
		}
		catch (KeyStoreException e)
		{
			// Перечислить записи не удалось, продолжаем без них
		}
		
		this.keyStore = localKeyStore;
	}
	
	/**
	 * Here keyTypes holds aliases already matched by findMatchingAliases. Each alias's leaf
	 * certificate is DER-encoded and passed to native code, whose returned index picks the alias:
	 * aliases {"a","b"} with index 1 give "b". Any other out-of-range index, or no encodable
	 * certificate at all, gives null.
	 */
	public String selectNativeAlias(String[] keyTypes)
	{
		final ArrayList<byte[]> acceptedCerts = new ArrayList<>();
		for (final String keyAlias: keyTypes)
		{
			final Certificate[] chain = entries.get(keyAlias).getCertificateChain();
			try
			{
				acceptedCerts.add(chain[0].getEncoded());
			}
			catch (CertificateEncodingException e) { }
		}
		
		// Получим сертификат через цертификат окно диалог
		if (!acceptedCerts.isEmpty())
		{
			final byte[][] certs = new byte[acceptedCerts.size()][];
			// Преобразуем в массив
			acceptedCerts.toArray(certs);
			// Попробуем для нашего конкретно случая провести выбор сертификата в нативе
			int certIndex = HTTPConnectionImpl.NativeChooseClientCertificate(this.owner.nativeHandle, certs);
			if (certIndex >= 0 && certIndex < keyTypes.length)
				return keyTypes[certIndex];
			else
			// -2: пустая строка, вызывающий перейдет к менеджеру по умолчанию
			if (certIndex == -2)
				return "";
		}
		
		return null;
	}
	
	/**
	 * Returns aliases whose leaf public key algorithm equals one of keyTypes and, when issuers are
	 * given, whose chain has a certificate issued by one of them; keyTypes {"EC"} with no issuers
	 * returns every EC entry. Empty input, no match or any exception gives null, never an empty
	 * array.
	 */
	public String[] findMatchingAliases(String[] keyTypes, Principal[] issuers)
	{
		String[] fetchedAliases = null;
		try
		{
			if (keyTypes == null || keyTypes.length == 0 || entries.isEmpty()) 
				return null;
			
			// Если условия отбора на входе все разрешают - всё для нас это признак использования без ограничений
			boolean allowAll = issuers == null || issuers.length == 0;
			List<Principal> principalsIssuers = allowAll ? null : Arrays.asList(issuers);
			
			ArrayList<String> aliases = new ArrayList<>();
			Enumeration<String> aliasEnums = entries.keys();
			while (aliasEnums.hasMoreElements())
			{
				final String alias = aliasEnums.nextElement();
                final Certificate[] certs = entries.get(alias).getCertificateChain();
            	// The algorithm comes from the first chain certificate only, while the issuer test
            	// below checks every certificate in the chain.
            	String alg = certs[0].getPublicKey().getAlgorithm();

				for (String km : keyTypes)
				{
					if (alg.equals(km))
					{
						if (allowAll)
							aliases.add(alias);
						else
						{
							for (Certificate cert: certs)
							{
								if (cert instanceof X509Certificate)
									if (principalsIssuers.contains(((X509Certificate)cert).getIssuerX500Principal()))
										aliases.add(alias);
							}
						}
					}
				}
			}
			
			if(!aliases.isEmpty()) 
				fetchedAliases = aliases.toArray(new String[aliases.size()]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        return fetchedAliases;
	}
	
	/**
	 * A null from the native step is returned as is, so the delegate is not asked. Only an empty
	 * string, or no cached match, lets the delegate choose.
	 */
	@Override
	public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket)
	{
		String selectedAlias = null;
		if (!entries.isEmpty())
		{
			final String[] possibleKeyAliases = findMatchingAliases(keyTypes, issuers);
			if (possibleKeyAliases != null && possibleKeyAliases.length > 0)
			{
				// Предлагаем выбрать сертификат в нативном коде
				selectedAlias = selectNativeAlias(possibleKeyAliases);
				if (selectedAlias == null || selectedAlias.length() > 0)
					return selectedAlias;
			}
		}
		if (delegate != null)
			selectedAlias = delegate.chooseClientAlias(keyTypes, issuers, socket);
		else
			selectedAlias = null;

		return selectedAlias;
	}

	/**
	 * Same order as chooseClientAlias. The fallback uses the delegate's engine variant when it has
	 * one, else the base class, which returns null.
	 */
	@Override
	public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers, SSLEngine engine)
	{
		String selectedAlias = null;
		if (!entries.isEmpty()) 
		{
			final String[] possibleKeyAliases = findMatchingAliases(keyTypes, issuers);
			if (possibleKeyAliases != null && possibleKeyAliases.length > 0)
			{
				// Предлагаем выбрать сертификат в нативном коде
				selectedAlias = selectNativeAlias(possibleKeyAliases);
				if (selectedAlias == null || selectedAlias.length() > 0)
					return selectedAlias;
			}
		}
		if (delegate != null && delegate instanceof X509ExtendedKeyManager)
			selectedAlias = ((X509ExtendedKeyManager)delegate).chooseEngineClientAlias(keyTypes, issuers, engine);
		else
			selectedAlias = super.chooseEngineClientAlias(keyTypes, issuers, engine);

		return selectedAlias;
	}

	@Override
	public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine)
	{
		String selectedAlias = null;
		if (delegate != null && delegate instanceof X509ExtendedKeyManager)
			selectedAlias = ((X509ExtendedKeyManager) delegate).chooseEngineServerAlias(keyType, issuers, engine);
		else 
			selectedAlias = super.chooseEngineServerAlias(keyType, issuers, engine);
		return selectedAlias;
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
	{
		String selectedAlias = null;
		if (delegate != null) 
			selectedAlias = delegate.chooseServerAlias(keyType, issuers, socket);

		return selectedAlias;
	}

	/**
	 * Chains and keys for any alias, including one picked natively, come from the delegate, which
	 * was built on the same store.
	 */
	@Override
	public X509Certificate[] getCertificateChain(String alias)
	{
		Certificate[] chain = null;
		if (delegate != null) 
			chain = delegate.getCertificateChain(alias);

		return (X509Certificate[]) chain;
	}

	/**
	 * keyType is wrapped in a one-element array so that the cached entries are searched first. The
	 * delegate answers only when that search finds nothing.
	 */
	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers)
	{
		String[] aliases = null;
		if (!entries.isEmpty())
		{
            aliases = findMatchingAliases(new String[] { keyType }, issuers);
            if (aliases != null && aliases.length > 0)
    			return aliases;
		}
		if (delegate != null) 
			aliases = delegate.getClientAliases(keyType, issuers);
		else
			aliases = null;

		return aliases;
	}

	@Override
	public PrivateKey getPrivateKey(String alias)
	{
		PrivateKey priv = null;
		if (delegate != null) 
			priv = delegate.getPrivateKey(alias);

		return priv;
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers)
	{
		String[] aliases = null;
		if (delegate != null) 
			aliases = delegate.getServerAliases(keyType, issuers);

		return aliases;
	}
}
