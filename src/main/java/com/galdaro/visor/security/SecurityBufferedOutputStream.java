/*
 * Buffered output stream that passes only the first array written through ProtecSecurity.encrypt,
 * changing that array in place before it is buffered.
 */
package com.galdaro.visor.security;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SecurityBufferedOutputStream extends BufferedOutputStream {

	/**
	 * Set after the first transform so that later writes go through unchanged.
	 */
	boolean stop = false;

	public SecurityBufferedOutputStream(OutputStream os) {
		super(os);
	}

	public SecurityBufferedOutputStream(OutputStream os, int size) {
		super(os, size);
	}

	@Override
   public synchronized void write(byte[] b, int off, int len) throws IOException {
		clearSecurity(b, off, len);
		super.write(b, off, len);
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		// The inherited write(byte[]) forwards to write(b, 0, len), which calls clearSecurity
		// again; the stop flag keeps the bytes from being shifted twice.
		clearSecurity(buffer, 0, buffer.length);
		super.write(buffer);
	}

	private void clearSecurity(byte[] buffer, int offset, int size) {
		if (!stop) {
			ProtecSecurity security = new ProtecSecurity();
			// encrypt works from index 0 of the array whatever offset is passed.
			security.encrypt(buffer);
			stop = true;
		}
	}

}
