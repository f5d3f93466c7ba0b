package org.alrania.crypto.pgp;

import java.io.IOException;

import org.alrania.crypto.CryptoException;

/**
 * An interface to a method that encrypts sensitive data using the
 * provided passphrase.
 */
public interface PassphraseCrypto 
{


	/**
	 * Encrypts the given data using the given passphrase.
	 *
	 * @param clearBytes
	 *        the clear data to be encrypted
	 * @param passphrase
	 *        the passphrase, as a char array
	 * @param algorithm
	 *        the symmetric key algorithm
	 * @return the encrypted data
	 * @throws IOException if the operation failed due to I/O error
	 * @throws CryptoException if the given data could not be encrypted
	 */
	public byte[] encrypt( byte[] clearBytes,
						   char[] passphrase,
						   SymmetricKeyAlgorithm algorithm )
		throws IOException, CryptoException;


	/**
	 * Decrypts the given data using the given passphrase.
	 *
	 * @param encryptedBytes
	 *        the encrypted data
	 * @param passphrase
	 *        the passphrase, as a char array
	 * @return the plain data
	 * @throws IOException
	 *         if the operation failed due to I/O error
	 * @throws CryptoException
	 *         if the given data could not be decrypted
	 */
	public byte[] decrypt( byte[] encryptedBytes, char[] passphrase )
		throws IOException, CryptoException;


}
