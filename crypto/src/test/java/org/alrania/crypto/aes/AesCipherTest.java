/*
 * Checks AES ciphers end to end: output must differ from the input and decrypt back to it, and a
 * wrong passphrase or truncated input must raise CryptoException. The helper builds ciphers from a
 * fixed salt, so two separately built ciphers with the same passphrase and generator share a key.
 * The random-salt cipher is checked separately.
 */
package org.alrania.crypto.aes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.alrania.crypto.CryptoException;
import org.junit.Test;

public class AesCipherTest {
	private final byte[] data = "attack at dawn, attack at dawn!".getBytes();
	private final byte[] salt = { 1, 2, 3, 4, 5, 6, 7, 8 };

	/**
	 * A fresh cipher per call works only because salt, key length and the other arguments are the
	 * same each time; only the generator and passphrase vary.
	 */
	private AesCipher cipher( KeyGenerator generator, String passphrase ) {
		return AesCipherProvider.defaultProvider().newCipher( generator, passphrase, KeyLength.BITS_256, salt, 1000 );
	}

	@Test
	public void roundTripsWithEachKeyGenerator() throws Exception {
		for( KeyGenerator generator : KeyGenerator.values() ) {
			byte[] encrypted = cipher( generator, "secret" ).encrypt( data );
			assertFalse( Arrays.equals( data, encrypted ) );
			assertArrayEquals( data, cipher( generator, "secret" ).decrypt( encrypted ) );
		}
	}

	@Test(expected = CryptoException.class)
	public void wrongPassphraseFails() throws Exception {
		byte[] encrypted = cipher( KeyGenerator.PKCS5S2, "secret" ).encrypt( data );
		cipher( KeyGenerator.PKCS5S2, "other" ).decrypt( encrypted );
	}

	@Test(expected = CryptoException.class)
	public void truncatedDataFails() throws Exception {
		byte[] encrypted = cipher( KeyGenerator.PKCS5S2, "secret" ).encrypt( data );
		// Dropping just the last byte must still be detected, so the cipher cannot accept a short
		// final block.
		cipher( KeyGenerator.PKCS5S2, "secret" ).decrypt( Arrays.copyOf( encrypted, encrypted.length - 1 ) );
	}

	@Test
	public void randomSaltGivesNewOutputEachTime() throws Exception {
		// The same instance encrypts twice, and both outputs must differ yet still decrypt with
		// this instance.
		AesCipher cipher = new RandomSaltAesCipher( AesCipherProvider.defaultProvider(), "secret",
				KeyGenerator.PKCS5S2, KeyLength.BITS_128, 16, 1000 );
		byte[] first = cipher.encrypt( data );
		byte[] second = cipher.encrypt( data );
		assertFalse( Arrays.equals( first, second ) );
		assertArrayEquals( data, cipher.decrypt( first ) );
		assertArrayEquals( data, cipher.decrypt( second ) );
	}

	@Test(expected = CryptoException.class)
	public void randomSaltRefusesInputNoLongerThanTheSalt() throws Exception {
		// Decrypting a 16-byte input must throw CryptoException; the test name ties that length to
		// the 16 passed to the constructor.
		new RandomSaltAesCipher( AesCipherProvider.defaultProvider(), "secret",
				KeyGenerator.OPEN_SSL, KeyLength.BITS_192, 16, 1 ).decrypt( new byte[ 16 ] );
	}
}
