package org.alrania.crypto.pgp;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A PGP key in file format.
 */
public final class FileBasedKey 
	implements Key 
{


	private final File file;
	private final Long keyId;
	private final String userId;

	/**
	 * Guarded by lock. It is null until the first getKeyData() call and again after close().
	 */
	private InputStream stream;
	private final Object lock = new Object();


	/**
	 * Constructs a {@code FileBasedKey} instance.
	 *
	 * @param file
	 *        the file that contains the key data in
	 *        PGP key ring format; must be non-null
	 */
	public FileBasedKey( File file ) 
	{
		// -1 is passed as the key ID, so this form still carries a non-null ID.
		this( file, Long.valueOf( -1L ) );
	}


	/**
	 * Constructs a {@code FileBasedKey} instance.
	 *
	 * @param file
	 *        the file that contains the key data in
	 *        PGP key ring format; must be non-null
	 * @param keyId
	 *        the key ID
	 */
	public FileBasedKey( File file, Long keyId ) 
	{

		this.file
			= Preconditions.checkNotNull( file, "file" );

		this.keyId
			= Preconditions.checkNotNull( keyId, "keyId" );

		this.userId
			= null;

	}


	/**
	 * Constructs a {@code FileBasedKey} instance.
	 *
	 * @param file
	 *        the file that contains the key data in
	 *        PGP key ring format; must be non-null
	 * @param userId  the user ID
	 */
	public FileBasedKey( File file, String userId ) 
	{

		this.file
			= Preconditions.checkNotNull( file, "file" );

		this.userId
			= Preconditions.checkNotNull( userId, "userId" );

		this.keyId
			= null;

	}


	/**
	 * Constructs a {@code FileBasedKey} instance.
	 *
	 * @param file
	 *        the file that contains the key data in
	 *        PGP key ring format; must be non-null
	 * @param keyId
	 *        the key ID
	 * @param userId
	 *        the user ID
	 */
	public FileBasedKey( File file, Long keyId, String userId ) 
	{

		this.file
			= Preconditions.checkNotNull( file, "file" );

		// Either value may be null, but not both. The other constructors always set exactly one of
		// them.
		Preconditions.checkArgument( keyId != null || userId != null,
					   "Must provide either a key ID or a user ID" );

		this.userId
			= userId;

		this.keyId
			= keyId;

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
	public InputStream getKeyData()
			throws IOException
	{

		synchronized( lock )
		{

			// The file is opened lazily, and the same stream is returned until close(). A second
			// read therefore continues where the first stopped, not at the start of the file.
			if( stream == null )
				stream =  new FileInputStream(file);

			return stream;

		}

	}


	@Override
	public void close()
	{

		synchronized( lock )
		{

			if( stream != null )
			{

				try {
					stream.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}

				// Cleared so that a later getKeyData() opens the file again from the start.
				stream = null;

			}

		}

	}


}
