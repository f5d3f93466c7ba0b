package org.alrania.crypto.pgp;

import java.io.File;

/**
 * The result of decrypting a file.
 */
public interface FileDecryptionResult
{


	/**
	 * Returns the decrypted file.
	 * 
	 * @return the decrypted file (always non-null)
	 */
	public File decryptedFile();
	
	
	/**
	 * Returns the message integrity status.
	 * 
	 * @return the message integrity status (always non-null)
	 */
	public MessageIntegrity messageIntegrity();
	
	
	/**
	 * Returns the authentication status of the sender.
	 * 
	 * @return the authentication status of the sender (always non-null)
	 */
	public MessageAuthenticationStatus authenticationStatus();
	
	
}
