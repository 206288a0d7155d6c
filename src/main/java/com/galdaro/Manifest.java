/*
 * Holds the app's own C2D_MESSAGE permission name as a string constant.
 */
package com.galdaro;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "es.eleconomista.android.stdviewer.permission.C2D_MESSAGE";
  }
}
