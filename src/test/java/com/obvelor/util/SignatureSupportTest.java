/*
 * Makes a throwaway JKS key store with keytool, then signs text with SignatureSupport and verifies
 * it. Wrong passwords or aliases give an empty signature or false rather than an exception.
 */
package com.obvelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SignatureSupportTest {
    private static Path dir;
    private static String keystore;

    /** A key store of the test's own, made with the JDK's keytool. */
    @BeforeClass
    public static void makeKeyStore() throws Exception {
        dir = Files.createTempDirectory("sig");
        keystore = new File(dir.toFile(), "test.jks").getPath();
        // Runs keytool from the bin folder of the running Java installation.
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "signer", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=Test", "-validity", "2", "-storetype", "JKS", "-keystore", keystore,
                "-storepass", "storepw", "-keypass", "keypass").redirectErrorStream(true).start();
        // Exit code 0 means the key pair was stored; the merged output is never read.
        assertEquals(0, p.waitFor());
    }

    @AfterClass
    public static void removeKeyStore() throws Exception {
        Files.deleteIfExists(new File(keystore).toPath());
        Files.deleteIfExists(dir);
    }

    @Test
    public void signsAndVerifiesText() {
        String sig = SignatureSupport.generateSignature(keystore, "storepw", "signer", "keypass", "pay 100 to bob");
        assertFalse(sig.isEmpty());
        assertTrue(SignatureSupport.verifyDataSigned(keystore, "storepw", "signer", sig, "pay 100 to bob"));
        // Changing one digit of the signed text makes verification fail.
        assertFalse(SignatureSupport.verifyDataSigned(keystore, "storepw", "signer", sig, "pay 900 to bob"));
    }

    @Test
    public void wrongKeyPasswordOrAliasGivesNoSignature() {
        assertEquals("", SignatureSupport.generateSignature(keystore, "storepw", "signer", "wrong", "x"));
        // An unknown alias gives false whatever signature text is passed.
        assertFalse(SignatureSupport.verifyDataSigned(keystore, "storepw", "nobody", "AAAA", "x"));
    }
}
