package org.alrania.crypto.pgp;

/**
 * The result of decrypting a message.
 */
public interface DecryptionResult
{
	
	
	/**
	 * Returns the original file name of the decrypted message, or the empty string 
	 * if no name is available.
	 * 
	 * @return the original file name of the decrypted message (always non-null)
	 */
	public String messageName();

	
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
