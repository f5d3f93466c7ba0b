package org.alrania.crypto.pgp.bc;

import org.alrania.crypto.Providers;
import org.alrania.crypto.pgp.Decryptor;
import org.alrania.crypto.pgp.Encryptor;
import org.alrania.crypto.pgp.KeyStreamExaminer;
import org.alrania.crypto.pgp.PassphraseCrypto;
import org.alrania.crypto.pgp.PgpProvider;

/**
 * Provides a PGP encryption / decryption implementation based on the Bouncy Castle library.
 *
 */
public final class BouncyCastlePgpProvider implements PgpProvider {

    private static PgpProvider INSTANCE = new BouncyCastlePgpProvider();

    /**
     * Returns an implementation of PgpProvider based on Bouncy Castle.
     *
     * @return an implementation of PgpProvider.
     */
    public static PgpProvider getInstance() {
        return INSTANCE;
    }

    private BouncyCastlePgpProvider() {
        Providers.registerBouncyCastle();
    }

    @Override
    public Encryptor getEncryptor() {
        return new BouncyCastleEncryptor();
    }

    @Override
    public Decryptor getDecryptor() {
        return new BouncyCastleDecryptor();
    }

    @Override
    public KeyStreamExaminer getKeyStreamExaminer() {
        return new BouncyCastleKeyStreamExaminer();
    }

    @Override
    public PassphraseCrypto getPassphraseCrypto() {
        return new BouncyCastlePassphraseCryptoImpl();
    }
}
