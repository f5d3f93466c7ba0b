package org.alrania.crypto.pgp;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;

/**
 * A PGP key in ASCII armor format.
 */
public final class AsciiKey 
	implements Key 
{


	private final String data;

	/**
	 * Null unless a constructor supplies it. At most one of keyId and userId is ever set.
	 */
	@Nullable
	private final Long keyId;

	@Nullable
	private final String userId;


	/**
	 * Constructs an {@code AsciiKey} instance.
	 *
	 * @param keyData
	 *        the key data in ASCII armor format;
	 *        must be non-null
	 */
	public AsciiKey( String keyData ) 
	{

		this.data
			= Preconditions.checkNotNull( keyData );

		this.keyId
			= null;

		this.userId
			= null;

	}


	/**
	 * Constructs an {@code AsciiKey} instance.
	 *
	 * @param keyData
	 *        the key data in ASCII armor format;
	 *        must be non-null and correspond to the key ID
	 * @param keyId
	 *        the key ID
	 */
	public AsciiKey( String keyData, long keyId ) 
	{

		this.data
			= Preconditions.checkNotNull( keyData );

		this.keyId
			= keyId;

		this.userId
			= null;

	}


	/**
	 * Constructs an {@code AsciiKey} instance.
	 *
	 * @param keyData
	 *        the key data in ASCII armor format;
	 *        must be non-null and correspond to the user ID
	 * @param userId
	 *        the user ID
	 */
	public AsciiKey( String keyData, String userId ) 
	{

		this.data
			= Preconditions.checkNotNull( keyData );

		this.userId
			= Preconditions.checkNotNull( userId );

		this.keyId
			= null;

	}


	@Override
	public InputStream getKeyData() 
		throws IOException
	{

		// Armor is plain ASCII text. Any non-ASCII characters are replaced during encoding rather
		// than causing an error.
		byte[] bytes = data.getBytes( Charsets.US_ASCII );
		// Each call returns a new stream over the same bytes, so the key can be read more than
		// once and close() has nothing to release.
		return new ByteArrayInputStream( bytes );

	}


	@Override
	public Long getKeyId()
	{
		return keyId;
	}


	@Override
	public String getUserId()
	{
		return userId;
	}


	@Override
	public void close()
	{
		// nothing to close
	}


}
