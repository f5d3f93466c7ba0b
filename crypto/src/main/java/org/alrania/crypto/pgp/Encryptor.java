package org.alrania.crypto.pgp;

import com.google.common.io.ByteSink;
import com.google.common.io.ByteSource;

import java.io.File;
import java.io.IOException;

import org.alrania.crypto.CryptoException;

/**
 * Encrypts byte sequences.
 */
public interface Encryptor 
{


	/**
	 * Collection of ways a message to be encrypted can itself be compressed.
	 * <p>
	 * Some of these algorithms are not widely supported.  Any implementation
	 * of {@link Encryptor} must explicitly document which of these it
	 * supports.
	 */
	public enum Compression 
	{

		/**
		 * Indicates that the message should not itself be compressed.
		 */
		NONE,

		
		/**
		 * The ZIP compression.
		 */
		ZIP,

		
		/**
		 * The ZLIB compression.
		 */
		ZLIB,

		
		/**
		 * The BZIP2 compression.
		 */
		BZIP2

	}


	/**
	 * Encrypts the source byte sequence into the destination byte sequence.
	 * 
	 * @param 	source      
	 *        	the source; must be non-null
	 * @param 	publicKey   
	 *        	the recipient's public key; must be non-null
	 * @param 	armor       
	 *        	if ASCII armor is required
	 * @param 	destination 
	 *        	the destination; must be non-null
	 * @throws  IOException 
	 *         	if an I/O error occurs
	 * @throws  CryptoException
	 *         	if an error occurs during encryption
	 */
	public void encrypt( ByteSource source,
						 Key        publicKey,
						 boolean    armor,
						 ByteSink   destination )
		throws CryptoException, IOException;


	/**
	 * Signs and encrypts the source byte sequence into the destination byte
	 * sequence.
	 * 
	 * @param 	source          
	 *        	the source; must be non-null
	 * @param 	publicKey       
	 *        	the recipient's public key; must be non-null
	 * @param 	armor           
	 *        	if ASCII armor is required
	 * @param 	privateKey      
	 *        	the private key of the sender; must be non-null
	 * @param 	passphrase      
	 *        	the passphrase for the sender
	 * @param 	destination     
	 *        	the destination; must be non-null
	 * @throws  IOException 
	 *         	if an I/O error occurs
	 * @throws  CryptoException
	 *         	if an error occurs during encryption
	 */
	public void signAndEncrypt( ByteSource source,
								Key        publicKey,
								boolean    armor,
								Key        privateKey,
								String     passphrase,
								ByteSink   destination )
		throws CryptoException, IOException;
	
	
	/**
	 * Encrypts the source file into the destination file.
	 * 
	 * @param 	source      
	 *        	the source; must be non-null
	 * @param 	publicKey   
	 *        	the recipient's public key; must be non-null
	 * @param 	armor       
	 *        	if ASCII armor is required
	 * @param 	destination 
	 *        	the destination; must be non-null
	 * @throws  IOException 
	 *         	if an I/O error occurs
	 * @throws  CryptoException
	 *         	if an error occurs during encryption
	 */
	public void encryptFile( File source,
							 Key  publicKey,
							 boolean    armor,
							 File destination )
		throws CryptoException, IOException;


	/**
	 * Signs and encrypts the source file into the destination file.
	 * 
	 * @param 	source          
	 *        	the source; must be non-null
	 * @param 	publicKey       
	 *        	the recipient's public key; must be non-null
	 * @param 	privateKey      
	 *        	the private key of the sender; must be non-null
	 * @param 	passphrase      
	 *        	the passphrase for the sender
	 * @param 	armor           
	 *        	if ASCII armor is required
	 * @param 	destination     
	 *        	the destination; must be non-null
	 * @throws  IOException 
	 *         	if an I/O error occurs
	 * @throws  CryptoException
	 *         	if an error occurs during encryption
	 */
	public void signAndEncryptFile( File source,
									Key  publicKey,
									Key  privateKey,
									String passphrase,
									boolean armor,
									File destination )
		throws CryptoException, IOException;
	
	
}
