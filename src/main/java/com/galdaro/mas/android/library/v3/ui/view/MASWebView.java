/*
 * Declares an empty class with no members.
 */
package com.galdaro.mas.android.library.v3.ui.view;

public class MASWebView {
}
