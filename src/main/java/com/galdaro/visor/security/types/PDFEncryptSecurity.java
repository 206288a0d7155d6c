/*
 * ENCRYPT_BYTES strategy: unlock opens the PDF through SecurityFileIntputStream so that its
 * leading bytes are decoded as PDFTron reads them, while lock leaves the file unchanged.
 */
package com.galdaro.visor.security.types;

import android.provider.Settings;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.security.PDFSecurity;
import com.galdaro.visor.security.SecurityFileIntputStream;

import java.io.IOException;

public class PDFEncryptSecurity implements PDFSecurity {

	/**
	 * Read once, when the class is initialized, so the VisorApp instance must already exist at
	 * that point.
	 */
	private static final String deviceID = Settings.Secure.getString(VisorApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

	@Override
	public PDFDoc unlock(String path) throws PDFNetException, IOException {
		SecurityFileIntputStream inputStream = new SecurityFileIntputStream(path);
		// The document is built from the stream rather than the path so that the decoding hook
		// sees the bytes.
		return new PDFDoc(inputStream);
	}

	@Override
	public void lock(String path) throws IOException {

	}

	/**
	 * Same subtraction as ProtecSecurity.decode, but using the device ID cached in the static
	 * field.
	 */
	public static void decode(byte[] buffer) {
		byte[] deviceIDBytes = deviceID.getBytes();
		for (int i = 0; i < deviceIDBytes.length; i++) {
			buffer[i] = (byte) (buffer[i] - deviceIDBytes[i]);
		}
	}

}
