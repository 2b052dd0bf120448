/*
 * Builds a custom toolbar row from a layout resource and adds it to a Toolbar, with an optional
 * icon, an optional click listener on that icon, and an optional title. The two overloads that
 * take a View find the Toolbar by R.id.toolbar and pass the work down, while the two full
 * overloads inflate, fill and attach the row. The title is given either as a string resource or as
 * a String, and an absent title hides the title view instead of leaving it empty.
 */
package com.obsatro.mydrive.gui;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.mydrive.R;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Inflates a custom layout into a Toolbar. The layout must contain R.id.tv_actionbar_title, and
 * also R.id.iv_actionbar_back_icon whenever an icon is requested.
 */
@ParametersAreNonnullByDefault
public class MyDriveToolbarHelper {

    /**
     * Zero marks "not given" for both the image and the title arguments, which works because
     * Android never hands out 0 as a valid resource id.
     */
    private static final int NO_RESOURCE = 0;

    /**
     * The toolbar is looked up inside the given view by R.id.toolbar; if the view has no such
     * child, the cast yields null and the later toolbar.addView call fails.
     */
    public static void initializeToolbar(Context context, View view, @LayoutRes int resource, @DrawableRes int image,
            @Nullable View.OnClickListener onClickListener, @StringRes int title) {
        initializeToolbar(context, (Toolbar) view.findViewById(R.id.toolbar), resource, image, onClickListener, title);
    }

    public static void initializeToolbar(Context context, View view, @LayoutRes int resource, @DrawableRes int image,
            @Nullable View.OnClickListener onClickListener) {
        initializeToolbar(context, (Toolbar) view.findViewById(R.id.toolbar), resource, image, onClickListener);
    }

    public static void initializeToolbar(Context context, Toolbar toolbar, @LayoutRes int resource,
            @DrawableRes int image, @Nullable View.OnClickListener callback) {
        // Passing NO_RESOURCE as the title makes the full overload hide the title view.
        initializeToolbar(context, toolbar, resource, image, callback, NO_RESOURCE);
    }

    public static void initializeToolbar(Context context, Toolbar toolbar, @LayoutRes int resource,
            @DrawableRes int image, @Nullable View.OnClickListener onClickListener, @StringRes int title) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with the toolbar as parent but without attaching lets the row get the
        // toolbar's layout params; it is attached only at the end, after the icon and title are
        // set.
        final View view = layoutInflater.inflate(resource, toolbar, false);
        // The listener is wired only when an image is given, so a listener passed with image 0 is
        // ignored.
        if (image != NO_RESOURCE) {
            final ImageView imageView = view.findViewById(R.id.iv_actionbar_back_icon);
            imageView.setImageResource(image);
            if (onClickListener != null) {
                imageView.setOnClickListener(onClickListener);
            }
        }

        final TextView textView = view.findViewById(R.id.tv_actionbar_title);
        if (title != NO_RESOURCE) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(title);
        } else {
            textView.setVisibility(View.GONE);
        }
        toolbar.addView(view);
    }

    /**
     * A null or empty titleTxt hides the title, because TextUtils.isEmpty treats both as empty;
     * for example "" gives View.GONE and "Map" gives a visible title reading "Map".
     */
    public static void initializeToolbar(Context context, Toolbar toolbar, @LayoutRes int resource,
            @DrawableRes int image, @Nullable View.OnClickListener onClickListener, String titleTxt) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(resource, toolbar, false);
        if (image != NO_RESOURCE) {
            final ImageView imageView = view.findViewById(R.id.iv_actionbar_back_icon);
            imageView.setImageResource(image);
            if (onClickListener != null) {
                imageView.setOnClickListener(onClickListener);
            }
        }

        final TextView textView = view.findViewById(R.id.tv_actionbar_title);
        if (!TextUtils.isEmpty(titleTxt)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(titleTxt);
        } else {
            textView.setVisibility(View.GONE);
        }
        toolbar.addView(view);
    }

}
