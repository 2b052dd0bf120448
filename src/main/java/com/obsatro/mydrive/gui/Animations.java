package com.obsatro.mydrive.gui;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.obsatro.mydrive.R;

/**
 * The slide animations used between screens: forward slides in from the right, back from the left.
 */
public final class Animations {

    private Animations() {
    }

    /** Call right after startActivity or finish when going forward. */
    public static void nextScreenAnimation(@Nullable final Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /** Call right after finish or startActivity when going back. */
    public static void previousScreenAnimation(@Nullable final Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    /** Forward and pop animations for a fragment transaction. */
    public static void applyTransitionAnimations(final FragmentTransaction transaction) {
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left,
                R.anim.in_from_left, R.anim.out_to_right);
    }
}
