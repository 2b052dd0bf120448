/*
 * Base for activities that show a toolbar with a back arrow and a title. onCreate sets the
 * subclass's layout; if that layout contains R.id.toolbar, it inflates the custom action bar row
 * into it, routes arrow taps to onActionBarClicked, and keeps the title view for
 * setActionBarTitle.
 */
package com.obsatro.mydrive.gui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.mydrive.R;

public abstract class BaseToolbarActivity extends AppCompatActivity {

    /**
     * Stays null when the layout has no toolbar, which is why setActionBarTitle checks it.
     */
    protected TextView mActionBarTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        final Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {

            final LayoutInflater layoutInflater = LayoutInflater.from(this);
            final View view = layoutInflater.inflate(R.layout.custom_actionbar_layout, toolbar, false);
            final ImageView imageView = view.findViewById(R.id.iv_actionbar_icon);
            imageView.setOnClickListener(v -> onActionBarClicked());
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_left));
            mActionBarTitle = view.findViewById(R.id.tv_actionbar_title);
            toolbar.addView(view);
        }
    }

    /**
     * Called from onCreate, before the toolbar lookup, to pick the content layout.
     */
    protected abstract int getLayoutResId();

    protected void setActionBarTitle(String title) {
        if (mActionBarTitle != null) {
            mActionBarTitle.setText(title);
        }
    }

    /**
     * Called when the toolbar arrow is tapped.
     */
    protected abstract void onActionBarClicked();
}
