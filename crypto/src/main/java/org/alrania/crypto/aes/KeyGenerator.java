package org.alrania.crypto.aes;

/**
 * Contains the possible methods for key generation when encrypting
 * data with {@link AesCipher}.
 *
 * @see AesCipher
 */
public enum KeyGenerator 
{


	/**
	 * Key generation based on the Public-Key Cryptography Standards #5,
	 * Version 2.
	 */
	PKCS5S2,


	/**
	 * Key generation based on OpenSSL's EVP_BytesToKey function.
	 */
	OPEN_SSL,


}
