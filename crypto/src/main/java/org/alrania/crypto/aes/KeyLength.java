package org.alrania.crypto.aes;

/**
 * The AES key lengths an {@link AesCipher} can use.
 *
 * @see AesCipherProvider
 */
public enum KeyLength 
{


	BITS_128( 128 ),


	BITS_192( 192 ),


	BITS_256( 256 );


	private final int bits;


	private KeyLength( int bits ) 
	{
		this.bits = bits;
	}


	/**
	 * @return the key length in bits
	 */
	public int getBits() 
	{
		return bits;
	}


}
