/*
 * Base for onboarding pages that carry all their content as resource IDs in the fragment
 * arguments. setArgs copies an IntroPage into a Bundle, and subclasses then use setText and
 * setButton to bind text and buttons from those IDs, treating -1 as absent. Images load once the
 * page has a width. A subclass registers a global layout listener that calls
 * removeGlobalOnLayoutListener, which starts loadImages and detaches the listener so this happens
 * only once. loadImages scales both images to the measured width and resizes a floor view by the
 * same ratio.
 */
package com.obsatro.mydrive.gui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.IntroPage;

import dagger.android.support.DaggerFragment;

public abstract class IntroFragment extends DaggerFragment {

    static final String LAYOUT_KEY = "layout";

    static final String BACKGROUND_IMAGE_KEY = "bg_img";

    static final String BACKGROUND_PLACEHOLDER_IMAGE_KEY = "bg_pc_img";

    static final String FOREGROUND_IMAGE_KEY = "fg_img";

    static final String FOREGROUND_PLACEHOLDER_IMAGE_KEY = "fg_pc_img";

    static final String BODY_KEY = "body";

    static final String BUTTON_TEXT_KEY = "button_text";

    static final String POSITION_KEY = "position";

    static final String LAST_PAGE_KEY = "last_page";

    /**
     * Reference width for the floor scaling in loadImages; it is multiplied by screen density
     * there, so it acts as a width in density-independent units.
     */
    static final int BACKGROUND_ORIGINAL_WIDTH_IN_PIXELS = 440;

    /**
     * Writes every IntroPage field plus the page position into the given bundle and attaches it to
     * the given fragment, not to this one. The returned fragment is that same argument, so the
     * receiving instance acts only as a factory.
     */
    public IntroFragment setArgs(final Bundle bundle,
                                 final IntroFragment fragment,
                                 final IntroPage introPage,
                                 final int position) {
        bundle.putInt(LAYOUT_KEY, introPage.mLayoutResourceId);
        bundle.putInt(BACKGROUND_IMAGE_KEY, introPage.mBackgroundImageResourceId);
        bundle.putInt(BACKGROUND_PLACEHOLDER_IMAGE_KEY, introPage.mBackgroundPlaceholderImageResourceId);
        bundle.putInt(FOREGROUND_IMAGE_KEY, introPage.mForegroundImageResourceId);
        bundle.putInt(FOREGROUND_PLACEHOLDER_IMAGE_KEY, introPage.mForegroundPlaceholderImageResourceId);
        bundle.putInt(BODY_KEY, introPage.mBodyResourceId);
        bundle.putInt(BUTTON_TEXT_KEY, introPage.mButtonTextResourceId);
        bundle.putInt(POSITION_KEY, position);
        bundle.putBoolean(LAST_PAGE_KEY, introPage.mLastPage);

        fragment.setArguments(bundle);
        return fragment;
    }

    public void setText(final View view, final int textViewId, final String resource) {
        final TextView textView = view.findViewById(textViewId);
        int resourceId = getArguments().getInt(resource);

        // A -1 ID or a layout without this view leaves the text as it was inflated.
        if (resourceId != -1 &&  textView != null) {
            textView.setText(getResources().getString(resourceId));
        }
    }

    public void setButton(final View view, final int buttonId, final int position,
                          final View.OnClickListener OnClickListenerNextButton,
                          final View.OnClickListener OnClickListenerGetStartedButton) {
        final Button button = view.findViewById(buttonId);

        int resourceId = getArguments().getInt(BUTTON_TEXT_KEY);
        // The position is tagged on the button so that a shared click listener can tell which page
        // it came from.
        button.setTag(R.string.position_tag, position);
        // An ID of -1 hides the button; otherwise the last page gets the get-started listener and
        // any other page gets the next listener.
        if (resourceId != -1) {
            button.setVisibility(View.VISIBLE);
            button.setText(getResources().getString(resourceId));
            if (getArguments().getBoolean(LAST_PAGE_KEY)) {
                button.setOnClickListener(OnClickListenerGetStartedButton);
            } else {
                button.setOnClickListener(OnClickListenerNextButton);
            }
        } else {
            button.setVisibility(View.GONE);
        }
    }

    public void removeGlobalOnLayoutListener(final View view,
                                             final int backgroundImageViewID,
                                             final int foregroundImageViewID,
                                             final int backgroundFloorViewID,
                                             final ViewTreeObserver.OnGlobalLayoutListener
                                                     OnGlobalLayoutListener) {

        // Images are loaded before the listener is detached, so the first layout pass triggers the
        // load.
        loadImages(view, backgroundImageViewID, foregroundImageViewID, backgroundFloorViewID);

        // Older platforms only offer the deprecated method name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(OnGlobalLayoutListener);
        } else {
            //noinspection deprecation
            view.getViewTreeObserver().removeGlobalOnLayoutListener(OnGlobalLayoutListener);
        }
    }

    private void loadImages(final View view,
                            final int backgroundImageViewID,
                            final int foregroundImageViewID,
                            final int backgroundFloorViewID) {

        // A width of 0 means the view has not been laid out yet.
        int width = view.getMeasuredWidth();
        if (width == 0) {
            // Measures with zero exact specs and retries through post, so loading waits until a
            // real width is known.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
            view.post(() -> loadImages(view, backgroundImageViewID,
                    foregroundImageViewID, backgroundFloorViewID));
        } else {
            final int backgroundImageResourceId = getArguments().getInt(BACKGROUND_IMAGE_KEY);
            final int foregroundImageResourceId = getArguments().getInt(FOREGROUND_IMAGE_KEY);

            ImageView backgroundImageView =
                    view.findViewById(backgroundImageViewID);

            if (backgroundImageView != null && backgroundImageResourceId != -1) {
                // Scaled to the page width with height 0, so Picasso keeps the aspect ratio. The
                // memory cache is neither read nor written, so each image is decoded afresh.
                Picasso.with(getContext()).load(backgroundImageResourceId)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize(width, 0)
                        .placeholder(getArguments().getInt(BACKGROUND_PLACEHOLDER_IMAGE_KEY))
                        .into(backgroundImageView);
            }

            ImageView foregroundImageView =
                    view.findViewById(foregroundImageViewID);
            if (foregroundImageView != null && foregroundImageResourceId != -1) {
                Picasso.with(getContext()).load(foregroundImageResourceId)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize(width, 0)
                        .placeholder(getArguments().getInt(FOREGROUND_PLACEHOLDER_IMAGE_KEY))
                        .into(foregroundImageView);
            }
            // The floor height follows the page width relative to the reference width. Example:
            // width 1080 at density 2.625 gives 1080 / (2.625 * 440) ≈ 0.935, so a 200-pixel floor
            // becomes 187. The int width divided by a float gives float division.
            if (backgroundFloorViewID != -1) {
                float scale = width / (getResources().getDisplayMetrics().density * BACKGROUND_ORIGINAL_WIDTH_IN_PIXELS);

                View floorView = view.findViewById(backgroundFloorViewID);
                ViewGroup.LayoutParams lp = floorView.getLayoutParams();
                // This scales the current layout height, so it must run only once per view, which
                // detaching the listener ensures.
                lp.height = Math.round(lp.height * scale);
                floorView.setLayoutParams(lp);
            }

        }
    }

    /**
     * Subclasses create their own page fragment from a page and its position.
     */
    public abstract IntroFragment newInstance(final IntroPage introPage,
                                              final int position);
}
