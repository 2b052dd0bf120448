/*
 * Builds a web link for an itinerary and hands a send intent for one chosen sharing app to a
 * listener instead of starting it. shareItinerary encodes the itinerary id into the link, asks the
 * package manager for activities that accept plain-text ACTION_SEND, and keeps one activity per
 * package. With more than one app it shows a chooser dialog; with exactly one it goes straight to
 * invokeApplication. invokeApplication shapes the intent by package-name substring, sends an
 * analytics event for recognised apps, and passes the intent to OnShareIntentCompleteListener.
 * ChooserArrayAdapter draws the label and icon rows of the dialog.
 */
package com.obsatro.mydrive.gui.presenters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Handle sharing to external apps such as email, Facebook, etc.
 *
 */
public class SharingInteractor implements SharingContract{
    /**
     * Path appended to the web app root, where %1$s is the raw itinerary id and %2$s the encoded
     * JSON from GOR_SHARING_TEMPLATE_ITINERARY. For id "abc" the tail becomes
     * "share/itinerary/abc#mode=itinerary+itinerary=%7B%22id%22:%22abc%22%7D+ver=3".
     */
    private static final String GOR_SHARING_TEMPLATE_PATH = "share/itinerary/%1$s#mode=itinerary+itinerary=%2$s+ver=3";
    private static final String GOR_SHARING_TEMPLATE_ITINERARY = "{\"id\":\"%1$s\"}";

    /**
     * Receives the sharing event in invokeApplication; it is only called for apps that match one
     * of the named package substrings.
     */
    private AnalyticsManager mAnalyticsManager;
    /**
     * Gets the finished intent; launching it is left to this listener.
     */
    private OnShareIntentCompleteListener mListener;

    /**
     * Create an instance of the {@code SharingInteractor}
     */
    public SharingInteractor(AnalyticsManager analyticsManager, OnShareIntentCompleteListener listener) {
        mAnalyticsManager = analyticsManager;
        mListener = listener;
    }

    @Override
    public void shareItinerary(final Context context, final String itineraryId, final String originScreen) {
        String url = null;
        // Dropping the trailing "ws/rest/" segment turns the REST base into the web app root that
        // the share path is appended to.
        String gorUrl = "https://api.sharing.example/gor-webapp/ws/rest/".replace("ws/rest/", "");
        try {
            // URLEncoder turns {"id":"abc"} into %7B%22id%22%3A%22abc%22%7D; the next step turns
            // %3A back into a literal colon.
            String gorItineraryParam = URLEncoder.encode(String.format(GOR_SHARING_TEMPLATE_ITINERARY, itineraryId), "UTF-8");
            //fix the encoded ':'
            gorItineraryParam = gorItineraryParam.replace("%3A", ":");
            String urlpathParam = String.format(GOR_SHARING_TEMPLATE_PATH, itineraryId, gorItineraryParam);
            url = gorUrl + urlpathParam;
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, nothing is shown and the listener is never called.
            return;
        }

        PackageManager pm  = context.getPackageManager();
        // These three lists are filled in step, so one index names the same app in each; the
        // dialog's "which" position is used to index all three.
        List<Pair<CharSequence, Drawable>> packages = new ArrayList<>();
        List<String> packageNames = new ArrayList<String>();
        List<ResolveInfo> activities = new ArrayList<ResolveInfo>();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");

        List<ResolveInfo> resInfos  = pm.queryIntentActivities(intent, 0);
        if ( ! resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                // Only the first activity of each package is kept, so an app with several share
                // targets shows up once and its first resolved activity is used.
                if (!packageNames.contains(resInfo.activityInfo.packageName)) {
                    activities.add(resInfo);
                    packageNames.add(resInfo.activityInfo.packageName);
                    packages.add(new Pair<>(resInfo.loadLabel(pm), resInfo.loadIcon(pm)));
                }
            }
        }

