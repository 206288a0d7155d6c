/*
 * Declares a utility class that has no fields or methods.
 */
package es.galdaro.pmandroidutils;

public class IntentUtils {

}
