/*
 * Encrypts byte sources as OpenPGP messages for one recipient public key, and can sign them first
 * with a secret key. Both paths build the same layers: a binary literal data packet inside ZIP
 * compression, inside Triple-DES encryption with an integrity packet, with optional ASCII armor
 * around it all. The file variants put the input file's name and modification time into two fields
 * that the literal packet reads, and reset them when the call ends. Keys are looked up in each Key
 * by key ID first and by user ID second.
 */
package org.alrania.crypto.pgp.bc;

import com.google.common.io.ByteSink;
import com.google.common.io.ByteSource;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.operator.PBESecretKeyDecryptor;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.alrania.crypto.CryptoException;
import org.alrania.crypto.pgp.Encryptor;
import org.alrania.crypto.pgp.Key;

final class BouncyCastleEncryptor implements Encryptor {

    /**
     * 65536 bytes; generators opened with a buffer of this size write partial-length packets, so
     * the input length need not be known before writing starts.
     */
    private static final int BUFFER_SIZE = 1 << 16;

    /**
     * Every call on this instance reads this field, and the literal packet takes its file name
     * from it. It stays empty unless a file method sets it for the length of one call.
     */
    private String messageName = "";
    /**
     * Null means the literal packet gets the current time; see getMessageDate.
     */
    private Date messageDate;

