package com.galdaro.launch;

import android.app.Activity;
import android.content.Intent;

import com.galdaro.AppStart;
import com.galdaro.AppTestRunner;
import com.galdaro.ContentServer;
import com.galdaro.Screens;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as its user does, outside `mvn test` (its name is no test's): the content server,
 * then the launcher screen, following each hand-off to the next screen. Prints each screen's texts
 * and draws it into target/launch/NN-Screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private int screens;

    @Test
    public void launch() throws Exception {
        try (ContentServer server = ContentServer.start()) {
            Activity screen = AppStart.splash(server.url);
            long wait = 15000;
            while (screen != null) {
                show(screen);
                Intent next = AppStart.next(screen, wait);
                screen = next == null ? null : AppStart.open(next);
                if (screen != null) {
                    Screens.settle(() -> false, 3000);
                }
                wait = 3000;
            }
        }
    }

    private void show(Activity screen) throws Exception {
        String name = String.format("%02d-%s", ++screens, screen.getClass().getSimpleName());
        System.out.println("== " + name);
        for (String text : Screens.texts(screen)) {
            System.out.println("   " + text);
        }
        Screens.png(screen, new File(ContentServer.PROJECT, "target/launch/" + name + ".png"));
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
