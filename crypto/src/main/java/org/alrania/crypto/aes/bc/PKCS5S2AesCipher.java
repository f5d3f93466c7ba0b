/*
 * Plugs PKCS #5 v2 key derivation into the padded AES/CBC logic of AbstractAesCipher. The caller's
 * iteration count is passed through unchanged, and the base constructor requires it to be
 * positive.
 */
package org.alrania.crypto.aes.bc;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.alrania.crypto.aes.KeyLength;

/**
 * Extends {@link AbstractAesCipher} with
 * {@link PKCS5S2ParametersGenerator}.
 *
 * @see AbstractAesCipher
 */
final class PKCS5S2AesCipher
	extends AbstractAesCipher 
{


	public PKCS5S2AesCipher( String passphrase, 
							 KeyLength keyLength, 
							 byte[] salt,
							 int iterationCount ) 
	{
		super( passphrase, keyLength, salt, iterationCount );
	}


	@Override
	protected PBEParametersGenerator createPBEParametersGenerator() {
		// A fresh generator is built for each encrypt or decrypt call, and that call then
		// initializes it.
		return new PKCS5S2ParametersGenerator();
	}


}
