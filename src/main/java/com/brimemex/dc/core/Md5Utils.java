/*
 * Hashes a string with MD5 and returns the 32-character uppercase hex form, or null if hashing
 * throws, which includes a null input.
 */
package com.brimemex.dc.core;

public class Md5Utils {

	public static final String md5(final String plain) {
		final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		String md5 = null;
		try {
			byte[] btInput = plain.getBytes();
			java.security.MessageDigest mdInst = java.security.MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char hexChars[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte b = md[i];
				// The byte is sign-extended to int, so the mask keeps only the high nibble: 0xFF
				// gives 0xFFFFFFFF >>> 4 & 0xf = 15, which maps to 'F'.
				hexChars[k++] = hexDigits[b >>> 4 & 0xf];
				hexChars[k++] = hexDigits[b & 0xf];
			}
			md5 = new String(hexChars);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5;
	}

}
