/*
 * Decrypts a public-key-encrypted OpenPGP message from a ByteSource into a ByteSink with Bouncy
 * Castle, optionally checking a one-pass signature against a verification key. It reports the
 * literal packet's file name, the signature status and the integrity status. Each call creates a
 * fresh Worker that carries one message's state through fixed steps: decode the input, read the
 * encrypted-data list, find the matching private key, stream out the plaintext while feeding the
 * signature, and then check the integrity packet. The verification key stored on the decryptor is
 * handed to each Worker when decrypt runs. Checked library exceptions other than IOException are
 * wrapped in CryptoException.
 */
package org.alrania.crypto.pgp.bc;

import com.google.common.io.ByteSink;
import com.google.common.io.ByteSource;
import com.google.common.io.ByteStreams;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.alrania.crypto.CryptoException;
import org.alrania.crypto.pgp.DecryptionResult;
import org.alrania.crypto.pgp.Decryptor;
import org.alrania.crypto.pgp.Key;
import org.alrania.crypto.pgp.MessageAuthenticationStatus;
import org.alrania.crypto.pgp.MessageIntegrity;

final class BouncyCastleDecryptor implements Decryptor
{
    /**
     * Public key ring used for signature checks; while null, signatures are skipped and the result
     * stays NOT_SIGNED.
     */
    private Key verificationKey;

    @Override public DecryptionResult decrypt(ByteSource source, Key privateKey, String passphrase,
                                              ByteSink sink)
        throws IOException, CryptoException
    {
        try
        {
            // A new Worker per call keeps per-message state out of this instance.
            return new Worker().goToWork(source, privateKey, passphrase, verificationKey, sink);
        }
        catch (SignatureException e)
        {
            throw new CryptoException(e);
        }
        catch (NoSuchProviderException e)
        {
            throw new CryptoException(e);
        }
        catch (PGPException e)
        {
            throw new CryptoException(e);
        }
    }

    @Override public void setVerificationKey(Key verificationKey)
    {
        this.verificationKey = verificationKey;
    }

    @Override public Long getEncryptionKeyId(ByteSource source)
        throws IOException
    {
        // Reads only as far as the encrypted-data list; nothing is decrypted and no private key is
        // needed.
        return new Worker().getDecryptionKeyId(source);
    }

    private static class Worker
    {
        /**
         * Set by extractPrivateKeyAndData; its null check also ends the search over recipients.
         */
        private PGPPrivateKey secretKey;
        private Key verificationKey;
        private PGPEncryptedDataList encryptedDataList;
        /**
         * The recipient entry whose secret key was found, used afterwards for the data stream and
         * the integrity check.
         */
        private PGPPublicKeyEncryptedData encryptedData;
        private PGPLiteralData message;
        /**
         * Non-null only when a verification key is set and the signer's public key was found in
         * it; writeOutputFile and verifySignature branch on this.
         */
        private PGPOnePassSignature onePassSignature;
        private MessageAuthenticationStatus authenticationStatus;

        public Long getDecryptionKeyId(ByteSource source)
            throws IOException
        {
            try (InputStream fileStream = openFile(source))
            {
                extractEncryptedDataList(fileStream);
                // Returns null when the list has no entries.
                return readEncryptionKeyId();
            }
        }

        public DecryptionResult goToWork(ByteSource source, Key key, String passphrase,
                                         Key verificationKey, ByteSink sink)
            throws IOException, PGPException, SignatureException, NoSuchProviderException
        {

            this.verificationKey = verificationKey;
            // Stays NOT_SIGNED unless a one-pass signature list appears while a verification key
            // is set.
            this.authenticationStatus = MessageAuthenticationStatus.NOT_SIGNED;

            try (InputStream fileStream = openFile(source))
            {
                extractEncryptedDataList(fileStream);
                extractPrivateKeyAndData(key, passphrase);
                // The order matters: extractMessage needs secretKey and encryptedData from the
                // step before it, and verifyIntegrity comes last because the integrity check
                // covers the decrypted stream that extractMessage reads.
                extractMessage(sink);
                MessageIntegrity integrity = verifyIntegrity();
                return new Result(message.getFileName(), authenticationStatus, integrity);
            }
        }

        private InputStream openFile(ByteSource source)
            throws IOException
        {
            // Armored input is unwrapped here, while binary input passes through.
            return PGPUtil.getDecoderStream(source.openStream());
        }

