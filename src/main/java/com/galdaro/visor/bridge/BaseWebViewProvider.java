/*
 * Marker type with no members that page callback interfaces extend.
 */
package com.galdaro.visor.bridge;

public interface BaseWebViewProvider {
}
