package org.alrania.crypto.pgp;

import java.io.IOException;
import java.io.InputStream;

/**
 * A PGP key in raw data format (asc or file format).
 */
public interface Key extends AutoCloseable
{


	/**
	 * Returns an input stream from which the key data can be read.
	 *
	 * @return the input stream
	 * @throws IOException
	 *         if an I/O error occurs
	 */
	public InputStream getKeyData()
			throws IOException;


	/**
	 * Returns the PGP key ID, if one is known.
	 *
	 * @return the PGP key ID
	 */
	public Long getKeyId();


	/**
	 * Returns the PGP user ID, if one is known.
	 *
	 * @return the PGP user ID
	 */
	public String getUserId();


	/**
	 * Declared without a throws clause, so try-with-resources over keys needs no catch for a
	 * checked close exception.
	 */
	@Override
	void close();


}
