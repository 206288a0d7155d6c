/*
 * File input stream that pairs with SecurityBufferedOutputStream: the first array read has its
 * leading bytes passed through ProtecSecurity.decode, and every later read is returned as read.
 */
package com.galdaro.visor.security;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SecurityFileIntputStream extends FileInputStream {

	/**
	 * Once set, no later read is decoded, so only the file's opening bytes, the ones shifted on
	 * the first write, are restored.
	 */
	private boolean stop = false;

	public SecurityFileIntputStream(File file) throws FileNotFoundException {
		super(file);
	}

	public SecurityFileIntputStream(FileDescriptor fd) {
		super(fd);
	}

	public SecurityFileIntputStream(String path) throws FileNotFoundException {
		super(path);
	}

	@Override
	public int read(byte[] buffer, int offset, int size) throws IOException {
		int numBytesRead = super.read(buffer, offset, size);
		// Decoding runs after the read so it acts on the file's bytes rather than the array's old
		// contents; it starts at index 0 and ignores both the offset and the returned count.
		clearSecurity(buffer, offset, size);
		return numBytesRead;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		int numBytesRead = super.read(buffer);
		clearSecurity(buffer, 0, buffer.length);
		return numBytesRead;
	}

	private void clearSecurity(byte[] buffer, int offset, int size) {
		if (!stop) {
			ProtecSecurity security = new ProtecSecurity();
			security.decode(buffer);
			stop = true;
		}
	}

}
