/*
 * Checks that the app's screens come up when no content server answers. Each test first runs the
 * splash start against a local port that was just freed, then either checks which screen the
 * splash hands over to or builds the about or text size screen and looks up one of its views.
 */
package com.galdaro.visor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

@RunWith(AppTestRunner.class)
public class LayoutsTest {

    /** Starts the app against a kiosk address where no server answers, as offline. */
    private static Intent startOffline() throws Exception {
        int port;
        // Binding port 0 lets the system choose a free port. Closing the socket before the splash
        // uses the address leaves the port free, so requests to it find no server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Waits up to 15000 ms for the intent that the splash starts next.
        return AppStart.next(AppStart.splash("http://127.0.0.1:" + port + "/"), 15000);
    }

    @Test
    public void offlineTheSplashScreenShowsAndHandsOverToTheMainScreen() throws Exception {
        Intent next = startOffline();
        assertEquals(ViewerPlusActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aboutScreenEmbedsItsFragmentWithTheVersion() throws Exception {
        // Only the app's start is needed here; the returned intent is ignored.
        startOffline();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView version = about.findViewById(R.id.fragment_about_text_version);
        // Matching only the end of the text lets any label before the version vary.
        assertTrue(version.getText().toString().endsWith("3.0.202011131227"));
    }

    @Test
    public void textSizeScreenInflatesItsSlider() throws Exception {
        startOffline();
        TextSizeActivity textSize = Robolectric.buildActivity(TextSizeActivity.class).setup().get();
        assertNotNull((SeekBar) textSize.findViewById(R.id.text_size_seekBar));
    }
}
