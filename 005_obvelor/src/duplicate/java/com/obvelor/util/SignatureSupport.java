/*
 * Signs strings and checks signatures with RSA keys held in a key store file. loadKeyStore reads
 * the store, and the file-name overloads of generateSignature and verifyDataSigned load it on each
 * call, then hand it to the KeyStore overloads. Data is always signed as its UTF-8 bytes, and
 * signatures travel as Base64 text. Failures are logged rather than thrown, so callers get null,
 * an empty string or false instead of an exception.
 */
package com.obvelor.util;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;

import org.apache.log4j.Category;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * Helper class to generate and verify MD5withRSA signatures
 * using keys from a key store of the default type.
 */
public class SignatureSupport {

	private static Category cat = Category.getInstance("com.obvelor.util.SignatureSupport");

	public static final String ALGOR = "MD5withRSA";
	
	/**
	 * Returns null if opening or loading fails; the overloads below then fail inside their own try
	 * blocks.
	 */
	public static KeyStore loadKeyStore(String ksFileName, String kspasswd) { 
		KeyStore ks = null;
		InputStream is = null;
		try { 
			is = StreamHelp.fileOpener(ksFileName);
			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			char[] pwd = makePassword(kspasswd);
			ks.load(is, pwd);
			if (cat.isDebugEnabled()) 
				cat.debug("KeyStore loaded and has " + ks.size() + " keys");
		}
		catch (Exception ex) {
			cat.error("Couldn't read key store", ex);
		}
		finally {
			if (is != null) {
				try { is.close(); } catch (Exception ex) { }
			}
		}
		return ks;
	}	
	
	public static String generateSignature(
		String keyStoreFName,
		String keyStorePassword,
		String keyName,
		String privateKeyPass,
		String ofData) {
			
		KeyStore ks = loadKeyStore(keyStoreFName, keyStorePassword);
		// If the load failed, the store is null and the delegate throws inside its try, so the
		// result is an empty string.
		String s = generateSignature(ks, keyName, privateKeyPass, ofData);
		ks = null;
		return s;
	}

	public static String generateSignature(
		KeyStore ks,
		String keyName,
		String privateKeyPass,
		String ofData) {
		try { 
			char[] pwd = makePassword(privateKeyPass);
			// The key entry is unlocked with its own password, separate from the store password
			// given to loadKeyStore.
			PrivateKey pk = (PrivateKey) ks.getKey(keyName, pwd);
			Signature s = Signature.getInstance(ALGOR);
			s.initSign(pk);
			s.update(ofData.getBytes("UTF-8"));
			byte[] sig = s.sign();
			String newSig = (new BASE64Encoder()).encode(sig);
			return newSig;
		}
		catch (Exception ex) { 
			cat.error("Generating signature", ex);
			// An empty string, not null, signals failure, so callers must check for it before
			// passing the signature on.
			return new String();
		}
	}
	
	public static boolean verifyDataSigned( 
		String keyStoreFName,
		String keyStorePassword,
		String pubKeyAlias,
		String sig,
		String ofData) {
			
		KeyStore ks = loadKeyStore(keyStoreFName, keyStorePassword);
		boolean v = verifyDataSigned(ks, pubKeyAlias, sig, ofData);
		ks = null;
		return v;
	}

	public static boolean verifyDataSigned( 
		KeyStore ks,
		String pubKeyAlias,
		String sig,
		String ofData) { 
		
		try { 
			byte[] signature = new BASE64Decoder().decodeBuffer(sig);
			// An unknown alias gives a null certificate, and the resulting exception is caught
			// below and reported as false.
			Certificate c = ks.getCertificate(pubKeyAlias);
			PublicKey pk = c.getPublicKey();
			Signature s = Signature.getInstance(ALGOR);
			s.initVerify(pk);
			s.update(ofData.getBytes("UTF-8"));
			boolean r = s.verify(signature);
			if (cat.isDebugEnabled()) 
				if (r)
					cat.debug("verify says sig is valid");
				else
					cat.debug("verify says data INVALID");
			return r;
		} 
		catch (Exception ex) { 
			cat.error("Error verifying signature", ex);
			return false;
		}
	}
	
	/**
	 * Copies the string into the char array the KeyStore API takes; a null password stays null.
	 */
	static char[] makePassword(String pass) { 
		char[] pwd;
	    if (pass == null)  { 
		 	pwd = null;
	    } 
	    else { 
			pwd = new char[pass.length()];
			pass.getChars(0, pass.length(), pwd, 0);
	    }
	    return pwd;
	}	
}
