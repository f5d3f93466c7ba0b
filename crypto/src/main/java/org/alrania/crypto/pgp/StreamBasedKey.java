/*
 * Wraps one stream of key data, taken from a class-path resource or given by the caller, together
 * with either a key id or a user id; each constructor leaves the other one null. getKeyData
 * returns that same stream on every call until close has run. After close, getKeyData throws
 * IOException, and both methods synchronize on one lock so the closed flag is read consistently.
 */
package org.alrania.crypto.pgp;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;

public final class StreamBasedKey implements Key
{
    private final InputStream stream;
    private final Long keyId;
    private final String userId;
    private boolean closed;
    private final Object lock = new Object();

    public StreamBasedKey(String resource)
    {
        // The id -1 is negative, which BcUtils.readSecretKey treats as "any signing key";
        // Long.valueOf makes the call pick the Long overload rather than the String one.
        this(resource, Long.valueOf(-1));
    }

    public StreamBasedKey(String resource, Long keyId)
    {
        // getResourceAsStream returns null for a missing resource, so checkNotNull then throws
        // NullPointerException naming "stream".
        this(StreamBasedKey.class.getClassLoader().getResourceAsStream(resource), keyId);
    }

    public StreamBasedKey(String resource, String userId)
    {
        this(StreamBasedKey.class.getClassLoader().getResourceAsStream(resource), userId);
    }

    public StreamBasedKey(InputStream stream)
    {
        this(stream, -1L);
    }

    public StreamBasedKey(InputStream stream, Long keyId)
    {
        this.stream = Preconditions.checkNotNull(stream, "stream");
        this.keyId = Preconditions.checkNotNull(keyId, "keyId");
        this.userId = null;
    }

    public StreamBasedKey(InputStream stream, String userId)
    {
        this.stream = Preconditions.checkNotNull(stream, "stream");
        this.userId = Preconditions.checkNotNull(userId, "userId");
        this.keyId = null;
    }

    @Override public Long getKeyId()
    {
        return keyId;
    }

    @Override public String getUserId()
    {
        return userId;
    }

    @Override public InputStream getKeyData()
        throws IOException
    {
        synchronized (lock)
        {
            if (closed)
            {
                throw new IOException("This key has been closed. It cannot be reused.");
            }

            return stream;
        }
    }

    @Override public void close()
    {
        synchronized (lock)
        {
            try
            {
                stream.close();
            }
            catch (IOException e)
            {
                // A failed close is only printed; closed is still set below, so the key cannot be
                // used again either way.
                e.printStackTrace();
            }

            closed = true;
        }
    }
}
