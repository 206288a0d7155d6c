package com.galdaro.rsslibrary.database;

/**
 * Class that contains the possible DB versions.
 */
@SuppressWarnings("SpellCheckingInspection")
public class DBVersions {
    /**
     * Numbered from 1 in steps of one; DBHelper uses INITIAL as its current version.
     */
    public static final int INITIAL = 1;
    public static final int ANT = 2;
    public static final int BEE = 3;
    public static final int CAT = 4;
    public static final int DOG = 5;
}
