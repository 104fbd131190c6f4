package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an AES based crypto object. The same encryption algorithm/pass phrase
 * must be used with an encrypted string before it can be decrypeted.<br>
 * <br>
 * This uses hex encoding instead of BASE64 encoding.
 *
 */
public class AESCrypto
{
    /**
     * Shared by every call; the encrypt and decrypt failure paths below log through it.
     */
    protected static Logger log = LoggerFactory.getLogger("com.obvelor.util.AESCrypto");

    // Static keys. The 128 bit key is only used if 256 bit AES keys are not allowed,
    // otherwise the 256 bit key is used with AES/GCM.
    private static final byte[] KEY = 
        new byte[16];

    private static final byte[] GCM_KEY =
            new byte[32];

    @NonNls
    private static final String AES = "AES";
    @NonNls
    private static final String GCM_TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * Tag length in bits. GCM doFinal appends the 16-byte tag to the ciphertext, so the output is
     * 16 bytes longer than the input.
     */
    private static final int GCM_AUTH_TAG_LENGTH = 128;

    /**
     * Key specs are built once and shared read-only. Each call creates its own Cipher because
     * Cipher instances are not thread-safe.
     */
    private static final SecretKeySpec SECRET_KEY_SPEC = new SecretKeySpec(KEY, AES);
    private static final SecretKeySpec GCM_SECRET_KEY_SPEC = new SecretKeySpec(GCM_KEY, AES);
    private static final SecureRandom random = new SecureRandom();

    /**
     * Hex.encodeHex emits only 0-9 and a-f, so legacy output can never start with "l". That is
     * what lets decryptThis tell the two formats apart.
     */
    private static final String GCM_IDENTIFIER = "l";

    static {
        // insert CryptoProvider on the fly so we don't have to statically register the provider
        final Provider provider = new BouncyCastleProvider ();
        // The provider is added only once per JVM. Positions are 1-based, so inserting at the
        // current count places it just before the last registered provider, and the providers
        // ahead of it keep their preference.
        if (Security.getProvider (provider.getName ()) == null) {
            final int numProviders = Security.getProviders().length;
            Security.insertProviderAt (provider, numProviders);
        }       
    }
    
    /**
     * Encrypt a string using the default charset.
     * 
     * @param message
     *            the message to encrypt
     * @return encrypted string
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException 
     */
    public static String encrypt(String message) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, NoSuchProviderException {
        // A null message is encrypted as an empty string, so decrypting the result gives "" rather
        // than null.
        if (message == null) {
            message = "";
        }
        // Uses the platform default charset, so decrypt(String) must run under the same default to
        // get the text back.
        return encryptThis(message.getBytes());
    }

    /**
     * Try to encrypt a string as best as you can.  If ANYTHING goes wrong, then 
     * do what you can to get the message out.  Useful for cases where encryption
     * is desireable, but should not hold develpment back. 
     * @param message the message to encrypt
     * @return either the encrypted version of the message, or the original message
     *         if anything goes wrong at all in the encryption process.
     */
    public static String encryptOrEcho(String message) {
        try {
            return encrypt(message);
        }
        catch (Exception ex) {
            log.warn("Failed while trying to encrypt a message.", ex); // NON-NLS
        }
        // Returns the caller's value unchanged, including null, because the null-to-empty
        // substitution happens only inside encrypt.
        return message;
    }
    
    /**
     * Encrypt a string using the given charset.
     * 
     * @param message
     *            the message to encrypt
     * @param charsetName
     *            the charset to use
     * @return the hex encoded string of the encrypted message
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws InvalidAlgorithmParameterException
     * @throws UnsupportedEncodingException
     * @throws NoSuchProviderException 
     */
    public static String encrypt(String message, String charsetName) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, 
            NoSuchProviderException, UnsupportedEncodingException {
        if (message == null) {
            message = "";
        }
        return encryptThis(message.getBytes(charsetName));
    }
    
