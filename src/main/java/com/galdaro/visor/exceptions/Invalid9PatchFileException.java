/*
 * Unchecked exception that can only be built through forImage, which puts the image path into a
 * fixed Spanish message.
 */
package com.galdaro.visor.exceptions;

public class Invalid9PatchFileException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private Invalid9PatchFileException(String message) {
		super(message);
	}
	
	public static Invalid9PatchFileException forImage(String pathToImage) {
		String msg = "La imagen " + pathToImage + " no es un fichero 9patch válido.";
		return new Invalid9PatchFileException(msg);
	}
}
