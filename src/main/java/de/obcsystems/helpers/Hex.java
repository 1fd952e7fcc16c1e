package de.obcsystems.helpers;

/**
 * Hex formatting of raw bytes for log lines.
 */
public class Hex {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Returns the bytes as hex digits, two a byte, high nibble first.
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Mask after the shift: a negative byte sign-extends, so 0xA5 >> 4 is -6 until masked
			// to 10.
			hex[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
			hex[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
		}
		return new String(hex);
	}

}
