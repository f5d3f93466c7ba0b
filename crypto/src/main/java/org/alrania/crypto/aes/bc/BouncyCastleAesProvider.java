/*
 * Supplies one shared Bouncy Castle-backed AesCipherProvider and maps each KeyGenerator choice to
 * a concrete cipher. Building that single instance registers the Bouncy Castle security provider
 * first, so registration is done before any cipher can be requested.
 */
package org.alrania.crypto.aes.bc;

import org.alrania.crypto.Providers;
import org.alrania.crypto.aes.AesCipher;
import org.alrania.crypto.aes.AesCipherProvider;
import org.alrania.crypto.aes.KeyGenerator;
import org.alrania.crypto.aes.KeyLength;

/**
 * Provider for Bouncy Castle-based {@link AesCipher}.
 *
 * @see AesCipher
 * @see AesCipherProvider
 */
public final class BouncyCastleAesProvider
    extends AesCipherProvider 
{


	private static final AesCipherProvider INSTANCE = new BouncyCastleAesProvider();


	public static AesCipherProvider getInstance() 
	{
		return INSTANCE;
	}


	private BouncyCastleAesProvider() 
	{
		// Runs once, when the class initializes INSTANCE; registerBouncyCastle ignores any repeat
		// calls.
		Providers.registerBouncyCastle();
	}


	@Override
	public AesCipher newCipher( KeyGenerator keyGenerator,
								String passphrase,
								KeyLength keyLength, 
								byte[] salt,
								int iterationCount )
	{

		switch( keyGenerator ) 
		{

		case PKCS5S2:
			return new PKCS5S2AesCipher( passphrase, keyLength, salt, iterationCount );

		case OPEN_SSL:
			// The iterationCount argument is dropped here, because OpenSslAesCipher fixes the
			// count to 1.
			return new OpenSslAesCipher( passphrase, keyLength, salt );

		default:
		  throw new RuntimeException( "Unexpected KeyGenerator type: " + keyGenerator );

		}

	}


}
