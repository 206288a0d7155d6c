/*
 * Conversions from strings to characters, integers, booleans and dates that tolerate null, grouped
 * in nested classes named after the type they return. The ISO 8601 methods use one fixed pattern
 * with milliseconds and a literal Z, with the time zone set to UTC. Integer parsing treats null or
 * empty text as zero, and boolean parsing accepts "0" and "1" as well as "true".
 */
package com.galdaro.visor.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class LangUtils {

    public static class Character {

        /**
         * Returns the first character, boxed; null gives null.
         */
        public static java.lang.Character valueOf(String string) {
            if (string != null)
                return java.lang.Character.valueOf((string.toCharArray()[0]));
            return null;

        }

    }

    public static class Date {

        public static String dateToStringInISO8601(java.util.Date date) {

            if (date != null) {
                // The 'Z' in the pattern is only literal text, so the formatter must be set to UTC
                // for that suffix to be true. Locale.US keeps the digits ASCII.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                TimeZone tz = new SimpleTimeZone(0, "UTC");
                sdf.setTimeZone(tz);

                String utcTime = sdf.format(date);
                return utcTime;
            }
            else
                return null;
        }

        public static java.util.Date stringToDateInISO8601(String dateString) {
            if (dateString != null) {
                // A string that does not match the pattern has its ParseException swallowed and
                // gives null, the same as a null argument.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                TimeZone tz = new SimpleTimeZone(0, "UTC");
                sdf.setTimeZone(tz);

                java.util.Date date = null;

                try {
                    date = sdf.parse(dateString);

                }
                catch (ParseException ex) {

                }

                return date;
            }
            else
                return null;
        }

        /**
         * Parses in the device's default time zone, unlike the ISO methods, and lets
         * ParseException reach the caller.
         */
        public static java.util.Date parseString(String dateString, String format) throws ParseException {

            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);

            return sdf.parse(dateString);
        }
    }

    public static class Integer {

        /**
         * When valueIfNull is true, null or empty text gives null instead of the 0 that valueOf
         * returns; when false it gives 0. Non-numeric text throws NumberFormatException from the
         * inner call.
         */
        public static java.lang.Integer valueOf(String string, java.lang.Boolean valueIfNull) {
            java.lang.Integer ret = valueOf(string);

            if (valueIfNull && (string == null || string.length() == 0))
                return null;
            else
                return ret;

        }

        /**
         * Null and "" give 0. Anything else goes to Integer.valueOf, so "12" gives 12 and "x"
         * throws.
         */
        public static java.lang.Integer valueOf(String string) {
            java.lang.Integer ret = 0;
            if (string != null && string.length() > 0)
                ret = java.lang.Integer.valueOf(string);

            return ret;

        }

        /**
         * valueDefault is returned only when parsing throws. Null or empty text still gives 0,
         * because valueOf does not throw for them.
         */
        public static java.lang.Integer valueOfWithDefaultValue(String string, java.lang.Integer valueDefault) {
            java.lang.Integer ret = valueDefault;

            try {
                ret = valueOf(string);
            }
            catch (NumberFormatException e) {
                Log.w("LangUtils", e.getMessage());
            }

            return ret;

        }

        /**
         * Goes through all 64 bits from least to most significant and puts each one in front of
         * the rest, so the most significant bit ends up first. For example, 5 gives 61 zeros
         * followed by 101.
         */
        public static String displayBinaryString(long v) {
            String bitsStrFormat = "";
            for (int i = 0; i < Long.SIZE; i++) {
                bitsStrFormat = (((v >> i) & 1) == 1 ? "1" : "0") + bitsStrFormat;
            }
            return bitsStrFormat;
        }
    }

    public static class Boolean {

        /**
         * Null and "0" give false and "1" gives true. Other text goes to Boolean.valueOf, so only
         * "true", in any letter case, gives true.
         */
        public static java.lang.Boolean valueOf(String string) {
            java.lang.Boolean ret = false;

            if (string == null || string.compareTo("0") == 0)
                ret = false;
            else if (string.compareTo("1") == 0)
                ret = true;
            else
                ret = java.lang.Boolean.valueOf(string);

            return ret;
        }

        /**
         * With valueIfNull true, a null string gives null. Otherwise the result matches valueOf,
         * where null gives false.
         */
        public static java.lang.Boolean valueOf(String string, boolean valueIfNull) {
            java.lang.Boolean ret = null;

            if (!valueIfNull || string != null)
                ret = valueOf(string);

            return ret;
        }

    }

    /** Etiqueta de registro de log de la clase. */
    private static final String LOG_TAG = LangUtils.class.getSimpleName();

    /**
     * Permite convertir un campo de fecha en milisegundos.
     * 
     * @param fecha: La fecha con formato.
     * @param patron: El formato.
     * @param timeZoneId: Id de zona horaria.
     * @param defecto: Valor por defecto.
     * @return El valor por defecto si la fecha no se puede convertir o los milisegundos.
     */
    public static long parseDateWithDefault(String fecha, String patron, String timeZoneId, long defecto) {
        // defecto is returned when parsing fails. An unknown timeZoneId does not fail, because
        // TimeZone.getTimeZone falls back to GMT.
        long result = defecto;
        
        SimpleDateFormat sdf = new SimpleDateFormat(patron, Locale.getDefault());
        
        try {
            sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            
            result = sdf.parse(fecha).getTime();
                        
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        
        return result;
    }
}
