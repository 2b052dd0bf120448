/*
 * Static helpers for the soft keyboard, a simple error dialog, fading a progress view, and
 * converting between dp and px or reading screen and window sizes. None keep state: each reads
 * what it needs at call time from the given Context, Activity or View, or from system resources.
 * The size helpers branch on Android R (API 30). From R on they use WindowMetrics minus system-bar
 * insets; before R they use DisplayMetrics.
 */
package com.obsatro.mydrive.commons.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obsatro.mydrive.commons.R;

/**
 * Collection of UI utility methods
 */
public class UIUtils {

    /**
     * Shows soft keyboard
     *
     * @param context   application context
     * @param editText  any associated Edit Text UI component
     */
    public static void showKeyBoard(@NonNull Context context, @Nullable View editText) {
        // The keyboard is requested only when the view actually took focus, since showSoftInput
        // acts on the focused view. SHOW_IMPLICIT marks the request as not directly made by the
        // user.
        if (editText != null && editText.requestFocus()) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides opened soft keyboard
     *
     * @param context   application context
     * @param editText  any associated Edit Text UI component
     */
    public static void hideKeyboard(@NonNull Context context, @Nullable View editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Only the view's window token is used, so any view attached to the window works.
            // Focus is requested again afterwards so the field stays focused while the keyboard is
            // hidden.
            imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
            editText.requestFocus();
        }
    }

    /**
     * Shows error dialog
     *
     * @param context   application context
     * @param message   dialog message
     */
    public static void showErrorDialog(@NonNull Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The OK button has a null listener, so tapping it only dismisses the dialog. The context
        // must be able to host a dialog window, such as an Activity.
        builder.setMessage(message
        ).setPositiveButton(R.string.tt_mobile_alert_dialog_button_ok, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows/hides the given progress view with a fade animation
     */
    public static void setProgressBarVisible(View view, boolean isVisible) {
        if (view == null) return;

        final float end = (isVisible ? 1.0f : 0.0f);

        // Alpha fades to 1 or 0 over 300 ms, and visibility is applied only in onAnimationEnd.
        // When hiding, the view stays in layout until fully transparent and then becomes GONE.
        view.animate().alpha(end).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Converts the given amount of density-independent pixels to pixels
     */
    public static int dpToPx(float dp) {
        // Uses the system display density and truncates: 10 dp at density 2.75 is 27.5, returned
        // as 27.
        return (int) ((dp * Resources.getSystem().getDisplayMetrics().density));
    }

    /**
     * Converts the given amount of pixels to be expressed in dp
     */
    public static int pxToDp(Context context, final int px) {
        int defaultDensityDpi = DisplayMetrics.DENSITY_DEFAULT;
        // Scales by the physical horizontal dpi, not the density value. With xdpi 320 and the
        // default 160, 100 px becomes 50 dp, rounded to nearest.
        return Math.round(px / (context.getResources().getDisplayMetrics().xdpi / defaultDensityDpi));
    }

    /**
     * Returns the width and height size of the screen
     */
    @NonNull
    public static Point getScreenSize(@Nullable Context context) {
        // A null context yields a 0 x 0 point instead of throwing.
        if (context == null) {
            return new Point();
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height;
        int width;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();

            WindowInsets windowInsets = metrics.getWindowInsets();

            // Insets are taken ignoring visibility, so hidden status or navigation bars are still
            // subtracted.
            Insets insets = windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars()
            );

            int insetsWidth = insets.left + insets.right;
            int insetsHeight = insets.top + insets.bottom;

            Rect bounds = metrics.getBounds();

            // Example: bounds of 1080 x 2400 with a 63 px top bar and a 126 px bottom bar give
            // 1080 x 2211.
            width = bounds.width() - insetsWidth;
            height = bounds.height() - insetsHeight;

            return new Point(width, height);

        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);

            height = metrics.heightPixels;
            width = metrics.widthPixels;

            return new Point(width, height);
        }
    }

    /**
     * Returns the width and height size of the application window
     */
    @NonNull
    public static Point getAppWindowSize(@Nullable Activity activity) {
        if (activity == null) {
            return new Point();
        }
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        // The visible display frame is the part of the window not covered by system decorations,
        // so the result can be smaller than the screen.
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return new Point(rectangle.width(), rectangle.height());
    }

    /**
     * @return screen width (including system UI)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return screen width (excluding system UI)
     */
    public static int getScreenWidth(Activity activity) {

        // Overloads are chosen by static type: a reference typed as Activity calls this version,
        // while one typed as Context calls the one above even if it holds an Activity. From R on,
        // left and right system-bar insets are subtracted from the window bounds; earlier versions
        // fall back to the Context version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            WindowInsets windowInsets = metrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

            return metrics.getBounds().width() - (insets.left + insets.right);

        } else {
            return getScreenWidth(activity.getApplicationContext());
        }

    }

}
