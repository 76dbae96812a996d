package net.sydenia.util;

import java.io.IOException;

/**
 * Stand-in for the licence cipher, whose scheme is the maker's and is not part of these sources.
 * It decrypts nothing: every licence file is refused, so the program stays unlicensed.
 * Encryption (used only for the update request) returns the bytes unchanged.
 */
public class Cipher {

	/**
	 * Always throws, so every licence file is refused and callers must handle the IOException.
	 */
	public static byte[] decrypt(byte[] data, byte[] key) throws IOException {
		throw new IOException("Licence files can't be read by this build.");
	}

	/**
	 * Returns the same array unchanged; the key is ignored.
	 */
	public static byte[] encrypt(byte[] data, byte[] key) {
		return data;
	}
}
