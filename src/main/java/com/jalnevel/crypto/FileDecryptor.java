/*
 * Decrypts a file whose content is hex text and writes the plain bytes to another file. The source
 * is read whole, decoded as GB2312 text and passed to DesCipher.decrypt. The destination is opened
 * only after decryption succeeds, so a decrypt failure leaves it untouched.
 */
package com.jalnevel.crypto;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

public class FileDecryptor {

	public static void decryptFile(Activity activity, String source,
			String dest) throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException {
		DesCipher des = new DesCipher();
		FileInputStream fis = new FileInputStream(new File(source));
		byte[] input;
		try {
			input = new byte[fis.available()];
			fis.read(input);
		} finally {
			// Closing in finally releases the stream even when the read throws.
			fis.close();
		}
		String hexText = new String(input, "gb2312");
		byte[] plain = des.decrypt(hexText);
		FileOutputStream fos = new FileOutputStream(new File(dest));
		try {
			fos.write(plain);
		} finally {
			fos.close();
		}
	}
}
