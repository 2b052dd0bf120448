/*
 * Shows either bundled HTML or a web page inside a WebView, driven by three intent extras: a title
 * string id, a content resource id and a flag saying whether the content is a URL. In URL mode,
 * links containing the configured domain are handed to MainActivity as a route request instead of
 * being loaded in place. Bundled HTML is read from a raw resource as UTF-8 and loaded directly.
 */
package com.obsatro.mydrive.gui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.ToolbarActivityKt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class HTMLViewerActivity extends AppCompatActivity {

    /**
     * These are the extra keys read in onCreate; LegalInformationActivity puts the title and
     * content ids under them.
     */
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.htmlview_layout);

        final Toolbar toolbar = findViewById(R.id.toolbar);

        WebView webView = findViewById(R.id.webview);

        int titleID = getIntent().getIntExtra(TITLE, 0);
        int contentID = getIntent().getIntExtra(CONTENT, 0);
        boolean isUrl = getIntent().getBooleanExtra(URL, false);

        // 0 is the default when the title extra is absent, and in that case the toolbar is hidden.
        if (titleID != 0) {
            ToolbarActivityKt.initializeToolbar(this, toolbar, (view) -> onBackPressed(), titleID);
        } else {
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }

        // When the content id is 0, the WebView is left blank.
        if (contentID != 0 && webView != null) {
            try {
                if (isUrl) {
                    webView.setWebViewClient(new WebViewClient() {
                        // Deprecated
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Both overloads route through the same domain check, so string-based
                            // and request-based callbacks behave alike.
                            return startMainActivityWithRoute(url);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            return startMainActivityWithRoute(request.getUrl().toString());
                        }

                        boolean startMainActivityWithRoute(String url) {
                            // Returning true stops the WebView from loading the link and opens
                            // MainActivity with show_route set and the URL attached; returning
                            // false lets the WebView load the link itself.
                            if (url.contains(getString(R.string.tt_mydrive_domain))) {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                Bundle extras = new Bundle();
                                extras.putBoolean("show_route", true);
                                extras.putString("mydrive_routes_url", Uri.parse(url).toString());
                                intent.putExtras(extras);
                                startActivity(intent);
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    // In URL mode, the content id names a string resource that holds the address
                    // rather than a raw file.
                    webView.loadUrl(getResources().getText(contentID).toString());
                } else {
                    // The raw resource is decoded as UTF-8, and the same charset is declared to
                    // the WebView.
                    webView.loadDataWithBaseURL(null, getStringResource(contentID), "text/html", "UTF-8", null);
                }
            } catch (IOException e) {
                // If the resource cannot be read, a short error message replaces the page.
                webView.loadData("Error loading content", "text/html", "UTF-8");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animations.previousScreenAnimation(this);
    }

    private byte[] getResource(int resID) throws IOException {
        InputStream input = getResources().openRawResource(resID);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int size;
            do {
                // Reads in chunks of up to 4096 bytes until read returns -1. For example, a
                // 10000-byte file may arrive as 4096, 4096 and 1808 bytes. A zero-length read
                // writes nothing, and the loop continues.
                size = input.read(buffer, 0, buffer.length);
                if (size > 0)
                    output.write(buffer, 0, size);
            } while (size != -1);
            return output.toByteArray();
        } finally {
            // Closing in finally releases the stream even when a read throws.
            input.close();
        }
    }

    private String getStringResource(int resID) throws IOException {
        return new String(getResource(resID), StandardCharsets.UTF_8);
    }

}
