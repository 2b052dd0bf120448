package com.obsatro.mydrive.gui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.activities.MainActivity;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The main screen's drawer as a user opens it: the toolbar's menu button, then an entry's row; and a list's row as a user taps it. */
public final class Drawer {

    private Drawer() {
    }

    /**
     * Leaves a screen shown over the map as a user does (a route preview by its back arrow, another
     * screen by the toolbar's back arrow), taps the menu button, lets the drawer slide open and
     * taps the row labelled with the string.
     */
    public static void tap(MainActivity main, int label) {
        View menu = main.findViewById(R.id.iv_actionbar_icon);
        // the menu button's word column has no width while the button is gone: a shown button is looked at once laid out
        settle(main, () -> menu.getVisibility() != View.VISIBLE || !menu.isLayoutRequested());
        for (int i = 0; i < 3 && !onScreen(menu); i++) {
            View back = main.findViewById(main.isPreviewMode() ? R.id.iv_actionbar_preview_icon : R.id.iv_actionbar_back_icon);
            tapShown(main, back, "the back arrow");
            settle(main, () -> onScreen(menu));
        }
        tapShown(main, menu, "the menu button");
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        settle(main, () -> layout.isDrawerOpen(GravityCompat.START));
        assertTrue("the drawer did not open", layout.isDrawerOpen(GravityCompat.START));
        ListView list = main.findViewById(R.id.menu_left_drawer);
        String text = main.getString(label);
        View row = swipeTo(main, list, shown -> text.contentEquals(((TextView) shown.findViewById(R.id.tv_list_control_primary_text)).getText()));
        assertTrue("no drawer row " + text + " on screen", row != null);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle(main, () -> !layout.isDrawerVisible(GravityCompat.START));
    }

    /**
     * Taps the list's row showing the item at the position as a user does: the list drawn as the
     * screen shows it, swiped up until that row is wholly on screen, then the row.
     */
    public static void tapRow(Activity screen, ListView list, int position) {
        settle(screen, () -> !list.isLayoutRequested() && list.getChildCount() > 0);
        View row = swipeTo(screen, list, shown -> list.getPositionForView(shown) == position);
        assertTrue("row " + position + " of " + list.getCount() + " is not on screen", row != null);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * The list's row the test picks, wholly on screen, after fingers drawn up the list while none is
     * (until its end is shown), or down the row's shown part (a shorter swipe) while the row sticks
     * out above the list's top; or null.
     */
    private static View swipeTo(Activity screen, ListView list, Predicate<View> wanted) {
        for (int swipes = 0; row(list, wanted) == null && swipes < 60; swipes++) {
            View first = list.getChildAt(0);
            boolean up = first == null || first.getTop() >= 0 || !wanted.test(first);
            if (!list.canScrollVertically(up ? 1 : -1)) {
                break;
            }
            if (up) {
                swipeUp(screen, list);
            } else {
                swipe(screen, first, false);
            }
            settle(screen, () -> false);
        }
        return row(list, wanted);
    }

    /** The list's row the test picks, wholly on screen, or null. */
    private static View row(ListView list, Predicate<View> wanted) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (wanted.test(row) && onScreen(row)) {
                return row;
            }
        }
        return null;
    }

    /** A finger drawn up the part of the view on screen by half its height, through the window as a touch comes. */
    private static void swipeUp(Activity screen, View view) {
        swipe(screen, view, true);
    }

    /** A finger drawn up (or down) the part of the view on screen by half its height. */
    private static void swipe(Activity screen, View view, boolean up) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        float x = shown.exactCenterX();
        float y = shown.top + shown.height() * (up ? 0.75f : 0.25f);
        float step = shown.height() * (up ? 0.25f : -0.25f);
        View root = screen.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, y - step, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y - 2 * step, 0));
    }

    /**
     * Taps the view once the screen shows it wholly, as the frames drawn meanwhile lay it out; a
     * view shown below (above) the edge of a scrolling parent (a scroll view, list or bottom sheet)
     * is first brought in by fingers drawn up (down) that parent.
     */
    public static void tapShown(Activity screen, View view, String name) {
        settle(screen, () -> onScreen(view));
        View scrolling = view.isShown() ? scrollingParent(view) : null;
        for (int swipes = 0; !onScreen(view) && scrolling != null && swipes < 20; swipes++) {
            swipe(screen, scrolling, !above(view, scrolling));
            settle(screen, () -> onScreen(view));
        }
        assertTrue(name + " is not on screen", onScreen(view));
        view.performClick();
    }

    /** Whether the view starts above the part of its scrolling parent on screen. */
    private static boolean above(View view, View scrolling) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Rect shown = new Rect();
        scrolling.getGlobalVisibleRect(shown);
        return at[1] < shown.top;
    }

    /** The nearest parent that scrolls its content vertically, or null. */
    private static View scrollingParent(View view) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof ScrollView || parent instanceof NestedScrollView || parent instanceof RecyclerView) {
                return (View) parent;
            }
        }
        return null;
    }

    /** Shown, and wholly inside the window and its parents. */
    private static boolean onScreen(View view) {
        Rect visible = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(visible)
                && visible.width() == view.getWidth() && visible.height() == view.getHeight();
    }

    /**
     * Lets time pass as a phone shows it, a frame drawn every 16 ms, until the condition holds or
     * a second has passed: the drawer slides only while the window draws (Robolectric's draws none).
     */
    public static void settle(Activity screen, BooleanSupplier done) {
        View root = screen.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(frame));
        }
    }
}
