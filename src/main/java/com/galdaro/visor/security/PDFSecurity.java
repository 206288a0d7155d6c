/*
 * Contract for opening a protected PDF as a PDFTron document and for applying protection to a PDF
 * file at a path.
 */
package com.galdaro.visor.security;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;

import java.io.IOException;

public interface PDFSecurity {

	PDFDoc unlock(String filePath) throws PDFNetException, IOException;

	void lock(String filePath) throws IOException, PDFNetException;

}