        private void extractEncryptedDataList(InputStream fileStream)
            throws IOException
        {
            PGPObjectFactory pgpF = new PGPObjectFactory(fileStream);

            Object o = pgpF.nextObject();

            //
            // the first object might be a PGP marker packet.
            //
            if (o instanceof PGPEncryptedDataList)
            {
                encryptedDataList = (PGPEncryptedDataList)o;
            }
            else
            {
                // Otherwise the first object is skipped and the second is taken as the list.
                encryptedDataList = (PGPEncryptedDataList)pgpF.nextObject();
            }
        }

        private Long readEncryptionKeyId()
        {
            @SuppressWarnings("rawtypes") Iterator it = encryptedDataList.getEncryptedDataObjects();
            if (it.hasNext())
            {
                // Only the first recipient's key id is reported, and the cast expects public-key
                // encrypted data.
                PGPPublicKeyEncryptedData encryptedDataObject = (PGPPublicKeyEncryptedData)it.next();
                return encryptedDataObject.getKeyID();
            }
            else
            {
                return null;
            }
        }

        private void extractPrivateKeyAndData(Key key, String passphrase)
            throws PGPException, NoSuchProviderException, IOException
        {
            try (InputStream keyIn = key.getKeyData())
            {
                //
                // find the secret key
                //
                @SuppressWarnings("rawtypes") Iterator it = encryptedDataList.getEncryptedDataObjects();

                PGPSecretKeyRingCollection pgpSec =
                    new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(keyIn));

                // Recipients are tried in order, stopping at the first whose key id is in the
                // secret ring, which leaves encryptedData on that recipient; with recipients X and
                // Y and only Y's key present, the loop ends with encryptedData set to Y.
                while (secretKey == null && it.hasNext())
                {
                    encryptedData = (PGPPublicKeyEncryptedData)it.next();

                    // The passphrase is applied only to a key that matched, so a wrong passphrase
                    // makes extraction fail with PGPException rather than return null.
                    secretKey = findSecretKey(pgpSec, encryptedData.getKeyID(), passphrase);
                }

                if (secretKey == null)
                {
                    throw new PGPException("No matching key found in the provided key file");
                }
            }
        }

        private void extractMessage(ByteSink sink)
            throws IOException, PGPException, SignatureException, NoSuchProviderException
        {
            InputStream decodedContents =
                encryptedData.getDataStream(new BcPublicKeyDataDecryptorFactory(secretKey));

            PGPObjectFactory plainFact = new PGPObjectFactory(decodedContents);

            Object message = plainFact.nextObject();

            // Unwraps one level of compression; the loop below then reads packets from the
            // decompressed stream.
            if (message instanceof PGPCompressedData)
            {
                PGPCompressedData cData = (PGPCompressedData)message;
                plainFact = new PGPObjectFactory(cData.getDataStream());
                message = plainFact.nextObject();
            }

            // A signed message usually comes as one-pass signature list, literal data, then
            // signature list, so the signature is set up before the data is hashed and checked
            // afterwards.
            while (message != null)
            {
                if (message instanceof PGPLiteralData)
                {
                    this.message = (PGPLiteralData)message;
                    writeOutputFile(sink);
                }
                else if (message instanceof PGPOnePassSignatureList)
                {
                    processSignatureList(message);
                }
                else if (message instanceof PGPSignatureList)
                {
                    verifySignature(message);
                }
                else
                {
                    // Any other packet type, such as a second compressed packet, aborts the
                    // decryption.
                    throw new PGPException(
                        "message is not a simple encrypted file - type unknown.");
                }
                message = plainFact.nextObject();
            }
        }

        private void processSignatureList(Object message)
            throws FileNotFoundException, IOException, PGPException, NoSuchProviderException
        {
            if (verificationKey == null)
            {
                return;
            }

            PGPOnePassSignatureList opl = (PGPOnePassSignatureList)message;
            // Only the first one-pass signature in the list is checked.
            onePassSignature = opl.get(0);
            PGPPublicKey k = loadPublicKey(onePassSignature.getKeyID());
            if (k != null)
            {
                onePassSignature.init(new BcPGPContentVerifierBuilderProvider(), k);
            }
            else
            {
                // A signer missing from the verification ring counts as a failed authentication.
                // Clearing the signature makes both the data copy and the later signature list
                // skip verification.
                authenticationStatus = MessageAuthenticationStatus.AUTHENTICATION_FAILED;
                onePassSignature = null;
            }

        }

