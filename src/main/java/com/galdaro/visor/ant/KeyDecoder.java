/*
 * Reverses KeyCoder.encrypt. The leading digit gives the pad count, mix undoes the block swap
 * because swapping the halves twice restores each block, and the padding is then cut off.
 */
package com.galdaro.visor.ant;

public class KeyDecoder {

	public static String decrypt (String message) {

		String result = "";

		try {

			if (message == null || message.length() == 0) return result;

			int rest = Integer.parseInt(""+message.charAt(0));
			result = mix(message.substring(1));
			// For "7" followed by ten characters, the kept length is 11 - 7 - 1 = 3; any parse or
			// index failure makes the method return null.
			result = result.substring(0, (message.length()-rest-1));
		} catch (Throwable th) {
			result = null;
		}

		return result;
	}

	public static String mix (String message) {

		StringBuffer out = new StringBuffer();
		// The length must be a multiple of ten, or substring throws.
		int l = message.length();
		int i = 0;

		while (i<l) {

			out.append(message.substring(i+5, i+10));
			out.append(message.substring(i+0, i+5));

			i+=10;
		}

		return out.toString();
	}
}
