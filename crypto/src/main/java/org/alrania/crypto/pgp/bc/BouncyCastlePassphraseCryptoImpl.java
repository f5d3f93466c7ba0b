/*
 * Encrypts and decrypts whole byte arrays in memory with a passphrase, using OpenPGP symmetric
 * encryption. encrypt wraps the data in a literal packet, ZIP-compresses it, then encrypts the
 * compressed bytes with the chosen algorithm and an integrity packet. The nested worker reverses
 * that path: it decrypts the first encrypted entry, unwraps the compressed and literal packets,
 * and checks integrity.
 */
package org.alrania.crypto.pgp.bc;

import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.util.Date;

import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPBEEncryptedData;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.PBEDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPBEDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPBEKeyEncryptionMethodGenerator;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.alrania.crypto.CryptoException;
import org.alrania.crypto.pgp.PassphraseCrypto;
import org.alrania.crypto.pgp.SymmetricKeyAlgorithm;

final class BouncyCastlePassphraseCryptoImpl implements PassphraseCrypto {

    @Override
    public byte[] decrypt(byte[] encryptedData, char[] passphrase) throws IOException, CryptoException {
        return new DecryptWorker().goToWork(encryptedData, passphrase);
    }

    @Override
    public byte[] encrypt(byte[] clearData, char[] passphrase, SymmetricKeyAlgorithm algorithm) throws IOException, CryptoException {
        try {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();

            // The compressed message is built fully in memory first, so its exact length is known
            // when the encrypted packet is opened below.
            ByteArrayOutputStream compressedDataBytes = new ByteArrayOutputStream();
            PGPCompressedDataGenerator compressedDataGenerator = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
            OutputStream compressedDataOutput = compressedDataGenerator.open(compressedDataBytes);
            PGPLiteralDataGenerator literalDataGenerator = new PGPLiteralDataGenerator();
            // The literal packet gets a fixed name, the exact data length and the current time.
            // For a 10-byte input it declares length 10 rather than writing partial packets.
            OutputStream literalDataOutput = literalDataGenerator.open(compressedDataOutput, PGPLiteralData.BINARY, "_CONSOLE", clearData.length, new Date());

            literalDataOutput.write(clearData);

            // Closing literal and then compressed, in this order, completes both packets before
            // compressedDataBytes is read.
            literalDataGenerator.close();
            compressedDataGenerator.close();

            // The caller's algorithm is mapped to the library's numeric tag.
            int symmetricKeyAlgorithm = SymmetricKeyAlgorithmMap.convert(algorithm);
            BcPGPDataEncryptorBuilder dataEncryptorBuilder = new BcPGPDataEncryptorBuilder(symmetricKeyAlgorithm);
            dataEncryptorBuilder.setWithIntegrityPacket(true);
            PGPEncryptedDataGenerator symmetricEncryptedDataGenerator = new PGPEncryptedDataGenerator(dataEncryptorBuilder);
            symmetricEncryptedDataGenerator.addMethod(new BcPBEKeyEncryptionMethodGenerator(passphrase));

            byte[] bytes = compressedDataBytes.toByteArray();
            // Opened with the known length, so the encrypted packet has a definite length. Closing
            // it writes the integrity packet before bOut is read.
            OutputStream symmetricEncryptedDataOutput = symmetricEncryptedDataGenerator.open(bOut, bytes.length);
            symmetricEncryptedDataOutput.write(bytes);
            symmetricEncryptedDataOutput.close();

            return bOut.toByteArray();
        } catch (PGPException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }

    private static class DecryptWorker {

        public byte[] goToWork(byte[] encryptedData, char[] passphrase) throws IOException, CryptoException {
            try {
                PGPPBEEncryptedData pbeData = extractEncryptedData(encryptedData);
                byte[] clearData = decryptLiteralData(extractLiteralData(pbeData, passphrase));
                // The check needs the data read to the end. Data without an integrity packet, as
                // written before it was added, is still read.
                if (pbeData.isIntegrityProtected() && !pbeData.verify()) {
                    throw new CryptoException("The data failed the integrity check");
                }
                return clearData;
            } catch (NoSuchProviderException e) {
                throw new CryptoException(e.getMessage(), e);
            } catch (PGPException e) {
                throw new CryptoException(e.getMessage(), e);
            }
        }

        /**
         * Skips one leading object when it is not the encrypted data list, then takes only the
         * first entry. That entry must be passphrase-encrypted, or the cast fails with
         * ClassCastException; if the second object is not a list either, that cast fails too.
         */
        private PGPPBEEncryptedData extractEncryptedData(byte[] encryptedData) throws IOException {
            PGPObjectFactory pgpFactory = createObjectFactory(encryptedData);

            PGPEncryptedDataList encryptedDataList = null;
            Object firstObject = pgpFactory.nextObject();
            if (firstObject instanceof PGPEncryptedDataList) {
                encryptedDataList = (PGPEncryptedDataList) firstObject;
            } else {
                encryptedDataList = (PGPEncryptedDataList) pgpFactory.nextObject();
            }

            return (PGPPBEEncryptedData) encryptedDataList.get(0);
        }

        private PGPObjectFactory createObjectFactory(byte[] encryptedData) throws IOException {
            InputStream bytes = PGPUtil.getDecoderStream(new ByteArrayInputStream(encryptedData));
            return new PGPObjectFactory(bytes);
        }

        private PGPLiteralData extractLiteralData(PGPPBEEncryptedData encryptedData, char[] passphrase) throws IOException, PGPException, NoSuchProviderException {
            PBEDataDecryptorFactory encryptedDataDecryptorFactory = new BcPBEDataDecryptorFactory(passphrase, new BcPGPDigestCalculatorProvider());
            InputStream clearData = encryptedData.getDataStream(encryptedDataDecryptorFactory);
            // The decrypted stream must start with a compressed packet holding a literal packet,
            // the layout encrypt writes; any other layout fails the casts.
            PGPCompressedData compressedData = (PGPCompressedData) new PGPObjectFactory(clearData).nextObject();
            return (PGPLiteralData) new PGPObjectFactory(compressedData.getDataStream()).nextObject();
        }

        private byte[] decryptLiteralData(PGPLiteralData literalData) throws IOException {
            // Reads the whole literal content into memory.
            return ByteStreams.toByteArray(literalData.getInputStream());
        }
    }
}
