package org.alrania.crypto.pgp;

import java.io.IOException;
import java.io.InputStream;

import org.alrania.crypto.CryptoException;

/**
 * Reads PGP key streams to extract information about the keys, without actually
 * decrypting them.
 */
public interface KeyStreamExaminer {


    /**
     * Finds and returns the IDs of the decryption keys present in the
     * given key stream.
     *
     * @param publicKeyStream
     *        the key stream; must be non-null
     * @return the decryption key IDs (as returned by {@link Key#getKeyId()})
     * @throws IOException
     *         if an I/O error occurs
     * @throws CryptoException
     *         if the key stream could not be examined
     */
    public long[] findDecryptionKeyIds(InputStream publicKeyStream)
            throws IOException, CryptoException;


}
