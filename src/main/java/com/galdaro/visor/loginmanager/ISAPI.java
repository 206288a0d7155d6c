package com.galdaro.visor.loginmanager;

import android.content.Context;

import com.galdaro.mas.android.library.uuid.PM_UUID;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the ISAPI registration URL, signed with an HMAC-SHA1 of the device id.
 */
public class ISAPI {

	private final static String keyString = "PLACEHOLDER_HMAC_KEY";
	private final static char[] DIGITS_LOWER = { '0', '1', '2', '3', '4', '5',
		'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String addParameters(Context context, String url) {
		 
		  // The udid is the decimal absolute hash of the device id, e.g. a hash of -12345 gives
		  // "12345".
		  int udid = Math.abs(getUdid(context).hashCode());
		  String udidString = ""+udid;
		  try {
		   // Always appends "?", so url must have no query yet, e.g. "svc" becomes
		   // "svc?udid=12345&check=" plus 40 upper-case hex digits. The server can recompute check
		   // from the same decimal string.
		   String urlISAPI = url + "?udid=" + udidString + "&check="
		     + sha1(udidString, keyString);

		   return urlISAPI;
		  } catch (InvalidKeyException e) {
		   e.printStackTrace();
		  } catch (UnsupportedEncodingException e) {
		   e.printStackTrace();
		  } catch (NoSuchAlgorithmException e) {
		   e.printStackTrace();
		  }
		  // Returns null on any crypto failure, and LoginManager then skips the registration
		  // request.
		  return null;

	}

	public static String getUdid(Context context) {
		return PM_UUID.getID();
	}
	
	// HMAC-SHA1 de data con la clave keyDigest, en hexadecimal en mayúsculas
	public static String sha1(String data, String keyDigest)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException {
		byte[] keyBytes = keyDigest.getBytes();
		SecretKey key = new SecretKeySpec(keyBytes, "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(key);
		// The 20-byte HMAC becomes 40 lower-case hex characters, which are then upper-cased, e.g.
		// byte 0xAF gives "af", then "AF".
		final byte[] encrypted = hexEncode(mac.doFinal(data.getBytes()));
		String result = new String(encrypted, "ISO-8859-1");
		String formatted = result.toUpperCase(Locale.ENGLISH);
		return formatted;
	}

	public static String toHex(byte[] bytes) {
		return String.format("%040x", new BigInteger(1, bytes));
	}

	/**
	 * Converts an array of bytes into an array of characters representing the
	 * hexidecimal values of each byte in order. The returned array will be
	 * double the length of the passed array, as it takes two characters to
	 * represent any given byte.
	 * 
	 * @param data
	 *            a byte[] to convert to Hex characters
	 * @param toDigits
	 *            the output alphabet
	 * @return A char[] containing hexidecimal characters
	 */
	protected static char[] encodeHex(final byte[] data, final char[] toDigits) {
		final int l = data.length;
		final char[] out = new char[l << 1];
		// two characters form the hex value.
		for (int i = 0, j = 0; i < l; i++) {
			// Mask before shifting because bytes are signed. For 0xAF the high index is 10 ('a')
			// and the low index is 15 ('f').
			out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
			out[j++] = toDigits[0x0F & data[i]];
		}
		return out;
	}

	/**
	 * Converts a byte array into the ISO-8859-1 bytes of its lower-case
	 * hexadecimal representation.
	 * 
	 * @param data
	 *            the bytes to encode
	 * @return the hexadecimal characters as bytes, or null if the encoding is
	 *         not supported
	 */
	public static byte[] hexEncode(final byte[] data) {
		try {
			// Hex digits are ASCII, so ISO-8859-1 maps each char to one byte. Every Java platform
			// must support this charset.
			return new String(encodeHex(data, ISAPI.DIGITS_LOWER)).getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

}
