/*
 * Reversibly scrambles text: each UTF-16 unit is bit-rotated within 16 bits by an amount set by
 * initialCode and its position, and written as four hex digits.
 */
package com.galdaro.mas.android.library.utils;

public class PMLibSecurity {
	
	public static String encriptMetadataToHex(String source, int initialCode){
		StringBuilder sb = new StringBuilder();
		int rotDes = initialCode % 12 + 1;
		for (int i = 0, length = source.length(); i < length; i++, rotDes++) {
			char c = source.charAt(i);
			// Rotación de 16 bits que avanza en cada carácter
			int shift = rotDes % 12 + 1;
			// Rotates right by 1 to 12 bits. With initialCode 0 the first character gets shift 2,
			// so 'A' (0x0041) becomes 0x4010 and is written as "4010".
			c = (char) ((c << (16 - shift))&0xffff | (c >> shift));
			sb.append(String.format("%04x", (int)c));
		}
		return sb.toString();
	}
	
	public static String decryptMetadataFromHex(String source, int initialCode) {
		StringBuilder sb = new StringBuilder();
		char[] hex = new char[4];
		int rotDes = initialCode % 12 + 1;
		// Needs the same initialCode used to encode, and a length that is a multiple of four, or
		// charAt throws.
		for (int i=0, length = source.length(); i < length; i+=4, rotDes++) {
			hex[0] = source.charAt(i);
			hex[1] = source.charAt(i+1);
			hex[2] = source.charAt(i+2);
			hex[3] = source.charAt(i+3);
			char c = (char) Integer.parseInt(new String(hex), 16);
			int shift = rotDes % 12 + 1;
			c = (char) ((c << shift)&0xffff | (c >> (16 - shift)));
			sb.append(String.format("%c", (char)c));
		}
		return sb.toString();
	}

}
