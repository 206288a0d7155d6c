/*
 * Encodes a string in three steps. It pads the string with random characters drawn from itself up
 * to a multiple of ten, swaps the two halves of each ten-character block through KeyDecoder.mix,
 * and prefixes the pad count as a single digit.
 */
package com.galdaro.visor.ant;

import java.util.Random;

public class KeyCoder {

	public static String encrypt (String message) {

		//Numero de caracteres aleatorios
		int rest = (10-( message.length() % 10)) % 10;

		//Generar caracteres aleatorios
		String suffix = generateRandomChars (message, rest);

		String cipher = message + suffix;
		String result = rest + KeyDecoder.mix(cipher);

		return result;
	}

	public static String generateRandomChars (String array, int num) {

		int random_char;

		StringBuffer result = new StringBuffer();
		int l = array.length();

		Random generator = new Random();

		for (int i= 0; i<num; i++) {

			random_char = generator.nextInt(l);
			result.append(array.charAt(random_char));
		}

		return result.toString();
	}
}
