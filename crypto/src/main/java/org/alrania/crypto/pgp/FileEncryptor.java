package org.alrania.crypto.pgp;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;

import org.alrania.crypto.CryptoException;

/**
 * Encrypts byte sequences into files.
 */
public final class FileEncryptor 
{


	private final Encryptor worker;
	/**
	 * Armored output is the default and applies to every later call on this instance.
	 */
	private boolean armor = true;


	/**
	 * Constructs a {@code FileEncryptor} instance.
	 *
	 * @param encryptor the underlying encryptor; must be non-null
	 */
	public FileEncryptor( Encryptor encryptor )
	{

		this.worker
			= Preconditions.checkNotNull( encryptor );

	}


	/**
	 * Encrypts the source file into the destination file.
	 * 
	 * @param 	source     
	 *         	the source; must be non-null
	 * @param 	destination 
	 *        	the destination; must be non-null
	 * @param 	publicKey   
	 *        	the recipient's public key; must be non-null
	 * @throws  IOException 
	 *         	if an I/O error occurs
	 * @throws  CryptoException
	 *         	if an error occurs during encryption
	 */
	public void encrypt( File   source,
						 File   destination,
						 Key    publicKey )
		throws IOException, CryptoException 
	{
		
		// The key is closed when encryption ends, whether or not it succeeded. A FileBasedKey
		// releases its file and reopens it on the next read.
		try( Key publicKeyResource = publicKey ) 
		{
			
			worker.encryptFile( source, 
								publicKey, 
								armor, 
								destination );
			
		}
		
	}


	/**
	 * Signs and encrypts the source file into the destination file.
	 * 
	 * @param 	source         
	 *         	the source; must be non-null
	 * @param 	destination    
	 *         	the destination; must be non-null
	 * @param 	publicKey      
	 *         	the recipient's public key; must be non-null
	 * @param 	privateKey     
	 *         	the private key of the sender; must be non-null
	 * @param 	passphrase     
	 *         	the passphrase for the sender
	 * @throws  IOException 
	 *         	if an I/O error occurs
	 * @throws  CryptoException
	 *         	if an error occurs during encryption
	 */
	public void signAndEncrypt( File   source,
								File   destination,
								Key    publicKey,
								Key    privateKey,
								String passphrase )
		throws IOException, CryptoException 
	{
		
		// Resources close in reverse order: privateKey first, then publicKey, each even if the
		// other fails to close.
		try( Key publicKeyResource = publicKey; 
			 Key privateKeyResource = privateKey ) 
		{
			
			worker.signAndEncryptFile( source, 
									   publicKey, 
									   privateKey, 
									   passphrase, 
									   armor, 
									   destination );
			
		}
		
	}


	/**
	 * Sets whether the output should be ASCII armor. The default is true.
	 *
	 * @param doIt	 whether the output should be ASCII armor ({@code true}), 
	 *        not ({@code false}, the default is {@code true})
	 */
	public void setArmor( boolean doIt )
	{
		this.armor = doIt;
	}


}
