package com.galdaro.rsslibrary.utils;

import org.apache.commons.text.StringEscapeUtils;

public class HtmlUtils {
    /**
     * Método para eliminar las entidades de caracteres html
     *
     * @param text Texto a parsear
     * @return Cadena de caracteres sin entidades html
     */
    public static String removeASCIITags(String text) {
        int beginPosition = 0;
        int endOfTagPosition;
        StringBuilder aux = new StringBuilder();

        // Buscamos las apariciones de '&'
        int ampersRef = text.indexOf('&');
        if (ampersRef < 0) return text;

        // Decodes numeric references of the form &#N; when the ';' lies within 10 characters of
        // the '&', e.g. "a&#38;b" gives "a&b". &quot; becomes '"', any other named entity is
        // dropped whole, and an '&' with no close ';' is dropped on its own.
        while (ampersRef >= 0) {
            aux.append(text.substring(beginPosition, ampersRef));
            endOfTagPosition = text.indexOf(';', ampersRef);
            if (endOfTagPosition >= 0 && endOfTagPosition <= ampersRef + 10) {
                try {
                    // ampersRef + 2 skips both '&' and '#'. A body that is not a decimal number,
                    // such as a hex form, fails here and falls to the catch.
                    int symbolValue = Integer.parseInt(text.substring(ampersRef + 2, endOfTagPosition));
                    aux.append((char) symbolValue);
                } catch (NumberFormatException | StringIndexOutOfBoundsException exception) {
                    if (text.substring(ampersRef + 1, endOfTagPosition).equalsIgnoreCase("quot")) {
                        aux.append('"');
                    }
                }
                beginPosition = endOfTagPosition + 1;
            } else {
                beginPosition = ampersRef + 1;
            }
            ampersRef = text.indexOf('&', beginPosition);
        }
        aux.append(text.substring(beginPosition));
        return aux.toString();
    }


    /**
     * Remove the html tags <img></img> from an String
     * @param text The text to filter
     * @return The string without img html tags
     */
    public static String removeImgTags(String text) {
        return text.replaceAll("<img.+?>", "");
    }

    public static String removeHTMLTags(String text) {
        return text.replaceAll("<(.|\n)*?>", "");
    }

    public static String removeHTMLFromString(String text) {
        // Tags are stripped before unescaping, so escaped text such as &lt;b&gt; survives as a
        // literal "<b>".
        return StringEscapeUtils.unescapeHtml4(HtmlUtils.removeHTMLTags(text));
    }


    public static String extractImage(String text) {
        final String aExtraire = "img";
        int taillehtml = text.length();
        int profondeur = 0;
        int posi;

        for (int dep = 0; dep < taillehtml; dep = posi + 1) {
            if (text.charAt(dep) == '<') {
                posi = dep + 1;
                if (text.startsWith(aExtraire, posi)) {
                    posi++;
                    // Look for the '>' closing the img tag, skipping nested tags
                    while (++posi < taillehtml) {
                        char symbol = text.charAt(posi);
                        if (symbol == '<') {
                            profondeur++;
                        } else if (symbol == '>') {
                            if (profondeur == 0) {
                                return extractImageFromImgTag(text.substring(dep, posi + 1));
                            }
                            profondeur--;
                        }
                    }
                }
            } else {
                posi = dep;
            }
        }
        return "";
    }

    private static String extractImageFromImgTag(String imgTag) {
        if (imgTag.contains("src=")) {
            int index = imgTag.indexOf("src=");
            char separator = imgTag.charAt("src=".length() + index);
            if (separator != '"' && separator != '\'') {
                return imgTag.substring(index + "src=".length()).replaceFirst("(?s)[\\s>].*", "");
            }
            // The quote right after "src=" is taken as the delimiter. For <img src="a.jpg">
            // the split gives ["src=", "a.jpg", ">"], and index 1 is returned.
            String[] split = imgTag.substring(index).split(String.valueOf(separator));
            if (split.length > 1) {
                return split[1];
            } else {
                return "";
            }
        } else {
            return "";
        }
    }
}
