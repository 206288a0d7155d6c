/*
 * Checked exception carrying an optional message, with no extra state of its own beyond what
 * Exception provides.
 */
package com.galdaro.visor.exceptions;

public class ParsingXMLException extends Exception {

	private static final long serialVersionUID = 8630332101529229294L;
	
	public ParsingXMLException() {
		super();
	}
	
	public ParsingXMLException(String message) {
		super(message);
	}
}
