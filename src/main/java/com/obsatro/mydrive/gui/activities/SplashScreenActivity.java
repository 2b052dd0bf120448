/*
 * Routes app start-up. On every resume it builds a Bundle from the launching intent and passes it,
 * together with the activity, to the injected StartFlowController, which picks the next screen.
 * Intent data is read only for schemes listed in GeoParser.SUPPORTED_SCHEMAS. Decoded data that
 * contains the domain string resource becomes route extras; anything else goes through GeoParser
 * at most once per intent. That once-only rule lives in mGeoIntentConsumed, which is saved across
 * recreation and cleared by onNewIntent. Two static optional idling listeners are counted up in
 * onResume, down in onPause, and down once more after a geo intent is handled.
 */
package com.obsatro.mydrive.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.obsatro.mydrive.GeoParser;
import com.obsatro.mydrive.GeoParserFactory;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.models.DefaultCenterLocation;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.mydrive.gui.StartFlowController;
import com.obsatro.mydrive.gui.model.MyDriveAuthenticatorController;
import com.obsatro.mydrive.trafficviewer.IdlingResourceListener;

import dagger.android.support.DaggerAppCompatActivity;

import javax.inject.Inject;

import jonathanfinerty.once.Once;

/**
 * Splash screen activity handling start screen.
 */
@Log(tag = "SplashScreenActivity")
public class SplashScreenActivity extends DaggerAppCompatActivity {

    @Inject
    StartFlowController startFlowController;

