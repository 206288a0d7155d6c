package com.galdaro.mas.android.library.v3.model.utils;

public class MASStringJoiner {
	
	private static final Character separator = '|';
    
	
	/**
	 * Method that joins all the strings passed as parameters
	 * 
	 * @param array - the String values to be joined
	 * @return - the result String
	 */
    public static String joinStrings(String... array) {
        return joinStringArray(array);
    }

    /**
     * Method that joins the strings in the String array into a string
     * 
     * @param array
     * @return
     */
    public static String joinStringArray(String[] array){
    	
    	// An empty array gives null, not "".
    	if(array.length == 0)
    		return null;
    	
    	// Null elements become empty fields, so {"a", null, "b"} joins to "a||b". A '|' inside an
    	// element cannot be told apart from a separator.
    	StringBuffer bf = new StringBuffer();

        if (array.length > 0) {
            bf.append(array[0] == null ? "" : array[0]);

            for (int i=1; i<array.length; i++) {
                bf.append(separator);
                bf.append(array[i] == null ? "" : array[i]);
            }
        }

        return bf.toString();
    }
}
