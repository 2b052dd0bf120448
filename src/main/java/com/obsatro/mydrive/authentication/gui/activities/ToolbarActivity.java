/*
 * Base activity that adds a back-button bar, with an icon and click handler chosen by the caller,
 * to the layout's toolbar.
 */
package com.obsatro.mydrive.authentication.gui.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.obsatro.mydrive.authentication.R;

import dagger.android.support.DaggerAppCompatActivity;

public class ToolbarActivity extends DaggerAppCompatActivity {
    /**
     * The content view must already be set, since this looks up R.id.toolbar. The bar is inflated
     * without attaching and then added, so each call adds another bar.
     */
    protected void setupToolbar( int backIconResourceId, View.OnClickListener backButtonListener ) {
        Toolbar toolbar = findViewById( R.id.toolbar );

        LayoutInflater layoutInflater = LayoutInflater.from( this );
        View actionBar = layoutInflater.inflate( R.layout.simple_actionbar_layout, toolbar, false );

        ImageView backButton = actionBar.findViewById( R.id.iv_actionbar_back_icon );

        backButton.setOnClickListener( backButtonListener );
        backButton.setImageResource( backIconResourceId );

        toolbar.addView( actionBar );
    }
}
