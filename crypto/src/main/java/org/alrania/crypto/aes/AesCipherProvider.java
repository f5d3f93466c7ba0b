package org.alrania.crypto.aes;

import org.alrania.crypto.aes.bc.BouncyCastleAesProvider;

/**
 * Base class for an {@link AesCipher} provider.
 *
 * @see AesCipher
 */
public abstract class AesCipherProvider 
{


    /**
     * Returns the default {@code AesCipherProvider}.
     *
     * @return the default {@code AesCipherProvider} 
     *         (always non-null).
     */
    public static AesCipherProvider defaultProvider() 
    {
      // Always returns the same shared instance. Its first use loads BouncyCastleAesProvider,
      // whose constructor registers Bouncy Castle, so callers need not register it themselves.
      return BouncyCastleAesProvider.getInstance();
    }

    
    /**
     * Creates a {@code AesCipher} instance.
     *
     * @param keyGenerator
     *          the key generator
     * @param passphrase
     *          the passphrase for encrypting and decrypting the data;
     *          must be non-null
     * @param keyLength
     *          the key length
     * @param salt
     *          the salt
     * @param iterationCount
     *          the iteration count; must be positive (only used by
     *          {@link KeyGenerator#PKCS5S2})
     * @return a new instance of {@code AesCipher} (always non-null).
     */
    public abstract AesCipher newCipher( KeyGenerator keyGenerator,
                                         String passphrase,
                                         KeyLength keyLength,
                                         byte[] salt,
                                         int iterationCount );


}
