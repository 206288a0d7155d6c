package com.galdaro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galdaro.visor.activities.SplashActivity;
import com.galdaro.visor.config.ConfigJson;
import com.galdaro.visor.fragments.ToolsFragment;

import es.galdaro.webwrapper.WebWrapper;
import es.galdaro.webwrapper.compiler.HtmlCompilerFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Starts the app as its user does: the launcher screen, pointed at a kiosk URL through the Tools screen's preference. */
public final class AppStart {

    private AppStart() {
    }

    /** Shows SplashActivity, which starts the app's flow against kioskUrl. */
    public static SplashActivity splash(String kioskUrl) {
        // A device grants the manifest's normal permissions at install; Robolectric grants none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
        // Each test is a new process of the app, yet the template wrapper that the app sets up once a
        // process outlives the test that set it up.
        WebWrapper.updateInstance(HtmlCompilerFactory.HtmlCompilerType.MUSTACHE,
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "webapp/templates").getPath());
        // So do the YouTube settings, which a process reads and updates from the web once.
        for (String field : new String[] {"mInstance", "mUpdater"}) {
            ReflectionHelpers.setStaticField(ConfigJson.class, field, null);
        }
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
