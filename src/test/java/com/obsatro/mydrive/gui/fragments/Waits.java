package com.obsatro.mydrive.gui.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

/** Waits of the main screen's job tests, with the main looper running, for work off the main thread. */
public final class Waits {

    private Waits() {
    }

    /** Up to five seconds, until the condition holds. */
    public static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen's view with the id, once it is there. */
    public static <T extends View> T waitForView(Activity screen, int id) throws Exception {
        waitFor(() -> screen.findViewById(id) != null);
        return screen.findViewById(id);
    }

    /** The frame Android would draw next: the list binds its rows. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }
}
