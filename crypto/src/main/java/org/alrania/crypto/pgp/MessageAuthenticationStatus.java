package org.alrania.crypto.pgp;

/**
 * The authentication status of the {@linkplain DecryptionResult decryption} sender.
 */
public enum MessageAuthenticationStatus 
{

	/**
	 * The message was not signed.
	 */
	NOT_SIGNED,
	
	
	/**
	 * The message was signed and the sender's authentication succeeded.
	 */
	AUTHENTICATION_VERIFIED,
	
	
	/**
	 * The message was signed and the sender's authentication failed.
	 */
	AUTHENTICATION_FAILED

}
