package org.alrania.crypto.pgp;

/**
 * The integrity of a message that has been {@linkplain DecryptionResult decrypted}.
 */
public enum MessageIntegrity 
{

	/**
	 * Integrity was not verified, either by user request or because
	 * integrity detection is not available.
	 */
	NOT_VERIFIED,


	/**
	 * Integrity was verified and succeeded.
	 */
	INTEGRITY_VERIFIED,


	/**
	 * Integrity was verified and failed.
	 */
	INTEGRITY_FAILED

}
