/*
 * Holds the database version numbers as integer constants, with INITIAL at 211 and ANT, BEE and
 * CAT following at 212 to 214.
 */
package com.galdaro.visor.database;

public class DBVersions {

	public final static int OLD_CAT = 4;
	
	public final static int ANT = 212;

	public final static int BEE = 213;

	public final static int CAT = 214;

	public final static int INITIAL = 211;

	
	
}
