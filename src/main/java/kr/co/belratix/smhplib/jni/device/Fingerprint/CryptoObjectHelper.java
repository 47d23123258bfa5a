/*
 * Builds a FingerprintManager.CryptoObject around an AES/CBC/PKCS7 cipher whose key is kept in the
 * Android Keystore under a fixed alias. The constructor opens and loads the keystore.
 * BuildCryptoObject calls CreateCipher, which gets the key from GetKey and initialises the cipher
 * for encryption; GetKey first calls CreateKey when the alias has no key entry. If the cipher
 * rejects the key, the entry is deleted and CreateCipher runs once more, so a fresh key is
 * generated. Checked exceptions are caught and logged rather than thrown, and a failed lookup
 * leaves a null cipher or key.
 */
package kr.co.belratix.smhplib.jni.device.Fingerprint;

import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

import kr.co.belratix.smhplib.jni.util.Logger;

public final class CryptoObjectHelper  {
	private static final String TAG = CryptoObjectHelper.class.getSimpleName();
	private static final boolean DEBUG = false;
	/**
	 * Keystore handle opened in the constructor. Every alias check, key read and deletion below
	 * goes through it.
	 */
	KeyStore _keystore;

	static String g_csKeyStoreName = "AndroidKeyStore";
	static String g_csKeyName = "kr.co.belratix.sample";

	static String KEY_ALGORITHM = KeyProperties.KEY_ALGORITHM_AES;
	static String BLOCK_MODE = KeyProperties.BLOCK_MODE_CBC;
	static String ENCRYPTION_PADDING = KeyProperties.ENCRYPTION_PADDING_PKCS7;
	/**
	 * Resolves to "AES/CBC/PKCS7Padding". The mode and padding must match those the key is
	 * generated with in CreateKey, or the keystore refuses to initialise the cipher.
	 */
	static String TRANSFORMATION = KEY_ALGORITHM + "/"+ BLOCK_MODE + "/" + ENCRYPTION_PADDING;
	
    public CryptoObjectHelper() 
    {
		try 
		{
			Logger.d(TAG,"CryptoObjectHelper csDefaultType["+g_csKeyStoreName+"]");
			_keystore = KeyStore.getInstance(g_csKeyStoreName);
		} 
		catch (KeyStoreException e) 
		{
			Logger.d(TAG,"CryptoObjectHelper KeyStoreException csDefaultType["+g_csKeyStoreName+"]["+e+"]");
		}

		try 
		{
			if(_keystore != null)
			{
				// AndroidKeyStore must be loaded before use; it takes no input stream because the
				// system holds its contents.
				_keystore.load(null);
				Logger.d(TAG,"CryptoObjectHelper _keystore.load["+_keystore+"]");
			}
		} 
		catch (IOException e) 
		{
			Logger.d(TAG,"CryptoObjectHelper IOException["+e+"]");
		} 
		catch (NoSuchAlgorithmException e)
		{
			Logger.d(TAG,"CryptoObjectHelper NoSuchAlgorithmException["+e+"]");
		} 
		catch (CertificateException e)
		{
			Logger.d(TAG,"CryptoObjectHelper CertificateException["+e+"]");
		}
	}
	
	public FingerprintManager.CryptoObject BuildCryptoObject()
	{
		// Passing true allows exactly one retry with a new key.
		Cipher cipher = CreateCipher(true);

		if (cipher == null)
			return null;

		return new FingerprintManager.CryptoObject(cipher);
	}

	/**
	 * Recursion goes at most one level deep, because the inner call receives false.
	 */
	Cipher CreateCipher(boolean retry) 
	{
		Cipher cipher = null;
		
		// The key is fetched first, so a missing alias is generated before any cipher exists.
		Key  key = GetKey();

		try 
		{
			cipher = Cipher.getInstance(TRANSFORMATION);
		} 
		catch (NoSuchAlgorithmException e) 
		{
			Logger.d(TAG,"CreateCipher NoSuchAlgorithmException["+e+"]");
		} 
		catch (NoSuchPaddingException e) 
		{
			Logger.d(TAG,"CreateCipher NoSuchPaddingException["+e+"]");
		}
		
		if(cipher != null && key != null)
		{
			try 
			{
				Logger.d(TAG,"CreateCipher key["+key+"]");
				// The key requires user authentication. The cipher becomes usable for doFinal only
				// after a fingerprint authentication that uses this cipher succeeds.
				cipher.init(Cipher.ENCRYPT_MODE, key);
			} 
			catch (InvalidKeyException e) 
			{
				// Key is no longer usable: drop it and try once more with a new one
				Logger.d(TAG,"CreateCipher InvalidKeyException["+e+"]");
				try 
				{
					// With the alias gone, GetKey in the retry sees no key entry and calls
					// CreateKey for a fresh key.
					_keystore.deleteEntry(g_csKeyName);
				} 
				catch (KeyStoreException e1) 
				{
					Logger.d(TAG,"CreateCipher KeyStoreException["+e+"]");
				}

				if (retry) 
				{
					// The inner call runs with retry false, so a second rejection returns that
					// call's cipher instead of looping.
					cipher = CreateCipher(false);
				}
			}
		}

		return cipher;
	}
	
    Key GetKey() 
    {
		try {
			// The alias is missing on first use and after CreateCipher deletes it; both cases
			// create a new key.
			if (!_keystore.isKeyEntry(g_csKeyName)) 
			{
				CreateKey();
			}
		} 
		catch (KeyStoreException e) 
		{
			Logger.d(TAG,"GetKey KeyStoreException["+e+"]");
		}

		Key secrety = null;
		
		try 
		{
			// Keystore keys have no password, hence null. Any listed exception leaves the result
			// null.
			secrety = _keystore.getKey(g_csKeyName, null);
		}
		catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e) 
		{
		}
		
		return secrety;
	}

	void CreateKey() 
	{
		KeyGenerator keyGen = null;
		
		try 
		{
			Logger.d(TAG,"CreateKey csDefaultType["+g_csKeyStoreName+"]");
			// Naming the AndroidKeyStore provider stores the generated key in that keystore under
			// g_csKeyName, where GetKey reads it back.
			keyGen = KeyGenerator.getInstance(KEY_ALGORITHM, g_csKeyStoreName);
		} 
		catch (NoSuchAlgorithmException e)
		{
			Logger.d(TAG,"CreateKey NoSuchAlgorithmException["+e+"]");
		} 
		catch (NoSuchProviderException e) 
		{
			Logger.d(TAG,"CreateKey NoSuchProviderException["+e+"]");
		}
		catch (IllegalArgumentException e)
		{
			Logger.d(TAG,"CreateKey IllegalArgumentException["+e+"]");
		}

		
		if(keyGen == null)
			return;
		
		// Allows encrypt and decrypt with exactly the block mode and padding in TRANSFORMATION.
		// Requiring user authentication ties every use of the key to a successful fingerprint
		// check.
		KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(
				g_csKeyName, 
				KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
			)
			.setBlockModes(BLOCK_MODE)
			.setEncryptionPaddings(ENCRYPTION_PADDING)	
			.setUserAuthenticationRequired(true)
			.build();

		try 
		{
			keyGen.init(keySpec);
		} 
		catch (InvalidAlgorithmParameterException e) 
		{
			Logger.d(TAG,"CreateKey keyGen.init InvalidAlgorithmParameterException["+e+"]");
		}
		
		keyGen.generateKey();
	}
}
