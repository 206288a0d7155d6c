package com.galdaro.visor.utils;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Funcionalidades relacionadas con Strings de tipo esencial.
 *
 */
public final class StringUtils {

	/**
	 * Equivalente a {@link String#trim()} con pre-comprobación NULL
	 */
	public static final String trimSafe(String s) {
		// A null input returns null rather than throwing.
		if (s == null) {
			return null;
		}

		return s.trim();
	}

    /**
     * Borra los acentos de la cadena recibida, cambia espacios y barras por guiones
     * y deja todo en minusculas.
     *
     * @param text
     * @return
     */
    public static String transliterate(String text) {

        // NFD splits accented letters into a base letter plus combining marks, and the regex then
        // removes those marks. Example: "Año Nuevo/2" becomes "ano-nuevo-2". A null text throws.
        String str = Normalizer.normalize(text, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        // toLowerCase() uses the default locale.
        return pattern.matcher(str).replaceAll("").replace(" ", "-").replace("/", "-").toLowerCase();
    }

}
