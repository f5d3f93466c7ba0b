/*
 * Helpers for Bouncy Castle OpenPGP code: mapping this package's compression choice to packet
 * algorithm ids, ASCII-armoring bytes, wrapping bytes in a literal data packet, and finding a
 * signing secret key. The secret-key lookup accepts a File, a Key or a raw stream, and the first
 * two funnel into the stream overload. That overload does the real work: it decodes the input,
 * scans the rings in order and stops at the first match.
 */
package org.alrania.crypto.pgp.bc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.alrania.crypto.pgp.Encryptor;
import org.alrania.crypto.pgp.Key;

final class BcUtils
{
    /**
     * Maps each Compression constant to Bouncy Castle's compression algorithm id; the default
     * branch is reached only by a constant that has no case here.
     */
    public static int getCompressionId(Encryptor.Compression compression)
    {
        switch (compression)
        {
            case NONE:
                return PGPCompressedData.UNCOMPRESSED;
            case ZIP:
                return PGPCompressedData.ZIP;
            case ZLIB:
                return PGPCompressedData.ZLIB;
            case BZIP2:
                return PGPCompressedData.BZIP2;
            default:
                throw new RuntimeException("Unexcpected Compression: " + compression);
        }
    }

    public static byte[] armor(byte[] data)
        throws Exception
    {
        ByteArrayOutputStream outs = new ByteArrayOutputStream();
        ArmoredOutputStream aos = new ArmoredOutputStream(outs);

        aos.write(data);
        // Closing the armored stream writes the armor trailer, so toByteArray must come after
        // close or the output is incomplete.
        aos.close();

        return outs.toByteArray();
    }

    public static byte[] literalize(byte[] data)
        throws Exception
    {
        // Defaults to an empty file name and the current time as the modification date.
        return literalize(data, "", new Date());
    }

    public static byte[] literalize(byte[] data, String filename, Date modified)
        throws Exception
    {
        ByteArrayOutputStream outs = new ByteArrayOutputStream();
        PGPLiteralDataGenerator gen = new PGPLiteralDataGenerator();
        // The packet header declares data.length as the body length, so the whole array is written
        // in a single call below.
        OutputStream out = gen.open(
            outs,
            PGPLiteralData.BINARY,
            filename,
            data.length,
            modified);
        out.write(data);
        // Closing the generator finishes the literal packet before the buffered bytes are read
        // out.
        gen.close();

        return outs.toByteArray();
    }

    /**
     * Opens a key ring file and returns the first signing key with the given key id,
     * or the first signing key at all if the id is negative.
     */
    public static PGPSecretKey readSecretKey(File keyring, long keyId)
        throws IOException, PGPException
    {
        try (FileInputStream in = new FileInputStream(keyring))
        {
            return readSecretKey(in, keyId);
        }
    }

    public static PGPSecretKey readSecretKey(Key key)
        throws IOException, PGPException
    {
        // A Key without a key id, such as one built with a user id, falls back to -1, so any
        // signing key matches; the user id plays no part in the lookup.
        long id = key.getKeyId() != null ? key.getKeyId() : -1L;
        return readSecretKey(key.getKeyData(), id);
    }

    /**
     * Reads a key ring stream and returns the first signing key with the given key id,
     * or the first signing key at all if the id is negative.
     */
    public static PGPSecretKey readSecretKey(InputStream keyStream, long keyId)
        throws IOException, PGPException
    {
        // getDecoderStream accepts both armored and binary key rings, and try-with-resources
        // closes the decoder stream whether a key is found or the search throws.
        try (InputStream in = PGPUtil.getDecoderStream(keyStream))
        {
            PGPSecretKeyRingCollection pgpSec = new PGPSecretKeyRingCollection(in);

            PGPSecretKey key = null;

            //
            // we just loop through the collection till an acceptable key is found.
            //
            Iterator keyRingIter = pgpSec.getKeyRings();
            // Both loops stop on the first match, so with a negative id the result is the first
            // signing key in file order; for example, keys A (not signing), B and C yield B.
            while (key == null && keyRingIter.hasNext())
            {
                PGPSecretKeyRing keyRing = (PGPSecretKeyRing)keyRingIter.next();

                Iterator keyIter = keyRing.getSecretKeys();
                while (key == null && keyIter.hasNext())
                {
                    PGPSecretKey k = (PGPSecretKey)keyIter.next();

                    if (k.isSigningKey() && (keyId < 0 || k.getKeyID() == keyId))
                    {
                        key = k;
                    }
                }
            }

            // Reached when no ring held a signing key with the wanted id, including when the
            // collection is empty.
            if (key == null)
            {
                throw new IllegalArgumentException("Cannot find signing key in key ring.");
            }

            return key;
        }
    }

    private BcUtils() {
    };
}
