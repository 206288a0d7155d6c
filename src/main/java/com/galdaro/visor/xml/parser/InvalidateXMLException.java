package com.galdaro.visor.xml.parser;

/**
 * Unchecked, so code that calls parse() is not forced to catch it.
 */
public class InvalidateXMLException extends RuntimeException {

	private static final long serialVersionUID = -8772268891053057257L;

	public InvalidateXMLException(String detailMessage) {

		super(detailMessage);
	}

	public InvalidateXMLException(Throwable throwable) {

		super(throwable);
	}

	public InvalidateXMLException(String detailMessage, Throwable throwable) {

		super(detailMessage, throwable);
	}
}
