package com.galdaro.visor.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlHelper {

    private static final String ENCODING = "UTF-8";

    /**
     * ASCII characters that stay as they are: letters, digits, the unreserved and reserved
     * characters of a URL, and "%" so that escapes already present are kept.
     */
    private static final String ALLOWED = "-_.~!*'();:@&=+$,/?#[]%";

    /**
     * Percent-escapes, as UTF-8 bytes, every character that a URL cannot hold, such as spaces and
     * letters beyond ASCII: "http://host/a b/ñ.xml" gives "http://host/a%20b/%C3%B1.xml".
     */
    public static String stringByAddingPercentEscapesUsingEncoding(String url) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < url.length(); ) {
            int codePoint = url.codePointAt(i);
            i += Character.charCount(codePoint);
            if (codePoint < 128 && (Character.isLetterOrDigit(codePoint) || ALLOWED.indexOf(codePoint) >= 0)) {
                result.append((char) codePoint);
            } else {
                for (byte b : new String(Character.toChars(codePoint)).getBytes(ENCODING)) {
                    result.append('%').append(String.format("%02X", b & 0xFF));
                }
            }
        }
        return result.toString();
    }

    /**
     * The url with its escapes decoded as UTF-8, or null when it holds a broken escape.
     */
    public static String decodeURL(String url) {
        try {
            return URLDecoder.decode(url.replace("+", "%2B"), ENCODING);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
