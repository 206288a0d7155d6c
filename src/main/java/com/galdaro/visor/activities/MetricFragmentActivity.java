package com.galdaro.visor.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. Each subclass sends its own MetricManager events, and the app
 * foreground and background events are sent from VisorApp's activity lifecycle callbacks.
 */
public class MetricFragmentActivity extends AppCompatActivity {
}
