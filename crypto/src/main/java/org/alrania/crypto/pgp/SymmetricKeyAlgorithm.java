package org.alrania.crypto.pgp;

/**
 * The cipher used for symmetric key encryption.
 */
public enum SymmetricKeyAlgorithm
{
    /**
     * The symmetric ciphers that can be chosen. The AES ones are the current choice; the others
     * have 64-bit blocks and are kept for older data.
     */
    IDEA, TRIPLE_DES, CAST5, BLOWFISH, AES_128, AES_192, AES_256;
}
