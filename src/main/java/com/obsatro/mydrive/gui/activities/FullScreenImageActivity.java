/*
 * Shows a single image from a URL at full size, under a toolbar with a back arrow and an optional
 * title. Callers open it through start(), which puts the title and URL into the intent. Picasso
 * loads the image into the view asynchronously, and the progress group stays visible until Picasso
 * reports success.
 */
package com.obsatro.mydrive.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.MyDriveToolbarHelper;

public class FullScreenImageActivity extends AppCompatActivity {

    /**
     * The extra keys are private, so start() is the only way shown to build a matching intent.
     */
    private static final String EXTRA_IMAGE_URL = "com.obsatro.mydrive.EXTRA_IMAGE_URL";
    private static final String EXTRA_TITLE = "com.obsatro.mydrive.EXTRA_TITLE";

    private ImageView mImageView;
    View mProgress;

    public FullScreenImageActivity() {

    }

    public static void start(@NonNull Context context, @Nullable String title, @NonNull String url) {
        final Intent intent = new Intent(context, FullScreenImageActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_IMAGE_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The String overload hides the title when the title extra is null or empty.
            MyDriveToolbarHelper.initializeToolbar(this, toolbar, R.layout.simple_actionbar_layout,
                    R.drawable.ic_arrow_left, v -> onBackPressed(), getIntent().getStringExtra(EXTRA_TITLE));
        }
        mImageView = findViewById(R.id.iv_preview);
        mProgress = findViewById(R.id.ll_progress_group);

        final String url = getIntent().getStringExtra(EXTRA_IMAGE_URL);

        // On success the progress group is hidden on the UI thread. On error nothing happens, so
        // the progress group stays visible.
        Picasso.with(this).load(url).into(mImageView, new Callback() {
            @Override
            public void onSuccess() {
                FullScreenImageActivity.this.runOnUiThread(() -> mProgress.setVisibility(View.GONE));
            }

            @Override
            public void onError() {
                //noop
            }
        });
    }
}
