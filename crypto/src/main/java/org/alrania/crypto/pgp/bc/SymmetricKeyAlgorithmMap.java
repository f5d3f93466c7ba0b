/*
 * Translates each SymmetricKeyAlgorithm constant into the matching Bouncy Castle algorithm tag
 * through one switch, with one case per listed constant. A null argument throws
 * NullPointerException when the switch runs.
 */
package org.alrania.crypto.pgp.bc;

import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.alrania.crypto.pgp.SymmetricKeyAlgorithm;

/**
 * Maps {@link SymmetricKeyAlgorithm} onto the OpenPGP algorithm tags that Bouncy Castle takes.
 */
final class SymmetricKeyAlgorithmMap
{
    public static int convert(SymmetricKeyAlgorithm algorithm)
    {
        switch (algorithm)
        {
            case IDEA:
                return SymmetricKeyAlgorithmTags.IDEA;
            case TRIPLE_DES:
                return SymmetricKeyAlgorithmTags.TRIPLE_DES;
            case CAST5:
                return SymmetricKeyAlgorithmTags.CAST5;
            case BLOWFISH:
                return SymmetricKeyAlgorithmTags.BLOWFISH;
            case AES_128:
                return SymmetricKeyAlgorithmTags.AES_128;
            case AES_192:
                return SymmetricKeyAlgorithmTags.AES_192;
            case AES_256:
                return SymmetricKeyAlgorithmTags.AES_256;
            default:
                // Reached only by a constant with no case above, so a new SymmetricKeyAlgorithm
                // constant fails here at runtime until a case is added.
                throw new RuntimeException("Unexpected SymmetricKeyAlgorithm: " + algorithm);
        }
    }

    private SymmetricKeyAlgorithmMap() {
    };
}
