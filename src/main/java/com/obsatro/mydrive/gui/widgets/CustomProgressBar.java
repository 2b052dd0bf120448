/*
 * Wraps a single child inside a RelativeLayout. Each constructor either adds a ProgressBar built
 * from the same context, attributes and style arguments, or, when isTestBuild is true, a static
 * launcher-icon ImageView instead.
 */
package com.obsatro.mydrive.gui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obsatro.mydrive.R;

public class CustomProgressBar extends RelativeLayout {

    public CustomProgressBar(Context context) {
        super(context);
        if (isTestBuild()) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_launcher);
            addView(imageView);
        } else {
            ProgressBar progressBar = new ProgressBar(context);
            // Giving the child the platform id android.R.id.progress lets code holding this
            // container reach the inner ProgressBar with findViewById(android.R.id.progress).
            progressBar.setId(android.R.id.progress);
            addView(progressBar);
        }
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isTestBuild()) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_launcher);
            addView(imageView);
        } else {
            // The attributes go to both the container and the child ProgressBar, so attributes set
            // in XML are applied to the inner bar as well as to the layout.
            ProgressBar progressBar = new ProgressBar(context, attrs);
            progressBar.setId(android.R.id.progress);
            addView(progressBar);
        }
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isTestBuild()) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_launcher);
            addView(imageView);
        } else {
            ProgressBar progressBar = new ProgressBar(context, attrs, defStyleAttr);
            progressBar.setId(android.R.id.progress);
            addView(progressBar);
        }
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (isTestBuild()) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_launcher);
            addView(imageView);
        } else {
            ProgressBar progressBar = new ProgressBar(context, attrs, defStyleAttr, defStyleRes);
            progressBar.setId(android.R.id.progress);
            addView(progressBar);
        }
    }

    /**
     * Returns a constant false, so every constructor takes the ProgressBar branch and the
     * ImageView branches never run.
     */
    private boolean isTestBuild() {
        return false;
    }
}
