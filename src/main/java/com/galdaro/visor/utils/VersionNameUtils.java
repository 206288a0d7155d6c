package com.galdaro.visor.utils;

import com.galdaro.visor.application.VisorApp;

/**
 * Compares the installed versionName with another dotted version, number by number; missing
 * numbers count as 0, so "2.1" equals "2.1.0". A part that is not a number throws
 * NumberFormatException.
 */
public class VersionNameUtils {

    /**
     * -1 when the installed version is older than version, 0 when equal, 1 when newer.
     */
    public static int compareTo(String version) {
        String[] installed = AppUtils.getAppVersion(VisorApp.getInstance()).split("\\.");
        String[] other = version.split("\\.");
        for (int i = 0; i < Math.max(installed.length, other.length); i++) {
            int installedPart = i < installed.length ? Integer.parseInt(installed[i].trim()) : 0;
            int otherPart = i < other.length ? Integer.parseInt(other[i].trim()) : 0;
            if (installedPart != otherPart) {
                return installedPart < otherPart ? -1 : 1;
            }
        }
        return 0;
    }
}
