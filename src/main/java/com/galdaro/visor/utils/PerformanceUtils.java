/*
 * Holds a flag for gathering performance metrics and three timing hooks whose bodies are empty, so
 * calling them does nothing.
 */
package com.galdaro.visor.utils;

public class PerformanceUtils {

	/**
	 * Enable or disable gather performance metrics
	 */
	public static final boolean DEBUG = false;

	public static void printTimeLogs(final long[] times) {
	}

	public static void startIteration(final long[] times, final int count) {
	}

	public static void finishIteration(final long[] times, final int count) {
	}
}
