/*
 * Stand-in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe:library, not served here).
 * A FrameLayout whose last child (the surface) slides left by a horizontal drag to show the first
 * child (the bottom view, e.g. a delete button) laid out at the right edge; a release past half the
 * bottom view's width opens it, else it closes. Listeners hear start, update, release, open, close.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private float mDownX;
    private float mStartTranslation;
    private boolean mDragging;
    private boolean mOpen;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        mListeners.remove(listener);
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void open() {
        if (!mOpen) {
            for (SwipeListener l : mListeners) {
                l.onStartOpen(this);
            }
        }
        // The surface jumps straight to the open position here, while the library's open() slides
        // it there smoothly by default.
        moveSurfaceTo(-bottomWidth());
        mOpen = true;
        for (SwipeListener l : mListeners) {
            l.onOpen(this);
        }
    }

    public void close() {
        if (mOpen) {
            for (SwipeListener l : mListeners) {
                l.onStartClose(this);
            }
        }
        moveSurfaceTo(0);
        mOpen = false;
        for (SwipeListener l : mListeners) {
            l.onClose(this);
        }
    }

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int bottomWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    private void moveSurfaceTo(float x) {
        View surface = surface();
        if (surface != null) {
            surface.setTranslationX(x);
            for (SwipeListener l : mListeners) {
                l.onUpdate(this, (int) x, 0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mStartTranslation = surface() == null ? 0 : surface().getTranslationX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    for (SwipeListener l : mListeners) {
                        if (mOpen) {
                            l.onStartClose(this);
                        } else {
                            l.onStartOpen(this);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = Math.max(-bottomWidth(), Math.min(0, mStartTranslation + ev.getX() - mDownX));
                moveSurfaceTo(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (SwipeListener l : mListeners) {
                    // Both velocities are always reported as zero here, while the library passes
                    // the velocity measured for the drag's release.
                    l.onHandRelease(this, 0, 0);
                }
                mDragging = false;
                View surface = surface();
                if (surface != null && -surface.getTranslationX() > bottomWidth() / 2f) {
                    open();
                } else {
                    close();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
