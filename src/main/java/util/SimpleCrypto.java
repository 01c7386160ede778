/*
 * Encrypts text with AES in CBC mode. The key is the first 16 bytes of the seed's SHA-256, and
 * each encrypt call draws a fresh random 16-byte IV, so the same text and seed give different
 * output every time. decrypt decodes the hex and takes the first 16 bytes as the IV.
 */
package util;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES text encryption with a key derived from a seed; the output is hex text (IV first).
 */
public class SimpleCrypto {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(seed), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
		return toHex(iv) + toHex(encrypted);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] all = toByte(encrypted);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key(seed), new IvParameterSpec(all, 0, 16));
		// The ciphertext starts at byte 16, right after the IV, and runs to the end.
		return new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8");
	}

	private static SecretKeySpec key(String seed) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		// Using 16 of the digest's 32 bytes makes this an AES-128 key.
		return new SecretKeySpec(hash, 0, 16, "AES");
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static byte[] toByte(String hex) {
		// Each pair of hex digits makes one byte, so "0aff" gives {0x0a, (byte) 0xff}. An odd
		// trailing digit is dropped.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
