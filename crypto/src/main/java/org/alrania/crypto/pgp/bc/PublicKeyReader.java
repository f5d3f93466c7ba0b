package org.alrania.crypto.pgp.bc;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * Reads the public keys to encrypt to from a key ring stream, armored or binary.
 * The stream is left open for the caller.
 */
final class PublicKeyReader
{
    /**
     * Returns the key with the given id when it can encrypt, else the first encryption key of
     * its ring. An id that is not in the stream and negative, such as -1, selects the first
     * encryption key of the stream.
     *
     * @return the encryption key, or null if there is none
     */
    public static PGPPublicKey readKey(InputStream keyStream, long keyId)
        throws IOException, PGPException
    {
        PGPPublicKeyRingCollection pgpPub = readKeyRings(keyStream);

        PGPPublicKeyRing keyRing = pgpPub.getPublicKeyRing(keyId);
        Iterator<?> keyRingIter;
        if (keyRing != null)
        {
            PGPPublicKey key = keyRing.getPublicKey(keyId);
            if (key.isEncryptionKey())
            {
                return key;
            }
            keyRingIter = Collections.singleton(keyRing).iterator();
        }
        else
        {
            keyRingIter = keyId < 0 ? pgpPub.getKeyRings() : Collections.emptyIterator();
        }

        List<PGPPublicKey> keys = encryptionKeys(keyRingIter);
        return keys.isEmpty() ? null : keys.get(0);
    }

    /**
     * Returns the encryption keys of the key rings with a user ID that contains userId.
     *
     * @return the encryption keys, empty if there are none
     */
    public static PGPPublicKey[] readKeys(InputStream keyStream, String userId)
        throws IOException, PGPException
    {
        List<PGPPublicKey> keys = encryptionKeys(readKeyRings(keyStream).getKeyRings(userId, true));
        return keys.toArray(new PGPPublicKey[keys.size()]);
    }

    private static PGPPublicKeyRingCollection readKeyRings(InputStream keyStream)
        throws IOException, PGPException
    {
        return new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(keyStream));
    }

    private static List<PGPPublicKey> encryptionKeys(Iterator<?> keyRingIter)
    {
        List<PGPPublicKey> keys = new ArrayList<>();
        while (keyRingIter.hasNext())
        {
            Iterator<?> keyIter = ((PGPPublicKeyRing)keyRingIter.next()).getPublicKeys();
            while (keyIter.hasNext())
            {
                PGPPublicKey key = (PGPPublicKey)keyIter.next();
                if (key.isEncryptionKey())
                {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    private PublicKeyReader() {
    };
}