    /**
     * From outer to inner, the streams are armor (when ascii is set), encryption, compression and
     * literal data. The nested try-with-resources closes them in reverse order, so each layer
     * writes its end before the layer that wraps it.
     */
    @Override
    public void encrypt(ByteSource in, Key publicKey, boolean ascii, ByteSink out) throws CryptoException, IOException {
        try {
            PGPPublicKey encKey = readPublicKey(publicKey);

            BcPGPDataEncryptorBuilder dataEncryptorBuilder = new BcPGPDataEncryptorBuilder(PGPEncryptedData.TRIPLE_DES);
            dataEncryptorBuilder.setWithIntegrityPacket(true);
            dataEncryptorBuilder.setSecureRandom(new SecureRandom());
            PGPEncryptedDataGenerator encryptedDataGenerator = new PGPEncryptedDataGenerator(dataEncryptorBuilder);
            encryptedDataGenerator.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(encKey));

            PGPCompressedDataGenerator compressedDataGenerator = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
            PGPLiteralDataGenerator literalDataGenerator = new PGPLiteralDataGenerator();

            try (OutputStream output = openOutputStream(out, ascii)) {
                try (OutputStream encryptedDataOutput = encryptedDataGenerator.open(output, new byte[BUFFER_SIZE])) {
                    try (OutputStream compressedDataOutput = compressedDataGenerator.open(encryptedDataOutput, new byte[BUFFER_SIZE])) {
                        try (OutputStream literalDataOutput = literalDataGenerator.open(compressedDataOutput, PGPLiteralData.BINARY, messageName, getMessageDate(), new byte[BUFFER_SIZE])) {
                            try (InputStream input = in.openStream()) {
                                // Copies the whole source; an empty source still gives a complete
                                // message with an empty literal packet.
                                ByteStreams.copy(input, literalDataOutput);
                                literalDataGenerator.close();
                            }
                        }
                    }
                }
            }
        } catch (PGPException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * A date set by a file method wins. Otherwise each call stamps the current time.
     */
    private Date getMessageDate() {
        return messageDate == null ? new Date() : messageDate;
    }

    /**
     * Uses the same layers as encrypt, but inside the compressed stream it writes a one-pass
     * signature header, then the literal data, then the signature. A reader needs this order to
     * verify the message in a single pass.
     */
    @Override
    public void signAndEncrypt(ByteSource in, Key publicKey, boolean ascii, Key secretKey, String passPhrase, ByteSink out) throws CryptoException, IOException {
        try {
            PGPPublicKey encKey = readPublicKey(publicKey);
            PGPSecretKey pgpSecretKey = BcUtils.readSecretKey(secretKey);
            PGPPrivateKey privateKey = readPrivateKey(pgpSecretKey, passPhrase);

            // The signature algorithm follows the signing key's own public key algorithm, with
            // SHA-256 as the digest.
            BcPGPContentSignerBuilder signerBuilder = new BcPGPContentSignerBuilder(
                    pgpSecretKey.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256);
            PGPSignatureGenerator signatureGenerator = new PGPSignatureGenerator(signerBuilder);

            signatureGenerator.init(PGPSignature.BINARY_DOCUMENT, privateKey);

            // Only the first user ID of the signing key is added, as a hashed, non-critical signer
            // user ID. A key with no user IDs signs without that subpacket.
            boolean firstUserID = true;
            Iterator<?> it = pgpSecretKey.getPublicKey().getUserIDs();
            while (it.hasNext() && firstUserID) {
                PGPSignatureSubpacketGenerator spGen = new PGPSignatureSubpacketGenerator();
                spGen.setSignerUserID(false, (String) it.next());
                signatureGenerator.setHashedSubpackets(spGen.generate());
                firstUserID = false;
            }

            BcPGPDataEncryptorBuilder dataEncryptorBuilder = new BcPGPDataEncryptorBuilder(PGPEncryptedData.TRIPLE_DES);
            dataEncryptorBuilder.setWithIntegrityPacket(true);
            dataEncryptorBuilder.setSecureRandom(new SecureRandom());
            PGPEncryptedDataGenerator encryptedDataGenerator = new PGPEncryptedDataGenerator(dataEncryptorBuilder);
            encryptedDataGenerator.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(encKey));

            PGPCompressedDataGenerator compressedDataGenerator = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
            PGPLiteralDataGenerator literalDataGenerator = new PGPLiteralDataGenerator();

            try (OutputStream output = openOutputStream(out, ascii)) {
                try (OutputStream encryptedDataOutput = encryptedDataGenerator.open(output, new byte[BUFFER_SIZE])) {
                    try (OutputStream compressedDataOutput = compressedDataGenerator.open(encryptedDataOutput, new byte[BUFFER_SIZE])) {
                        signatureGenerator.generateOnePassVersion(false).encode(compressedDataOutput);
                        try (OutputStream literalDataOutput = literalDataGenerator.open(
                                compressedDataOutput,
                                PGPLiteralData.BINARY,
                                messageName,
                                getMessageDate(),
                                new byte[BUFFER_SIZE])) {
                            try (InputStream input = in.openStream()) {
                                int len;
                                byte[] buf = new byte[BUFFER_SIZE];

                                // Each chunk goes both to the literal stream and to the signature,
                                // so the signature covers exactly the bytes that are encrypted.
                                // The loop stops when read returns -1 at the end of the source.
                                while ((len = input.read(buf)) > 0) {
                                    literalDataOutput.write(buf, 0, len);
                                    signatureGenerator.update(buf, 0, len);
                                }

                                literalDataGenerator.close();
                            }
                        }

                        // Written after the literal stream has closed and before compression
                        // closes, so the signature packet follows the data inside the same
                        // compressed layer.
                        signatureGenerator.generate().encode(compressedDataOutput);
                    }
                }
            }
        } catch (PGPException e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Sets the file's name and date for the literal packet. The finally clears them even when
     * encryption throws.
     */
    @Override
    public void encryptFile(File fileIn, Key publicKey, boolean ascii, File fileOut) throws CryptoException, IOException {
        setMessageInfo(fileIn);
        try {
            encrypt(Files.asByteSource(fileIn), publicKey, ascii, Files.asByteSink(fileOut));
        } finally {
            setMessageInfo(null);
        }
    }

    /**
     * Works like encryptFile with signing added; note that here ascii comes after the passphrase,
     * while in signAndEncrypt it comes before the secret key.
     */
    @Override
    public void signAndEncryptFile(File fileIn, Key publicKey, Key secretKey, String passPhrase, boolean ascii, File fileOut) throws CryptoException, IOException {
        setMessageInfo(fileIn);
        try {
            signAndEncrypt(Files.asByteSource(fileIn), publicKey, ascii, secretKey, passPhrase, Files.asByteSink(fileOut));
        } finally {
            setMessageInfo(null);
        }
    }

    private void setMessageInfo(File file) {
        // null clears the file's name and date, so later messages do not carry them.
        messageName = file == null ? "" : file.getName();
        messageDate = file == null ? null : new Date(file.lastModified());
    }

    /**
     * Closes the given Key when done, whatever the outcome. A key ID is tried first; when it finds
     * nothing, the user ID is tried and the first matching key is used.
     */
    private static PGPPublicKey readPublicKey(Key in) throws IOException, PGPException, CryptoException {
        try (Key key = in) {
            if (key.getKeyId() != null) {
                PGPPublicKey encKey = PublicKeyReader.readKey(key.getKeyData(), key.getKeyId().longValue());
                if (encKey != null) {
                    return encKey;
                }
            }

            if (key.getUserId() != null) {
                PGPPublicKey[] keys = PublicKeyReader.readKeys(key.getKeyData(), key.getUserId());
                if (keys.length > 0) {
                    return keys[0];
                }

                throw new CryptoException("No matching key found in the provided key data");
            }

            // Reached whenever there is no user ID, even if a key ID was given but matched no key.
            // So a Key with an ID, a null lookup result and no user ID ends here, not with
            // CryptoException.
            throw new IllegalStateException("Must supply either a key ID or a user ID first");
        }
    }

    /**
     * passPhrase must not be null, since toCharArray is called on it. The decryptor built from it
     * unlocks the secret key to get the signing key.
     */
    private static PGPPrivateKey readPrivateKey(PGPSecretKey pgpSecKey, String passPhrase) throws IOException, PGPException {
        PBESecretKeyDecryptor secretKeyDecryptor = new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider())
                .build(passPhrase.toCharArray());
        return pgpSecKey.extractPrivateKey(secretKeyDecryptor);
    }

    private static OutputStream openOutputStream(ByteSink sink, boolean ascii) throws IOException {
        OutputStream out = sink.openStream();
        if (ascii) {
            out = new ArmoredOutputStream(out);
        }
        return out;
    }
}
