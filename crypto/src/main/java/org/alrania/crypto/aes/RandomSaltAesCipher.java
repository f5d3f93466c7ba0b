package org.alrania.crypto.aes;

import com.google.common.base.Preconditions;

import java.security.SecureRandom;
import java.util.Arrays;

import org.alrania.crypto.CryptoException;

/**
 * Extends {@link AesCipher} by providing a random salt every time data
 * is encrypted instead of reusing the salt provided via the constructor.
 * <p>
 * The salt is prepended to the encrypted data, and read back from it
 * when decrypting.
 * 
 * @see AesCipher
 * @see AesCipherProvider
 * @see KeyGenerator
 *
 */
public final class RandomSaltAesCipher 
	implements AesCipher 
{


	private final AesCipherProvider cipherProvider;
	private final String passphrase;
	private final KeyGenerator keyGenerator;
	private final KeyLength keyLength;
	private final int saltLength;
	private final int iterationCount;

	/**
	 * One generator per cipher instance, shared by every encrypt call; generateSalt synchronizes
	 * on it.
	 */
	private final SecureRandom secureRandom = new SecureRandom();


	/**
	 * Constructs a {@code RandomSaltAesCipher} instance.
	 *
	 * @param cipherProvider
	 * 		  the provider of the ciphers
	 * @param passphrase
	 * 		  the passphrase
	 * @param keyGenerator
	 *        the key generator
	 * @param keyLength
	 *        the key length
	 * @param saltLength
	 *        the salt length
	 * @param iterationCount
	 *        the iteration count
	 */
	public RandomSaltAesCipher( AesCipherProvider cipherProvider, 
								String passphrase, 
								KeyGenerator keyGenerator, 
								KeyLength keyLength, 
								int saltLength,
								int iterationCount ) 
	{

		this.cipherProvider
			= Preconditions.checkNotNull( cipherProvider, "cipherProvider" );

		this.passphrase
			 = Preconditions.checkNotNull( passphrase, "passphrase" );

		this.keyGenerator
			= Preconditions.checkNotNull( keyGenerator, "keyGenerator" );

		this.keyLength
			= Preconditions.checkNotNull( keyLength, "keyLength" );


		Preconditions.checkArgument( saltLength > 0, 
					   "saltLength must be > 0 (was %s)", 
					   saltLength );

		this.saltLength 
			= saltLength;


		// This is still checked for OPEN_SSL, although the Bouncy Castle provider ignores the
		// count for that generator.
		Preconditions.checkArgument( iterationCount > 0, // iterationCount == 1 for open ssl
					   "iterationCount must be > 0 (was %s)", 
					    iterationCount );

		this.iterationCount
			= iterationCount;

	}


	@Override
	public byte[] encrypt( byte[] data ) throws CryptoException 
	{

		// A fresh salt per call gives a fresh derived key and IV, so encrypting the same data
		// twice gives different output.
		byte[] salt = generateSalt();

		byte[] encryptedData = createCipher( salt ).encrypt( data );

		// Layout is salt then ciphertext. For example, saltLength 8 and 32 ciphertext bytes give
		// 40 bytes. decrypt splits at the same saltLength.
		return prependSalt( salt, encryptedData );

	}


	private byte[] generateSalt()
	{

		byte[] salt = new byte[ saltLength ];

		synchronized( secureRandom ) 
		{
			// the SecureRandom instance is shared across calls
			secureRandom.nextBytes( salt );
		}

		return salt;

	}


	private AesCipher createCipher( byte[] salt ) 
	{
		return cipherProvider.newCipher( keyGenerator, 
										 passphrase, 
										 keyLength,
										 salt,
										 iterationCount );
	}


	/**
	 * @param previousSalt  the salt used to encrypt the data
	 * @param encryptedData the encrypted data to which the salt will be prefixed
	 * @return the encrypted data prefixed with the salt used to encrypt it
	 */
	private byte[] prependSalt( byte[] previousSalt, byte[] encryptedData )
	{

		byte[] result = new byte[ saltLength + encryptedData.length ];

		// previousSalt always comes from generateSalt, so it is exactly saltLength bytes long.
		System.arraycopy( previousSalt, 0, result, 0, saltLength );
		System.arraycopy( encryptedData, 0, result, saltLength, encryptedData.length );

		return result;
	}



	@Override
	public byte[] decrypt( byte[] encryptedData ) throws CryptoException
	{

		// saltLength must equal the one used to encrypt. Otherwise salt and ciphertext are split
		// at the wrong place, and decryption fails or gives other bytes.
		SaltAndData parts = new SaltAndData( encryptedData, saltLength );
		return createCipher( parts.salt ).decrypt( parts.data );

	}


	private static class SaltAndData 
	{


		public final byte[] salt;
		public final byte[] data;


		public SaltAndData( byte[] saltPrefixedData, int saltLength ) 
			throws CryptoException 
		{

			// Input exactly saltLength long is rejected too, since there must be at least one
			// ciphertext byte. A null array throws NullPointerException here.
			if( saltPrefixedData.length <= saltLength ) 
			{

				throw new CryptoException( "The given byte array is not " +
										   "recognized as encrypted data." );

			}

			this.salt = Arrays.copyOfRange( saltPrefixedData, 0, saltLength );

			this.data = Arrays.copyOfRange( saltPrefixedData, 
											saltLength, 
											saltPrefixedData.length );

		}


	}


}
