/*
 * Reads an OpenPGP secret key ring collection, armored or binary, and returns the ID of each
 * secret key whose public part can encrypt. The IDs come in ring order, and in key order within
 * each ring.
 */
package org.alrania.crypto.pgp.bc;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.alrania.crypto.CryptoException;
import org.alrania.crypto.pgp.KeyStreamExaminer;

final class BouncyCastleKeyStreamExaminer implements KeyStreamExaminer {

    @Override
    public long[] findDecryptionKeyIds(InputStream in) throws IOException, CryptoException {
        // getDecoderStream accepts both ASCII-armored and binary input.
        try (InputStream decoderStream = PGPUtil.getDecoderStream(in)) {
            List<Long> keyIds = new ArrayList<>();

            Iterator<?> keyRingCollIter = new PGPSecretKeyRingCollection(decoderStream).getKeyRings();
            while (keyRingCollIter.hasNext()) {
                Iterator<?> keyIter = ((PGPSecretKeyRing) keyRingCollIter.next()).getSecretKeys();
                while (keyIter.hasNext()) {
                    PGPSecretKey key = (PGPSecretKey) keyIter.next();
                    if (key.getPublicKey().isEncryptionKey()) {
                        // Only keys that can encrypt are collected, so signing-only keys are left
                        // out; input with no such key gives an empty array.
                        keyIds.add(key.getKeyID());
                    }
                }
            }

            return toLongArray(keyIds);
        } catch (PGPException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    /**
     * Unboxes the IDs in list order.
     */
    private static long[] toLongArray(List<Long> keyIds) {
        long[] array = new long[keyIds.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = keyIds.get(i);
        }
        return array;
    }
}