    private static String encryptThis(byte[] encryptBytes) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        try {
            // The output format depends on the JVM's key policy. Below 256 bits the result is
            // plain hex ciphertext; otherwise it is "l", then 32 hex chars of IV, then hex
            // ciphertext plus tag.
            int maxKeyLength = Cipher.getMaxAllowedKeyLength(AES);
            // If 256 bit keys are not allowed, then
            // fall back to the original keys. Otherwise initialize the AES/GCM cypher from
            // the binary key. 
            if (maxKeyLength < 256) {
                // decryptThis must use the same "AES" transformation string, so that the
                // provider's default mode and padding match.
                Cipher cipher = Cipher.getInstance(AES);
                // This is a new "thread local" var -> no synch. required    
                cipher.init(Cipher.ENCRYPT_MODE, SECRET_KEY_SPEC);
                byte[] encrypted = cipher.doFinal(encryptBytes);
                return new String(Hex.encodeHex(encrypted));
            } else {
                // The IV must stay 16 bytes (32 hex chars), because decryptThis reads it with
                // substring(1, 33). A fresh random IV per call means equal messages encrypt
                // differently.
                byte[] iv = new byte[16];
                random.nextBytes(iv);

                Cipher cipher = Cipher.getInstance(GCM_TRANSFORMATION);
                GCMParameterSpec gcmSpecWithIV = new GCMParameterSpec(GCM_AUTH_TAG_LENGTH, iv);
                cipher.init(Cipher.ENCRYPT_MODE, GCM_SECRET_KEY_SPEC, gcmSpecWithIV);
                byte[] encrypted = cipher.doFinal(encryptBytes);

                // Note that we add the IV to the front of the encrypted string. The "l" at the front is an identifier to allow
                // us to make it backwards compatible and automnatically detect what algorithm was used to encrypt
                return GCM_IDENTIFIER + new String(Hex.encodeHex(iv)) + new String(Hex.encodeHex(encrypted));
            }
        } catch (Exception e) {
            log.error("Unable to encrypt the string.", e); // NON-NLS
            // Rethrowing the caught Exception compiles because only the declared checked types can
            // reach this point.
            throw e;
        }
    }

    /**
     * Decrypts an encoded string using the default charset
     * 
     * @param encrypted
     *            the encoded string
     * @return the decrypted string
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws InvalidAlgorithmParameterException
     * @throws DecoderException
     * @throws NoSuchProviderException 
     */
    public static String decrypt(String encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, 
            DecoderException, NoSuchProviderException {
        // encrypted must not be null, because decryptThis calls startsWith on it.
        return new String(decryptThis(encrypted));
    }

    /**
     * Try to decrypt a message as best as you can.  If ANYTHING goes wrong, do
     * what you can to get the message out, even if just the original message.
     * Useful for cases where encryption is desireable, but should not hold
     * develpment back.
     * 
     * @param encrypted the encrypted message to try to decrypt
     * @return either the decrypted version of the message, or
     *         the message as it was passed in if anything
     *         goes wrong at all in the decryption process.
     */
    public static String decryptOrEcho(String encrypted) {
        try {
            // Null or empty input is returned untouched. Any failure is logged only at debug
            // level, and the input then comes back as if it were plaintext.
            if (StrUtil.isNotEmpty(encrypted)) {
                encrypted = decrypt(encrypted);
            }
        }
        catch (Exception e) {
            log.debug("Failed while attempting to decrypt a message.", e); // NON-NLS
        }
        return encrypted;
    }

    /**
     * Decrypts an encoded string using the given charset
     * 
     * @param encrypted
     *            the encoded string
     * @param charsetName
     *            the character set to use
     * @return the decrypted string
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws InvalidAlgorithmParameterException
     * @throws DecoderException
     * @throws NoSuchProviderException 
     * @throws UnsupportedEncodingException 
     */
    public static String decrypt(String encrypted, String charsetName) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException,
            DecoderException, NoSuchProviderException, UnsupportedEncodingException {
        return new String(decryptThis(encrypted), charsetName);
    }

    private static byte[] decryptThis(String encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException,
            DecoderException, NoSuchProviderException {
        if (encrypted.startsWith(GCM_IDENTIFIER)) {
            // Chars 1..32 hold the IV. A GCM string shorter than 33 chars throws
            // StringIndexOutOfBoundsException. Altered data fails the tag check in doFinal.
            GCMParameterSpec gcmSpecWithIV = new GCMParameterSpec(GCM_AUTH_TAG_LENGTH,
                    Hex.decodeHex(encrypted.substring(1, 33).toCharArray()));
            byte[] encryptedBytes = Hex.decodeHex(encrypted.substring(33).toCharArray());

            Cipher cipher = Cipher.getInstance(GCM_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, GCM_SECRET_KEY_SPEC, gcmSpecWithIV);

            return cipher.doFinal(encryptedBytes);
        } else {
            // Odd length or non-hex characters raise DecoderException before any decryption is
            // attempted.
            byte[] encryptedBytes = Hex.decodeHex(encrypted.toCharArray());
            Cipher cipher = Cipher.getInstance(AES);

            // This is a new "thread local" var -> no synch. required    
            cipher.init(Cipher.DECRYPT_MODE, SECRET_KEY_SPEC);
            return cipher.doFinal(encryptedBytes);
        }
    }

    /**
     * Test method
     * 
     * @param args
     *            -
     * @throws Exception
     */
    @NonNls
    public static void main(String[] args) throws Exception {
        // test with the default charset
        String message = "This is the text, without charset"; // NON-NLS
        System.out.println(message);
        String enc = AESCrypto.encrypt(message);
        System.out.println(enc);
        System.out.println(AESCrypto.decrypt(enc));

        // test with a specific charset
        String message2 = "This is the text, with charset"; // NON-NLS
        System.out.println(message2);
        // Needs the JVM to support the IBM-1047 charset; otherwise UnsupportedEncodingException is
        // thrown.
        String enc2 = AESCrypto.encrypt(message2, "IBM-1047"); // NON-NLS
        System.out.println(enc2);
        System.out.println(AESCrypto.decrypt(enc2, "IBM-1047")); // NON-NLS
    }
}
