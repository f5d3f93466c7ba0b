package org.alrania.crypto.pgp;

/**
 * Base class for a PGP provider.
 */
public interface PgpProvider 
{


	/**
	 * Returns the {@linkplain Encryptor PGP encryptor}.
	 * 
	 * @return the PGP encryptor (always non-null)
	 */
	public Encryptor getEncryptor();


	/**
	 * Returns the {@linkplain Decryptor PGP decryptor}.
	 * 
	 * @return the PGP decryptor (always non-null)
	 */
	public Decryptor getDecryptor();
	
	
	/**
	 * Returns the {@linkplain KeyStreamExaminer OpenPgp examinator}.
	 * 
	 * @return the OpenPgp examinator (always non-null)
	 */
	public KeyStreamExaminer getKeyStreamExaminer();


	/**
	 * Returns the {@linkplain PassphraseCrypto passphrase encryption}.
	 *
	 * @return the passphrase encryption (always non-null)
	 */
	public PassphraseCrypto getPassphraseCrypto();


}
