package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;

import org.apache.log4j.Category;

/**
 * An easy to use class to attach digital signatures to data, and verify those signatures against data. The methods taking a key store file name
 * reload the key store for each call.
 */

public class SignatureSupport {

  private static Category cat = Category.getInstance(SignatureSupport.class);

  @NonNls
  public static final String ALGOR = "MD5withRSA";

  /**
   * Loads a key store from the given file. Errors are logged, not thrown.
   */
  public static KeyStore loadKeyStore(String ksFileName, String kspasswd) {
    KeyStore ks = null;
    try (InputStream is = StreamHelp.fileOpener(ksFileName)) {
      ks = KeyStore.getInstance(KeyStore.getDefaultType());
      char[] pwd = makePassword(kspasswd);
      ks.load(is, pwd);
      if (cat.isDebugEnabled()) {
        cat.debug("KeyStore loaded and has " + ks.size() + " keys");
      }
    } catch (Exception ex) {
      cat.error("Couldn't read key store", ex);
    }
    return ks;
  }

  /**
   * 
   * @param privateKeyPass -- may be null
   * @param ofData -- of data to sign
   * @return String signature
   */
  public static String generateSignature(String keyStoreFName, String keyStorePassword, String keyName, String privateKeyPass, String ofData) {
    KeyStore ks = loadKeyStore(keyStoreFName, keyStorePassword);
    String s = generateSignature(ks, keyName, privateKeyPass, ofData);
    ks = null;
    return s;
  }

  public static String generateSignature(KeyStore ks, String keyName, String privateKeyPass, String ofData) {
    try {
      char[] pwd = makePassword(privateKeyPass);
      PrivateKey pk = (PrivateKey) ks.getKey(keyName, pwd);
      Signature s = Signature.getInstance(ALGOR);
      s.initSign(pk);
      s.update(ofData.getBytes("UTF-8"));
      byte[] sig = s.sign();
      return new String(org.apache.commons.codec.binary.Base64.encodeBase64(sig));
    } catch (Exception ex) {
      cat.error("Generating signature", ex);
      return new String();
    }
  }

  public static boolean verifyDataSigned(String keyStoreFName, String keyStorePassword, String pubKeyAlias, String sig, String ofData) {
    KeyStore ks = loadKeyStore(keyStoreFName, keyStorePassword);
    boolean v = verifyDataSigned(ks, pubKeyAlias, sig, ofData);
    ks = null;
    return v;
  }

  public static boolean verifyDataSigned(KeyStore ks, String pubKeyAlias, String sig, String ofData) {
    try {
      byte[] signature = org.apache.commons.codec.binary.Base64.decodeBase64(sig.getBytes());
      // ks holds the trusted certificates
      Certificate c = ks.getCertificate(pubKeyAlias);
      PublicKey pk = c.getPublicKey();
      Signature s = Signature.getInstance(ALGOR);
      s.initVerify(pk);
      s.update(ofData.getBytes("UTF-8"));
      boolean r = s.verify(signature);
      if (cat.isDebugEnabled()) {
        if (r) {
          cat.debug("verify says sig is valid");
        } else {
          cat.debug("verify says data INVALID");
        }
      }
      return r;
    } catch (Exception ex) {
      cat.error("Error verifying signature", ex);
      return false;
    }
  }

  // converts a password String into a character array
  // suitable for use as a Java KeyStore password
  static char[] makePassword(String pass) {

    char[] pwd = null;

    if (pass == null)
      // no password given, so none is passed on
      pwd = null;
    else {
      pwd = new char[pass.length()];
      pass.getChars(0, pass.length(), pwd, 0);
    }

    return pwd;
  }
}
