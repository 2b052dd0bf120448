/*
 * Shows a promotion screen with an image, a title, an OK button and a text whose links open
 * through an ACTION_VIEW intent and are reported to analytics. OK returns RESULT_OK to the caller
 * and records the "PromotePND" tag with the Once library. Back, from either the key or the toolbar
 * icon, returns RESULT_CANCELED. Link clicks go through MySpan, which replaces the text's URLSpans
 * and reads the "analytics_label" extra from the launching intent.
 */
package com.obsatro.mydrive.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.ToolbarActivityKt;

import dagger.android.support.DaggerAppCompatActivity;

import javax.inject.Inject;

import jonathanfinerty.once.Once;

/**
 * Promote PND
 */

public class PromotePNDActivity extends DaggerAppCompatActivity {
    /**
     * Serves as both the Once tag and the analytics category, so changing it changes both.
     */
    private static final String TAG = "PromotePND";
    @Inject
    AnalyticsManager mAnalyticsManager;

    /**
     * The toolbar back icon goes through onBackPressed, so it gets the same cancelled result and
     * animation as the back key.
     */
    private final View.OnClickListener mOnClick = view -> {
        switch (view.getId()) {
            case R.id.btn_ok:
                // The result is set before finish so that the caller receives RESULT_OK.
                setResult(Activity.RESULT_OK);
                finish();
                Once.markDone(TAG);
                break;
            case R.id.iv_actionbar_back_icon:
                onBackPressed();
                break;
            default:
                Logger.d("Click on unknown view " + view);
                break;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promote_pnd);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The same listener is passed to the toolbar helper, and its back-icon case is handled
            // in mOnClick.
            ToolbarActivityKt.initializeToolbar(this, toolbar, mOnClick);
        }

        View iv_tomtom_eye = findViewById(R.id.iv_image);
        ((ImageView) iv_tomtom_eye).setImageResource(R.drawable.im_prato_go_large);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.tt_connect_promote_pnd_title);

        Button btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(mOnClick);

        TextView clickOnLink = findViewById(R.id.tv_link);
        clickOnLink(clickOnLink);
    }

    /**
     * Replaces each URLSpan in the text with a MySpan over the same range, so that opening a link
     * also sends an analytics event. Text without URLSpans is set back unchanged.
     */
    private void clickOnLink(TextView text) {
        // Without LinkMovementMethod the TextView would not deliver clicks to the spans.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence clickable = text.getText();
        SpannableStringBuilder spanableText = new SpannableStringBuilder(clickable);

        int length = clickable.length();
        // getSpans returns an array snapshot, so removing spans inside the loop does not disturb
        // the iteration.
        URLSpan[] urlSpans = spanableText.getSpans(0, length, URLSpan.class);

        for (URLSpan span : urlSpans) {
            MySpan myURLSpan = new MySpan(span.getURL());
            // The new span is added before the old URLSpan is removed, because getSpanStart and
            // getSpanEnd need the old span still attached to report its range.
            spanableText.setSpan(myURLSpan, spanableText.getSpanStart(span),
                    spanableText.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spanableText.removeSpan(span);
        }

        text.setText(spanableText);
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed, which finishes the activity, so the caller sees the
        // cancellation.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();

        Animations.previousScreenAnimation(this);
    }


    private class MySpan extends ClickableSpan {

        private final String mUrl;

        public MySpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            startActivity(intent);
            Animations.nextScreenAnimation(PromotePNDActivity.this);

            Bundle extras = getIntent().getExtras();
            // Without extras no event is sent at all. With extras but no label, place is null and
            // the event is still sent.
            if (extras != null) {
                String place = extras.getString("analytics_label");
                mAnalyticsManager.sendEventHit(TAG, "UPSELLING", "LINK_OPENED", place);
            }
        }

    }
}
