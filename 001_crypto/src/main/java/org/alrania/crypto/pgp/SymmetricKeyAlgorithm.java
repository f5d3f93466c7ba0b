package org.alrania.crypto.pgp;

/**
 * The cipher used for symmetric key encryption.
 */
public enum SymmetricKeyAlgorithm
{
    /**
     * These four constants are the only symmetric ciphers that can be chosen.
     */
    IDEA, TRIPLE_DES, CAST5, BLOWFISH;
}
