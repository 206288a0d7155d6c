/*
 * Command-line step that reads one key from a property-list file with a PlistBuddy executable. It
 * encodes the value with KeyCoder, checks that KeyDecoder returns the original, and writes the
 * encoded value back to the same key. The arguments are the PlistBuddy path, the plist path, the
 * key, and a flag where "1" makes a missing key an error. It exits with status 0 on success or
 * when an optional key is missing, and with 1 otherwise.
 */
package com.galdaro.visor.ant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class KeyTask {

	private static String mSRCPlistBuddy;
	private static String mSRCPlist;

	public static void main(String[] args) {

		mSRCPlistBuddy = args[0];
		mSRCPlist = args[1];
		String target = args[2];
		// Any value other than "1" makes a missing key acceptable.
		boolean targetRequired = "1".equalsIgnoreCase(args[3]);

		StringBuffer out = new StringBuffer();
		StringBuffer err = new StringBuffer();
		if (read(target, mSRCPlistBuddy, mSRCPlist, out, err)) {

			String value = out.toString();

			String newvalue = KeyCoder.encrypt(value);
			String checkValue = KeyDecoder.decrypt(newvalue);

			// The round trip is compared case-insensitively, and a mismatch stops the run before
			// the plist is touched.
			if (!value.equalsIgnoreCase(checkValue)) {
				System.err.println("Fallo en la encriptación.");
				System.exit(1);
			}

			StringBuffer out1 = new StringBuffer();
			if (!replace(target, newvalue, mSRCPlistBuddy, mSRCPlist, out1, err)) {
				System.exit(1);
			}

		} else {

			// Error text containing "Does Not Exist" is treated as a missing key, and the exit
			// code then follows targetRequired.
			if (err.toString().contains("Does Not Exist")) {

				System.out.println("La clave no existe: " + target);
				System.exit(targetRequired ? 1 : 0);
			}

			System.out.println(err.toString());
			System.exit(1);
		}

		System.exit(0);
	}

	private static void SimpleTestUnit () {

		StringBuffer sb = new StringBuffer();
		// Builds "0", "01", "012" and so on through 29 appended numbers, so the test lengths cover
		// many remainders modulo ten.
		for (int i = 0; i < 30; i++) {

			sb.append(i);
			SimpleTestUnit(sb.toString());
		}
	}

	private static void SimpleTestUnit(String value) {

		String newvalue = KeyCoder.encrypt(value);
		String checkValue = KeyDecoder.decrypt(newvalue);

		if (!value.equalsIgnoreCase(checkValue)) {
			System.err.println("Fallo en la encriptación.");
			System.exit(1);
		}
	}

	private static boolean read (final String target, final String plistBuddy, final String plist, StringBuffer out, StringBuffer err) {

		try {

			String cmd = "Print " + target;
			String[] cmds = new String[] {plistBuddy, "-c", cmd, plist};
			Process child = Runtime.getRuntime().exec(cmds);

			if (out != null) readInputStream (child.getInputStream(), out);
			if (err != null) readInputStream (child.getErrorStream(), err);

			// Success means the tool exited with status 0; an IOException or an interruption
			// returns false.
			return child.waitFor() == 0;
		} catch (IOException e) {

			e.printStackTrace();
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

		return false;
	}

	private static boolean replace (final String target, final String value, final String plistBuddy, final String plist, StringBuffer out, StringBuffer err) {

		try {

			// The encoded value goes unquoted after the key in a single PlistBuddy command string.
			String cmd = "Set " + target + " " + value;
			String[] cmds = new String[] {plistBuddy, "-c", cmd, plist};
			Process child = Runtime.getRuntime().exec(cmds);

			if (out != null) readInputStream (child.getInputStream(), out);
			if (err != null) readInputStream (child.getErrorStream(), err);

			return child.waitFor() == 0;
		} catch (IOException e) {

			e.printStackTrace();
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

		return false;
	}

	private static void readInputStream (InputStream in, StringBuffer out) {

		try {

			final BufferedReader b = new BufferedReader(new InputStreamReader(in));
			// Standard output is read to its end before standard error, and lines are appended
			// without separators, so a multi-line value reaches the encoder joined into one line.
			String line;
			while((line = b.readLine()) != null) out.append(line);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
