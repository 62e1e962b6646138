package com.zentavik.db;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Crypto {

	private String charsetName = "UTF8";
	private String algorithm = "DES";
	private int base64Mode = Base64.DEFAULT;

	/**
	 * Decrypts a string and return it as a string.
	 * 
	 * @param key
	 *            the decryption key
	 * @param message
	 *            the encrypted message in base64
	 * 
	 * @return the decrypted message, or null on failure
	 */
	public String decrypt(String key, String message) {

		String decryptedText = null;

		if (key != null && message != null) {
			try {

				byte[] input = Base64.decode(message, base64Mode);

				// Create the key
				DESKeySpec keySpec = new DESKeySpec(key.getBytes(charsetName));
				SecretKeyFactory keyFactory = SecretKeyFactory
						.getInstance(algorithm);
				SecretKey secretKey = keyFactory.generateSecret(keySpec);

				// Do the decryption with that key.
				Cipher cipher = Cipher.getInstance(algorithm);
				cipher.init(Cipher.DECRYPT_MODE, secretKey);
				byte[] decrypted = cipher.doFinal(input);

				decryptedText = new String(decrypted);

			} catch (Exception e) {
				return null;
			}
		}

		return decryptedText;
	}

	/**
	 * Encrypts a string and return it in the base-64 form.
	 * 
	 * @param key
	 *            the encryption key.
	 * @param message
	 *            the message to encrypt
	 * @return the encrypted message, in base-64
	 */
	public String encrypt(String key, String message) {

		String encryptedText = null;

		if (key != null && message != null) {
			try {

				// Create the key
				DESKeySpec keySpec = new DESKeySpec(key.getBytes(charsetName));
				SecretKeyFactory keyFactory = SecretKeyFactory
						.getInstance(algorithm);
				SecretKey secretKey = keyFactory.generateSecret(keySpec);
				byte[] cleartext = message.getBytes(charsetName);

				// cipher is not thread safe
				Cipher cipher = Cipher.getInstance(algorithm);
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);

				encryptedText = Base64.encodeToString(cipher.doFinal(cleartext), base64Mode);

			} catch (Exception e) {
				return null;

			}
		}

		return encryptedText;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public int getBase64Mode() {
		return base64Mode;
	}

	public String getCharsetName() {
		return charsetName;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public void setBase64Mode(int base64Mode) {
		this.base64Mode = base64Mode;
	}

	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}

}