    /**
     * True once the current intent's geo data has been turned into extras. onResume runs on every
     * return to the activity, so without this flag the import flow would start again each time.
     */
    private boolean mGeoIntentConsumed; // Geo extra from intent should be used only once!
    /**
     * Static, so it is shared by all instances and survives recreation. It is absent until
     * registered, and registering null clears it.
     */
    private static Optional<IdlingResourceListener> sGeoIntentIdlingResourceListener = Optional.absent();
    private static Optional<IdlingResourceListener> sSplashScreenIdlingResourceListener = Optional.absent();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the flag keeps a recreated activity, for example after rotation, from
        // importing the same geo intent a second time.
        if (savedInstanceState != null) {
            mGeoIntentConsumed = savedInstanceState.getBoolean("geo_intent_consumed");
        }
        initializeMapCenter();
    }

    private void initializeMapCenter() {
        try {
            // If the string resource cannot be parsed, the RuntimeException is caught below and
            // initCenterLocation is not called.
            MADCoordinates mapDefaultCenter = MADCoordinates.from(getString(R.string.default_map_center));
            DefaultCenterLocation.initCenterLocation(mapDefaultCenter);
        } catch (final RuntimeException e) {
            Logger.w("Unable to initialize map center, using default");
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        Logger.d("onNewIntent");
        // Replacing the stored intent lets getIntentData read the new data on the next onResume.
        setIntent(intent);
        mGeoIntentConsumed = false; //we have new intent
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the decrement in onPause, so the count returns to its earlier value when the
        // activity leaves the foreground.
        if (sSplashScreenIdlingResourceListener.isPresent()) {
            sSplashScreenIdlingResourceListener.get().increment();
        }

        showSpinnerDuringAuthentication();

        // Extras are rebuilt on every resume; only the geo path guards against repeating itself.
        startFlowController.moveToNextScreen(this, createBundleExtras());
    }

    private void showSpinnerDuringAuthentication() {
        // The spinner layout is set only when this cached check passes; otherwise this class sets
        // no content view.
        if (MyDriveAuthenticatorController.isTTServicesRequestAuthenticationCached()) {
            setContentView(R.layout.spinner);
        }
    }

    @Override
    protected void onPause() {
        if (sSplashScreenIdlingResourceListener.isPresent()) {
            sSplashScreenIdlingResourceListener.get().decrement();
        }
        startFlowController.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Tells the controller whether the activity is being recreated for a configuration change
        // rather than finally destroyed.
        startFlowController.onDestroy(isChangingConfigurations());
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("geo_intent_consumed", mGeoIntentConsumed);
    }

    /**
     * Compares the stored previous version with the fixed 2.16. With no stored major it only
     * writes 2.16. With a stored 2.10 the minor test 16 > 10 holds, so it writes 2.16 and clears
     * the "WhatsNewScreen" once flag. It returns false on every path.
     */
    public static boolean releaseIncludesWhatsNewScreen(final Context context) {
        final int defaultVersionMajor = 2;
        final int defaultVersionMinor = 16;

        // With these defaults an unset preference reads as 2.16, which fails both comparisons; the
        // isPreferenceSet check below is what makes the first call store the version.
        final int previousAppVersionMajor = Preferences.getIntegerPreference(context, "previous_app_version_major", defaultVersionMajor);
        final int previousAppVersionMinor = Preferences.getIntegerPreference(context, "previous_app_version_minor", defaultVersionMinor);

        if (!Preferences.isPreferenceSet(context, "previous_app_version_major")) {
            storePreviousAppVersion(context);
        } else if (defaultVersionMajor > previousAppVersionMajor || defaultVersionMinor > previousAppVersionMinor) {
            //stored version is older than the current one
            storePreviousAppVersion(context);
            Once.clearDone("WhatsNewScreen");
        }
        return false;
    }

    public static void storePreviousAppVersion(final Context context) {
        // These literals must match the defaults in releaseIncludesWhatsNewScreen. If this stored
        // 2.15, every later call would find 16 > 15 and clear the once flag again.
        Preferences.storeIntegerPreference(context, "previous_app_version_major", 2);
        Preferences.storeIntegerPreference(context, "previous_app_version_minor", 16);
    }

    /**
     * Method for registration of idle resource.
     *
     * @param listener idle listener
     */
    public static void registersGeoIntentIdleResourceListener(@Nullable IdlingResourceListener listener) {
        sGeoIntentIdlingResourceListener = Optional.fromNullable(listener);
    }

    /**
     * Method for registration of idle resource.
     *
     * @param listener idle listener
     */
    public static void registersSplashScreenIdleResourceListener(@Nullable IdlingResourceListener listener) {
        sSplashScreenIdlingResourceListener = Optional.fromNullable(listener);
    }

    private
    @Nullable
    String getIntentData() {
        String data = null;
        Intent intent = this.getIntent();
        // Returns null when there is no intent, no scheme, or a scheme GeoParser does not list;
        // otherwise returns the URI-decoded data string.
        if (intent != null && intent.getScheme() != null) {
            String scheme = intent.getScheme();
            if (GeoParser.SUPPORTED_SCHEMAS.contains(scheme)) {
                data = Uri.decode(intent.getDataString());
            }
        }
        return data;
    }

    private Bundle createGeoBundleExtras(final Bundle bundle, final String geoLocation) {
        //create extras for geo intent
        if (null != geoLocation && !mGeoIntentConsumed) {
            // Set before parsing, so even input GeoParser cannot use is handled only once per
            // intent.
            mGeoIntentConsumed = true;
            Logger.i("Intent contains geo data " + geoLocation);
            bundle.putBoolean("import_location_flow", true);
            GeoParser parser = GeoParserFactory.create(geoLocation);

            // Coordinates and query are written independently, so a URI with both fills both keys.
            // A label is kept only when at least one of them is present.
            if (parser.containsCoordinates() || parser.containsQuery()) {
                if (parser.containsCoordinates()) {
                    bundle.putParcelable("com.obsatro.mydrive.EXTRA_CENTER_LOCATION", parser.getCoordinates());
                }

                if (parser.containsQuery()) {
                    bundle.putString("search", parser.getQuery());
                }

                if (parser.containsLabel()) {
                    bundle.putString("center_location_label", parser.getLabel());
                }
            } else {
                //geo URI has neither coordinates nor a query
                bundle.putBoolean("wrong_center_location", true);
            }
            // The geo listener is decremented only here, once per handled intent.
            if (sGeoIntentIdlingResourceListener.isPresent()) {
                sGeoIntentIdlingResourceListener.get().decrement();
            }
        }
        return bundle;
    }

    private Bundle createRouteBundleExtras(final Bundle bundle, final String geoLocation) {
        // Unlike the geo path, this does not touch mGeoIntentConsumed, so the same route extras
        // are built on every resume of this intent.
        bundle.putBoolean("show_route", true);
        bundle.putString("mydrive_routes_url", geoLocation);
        return bundle;
    }

    private Bundle createBundleExtras() {
        final Bundle bundle = new Bundle();
        final String geoLocation = getIntentData();

        Bundle extras;
        // A decoded string containing the domain resource takes the route path. Everything else,
        // including null, takes the geo path, which returns the bundle unchanged for null.
        if (geoLocation != null && geoLocation.contains(getString(R.string.tt_mydrive_domain))) {
            extras = createRouteBundleExtras(bundle, geoLocation);
        } else {
            extras = createGeoBundleExtras(bundle, geoLocation);
        }

        return extras;
    }
}
