package org.alrania.crypto.aes.bc;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.alrania.crypto.aes.KeyLength;

/**
 * Extends {@link AbstractAesCipher} with
 * {@link OpenSSLPBEParametersGenerator}.
 *
 * @see AbstractAesCipher
 */
final class OpenSslAesCipher 
	extends AbstractAesCipher 
{


	public OpenSslAesCipher( String passphrase, 
							 KeyLength keyLength, 
							 byte[] salt ) 
	{
		// The value 1 also satisfies the positive-count check in the base constructor.
		super( passphrase, keyLength, salt, 1 );
		// the iteration count is fixed to 1 for OpenSSL key derivation
	}


	@Override
	protected PBEParametersGenerator createPBEParametersGenerator() 
	{
		// A new generator per call, because the base class builds one for every encrypt or
		// decrypt.
		return new OpenSSLPBEParametersGenerator();
	}


}
