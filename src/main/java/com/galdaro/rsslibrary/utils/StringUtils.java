package com.galdaro.rsslibrary.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Class that contains a set of methods to transform and/or parse the strings.
 */
public class StringUtils {
    /**
     * Method to remove the white spaces at the beggining of the string.
     *
     * @param text String to remove the white spaces
     * @return String without white spaces
     */
    public static String removeInitialSpaces(String text) {
        int spaceposition;
        char caracter;
        int stringlength;

        stringlength = text.length();

        for (spaceposition = 0; spaceposition < stringlength; spaceposition++) {
            caracter = text.charAt(spaceposition);
            // Only space, newline and tab count as whitespace; '\r' and any other whitespace stop
            // the scan. An all-whitespace string yields "".
            if (caracter != ' ' && caracter != '\n' && caracter != '\t') {
                break;
            }
        }

        return text.substring(spaceposition);
    }

    /**
     * Returns a string using a text file obtained from the app's private files.
     *
     * @param context  App's context
     * @param filename Name of the file to read and use
     * @return Contents of the file in String format
     */
    public static String getFileFromAssets(Context context, String filename) {
        // openFileInput reads from the app's internal files directory, not from assets. Any
        // IOException, including a missing file, is logged and null is returned.
        try (InputStream fis = context.openFileInput(filename)) {

            ByteArrayOutputStream datafromfile = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int read;

            while ((read = fis.read(buffer)) != -1) {
                datafromfile.write(buffer, 0, read);
            }

            return datafromfile.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("newsApp_File", "Error al leer fichero desde assets: " + e.getMessage());
        }

        return null;
    }

    public static String removeFinalSpaces(String text) {
        int spaceposition;
        int stringlength;
        char caracter;
        // null and "" are returned as they are. For all-whitespace input the scan ends at -1 and
        // the increment makes it 0, giving "".
        if (!TextUtils.isEmpty(text)) {
            stringlength = text.length();
            for (spaceposition = stringlength - 1; spaceposition >= 0; spaceposition--) {
                caracter = text.charAt(spaceposition);
                if (caracter != ' ' && caracter != '\n' && caracter != '\t') {
                    break;
                }
            }
            spaceposition++;
            return text.substring(0, spaceposition);
        } else {
            return text;
        }
    }

    /**
     * Removes the white spaces at the beggining and the end of a String.
     *
     * @param text String to remove the white spaces
     * @return String without white spaces
     */
    public static String removeInitialAndFinalSpaces(String text) {
        // Trailing whitespace is removed first, then leading, using the same three characters in
        // both steps.
        return removeInitialSpaces(removeFinalSpaces(text));
    }

    /**
     * Capitalizes the fist letter of a string.
     *
     * @param input input string
     * @return capitalized string
     */
    public static String capitalizeFirstLetter(String input) {
        String str;
        if (input.length() > 1) {
            // Uses the default locale for upper-casing, and "" is returned unchanged.
            str = input.substring(0, 1).toUpperCase() + input.substring(1);
        } else {
            if (input.length() == 1) {
                str = input.toUpperCase();
            } else {
                str = input;
            }
        }
        return str;
    }

    /**
     * Method that takes as input any utf8 compatible string and converts the
     * accented letters to normal and the spaces to dashes.
     *
     * @param input string to transform
     * @return string without accents
     */
    public static String transliterate(String input) {
        String output;
        // NFD splits an accented letter into its base letter plus a combining mark, which the
        // pattern then deletes, so "Café au lait" becomes "Cafe-au-lait". Only ' ' becomes '-',
        // not tabs or newlines.
        output = Normalizer.normalize(input, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        output = pattern.matcher(output).replaceAll("");

        return output.replace(" ", "-");
    }
}
