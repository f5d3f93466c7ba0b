/*
 * Encrypts each pipeline input file with a PGP public key, signs it as well when a private key is
 * configured, and registers the result as an output file. run first copies settings from the
 * context's data elements into instance fields, and encryptFiles then reads those fields, so
 * collection must come before encryption. Each key comes from inline ASCII data or from a file
 * path, with inline data checked first. Key IDs may be decimal or hex with a 0x prefix.
 */
package org.alrania.plugin.pipeline.user;

import com.google.common.base.Strings;

import java.io.File;
import java.math.BigInteger;

import org.alrania.crypto.pgp.AsciiKey;
import org.alrania.crypto.pgp.FileBasedKey;
import org.alrania.crypto.pgp.FileEncryptor;
import org.alrania.crypto.pgp.Key;
import org.alrania.crypto.pgp.bc.BouncyCastlePgpProvider;
import org.alrania.plugin.sdk.DataElement;
import org.alrania.plugin.sdk.DataType;
import org.alrania.plugin.sdk.InputFile;
import org.alrania.plugin.sdk.pipeline.PipelinePlugin;
import org.alrania.plugin.sdk.pipeline.PipelinePluginContext;
import org.alrania.plugin.sdk.pipeline.PipelinePluginInput;
import org.alrania.plugin.sdk.pipeline.PipelinePluginOutput;
import org.alrania.plugin.sdk.pipeline.PluginResult;

public class PGPEncrypt extends PipelinePlugin {

    /** Prefix marking a hexadecimal key identifier */
    private static final String HEX_PREFIX = "0x";

    // Input variables

    /* Standard options */

    /** Public key file path */
    private static final String PUBLIC_KEY_FILE = "Alrania.PGP.PublicKeyFile";

    /** Public key data */
    private static final String PUBLIC_KEY_DATA = "Alrania.PGP.PublicKeyData";

    /** Public key user ID */
    private static final String USER_ID = "Alrania.PGP.UserID";

    /** Public key ID */
    private static final String PUBLIC_KEY_ID = "Alrania.PGP.PublicKeyID";

    /** Output ASCII armor */
    private static final String ASCII_ARMOR = "Alrania.PGP.AsciiArmor";

    /* Optional options */

    /** Private key data */
    private static final String PRIVATE_KEY_DATA = "Alrania.PGP.PrivateKeyData";

    /** Private key file path */
    private static final String PRIVATE_KEY_FILE = "Alrania.PGP.PrivateKeyFile";

    /** Private key ID */
    private static final String PRIVATE_KEY_ID = "Alrania.PGP.PrivateKeyID";

    /** Private key passphrase */
    private static final String PRIVATE_KEY_PASSWORD = "Alrania.PGP.Passphrase";

    // Variables used by plugin

    private Key publicKey;

    private String userId;

    private Long publicKeyId;

    private Key privateKey;

    private Long privateKeyId;

    private String privateKeyPassphrase;

    private boolean asciiArmor;

    public static void main(String[] args) {
        new PGPEncrypt().run();
    }

    @Override
    public PluginResult run(
            PipelinePluginInput input, PipelinePluginOutput output, PipelinePluginContext context) throws Exception {
        // Any missing or invalid setting throws here, before any output file is written.
        collectInputVariables(context);
        encryptFiles(input, output);
        return PluginResult.SUCCESS;
    }

    private void collectInputVariables(PipelinePluginContext context) throws Exception {
        userId = getInputString(context, USER_ID, false);
        publicKeyId = getKeyId(context, PUBLIC_KEY_ID);
        // At least one selector for the public key is required; when both are set, getKey uses the
        // user ID and ignores the key ID.
        if (userId == null && publicKeyId == null) {
            throw new Exception(String.format("One of $%s or %s must be set.", USER_ID, PUBLIC_KEY_ID));
        }
        // A null result means that neither the data input nor the file input held a non-empty
        // string.
        publicKey = getKey(context, PUBLIC_KEY_DATA, PUBLIC_KEY_FILE, userId, publicKeyId);

        if (publicKey == null) {
            throw new Exception(String.format("One of $%s or %s must be set.", PUBLIC_KEY_DATA, PUBLIC_KEY_FILE));
        }
        privateKeyId = getKeyId(context, PRIVATE_KEY_ID);
        // The private key is chosen by key ID only, never by user ID. If no private key is found,
        // files are encrypted without signing.
        privateKey = getKey(context, PRIVATE_KEY_DATA, PRIVATE_KEY_FILE, null, privateKeyId);
        if (privateKey != null) {
            // The passphrase is required only when a private key exists; if it is missing,
            // getInputString throws a RuntimeException.
            privateKeyPassphrase = getInputString(context, PRIVATE_KEY_PASSWORD, true);
        }
        asciiArmor = getInputBoolean(context, ASCII_ARMOR, false);

    }

