package org.alrania.crypto.aes;

import org.alrania.crypto.CryptoException;

/**
 * Provides a facade for encrypting and decrypting data via AES.
 * <p>
 * To construct a new instance of {@code AesCipher} use the
 * {@link AesCipherProvider#newCipher(KeyGenerator, String, KeyLength, byte[], int)}
 * method on an implementation of {@link AesCipherProvider}, e.g. call
 * {@code AesCipherProvider.defaultProvider().newCipher(...)}
 * to get the default {@code AesProvider}.
 * <p>
 * Then use the {@link #encrypt(byte[])} and
 * {@link #decrypt(byte[])} methods to encrypt and decrypt data.
 * <p>
 * If any part of the process of encrypting or decrypting the data
 * fails, then a {@link CryptoException} will be thrown.
 * <p>
 * Typical usage looks like this:
 * <pre><code>
 *      AesCipher cipher = AesCipherProvider.defaultProvider().newCipher(
 *              KeyGenerator.PKCS5S2,
 *              "example passphrase",  // passphrase
 *              keyLength,  // key length
 *              salt,  // salt
 *              1000  // iteration count
 *      );
 * </code></pre>
 * Then call the encrypt and decrypt methods:
 * <pre><code>
 *      // encrypt
 *      byte[] encrypted = cipher.encrypt(dataToEncrypt);
 *
 *      // decrypt
 *      byte[] plainData = cipher.decrypt(encrypted);
 * </code></pre>
 * @see AesCipherProvider
 */
public interface AesCipher 
{


	/**
	 * Encrypts the given data.
	 *
	 * @param 	data
	 * 			data to encrypt
	 * @return  encrypted data
	 * @throws  CryptoException
	 * 			if the data could not be encrypted
	 */
	public byte[] encrypt( byte[] data )
		throws CryptoException;
	

	/**
	 * Decrypts the given data.
	 *
	 * @param data
	 *		  encrypted data to decrypt
	 * @return decrypted data
	 * @throws  CryptoException
	 * 			if the data could not be decrypted
	 */
	public byte[] decrypt( byte[] data )
		throws CryptoException;


}
