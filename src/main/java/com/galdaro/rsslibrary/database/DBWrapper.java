/*
 * Declares an empty public class with no fields or methods.
 */
package com.galdaro.rsslibrary.database;

public class DBWrapper {
}
