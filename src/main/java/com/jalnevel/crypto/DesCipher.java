/*
 * Decrypts hex-encoded DES ciphertext in CBC mode with PKCS5 padding. The constructor turns the
 * key bytes into a DES secret key and builds the IV. It stores both in static fields that every
 * instance shares. decrypt parses the hex text into bytes and runs a new Cipher over them. Because
 * decrypt is an instance method, a constructor has always run before it reads those fields.
 */
package com.jalnevel.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {
	private static final byte[] key = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00 };
	private static final byte[] ivBytes = { 0x16, 0x02, 0x11, 0x13, 0x08,
			0x15, 0x01, 0x10 };
	private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	static AlgorithmParameterSpec ivSpec = null;

	private static Key key_ = null;

	public DesCipher() throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException {
		DESKeySpec dks = new DESKeySpec(key);
		ivSpec = new IvParameterSpec(ivBytes);
		// 创建一个密匙工厂，然后用它把DESKeySpec转换成
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		key_ = keyFactory.generateSecret(dks);
	}

	/**
	 * Each call builds its own Cipher, so calls share no cipher state. Any failure while parsing
	 * or decrypting, such as bad padding, is rethrown as IllegalArgumentException.
	 */
	public byte[] decrypt(String value) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key_, ivSpec);
		byte[] v = new byte[value.length() / 2];
		byte[] r = v;
		try {
			// Reads two characters per byte, so an odd trailing character is dropped by the
			// integer division. Both characters are lowercased first, so case does not matter.
			// Example: "1F" gives indices 1 and 15, and the byte is 15 + 1 * 16 = 31.
			for (int i = 0; i < value.length() / 2; i++) {
				String vc1 = value.substring(i * 2, i * 2 + 1).toLowerCase();
				String vc2 = value.substring(i * 2 + 1, i * 2 + 2).toLowerCase();
				int v1d = -1;
				int v2d = -1;
				for (int j = 0; j < HEX_DIGITS.length; j++) {
					if (HEX_DIGITS[j].equals(vc1)) {
						v1d = j;
					}
					if (HEX_DIGITS[j].equals(vc2)) {
						v2d = j;
					}

					// Stops scanning the table once both digits are found.
					if (v1d > -1 && v2d > -1) {
						break;
					}
				}
				v[i] = (byte) (v2d + v1d * 16);
			}
			r = cipher.doFinal(v);
		}  catch (Exception e) {
			throw new IllegalArgumentException("Unable to decrypt input", e);
		}
		
		return r;
	}
}
