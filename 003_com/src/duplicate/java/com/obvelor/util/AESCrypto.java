/*
 * Turns strings into hex text and back with AES, using key specs built once from fixed class-level
 * key bytes. encryptThis picks the scheme at call time: when the JVM allows 256-bit AES keys it
 * uses GCM with a fresh random IV and prefixes the output with a one-letter marker; otherwise it
 * uses the plain "AES" transformation with the 128-bit key and emits bare hex. decryptThis chooses
 * the matching scheme from that marker alone. The OrEcho variants catch every failure and return
 * their input unchanged. The static block registers BouncyCastle as a provider before any cipher
 * is requested.
 */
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
 * Simple AES Cryptography class.
 * 
 */
public class AESCrypto {

    /** logger */
    protected static Logger log = LoggerFactory.getLogger("com.obvelor.util.AESCrypto"); //$NON-NLS-1$

    /** key bytes for AES-128 */
    private static final byte[] KEY = new byte [] { 0, 0, 0, 0, 0, 0, 0, 0,
                                                    0, 0, 0, 0, 0, 0, 0, 0 };

    /** key bytes for AES-256 (requires unlimited strength cryptography policy files) */
    private static final byte[] KEY2 = new byte [] { 0, 0, 0, 0, 0, 0, 0, 0,
                                                     0, 0, 0, 0, 0, 0, 0, 0,
                                                     0, 0, 0, 0, 0, 0, 0, 0,
                                                     0, 0, 0, 0, 0, 0, 0, 0 };

  @NonNls
    private static final String AES = "AES";   //$NON-NLS-1$
  /**
   * Full transformation for the 256-bit path; GCM needs no padding, so the ciphertext is as long
   * as the input, plus the tag.
   */
  @NonNls
    private static final String AES2 = "AES/GCM/NoPadding";   //$NON-NLS-1$
    /**
     * Tag length in bits, so doFinal appends 16 tag bytes to every GCM ciphertext.
     */
    private static final int GCM_AUTH_TAG_LENGTH = 128;

    /** secret key for use with AES-128 */
    private static final SecretKeySpec SECRET_KEY_SPEC = new SecretKeySpec(KEY, AES);

    /** secret key for use with AES-256 (requires unlimited strength cryptography policy files) */
    private static final SecretKeySpec SECRET_KEY_SPEC2 = new SecretKeySpec(KEY2, AES);

    private static final SecureRandom random = new SecureRandom();

    /**
     * Hex.encodeHex only emits 0-9 and a-f, so bare-hex output from the 128-bit path can never
     * start with this marker.
     */
    private static final String AES2_IDENTIFIER = "l";

    static {
        Provider provider = new BouncyCastleProvider();

        // Skips registration when a provider of the same name is already installed, so repeated
        // class loading adds no duplicate.
        if (Security.getProvider(provider.getName()) == null) {

            // Register BouncyCastle as a Java Security Crypto Provider near the end of the provider list
            int numProviders = Security.getProviders().length;
            // Positions are 1-based, so inserting at the current count puts BouncyCastle just
            // ahead of the last registered provider.
            Security.insertProviderAt(provider, numProviders);

        }
    }

    public static String encrypt(String yourText) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
                                                 InvalidAlgorithmParameterException, NoSuchProviderException {
        if (yourText == null) {
            // Null is encrypted as an empty string, so decrypting the result gives "" rather than
            // null.
            yourText = ""; //$NON-NLS-1$
        }
        // Uses the platform default charset; decrypt(String) decodes with the same default, so a
        // round trip holds only on JVMs with the same default.
        return encryptThis(yourText.getBytes());
    }

    /**
     * Any exception from encrypt yields the input itself, so a caller cannot tell from the result
     * alone whether it was encrypted.
     */
    public static String encryptOrEcho(String text) {
        try{
            return encrypt(text);
        }
        catch(Exception ex){
            //fall through and return the original value
            log.warn("Failed while trying to encrypt a message.",  ex);  //$NON-NLS-1$
            return text;
        }        
    }
    
    public static String encrypt(String yourText, String charsetName) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, BadPaddingException,
                                                                      IllegalBlockSizeException, InvalidAlgorithmParameterException, NoSuchProviderException, UnsupportedEncodingException {
        if (yourText == null) {
            yourText = ""; //$NON-NLS-1$
        }
        return encryptThis(yourText.getBytes(charsetName));
    }

