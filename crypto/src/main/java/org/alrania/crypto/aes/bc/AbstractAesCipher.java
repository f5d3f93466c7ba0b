package org.alrania.crypto.aes.bc;

import com.google.common.base.Preconditions;

import java.io.ByteArrayOutputStream;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.alrania.crypto.CryptoException;
import org.alrania.crypto.aes.AesCipher;
import org.alrania.crypto.aes.KeyLength;
import org.alrania.system.ArgCheck;

/**
 * Provides a base implementation for padded AES/CBC ciphers, with key
 * and IV derivation from PBE.
 *<p>
 * Subclasses must implement {@link #createPBEParametersGenerator} to create
 * the respective {@link PBEParametersGenerator}.
 *
 * @see AesCipher
 */
abstract class AbstractAesCipher
	implements AesCipher 
{


	/**
	 * This is in bits, not bytes. It is passed as the IV size, so a 16-byte IV matching the AES
	 * block is derived.
	 */
	private final static int BLOCK_SIZE = 128;


	private final KeyLength keyLength;
	private final String passphrase;
	private final byte[] salt;
	private final int iterationCount;


	/**
	 * Constructs an {@code AbstractAesCipher} instance.
	 *
	 * @param passphrase
	 *        the passphrase
	 * @param keyLength
	 *        the AES key length
	 * @param salt
	 *        optional salt; {@code null} is treated as an empty salt
	 * @param iterationCount
	 *        the interation count to be used in the digest function
	 */
	protected AbstractAesCipher( String passphrase, 
								 KeyLength keyLength, 
								 byte[] salt, 
								 int iterationCount ) 
	{

		this.passphrase
			= Preconditions.checkNotNull( passphrase, "passphrase" );

		this.keyLength
			= Preconditions.checkNotNull( keyLength, "keyLength" );

		// Cloned so that later changes to the caller's array cannot alter the derived key.
		this.salt
			= salt == null ? new byte[0] : salt.clone();

		this.iterationCount
			= ArgCheck.checkPositive( iterationCount, "iterationCount" );

	}


	@Override
	public byte[] decrypt( byte[] cipherBytes ) throws CryptoException 
	{

		try 
		{

			// A new cipher is built for each call, so no cipher state carries over between calls.
			// The key and IV are derived again each time, costing iterationCount rounds per call.
			return processBytes( cipherBytes, createCipher( false ) );

		} 
		catch( InvalidCipherTextException | DataLengthException e ) 
		{
			throw new CryptoException( e.getMessage(), e );
		}

	}


	@Override
	public byte[] encrypt( byte[] clearBytes ) throws CryptoException 
	{

		try 
		{

			return processBytes( clearBytes, createCipher( true ) );

		} 
		catch( InvalidCipherTextException e ) 
		{
			throw new CryptoException( e.getMessage(), e );
		}

	}


	/**
	 * @return a new instance of {@link PBEParametersGenerator} (always non-null)
	 */
	protected abstract PBEParametersGenerator createPBEParametersGenerator();

	
	private BufferedBlockCipher createCipher( boolean forEncryption ) 
	{

		BlockCipher engine = new AESEngine();
		engine = new CBCBlockCipher( engine );

		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher( engine );
		cipher.init( forEncryption, createCipherParams() );

		return cipher;

	}


	private CipherParameters createCipherParams()
	{

		PBEParametersGenerator pGenerator = createPBEParametersGenerator();
		initPBEParamsGenerator( pGenerator );

		// Key and IV both come from the passphrase and salt. For example, a 256-bit key asks for
		// 256 key bits plus 128 IV bits. The same passphrase and salt always give the same IV.
		return pGenerator.generateDerivedParameters( keyLength.getBits(), 
													 BLOCK_SIZE );

	}


	private void initPBEParamsGenerator( PBEParametersGenerator pGenerator ) 
	{
		// Data encrypted here decrypts elsewhere only if the passphrase is converted to bytes the
		// same way; otherwise the derived key differs.
		pGenerator.init( PBEParametersGenerator.PKCS5PasswordToBytes( passphrase.toCharArray() ),
						 salt,
						 iterationCount );
	}


	private byte[] processBytes( byte[]               byteArray, 
								 BufferedBlockCipher  cipher ) 
		throws InvalidCipherTextException
	{
		
		// The size covers the input plus padding, so one buffer serves both processBytes and
		// doFinal. doFinal reuses it from offset 0 after the first part has been copied out.
		int outputSize = cipher.getOutputSize( byteArray.length );
		
		byte[] tempOutput = new byte[ outputSize ];
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		int numRead = cipher.processBytes( byteArray, 0, byteArray.length, 
										   tempOutput, 0 );
		
		if( numRead > 0 ) 

			output.write( tempOutput, 0, numRead );
		
		// Adds padding when encrypting and strips it when decrypting. Bad padding, which a wrong
		// passphrase or salt commonly causes, throws InvalidCipherTextException.
		numRead = cipher.doFinal( tempOutput, 0 );
		
		if( numRead > 0 ) 

			output.write( tempOutput, 0, numRead );
		
		return output.toByteArray();

	}


}
