/*
 * Picks a PDFSecurity implementation from a type enum, with PDF_PASSWORD as the default.
 */
package com.galdaro.visor.security;

import com.galdaro.visor.security.types.PDFEncryptSecurity;
import com.galdaro.visor.security.types.PDFPasswordSecurity;

public class PDFSecurityFactory {

	public static final PDFSecurityType CURRENT_PDF_SECURITY_VERSION = PDFSecurityType.PDF_PASSWORD;

	public static enum PDFSecurityType {
		ENCRYPT_BYTES,
		PDF_PASSWORD;
		/**
		 * Maps an ordinal back to a constant: 0 gives ENCRYPT_BYTES, 1 gives PDF_PASSWORD, and any
		 * other value throws ArrayIndexOutOfBoundsException; reordering the constants changes this
		 * mapping.
		 */
		public static PDFSecurityType fromInteger(int x) {
	        return values()[x];
	    }
	};

	public static PDFSecurity createDefaultSecurity() {
		return createInstance(CURRENT_PDF_SECURITY_VERSION);
	}

	public static PDFSecurity createInstance(PDFSecurityType type) {
		PDFSecurity security = null;
		// A null type makes the enum switch throw NullPointerException.
		switch (type) {
			case ENCRYPT_BYTES:
				security = new PDFEncryptSecurity();
				break;
			case PDF_PASSWORD:
				security = new PDFPasswordSecurity();
				break;
		}
		return security;
	}

}
