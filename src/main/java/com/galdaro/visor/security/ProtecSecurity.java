/*
 * Reversibly shifts the leading bytes of a buffer by the device's ANDROID_ID bytes; encrypt adds
 * them and decode subtracts them.
 */
package com.galdaro.visor.security;

import android.provider.Settings;

import com.galdaro.visor.application.VisorApp;

public class ProtecSecurity {

	private final String deviceID = Settings.Secure.getString(VisorApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

	public void encrypt(byte[] buffer) {
		byte[] deviceIDBytes = deviceID.getBytes();
		for (int i = 0; i < deviceIDBytes.length; i++) {
			// The byte cast wraps modulo 256, so decode undoes it exactly: 100 + 50 = 150 is
			// stored as -106, and -106 - 50 = -156 wraps back to 100.
			buffer[i] = (byte) (buffer[i] + deviceIDBytes[i]);
		}
	}

	public void decode(byte[] buffer) {
		byte[] deviceIDBytes = deviceID.getBytes();
		for (int i = 0; i < deviceIDBytes.length; i++) {
			buffer[i] = (byte) (buffer[i] - deviceIDBytes[i]);
		}
	}

}
