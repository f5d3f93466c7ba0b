/*
 * Drives the PGP provider through files in a temporary folder, using key rings read from
 * src/test/resources. The tests cover encrypting for a user ID or a key ID, armored or binary
 * output, signing and verifying, naming the output of folder decryption, and failures from wrong
 * passphrases or rings. They also cover the key stream examiner and passphrase-only encryption for
 * each algorithm. One test opens the signed message with Bouncy Castle directly to check its
 * packet layers.
 */
package org.alrania.crypto.pgp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;

import org.alrania.crypto.CryptoException;
import org.alrania.crypto.pgp.bc.BouncyCastlePgpProvider;
import org.alrania.io.Folder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PgpTest {
	/**
	 * Key IDs of keys in the test rings. Tests pass them as recipients and compare them with the
	 * IDs that the decryptor and the examiner report.
	 */
	private static final long ALICE_PRIMARY = 0x5FC0314002007C62L;
	private static final long ALICE_SUBKEY = 0xCD80FAFCE0D45B06L;
	private static final long CAROL_DSA = 0x1842089D421F6BE2L;
	private static final long CAROL_ELGAMAL = 0x1E7E26AE8BE3226DL;

	/**
	 * Every encryptor, decryptor, examiner and passphrase crypto in these tests comes from this
	 * one provider instance.
	 */
	private final PgpProvider provider = BouncyCastlePgpProvider.getInstance();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The relative path resolves against the working directory, so the tests must run from the
	 * crypto module's root for the key files to be found.
	 */
	private static File keyFile( String name ) {
		return new File( "src/test/resources", name );
	}

	private static String keyText( String name ) throws Exception {
		return Files.toString( keyFile( name ), Charsets.US_ASCII );
	}

	/**
	 * TemporaryFolder.newFile with a name throws IOException if the file already exists, so each
	 * test may call this at most once, including through encryptFor.
	 */
	private File plainFile() throws Exception {
		File plain = tmp.newFile( "plain.txt" );
		Files.write( "hello pgp", plain, Charsets.UTF_8 );
		return plain;
	}

	/**
	 * Builds a fresh decryptor per call and sets the verification key, which may be null, before
	 * decrypting. Every call writes to the same "decrypted" path. The plaintext is checked here,
	 * and the result is returned so callers can check integrity and signature status.
	 */
	private FileDecryptionResult decrypt( File encrypted, String secretRing, String passphrase, Key verificationKey ) throws Exception {
		FileDecryptor decryptor = new FileDecryptor( provider.getDecryptor() );
		decryptor.setVerificationKey( verificationKey );
		File out = new File( tmp.getRoot(), "decrypted" );
		FileDecryptionResult result = decryptor.decrypt( encrypted, out, new FileBasedKey( keyFile( secretRing ) ), passphrase );
		assertEquals( "hello pgp", Files.toString( result.decryptedFile(), Charsets.UTF_8 ) );
		return result;
	}

	/**
	 * Turns armor off, so the output is binary; callers get just the encrypted file.
	 */
	private File encryptFor( Key publicKey ) throws Exception {
		File encrypted = tmp.newFile();
		FileEncryptor encryptor = new FileEncryptor( provider.getEncryptor() );
		encryptor.setArmor( false );
		encryptor.encrypt( plainFile(), encrypted, publicKey );
		return encrypted;
	}

	@Test
	public void encryptsForUserIdArmoredAndForKeyIdBinary() throws Exception {
		File plain = plainFile();
		FileEncryptor encryptor = new FileEncryptor( provider.getEncryptor() );
		File armored = tmp.newFile();
		encryptor.encrypt( plain, armored, new AsciiKey( keyText( "alice-pub.asc" ), "alice@example.com" ) );
		// Armored output starts with the ASCII armor header line.
		assertTrue( Files.toString( armored, Charsets.US_ASCII ).startsWith( "-----BEGIN PGP MESSAGE-----" ) );
		assertEquals( MessageIntegrity.INTEGRITY_VERIFIED, decrypt( armored, "alice-sec.asc", "alice-pass", null ).messageIntegrity() );

		File binary = tmp.newFile();
		encryptor.setArmor( false );
		// Here the recipient comes from a key ID rather than a user ID; the last assertion checks
		// that the message names that same subkey as its encryption key.
		encryptor.encrypt( plain, binary, new FileBasedKey( keyFile( "alice-pub.asc" ), ALICE_SUBKEY ) );
		assertNotEquals( '-', Files.toByteArray( binary )[ 0 ] );
		decrypt( binary, "alice-sec.asc", "alice-pass", null );
		assertEquals( Long.valueOf( ALICE_SUBKEY ), new FileDecryptor( provider.getDecryptor() ).getEncryptionKeyId( binary ) );
	}

	@Test
	public void keyIdOfASigningKeyEncryptsToItsRingsEncryptionKey() throws Exception {
		// The given ID names a key that cannot encrypt, so PublicKeyReader.readKey falls back to
		// the first encryption key of that ring; the assertion checks that the message names that
		// key.
		File encrypted = encryptFor( new AsciiKey( keyText( "carol-pub.asc" ), CAROL_DSA ) );
		assertEquals( Long.valueOf( CAROL_ELGAMAL ), new FileDecryptor( provider.getDecryptor() ).getEncryptionKeyId( encrypted ) );
		decrypt( encrypted, "carol-sec.asc", "carol-pass", null );
	}

	@Test(expected = CryptoException.class)
	public void unknownUserIdFails() throws Exception {
		// No user ID in the ring contains this text, so no recipient key is found and encryption
		// must throw CryptoException.
		encryptFor( new AsciiKey( keyText( "alice-pub.asc" ), "nobody@example.com" ) );
	}

	@Test
	public void signedMessageIsVerifiedOnlyWithTheSignersKey() throws Exception {
		File encrypted = tmp.newFile();
		// The message is encrypted to the same ring whose secret key signs it.
		new FileEncryptor( provider.getEncryptor() ).signAndEncrypt( plainFile(), encrypted,
				new FileBasedKey( keyFile( "alice-pub.asc" ) ), new FileBasedKey( keyFile( "alice-sec.asc" ) ), "alice-pass" );

		// Verification only succeeds with the signer's public key. Another ring's key gives
		// AUTHENTICATION_FAILED, and a null key gives NOT_SIGNED even though a signature is
		// present. Integrity is still reported as verified.
		assertEquals( MessageAuthenticationStatus.AUTHENTICATION_VERIFIED,
				decrypt( encrypted, "alice-sec.asc", "alice-pass", new FileBasedKey( keyFile( "alice-pub.asc" ) ) ).authenticationStatus() );
		assertEquals( MessageAuthenticationStatus.AUTHENTICATION_FAILED,
				decrypt( encrypted, "alice-sec.asc", "alice-pass", new AsciiKey( keyText( "carol-pub.asc" ) ) ).authenticationStatus() );
		FileDecryptionResult unchecked = decrypt( encrypted, "alice-sec.asc", "alice-pass", null );
		assertEquals( MessageAuthenticationStatus.NOT_SIGNED, unchecked.authenticationStatus() );
		assertEquals( MessageIntegrity.INTEGRITY_VERIFIED, unchecked.messageIntegrity() );

		// Reads the layers by hand. The first packet is a list of encrypted data, whose first
		// entry is decrypted with the private key unlocked by the passphrase. Inside it, the first
		// object is compressed data, and that holds a one-pass signature list. The assertion
		// checks that the signature uses SHA-256.
		PGPPublicKeyEncryptedData data = (PGPPublicKeyEncryptedData) ( (PGPEncryptedDataList) new PGPObjectFactory(
				PGPUtil.getDecoderStream( new FileInputStream( encrypted ) ) ).nextObject() ).get( 0 );
		PGPPrivateKey key = new PGPSecretKeyRingCollection( PGPUtil.getDecoderStream( new FileInputStream( keyFile( "alice-sec.asc" ) ) ) )
				.getSecretKey( data.getKeyID() ).extractPrivateKey(
						new BcPBESecretKeyDecryptorBuilder( new BcPGPDigestCalculatorProvider() ).build( "alice-pass".toCharArray() ) );
		PGPCompressedData compressed = (PGPCompressedData) new PGPObjectFactory( data.getDataStream( new BcPublicKeyDataDecryptorFactory( key ) ) ).nextObject();
		PGPOnePassSignatureList signatures = (PGPOnePassSignatureList) new PGPObjectFactory( compressed.getDataStream() ).nextObject();
		assertEquals( HashAlgorithmTags.SHA256, signatures.get( 0 ).getHashAlgorithm() );
	}

	@Test
	public void decryptToFolderUsesTheStoredOrTheDefaultName() throws Exception {
		Key alice = new AsciiKey( keyText( "alice-pub.asc" ), ALICE_SUBKEY );
		Folder folder = new Folder( tmp.newFolder( "out" ) );
		FileDecryptor decryptor = new FileDecryptor( provider.getDecryptor() );
		// The output name comes from the message itself ("plain.txt", taken from the encrypted
		// file), not from the default passed in.
		FileDecryptionResult result = decryptor.decryptToFolder( encryptFor( alice ), folder, "default.txt",
				new FileBasedKey( keyFile( "alice-sec.asc" ) ), "alice-pass" );
		assertEquals( folder.getFile( "plain.txt" ), result.decryptedFile() );

		File unnamed = tmp.newFile();
		// This message is encrypted from in-memory bytes rather than a file; the assertion shows
		// that decryptToFolder then falls back to "default.txt".
		provider.getEncryptor().encrypt( ByteSource.wrap( "no name".getBytes() ), alice, false, Files.asByteSink( unnamed ) );
		decryptor.decryptToFolder( unnamed, folder, "default.txt", new FileBasedKey( keyFile( "alice-sec.asc" ) ), "alice-pass" );
		assertEquals( "no name", Files.toString( folder.getFile( "default.txt" ), Charsets.UTF_8 ) );
	}

	@Test
	public void wrongPassphraseOrRingWithoutTheRecipientFails() throws Exception {
		// A partial user ID is enough, since readKeys matches rings whose user ID contains the
		// text.
		File encrypted = encryptFor( new AsciiKey( keyText( "alice-pub.asc" ), "alice" ) );
		for( String[] ring : new String[][] { { "alice-sec.asc", "wrong" }, { "carol-sec.asc", "carol-pass" } } ) {
			try {
				decrypt( encrypted, ring[ 0 ], ring[ 1 ], null );
				// An AssertionError is not a CryptoException, so it escapes the catch and fails
				// the test if either case decrypts.
				throw new AssertionError( "decrypted with " + ring[ 0 ] );
			} catch( CryptoException expected ) {
				// refused
			}
		}
	}

	@Test
	public void examinerFindsTheDecryptionKeysOfASecretRing() throws Exception {
		try( FileInputStream in = new FileInputStream( keyFile( "carol-sec.asc" ) ) ) {
			// The order of the returned IDs matters. Carol's ring yields only its encryption key,
			// without the signing key, while Alice's ring yields the primary key and then the
			// subkey.
			assertArrayEquals( new long[] { CAROL_ELGAMAL }, provider.getKeyStreamExaminer().findDecryptionKeyIds( in ) );
		}
		try( FileInputStream in = new FileInputStream( keyFile( "alice-sec.asc" ) ) ) {
			assertArrayEquals( new long[] { ALICE_PRIMARY, ALICE_SUBKEY }, provider.getKeyStreamExaminer().findDecryptionKeyIds( in ) );
		}
	}

	@Test
	public void passphraseCryptoRoundTripsWithEachAlgorithm() throws Exception {
		PassphraseCrypto crypto = provider.getPassphraseCrypto();
		byte[] data = "secret data".getBytes();
		for( SymmetricKeyAlgorithm algorithm : SymmetricKeyAlgorithm.values() ) {
			// The algorithm name is the assertion message, so a failure names the algorithm that
			// broke.
			assertArrayEquals( algorithm.name(), data, crypto.decrypt( crypto.encrypt( data, "pw".toCharArray(), algorithm ), "pw".toCharArray() ) );
		}
	}

	@Test(expected = CryptoException.class)
	public void passphraseCryptoRefusesTamperedData() throws Exception {
		PassphraseCrypto crypto = provider.getPassphraseCrypto();
		byte[] encrypted = crypto.encrypt( "secret data".getBytes(), "pw".toCharArray(), SymmetricKeyAlgorithm.AES_256 );
		// Flipping the lowest bit of the last byte must be detected when decrypting.
		encrypted[ encrypted.length - 1 ] ^= 1;
		crypto.decrypt( encrypted, "pw".toCharArray() );
	}

	@Test(expected = CryptoException.class)
	public void passphraseCryptoRefusesAWrongPassphrase() throws Exception {
		PassphraseCrypto crypto = provider.getPassphraseCrypto();
		crypto.decrypt( crypto.encrypt( "x".getBytes(), "pw".toCharArray(), SymmetricKeyAlgorithm.CAST5 ), "other".toCharArray() );
	}
}