        // With zero matching apps neither branch runs, so no dialog appears and the listener is
        // not called.
        if (packages.size() > 1) {
            ChooserArrayAdapter adapter = new ChooserArrayAdapter(context, R.layout.view_item_sharing, packages);
            AlertDialog.Builder chooserDialog = new AlertDialog.Builder(context);
            // The lambda needs an effectively final copy because url is assigned inside the try
            // block.
            final String finalUrl = url;
            chooserDialog.setAdapter(adapter, (dialog, which) -> invokeApplication(context,
                    packageNames.get(which),
                    activities.get(which),
                    finalUrl,
                    originScreen,
                    itineraryId))
                    .show();

        }
        //the user only has 1 sharing app, there is no need to ask which one should be used
        else if (packages.size() == 1) {
            invokeApplication(context,
                    packageNames.get(0),
                    activities.get(0),
                    url,
                    originScreen,
                    itineraryId);
        }
    }

    private void invokeApplication(Context context,
                                   String packageName,
                                   ResolveInfo activityInfo,
                                   String shortLink,
                                   String originScreen,
                                   String itineraryId) {
        // The localized lead-in plus the link is only used for email apps; every other branch
        // sends the bare link.
        String message = context.getString(R.string.tt_mobile_mail_sharing_message) + " " + shortLink;
        Intent intent = new Intent();

        String trackingName = null;
        // An explicit component makes the intent open exactly the activity picked from the query
        // result, not a new chooser.
        intent.setComponent(new ComponentName(packageName, activityInfo.activityInfo.name));
        intent.setAction(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.setType("text/plain");
        // Branches are tried in order on package-name substrings, so a package matching both the
        // email test and a later one is treated as email. The message/rfc822 type replaces the
        // earlier text/plain.
        if (packageName.contains("android.email") || packageName.contains("android.gm")) {
            trackingName = "share_email";
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.tt_mobile_mail_sharing_subject));
            intent.setType("message/rfc822");
        } else if (packageName.contains("facebook")) {
            trackingName = "share_facebook";
            try {
                // Overrides the component set above with a fixed composer activity in that app's
                // package.
                intent.setClassName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shortLink);
            } catch (Exception ex) {
                String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=";
                // The fallback builds a new intent, so the component, package, type and extras set
                // earlier are all dropped; only the sharer web link is opened.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl + shortLink));
            }
        } else if (packageName.contains("twitter")) {
            trackingName = "share_twitter";
            intent.putExtra(Intent.EXTRA_TEXT, shortLink);
        } else if (packageName.contains("whatsapp")) {
            trackingName = "share_whatsapp";
            intent.putExtra(Intent.EXTRA_TEXT, shortLink);
        } else {
            // Unmatched apps get the bare link and no tracking name, so no analytics event is sent
            // for them.
            intent.putExtra(Intent.EXTRA_TEXT, shortLink);
        }

        // Both values are needed; a null originScreen suppresses tracking even for recognised
        // apps.
        if (trackingName != null && originScreen != null) {
            mAnalyticsManager.sendEventHit(MainActivityPresenter.TAG,
                                "ROUTE",
                                trackingName,
                                originScreen);
        }

        // Called once per share, for the one-app case and for a tap in the chooser dialog alike.
        mListener.onShareIntentComplete(context, intent, itineraryId);
    }

    /**
     * Rows of the chooser dialog, one per package, in the same order as the parallel lists in
     * shareItinerary, so a row position maps to its package and activity.
     */
    private static class ChooserArrayAdapter extends ArrayAdapter<Pair<CharSequence, Drawable>> {
        private final List<Pair<CharSequence, Drawable>> mPackages;
        private final LayoutInflater mInflater;

        public ChooserArrayAdapter(Context context, int resource, List<Pair<CharSequence, Drawable>> packages) {
            super(context, resource, packages);
            // Kept to read each label and icon pair by position in getView.
            mPackages = packages;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Pair<CharSequence, Drawable> pair = mPackages.get(position);
            ViewHolder holder;
            // Rows are reused: a new one is inflated and given a ViewHolder only when there is
            // nothing to recycle; otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_item_sharing, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(pair.first);
            holder.image.setImageDrawable(pair.second);
            return convertView;
        }

        /**
         * Caches the title and icon views of one row so they are looked up once per inflated row.
         */
        private class ViewHolder {
            private TextView text;
            private ImageView image;

            public ViewHolder(View rootView) {
                text = (TextView) rootView.findViewById(R.id.tv_title);
                image = (ImageView) rootView.findViewById(R.id.iv_icon);
            }
        }
    }

    /**
     * Listen this listener to know when the share intent is complete.
     */
    public interface OnShareIntentCompleteListener {
        /**
         * Called when share intent is complete
         * @param intent Intent to start the external app to share
         */
        void onShareIntentComplete(Context context, Intent intent, String itineraryId);
    }
}
