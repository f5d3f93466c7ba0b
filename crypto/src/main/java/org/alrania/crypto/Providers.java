package org.alrania.crypto;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Contains methods to register cryptography providers.
 */
public final class Providers 
{


	private static final Object lock = new Object();

	/**
	 * Guarded by lock. It records only registrations made through this class, not providers added
	 * elsewhere.
	 */
	private static boolean bouncyCastleIsRegistered;


	/**
	 * Registers the default crypto provider.  Currently an alias for
	 * {@link #registerBouncyCastle()}.
	 */
	public static void registerDefaultProvider() 
	{
		Providers.registerBouncyCastle();
	}


	/**
	 * Registers the Bouncy Castle crypto provider, if it has not been
	 * registered already.  If it has, then this method does nothing.
	 */
	public static void registerBouncyCastle() 
	{
		synchronized( lock ) 
		{
			// The flag is read and set under the same lock, so concurrent callers add the provider
			// once.
			if( bouncyCastleIsRegistered ) 

				return;

			Security.addProvider( new BouncyCastleProvider() );
			bouncyCastleIsRegistered = true;
		}
	}


	/**
	 * Constructs a {@code Providers} instance.  This constructor is private
	 * since this class is a utility and should not be instantiated.
	 */
	private Providers() 
	{
		// utility constructor
	}


}
