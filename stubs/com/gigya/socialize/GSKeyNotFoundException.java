// Stand-in for the Gigya SDK's GSKeyNotFoundException (the sign-in service can't be had here):
// thrown by GSObject.getString for a key the object does not hold.
package com.gigya.socialize;

public class GSKeyNotFoundException extends Exception {

    public GSKeyNotFoundException(String key) {
        super("GSObject does not contain a value for key " + key);
    }
}
