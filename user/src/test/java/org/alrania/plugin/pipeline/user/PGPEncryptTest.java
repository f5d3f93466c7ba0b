/*
 * Runs PGPEncrypt directly, with a Properties object as its settings and temporary files as its
 * inputs, then decrypts each output with the test key pair and compares it with its input. Each
 * test fills settings and inputs, then calls run, which expects SUCCESS and returns the outputs
 * with their sources. The tests cover binary and armored output, a key given as a file or as
 * inline data, signing, and refusal of incomplete settings.
 */
package org.alrania.plugin.pipeline.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.alrania.crypto.pgp.FileBasedKey;
import org.alrania.crypto.pgp.FileDecryptionResult;
import org.alrania.crypto.pgp.FileDecryptor;
import org.alrania.crypto.pgp.MessageAuthenticationStatus;
import org.alrania.crypto.pgp.bc.BouncyCastlePgpProvider;
import org.alrania.plugin.sdk.InputFile;
import org.alrania.plugin.sdk.pipeline.PipelinePluginContext;
import org.alrania.plugin.sdk.pipeline.PipelinePluginInput;
import org.alrania.plugin.sdk.pipeline.PipelinePluginOutput;
import org.alrania.plugin.sdk.pipeline.PluginResult;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PGPEncryptTest {
    /** The test keys of the crypto part: Alice's RSA rings, passphrase alice-pass. */
    private static final File KEYS = new File("../crypto/src/test/resources");
    private static final File PUBLIC_KEY = new File(KEYS, "alice-pub.asc");
    private static final File SECRET_KEY = new File(KEYS, "alice-sec.asc");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test method, so these fields start empty in every test
     * and are read only when run is called.
     */
    private final Properties settings = new Properties();
    private final List<InputFile> inputs = new ArrayList<>();

    /**
     * Each input gets a distinct UTF-8 text, so a decrypted output shows which input it came from.
     */
    private File input(String name) throws Exception {
        File file = tmp.newFile(name);
        Files.write("content of " + name, file, Charsets.UTF_8);
        inputs.add(new InputFile(file));
        return file;
    }

    private Map<File, InputFile> run() throws Exception {
        PipelinePluginOutput output = new PipelinePluginOutput();
        PluginResult result = new PGPEncrypt().run(new PipelinePluginInput(inputs), output, new PipelinePluginContext(settings));
        assertEquals(PluginResult.SUCCESS, result);
        return output.getOutputFiles().asMap();
    }

    /**
     * Every call writes to the same file "out" in the temporary root and overwrites it. When
     * verify is false, no verification key is set, and the result is returned so callers can check
     * the signature status.
     */
    private FileDecryptionResult decrypt(File encrypted, File expected, boolean verify) throws Exception {
        FileDecryptor decryptor = new FileDecryptor(BouncyCastlePgpProvider.getInstance().getDecryptor());
        decryptor.setVerificationKey(verify ? new FileBasedKey(PUBLIC_KEY) : null);
        File out = new File(tmp.getRoot(), "out");
        FileDecryptionResult result = decryptor.decrypt(encrypted, out, new FileBasedKey(SECRET_KEY), "alice-pass");
        assertEquals(Files.toString(expected, Charsets.UTF_8), Files.toString(out, Charsets.UTF_8));
        return result;
    }

    @Test
    public void encryptsEachInputBesideItForAUserId() throws Exception {
        File a = input("a.csv");
        File b = input("b.csv");
        settings.setProperty("Alrania.PGP.UserID", "alice@example.com");
        settings.setProperty("Alrania.PGP.PublicKeyFile", PUBLIC_KEY.getPath());

        Map<File, InputFile> outputs = run();

        assertEquals(2, outputs.size());
        for (File in : new File[] {a, b}) {
            // The expected name is the full input path with ".pgp" appended, so the output sits in
            // the same folder as its input.
            File out = new File(in.getPath() + ".pgp");
            assertEquals(in, outputs.get(out).getFile());
            decrypt(out, in, false);
        }
    }

    @Test
    public void armorsForAHexKeyIdGivenAsKeyData() throws Exception {
        File a = input("a.csv");
        // The public key is given as text rather than as a path, and a hexadecimal key ID takes
        // the place of a user ID.
        settings.setProperty("Alrania.PGP.PublicKeyData", Files.toString(PUBLIC_KEY, Charsets.US_ASCII));
        settings.setProperty("Alrania.PGP.PublicKeyID", "0xCD80FAFCE0D45B06");
        settings.setProperty("Alrania.PGP.AsciiArmor", "true");

        File out = run().keySet().iterator().next();

        // With armor on, the suffix is ".asc" instead of ".pgp".
        assertEquals(new File(a.getPath() + ".asc"), out);
        assertTrue(Files.toString(out, Charsets.US_ASCII).startsWith("-----BEGIN PGP MESSAGE-----"));
        decrypt(out, a, false);
    }

    @Test
    public void signsWithAPrivateKey() throws Exception {
        File a = input("a.csv");
        settings.setProperty("Alrania.PGP.UserID", "alice");
        settings.setProperty("Alrania.PGP.PublicKeyFile", PUBLIC_KEY.getPath());
        settings.setProperty("Alrania.PGP.PrivateKeyFile", SECRET_KEY.getPath());
        settings.setProperty("Alrania.PGP.Passphrase", "alice-pass");

        File out = run().keySet().iterator().next();

        // The output was signed with the secret key, so checking it against the public key reports
        // it as verified.
        assertEquals(MessageAuthenticationStatus.AUTHENTICATION_VERIFIED, decrypt(out, a, true).authenticationStatus());
    }

    @Test
    public void refusesIncompleteSettings() throws Exception {
        // Settings are added one step at a time, and each refusal must name the first setting
        // still missing. Without any key, the message names PublicKeyData; with a private key file
        // but no passphrase, it names Passphrase.
        input("a.csv");
        assertRefused("Alrania.PGP.UserID");
        settings.setProperty("Alrania.PGP.UserID", "alice");
        assertRefused("Alrania.PGP.PublicKeyData");
        settings.setProperty("Alrania.PGP.PublicKeyFile", PUBLIC_KEY.getPath());
        settings.setProperty("Alrania.PGP.PrivateKeyFile", SECRET_KEY.getPath());
        assertRefused("Alrania.PGP.Passphrase");
        // Only the input file is left in the folder, so no refused run leaves an output behind.
        assertEquals(1, tmp.getRoot().list().length);
    }

    /**
     * fail throws an AssertionError, which is not an Exception, so a run that succeeds escapes the
     * catch and fails the test.
     */
    private void assertRefused(String named) {
        try {
            run();
            fail("ran without " + named);
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(named));
        }
    }
}
