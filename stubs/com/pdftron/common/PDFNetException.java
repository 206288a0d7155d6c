// Stand-in for PDFTron PDFNet (a PDF renderer that can't be had here): the checked exception that
// the stand-in's documents, pages and renderers throw.
package com.pdftron.common;

public class PDFNetException extends Exception {

    public PDFNetException(String message) {
        super(message);
    }
}