        private void verifySignature(Object message)
            throws PGPException, SignatureException
        {
            if (onePassSignature != null)
            {
                PGPSignatureList signatureList = (PGPSignatureList)message;
                // Compares the first signature in the list against the data hashed in
                // writeOutputFile.
                if (onePassSignature.verify(signatureList.get(0)))
                {
                    authenticationStatus = MessageAuthenticationStatus.AUTHENTICATION_VERIFIED;
                }
                else
                {
                    authenticationStatus = MessageAuthenticationStatus.AUTHENTICATION_FAILED;
                }
            }
        }

        private PGPPublicKey loadPublicKey(long keyId)
            throws FileNotFoundException, IOException, PGPException
        {
            PGPPublicKeyRingCollection pks = loadKeyRing();
            return pks.getPublicKey(keyId);
        }

        private PGPPublicKeyRingCollection loadKeyRing()
            throws IOException, PGPException
        {
            try (InputStream keyIn = verificationKey.getKeyData())
            {
                return new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(keyIn));
            }
        }

        private void writeOutputFile(ByteSink sink)
            throws IOException, SignatureException
        {
            InputStream unc = message.getInputStream();
            try (OutputStream fOut = sink.openBufferedStream())
            {
                // Without a signature the bytes are copied in bulk; with one, each byte goes both
                // into the signature hash and to the sink.
                if (onePassSignature == null)
                {
                    ByteStreams.copy(unc, fOut);
                }
                else
                {
                    int ch;
                    while ((ch = unc.read()) >= 0)
                    {
                        onePassSignature.update((byte)ch);
                        fOut.write(ch);
                    }
                }
            }
        }

        /**
         * Checks the integrity packet of the encrypted data, if it has one.
         */
        private MessageIntegrity verifyIntegrity()
            throws IOException, PGPException
        {
            MessageIntegrity messageIntegrity;

            // Messages without a modification-detection packet report NOT_VERIFIED rather than a
            // failure.
            if (encryptedData.isIntegrityProtected())
            {
                if (encryptedData.verify())
                {
                    messageIntegrity = MessageIntegrity.INTEGRITY_VERIFIED;
                }
                else
                {
                    messageIntegrity = MessageIntegrity.INTEGRITY_FAILED;
                }
            }
            else
            {
                messageIntegrity = MessageIntegrity.NOT_VERIFIED;
            }
            return messageIntegrity;
        }

        /**
         * Find the secret key corresponding to keyID in the collection and extract its private key.
         * 
         * @param pgpSec                PGP secret key ring collection.
         * @param keyID                 keyID we want.
         * @param pass                  passphrase to decrypt secret key with.
         * @return PGPPrivateKey        decoded private key, or null if the collection has no such key
         * @throws PGPException
         * @throws NoSuchProviderException
         */
        private static PGPPrivateKey findSecretKey(PGPSecretKeyRingCollection pgpSec, long keyID,
                                                   String pass)
            throws PGPException, NoSuchProviderException
        {
            PGPSecretKey pgpSecKey = pgpSec.getSecretKey(keyID);

            if (pgpSecKey == null)
            {
                return null;
            }

            BcPGPDigestCalculatorProvider bcProvider = new BcPGPDigestCalculatorProvider();
            // pass must be non-null, since toCharArray is called on it.
            return pgpSecKey.extractPrivateKey(
                new BcPBESecretKeyDecryptorBuilder(bcProvider).build(pass.toCharArray()));
        }
    }

    /**
     * Immutable value holding what decrypt reports for one message.
     */
    private static final class Result implements DecryptionResult
    {
        private final String name;
        private final MessageAuthenticationStatus authenticationStatus;
        private final MessageIntegrity messageIntegrity;

        public Result(String name, MessageAuthenticationStatus authenticationStatus,
                      MessageIntegrity messageIntegrity)
        {
            this.name = name;
            this.authenticationStatus = authenticationStatus;
            this.messageIntegrity = messageIntegrity;
        }

        @Override public String messageName()
        {
            return name;
        }

        @Override public MessageAuthenticationStatus authenticationStatus()
        {
            return authenticationStatus;
        }

        @Override public MessageIntegrity messageIntegrity()
        {
            return messageIntegrity;
        }
    }
}