    private Key getKey(
            PipelinePluginContext context, String asciiInput, String keyPathInput, String id, Long keyId) {
        String asciiKey = getInputString(context, asciiInput, false);
        // Null or empty data falls through to the file path. Non-empty data is trimmed before use.
        // Both branches choose the selector in the same order: user ID, then key ID, then the
        // constructor with no selector.
        if (!Strings.isNullOrEmpty(asciiKey)) {
            asciiKey = asciiKey.trim();
            if (id != null) {
                return new AsciiKey(asciiKey, id);
            }
            else if (keyId != null) {
                return new AsciiKey(asciiKey, keyId);
            }
            else {
                return new AsciiKey(asciiKey);
            }
        }
        String keyPath = getInputString(context, keyPathInput, false);
        if (!Strings.isNullOrEmpty(keyPath)) {
            File keyFile = new File(keyPath);
            if (id != null) {
                return new FileBasedKey(keyFile, id);
            }
            else if (keyId != null) {
                return new FileBasedKey(keyFile, keyId);
            }
            else {
                return new FileBasedKey(keyFile);
            }
        }
        return null;
    }

    private void encryptFiles(PipelinePluginInput input, PipelinePluginOutput output) throws Exception {
        // One encryptor is shared across all files, and the armor setting is applied once before
        // the loop.
        FileEncryptor encryptor = new FileEncryptor(BouncyCastlePgpProvider.getInstance().getEncryptor());
        encryptor.setArmor(asciiArmor);
        for (InputFile f : input.getInputFiles().getFiles()) {
            File inFile = f.getFile();
            // The output sits beside its input, for example report.csv becomes report.csv.asc with
            // armor or report.csv.pgp without.
            File outFile = new File(inFile.getParentFile(), inFile.getName() + (asciiArmor ? ".asc" : ".pgp"));
            if (isSignAndEncrypt()) {
                encryptor.signAndEncrypt(inFile, outFile, publicKey, privateKey, privateKeyPassphrase);
            }
            else {
                encryptor.encrypt(inFile, outFile, publicKey);
            }
            // Each output is linked to the input file it came from.
            output.getOutputFiles().add(outFile, f);
        }
    }

    private boolean isSignAndEncrypt() {
        // Signing depends only on whether a private key was loaded.
        return privateKey != null;
    }

    /**
     * An absent element yields null unless it is required; a present element's value is cast to
     * String.
     */
    private static String getInputString(PipelinePluginContext context, String name, boolean required) {
        DataElement element = context.getDataElements().get(name, DataType.STRING);
        if (element == null) {
            if (required) {
                throw new RuntimeException("Missing data element " + name);
            }
            return null;
        }
        return (String) element.getValue();
    }

    private static boolean getInputBoolean(PipelinePluginContext context, String name, boolean defaultValue) {
        DataElement element = context.getDataElements().get(name, DataType.BOOLEAN);
        if (element == null) {
            // A missing element gives the caller's default, which for armor is false.
            return defaultValue;
        }
        return (Boolean) element.getValue();
    }

    private static Long getKeyId(PipelinePluginContext context, String name) throws Exception {
        String stringId = getInputString(context, name, false);
        if (stringId == null) {
            return null;
        }
        BigInteger id;
        // The prefix check ignores case, so "0xABCD1234" and "0XABCD1234" both parse as hex
        // 2882343476; anything else is parsed as decimal, and malformed text throws
        // NumberFormatException.
        if (stringId.toLowerCase().startsWith(HEX_PREFIX)) {
            id = new BigInteger(stringId.substring(HEX_PREFIX.length()), 16);
        }
        else {
            id = new BigInteger(stringId);
        }
        // longValue keeps the low 64 bits, so a full 16-digit hex ID above Long.MAX_VALUE keeps
        // its bit pattern but becomes a negative long.
        return id.longValue();
    }

}
