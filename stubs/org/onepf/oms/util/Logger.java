// Stand-in for OpenIAB's Logger (a billing library that can't be had here): the stand-in logs
// nothing, so the switch has nothing to turn on.
package org.onepf.oms.util;

public final class Logger {

    public static void setLoggable(boolean loggable) {
    }
}
