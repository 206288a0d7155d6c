/*
 * PDF_PASSWORD strategy: lock rewrites a PDF with a security handler whose user password is a
 * random UUID kept in SecurePreferences. unlock opens the file with that same UUID when PDFTron
 * cannot open it without one. The preferences object is static and created by the first
 * constructor, so getUniqueID relies on an instance having been built.
 */
package com.galdaro.visor.security.types;

import android.text.TextUtils;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.sdf.SecurityHandler;
import com.galdaro.mas.android.library.utils.SecurePreferences;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.security.PDFSecurity;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class PDFPasswordSecurity implements PDFSecurity {

	private final static String PREFERENCE_NAME = "pdf_sec";
	private static final String PREFERENCE_ENCRYPT_KEY = "<PREFERENCE_ENCRYPT_KEY>";
	private static final String UNIQUE_ID_KEY = "unique_id";

	private static SecurePreferences securePreferences;

	public PDFPasswordSecurity() {
		if (securePreferences == null) {
			securePreferences = new SecurePreferences(VisorApp.getInstance(), PREFERENCE_NAME, PREFERENCE_ENCRYPT_KEY, true);
		}
	}

	@Override
	public PDFDoc unlock(String path) throws PDFNetException, IOException {
		PDFDoc pdfDocument = new PDFDoc(path);
		// initSecurityHandler returns false when the document needs a password it cannot supply
		// itself; the stored UUID is then given as that password.
		if (!pdfDocument.initSecurityHandler()) {
			final String uniqueID = getUniqueID();
			pdfDocument.initStdSecurityHandler(uniqueID);
		}
		return pdfDocument;
	}

	/**
	 * Synchronized so that two threads cannot each generate and store a different UUID; the first
	 * ID generated is persisted and reused on every later call.
	 */
	private static synchronized String getUniqueID() {
		String id = securePreferences.getString(UNIQUE_ID_KEY);
		if (TextUtils.isEmpty(id)) {
			id = generateUniqueID();
			securePreferences.put(UNIQUE_ID_KEY, id);
		}
		return id;
	}

	private static String generateUniqueID() {
		return UUID.randomUUID().toString();
	}

	private SecurityHandler getSecurityHandler() {
		SecurityHandler securityHandler = new SecurityHandler();
		securityHandler.changeUserPassword(getUniqueID());
		securityHandler.setPermission(6, false);
		return securityHandler;
	}

	@Override
	public synchronized void lock(String path) throws IOException, PDFNetException {
		// The original is moved aside to a timestamped name, for example doc.pdf becomes
		// <millis>_doc.pdf, so that the secured copy can be saved under the original path.
		String newPath = renamePDF(path);
		PDFDoc doc = new PDFDoc(newPath);
		try {
			SecurityHandler securityHandler = getSecurityHandler();
			doc.setSecurityHandler(securityHandler);
			// Saves only when nothing is at the original path, which holds once the rename has
			// moved the file.
			if (!(new File(path).exists())) {
				doc.save(path, 32L, null);
			}
		} finally {
			// The document is closed even when setting the handler or saving fails, and before the
			// moved-aside copy is deleted.
			doc.close();
		}
		new File(newPath).delete();
	}

	private String renamePDF(String path) {
		File file = new File(path);
		File newFile = new File(file.getParent() + "/" + System.currentTimeMillis() + "_" + file.getName());
		file.renameTo(newFile);
		return newFile.getAbsolutePath();
	}

}
