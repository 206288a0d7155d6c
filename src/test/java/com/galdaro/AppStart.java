package com.galdaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galdaro.visor.activities.SplashActivity;
import com.galdaro.visor.fragments.ToolsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its user does: the launcher screen, pointed at a kiosk URL through the Tools screen's preference. */
public final class AppStart {

    private AppStart() {
    }

    /** Shows SplashActivity, which starts the app's flow against kioskUrl. */
    public static SplashActivity splash(String kioskUrl) {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(ToolsFragment.class.getSimpleName(), Context.MODE_PRIVATE)
                .edit().putString("savedURL", kioskUrl).commit();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** The intent of the screen that activity opens within millis, or null. */
    public static Intent next(Activity activity, long millis) throws InterruptedException {
        Screens.settle(() -> shadowOf(activity).peekNextStartedActivity() != null, millis);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Shows the screen an intent opens. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
