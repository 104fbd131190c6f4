/*
 * Checks AESCrypto's round trips with and without an explicit charset, that tampered cipher text
 * is refused, and that the OrEcho variants hand back their input when it cannot be decrypted.
 */
package com.obvelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AESCryptoTest {

    @Test
    public void encryptsAndDecryptsText() throws Exception {
        String secret = "p\u00e4ssw\u00f6rd & more";
        String enc = AESCrypto.encrypt(secret, "UTF-8");
        assertNotEquals(secret, enc);
        // a fresh IV each time: the same text encrypts differently
        assertNotEquals(enc, AESCrypto.encrypt(secret, "UTF-8"));
        assertEquals(secret, AESCrypto.decrypt(enc, "UTF-8"));
        // A null input encrypts to text that decrypts to the empty string.
        assertEquals("", AESCrypto.decrypt(AESCrypto.encrypt(null)));
    }

    @Test
    public void refusesAlteredTextButEchoVariantsPassItOn() throws Exception {
        String enc = AESCrypto.encrypt("secret");
        char last = enc.charAt(enc.length() - 1);
        // Only the last character changes, set to '1' or '0' so that it always differs from the
        // old one.
        String altered = enc.substring(0, enc.length() - 1) + (last == '0' ? '1' : '0');
        try {
            AESCrypto.decrypt(altered);
            fail();
        } catch (Exception expected) {
        }
        // decryptOrEcho returns the altered text itself instead of throwing.
        assertEquals(altered, AESCrypto.decryptOrEcho(altered));
        assertEquals("secret", AESCrypto.decryptOrEcho(AESCrypto.encryptOrEcho("secret")));
        assertTrue(AESCrypto.decryptOrEcho("") .isEmpty());
    }
}
