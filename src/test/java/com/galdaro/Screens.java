package com.galdaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a user sees of a screen, read from its view tree. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper, letting worker threads answer, until done holds or millis have passed. */
    public static boolean settle(BooleanSupplier done, long millis) throws InterruptedException {
        for (long i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The texts of the shown TextViews, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown TextViews under root, such as a dialog's window, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Taps the first view on screen under root that shows text (with the given id, unless View.NO_ID), as its
     * user does: a list row through its list, anything else through the clickable view around it.
     */
    public static void tap(View root, String text, int id) {
        View view = find(root, text, id);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!(view.getParent() instanceof AdapterView) && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /** Opens the lateral menu by the toolbar's menu button, as its user does. */
    public static void openMenu(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ArrayList<View> button = new ArrayList<>();
        toolbar.findViewsWithText(button, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        button.get(0).performClick();
        frames(activity, 1000); // the menu slides in
    }

    /** Opens the lateral menu and taps its item that shows text; the menu slides out. */
    public static void menu(Activity activity, String text) {
        openMenu(activity);
        tap(activity.getWindow().getDecorView(), text, View.NO_ID);
        frames(activity, 1000);
    }

    /** Lets millis pass on the main looper, drawing the screen at each frame as the device does: a sliding menu moves at each drawing. */
    private static void frames(Activity activity, long millis) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (long i = 0; i < millis / 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    private static View find(View view, String text, int id) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && (id == View.NO_ID || view.getId() == id)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the screen into a PNG file. */
    public static void png(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
