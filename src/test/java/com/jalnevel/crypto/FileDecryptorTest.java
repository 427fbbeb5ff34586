/*
 * Round-trip test: it encrypts a SQL statement with DES/CBC/PKCS5Padding, writes the ciphertext as
 * uppercase hex in gb2312, runs FileDecryptor.decryptFile on it and expects the output file to
 * hold exactly the original text as UTF-8.
 */
package com.jalnevel.crypto;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The docking scripts that LoadSqlTask loads come as DES/CBC ciphertext written in hex. */
public class FileDecryptorTest {
	/**
	 * The temporary folder and its files are deleted after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void decryptsAHexDesScriptToItsPlainText() throws Exception {
		String script = "CREATE VIEW v_ZJJ_Branch AS SELECT branch_no FROM t_bd_branch_info;";
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// The test passes only if FileDecryptor decrypts with this same key and IV.
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[8])),
				new IvParameterSpec(new byte[] { 0x16, 0x02, 0x11, 0x13, 0x08, 0x15, 0x01, 0x10 }));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(script.getBytes(StandardCharsets.UTF_8))) {
			// Two uppercase hex digits per byte, for example 0x0a becomes "0A", so the file holds
			// twice as many characters as ciphertext bytes.
			hex.append(String.format("%02X", b));
		}
		File source = tmp.newFile("script.sql");
		File dest = new File(tmp.getRoot(), "plain.sql");
		// Hex digits are ASCII, which gb2312 encodes as one byte each, so the file bytes equal the
		// hex text.
		Files.write(source.toPath(), hex.toString().getBytes("gb2312"));

		FileDecryptor.decryptFile(null, source.getPath(), dest.getPath());

		// Compared as UTF-8 text, so the decrypted output must round-trip byte for byte.
		assertEquals(script, new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
	}
}