    private static String encryptThis(byte [] encryptBytes) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
                                                                                  InvalidAlgorithmParameterException, NoSuchProviderException {
        try {
            byte[] encrypted;
            // The JVM reports its policy limit here; a value below 256 means only the 128-bit key
            // can be used.
            int maxKeyLength = Cipher.getMaxAllowedKeyLength(AES);
            if (maxKeyLength < 256) {
                // Unlimited strength cryptography is not available, so fall back to AES-128
                Cipher cipher = Cipher.getInstance(AES);
                // No IV is passed on this path, and the output carries no marker, which is what
                // decryptThis expects in its else branch.
                cipher.init(Cipher.ENCRYPT_MODE, SECRET_KEY_SPEC);
                encrypted = cipher.doFinal(encryptBytes);
                return new String(Hex.encodeHex(encrypted));
            } else {
                // Unlimited strength cryptography is available, so use AES-256 in GCM mode.
                // Generate 16 byte randomized Initialization Vector (IV)
                byte[] iv = new byte[16];
                // A new IV per call makes the same text encrypt to different output each time.
                random.nextBytes(iv);

                Cipher cipher = Cipher.getInstance(AES2);
                GCMParameterSpec gcmSpecWithIV = new GCMParameterSpec(GCM_AUTH_TAG_LENGTH, iv);
                cipher.init(Cipher.ENCRYPT_MODE, SECRET_KEY_SPEC2, gcmSpecWithIV);
                encrypted = cipher.doFinal(encryptBytes);
                // Layout is marker, 32 hex IV chars, then hex ciphertext plus tag; for a 10-byte
                // input that is 1 + 32 + (10 + 16) * 2 = 85 chars.
                return AES2_IDENTIFIER + new String(Hex.encodeHex(iv)) + new String(Hex.encodeHex(encrypted));
            }
        }
        catch (Exception e) {
            log.error("Unable to encrypt the string.", e);  //$NON-NLS-1$
            // Rethrown after logging, so callers still see the original checked exception.
            throw e;
        }
    }

    public static String decrypt(String encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
                                                                        InvalidAlgorithmParameterException, DecoderException, NoSuchProviderException {
        // Decodes with the default charset, matching encrypt(String).
        return new String(decryptThis(encrypted));
    }

    /**
     * Attempts to decrypts the text, and if anything goes wrong, returns the original value.
     * @param encrypted The text that is potentially encrypted.
     * @return The decrypted string or the incoming string if there is a problem.
     */
    public static String decryptOrEcho(String encrypted) {

        try{
            // Only input that StrUtil.isNotEmpty accepts is decrypted; anything else is returned
            // as given.
            if (StrUtil.isNotEmpty(encrypted)) {
                // The variable is overwritten only on success, so after an exception the original
                // text is returned.
                encrypted = decrypt(encrypted);
            }
        }
        catch(Exception ex){
            //fall through and return the original value
            log.debug("Failed while attempting to decrypt a message.",  ex);  //$NON-NLS-1$
        }

        return encrypted;
    }
    
    public static String decrypt(String encrypted, String charsetName) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
                                                                       InvalidAlgorithmParameterException, DecoderException, NoSuchProviderException, UnsupportedEncodingException {

        return new String(decryptThis(encrypted), charsetName);
    }

    private static byte[] decryptThis(String encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, BadPaddingException,
                                                                                     IllegalBlockSizeException, InvalidAlgorithmParameterException, DecoderException, NoSuchProviderException
    {
        byte[] encryptedBytes;
        if (encrypted.startsWith(AES2_IDENTIFIER)) {
            // Characters 1 to 32 are the 32 hex chars of the 16-byte IV written by encryptThis;
            // input shorter than 33 chars throws StringIndexOutOfBoundsException here.
            GCMParameterSpec gcmSpecWithIV = new GCMParameterSpec(GCM_AUTH_TAG_LENGTH, Hex.decodeHex((encrypted.substring(1, 33)).toCharArray()));
            encryptedBytes = Hex.decodeHex(encrypted.substring(33).toCharArray());
            Cipher cipher = Cipher.getInstance(AES2);
            cipher.init(Cipher.DECRYPT_MODE, SECRET_KEY_SPEC2, gcmSpecWithIV);
            // GCM checks the tag in doFinal; altered data or a wrong key fails with
            // AEADBadTagException, a BadPaddingException.
            return cipher.doFinal(encryptedBytes);
        } else {
            // Odd-length input or a non-hex character fails here with DecoderException.
            encryptedBytes = Hex.decodeHex(encrypted.toCharArray());
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.DECRYPT_MODE, SECRET_KEY_SPEC);
            return cipher.doFinal(encryptedBytes);
        }
    }

    /**
     * Local test cases.
     * @param args ignored
     * @throws Exception if anything goes wrong during test
     */
    @NonNls
    public static void main(String[] args) throws Exception {
        
      // Round trip through the default charset overloads; the printed hex starts with the marker
      // only when 256-bit keys are allowed.
      String message = "This is the text, without charset";
      System.out.println(message);
      String enc = AESCrypto.encrypt(message);
      System.out.println(enc);
      System.out.println(AESCrypto.decrypt(enc));

      String message2 = "This is the text, with charset";
      System.out.println(message2);
      // The same charset name must be given to decrypt; a JVM without IBM-1047 throws
      // UnsupportedEncodingException.
      String enc2 = AESCrypto.encrypt(message2, "IBM-1047");
      System.out.println(enc2);
      System.out.println(AESCrypto.decrypt(enc2, "IBM-1047"));
    }
}
