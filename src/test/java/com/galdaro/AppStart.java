package com.galdaro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galdaro.visor.activities.SplashActivity;
import com.galdaro.visor.fragments.ToolsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its user does: the launcher screen, pointed at a kiosk URL through the Tools screen's preference. */
public final class AppStart {

    private AppStart() {
    }

    /** Launches SplashActivity against kioskUrl and returns the intent of the screen it opens next. */
    public static Intent launch(String kioskUrl) throws InterruptedException {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(ToolsFragment.class.getSimpleName(), Context.MODE_PRIVATE)
                .edit().putString("savedURL", kioskUrl).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the launcher screen opened no screen");
    }
}
