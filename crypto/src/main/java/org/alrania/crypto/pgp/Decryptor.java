package org.alrania.crypto.pgp;

import com.google.common.io.ByteSink;
import com.google.common.io.ByteSource;

import java.io.IOException;

import org.alrania.crypto.CryptoException;

/**
 * Decrypts messages into byte streams.
 */
public interface Decryptor
{

	
	/**
	 * Decrypts the source byte sequence into the destination byte sequence.
	 * 
	 * @param source 
	 *        the source; must be non-null
	 * @param privateKey 
	 *        the recipient's private key; must be non-null
	 * @param passphrase 
	 *        the passphrase for the recipient
	 * @param destination 
	 *        the destination; must be non-null
	 * @return information about the decryption
	 * @throws IOException 
	 *         if an I/O error occurs
	 * @throws CryptoException
	 *         if an error occurs during decryption
	 */
	public DecryptionResult decrypt( ByteSource source,
	                                 Key        privateKey,
	                                 String     passphrase,
	                                 ByteSink   destination )
		throws IOException, CryptoException;
	
	
	/**
	 * Checks {@code source} to find the PGP key ID that was used to 
	 * encrypt the message's symmetric key. The message is not decrypted.
	 * 
	 * @param source the source data
	 * @return the PGP key ID that was used to encrypt the message, or {@code null} 
	 *      if {@code source} does not contain any encrypted symmetric key information
	 * @throws IOException 
	 *      if an I/O error occurs
	 * @throws CryptoException
	 *      if an error occurs during the search
	 */
	public Long getEncryptionKeyId( ByteSource source )
		throws IOException, CryptoException;

	
	/**
	 * Sets the key used to verify the sender of signed messages.
	 * 
	 * @param verificationKey
	 *        the verification key if sender verification is needed
	 */
	public void setVerificationKey( Key verificationKey );
	
	
}
