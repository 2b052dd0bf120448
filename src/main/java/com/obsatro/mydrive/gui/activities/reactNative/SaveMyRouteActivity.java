/*
 * Hosts a React Native screen that saves a new route or edits an existing one, and passes results
 * back to the calling activity. Callers first use a static setItinerary overload to fill the
 * static itinerary fields. getInitialProps then turns those fields, localized strings and calendar
 * data into the screen's starting props. The anonymous bridge module lets the JavaScript side
 * close the screen, return the edited itinerary through sSaveItinerary, record a newly created
 * route id, or pick a gallery image. The image request is answered later in onActivityResult
 * through a stored promise. Permission requests from React Native keep their listener so results
 * can be forwarded to it.
 */
package com.obsatro.mydrive.gui.activities.reactNative;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.google.gson.Gson;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocodeData;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.commons.models.gor.Segment;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.ttcloud.navkitworker.SearchNavKitWorkerHelper;
import com.obsatro.mydrive.utils.Preferences;
import com.obsatro.mydrive.utils.ReactMapper;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.obsatro.mydrive.commons.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveMyRouteActivity extends ReactNativeBaseActivity implements PermissionAwareActivity {
    /**
     * Resource keys resolved through getLocalizedStrings and sent to the JavaScript side as the
     * localizedStrings bundle, so any text the screen shows must be listed here.
     */
    private static final String[] STRINGS = new String[] {
            "tt_mobile_save_my_route",
            "tt_mobile_edit_my_route",
            "tt_mobile_enrich_add_photo",
            "tt_mobile_enrich_change_photo",
            "tt_mobile_enrich_description_placeholder",
            "tt_mobile_enrich_tag_holiday",
            "tt_mobile_enrich_tag_weekend",
            "tt_mobile_enrich_tag_day_trip",
            "tt_mobile_enrich_tag_coastal",
            "tt_mobile_enrich_tag_cultural",
            "tt_mobile_enrich_tag_historical",
            "tt_mobile_enrich_tag_mountain",
            "tt_mobile_enrich_tag_forest",
            "tt_mobile_enrich_tag_epic",
            "tt_mobile_save_my_route_switch_title",
            "tt_mobile_save_my_route_name_placeholder",
            "tt_mobile_common_save",
            "tt_mobile_enrich_photo_error_filetype",
            "tt_mobile_enrich_photo_error_filesize",
            "tt_mobile_enrich_photo_error_dimensions",
            "tt_widget_other_error",
            "tt_mobile_trafficviewer_locoff_cancel",
            "tt_mobile_trafficviewer_locoff_settings",
            "tt_mobile_save_my_route_saving_sync_popup_message",
            "tt_mobile_save_my_route_saving_sync_popup_compatible_devices",
            "tt_mobile_save_my_route_saving_sync_popup_never_show_again",
            "tt_mobile_save_my_route_saving_sync_popup_ok",
            "tt_mobile_publish_metadata_missing_popup_unpublish_title",
            "tt_mobile_publish_metadata_missing_popup_unpublish_description",
            "tt_mobile_publish_metadata_missing_title",
            "tt_mobile_publish_metadata_missing_tag",
            "tt_mobile_publish_metadata_missing_description",
            "tt_mobile_publish_metadata_missing_photo",
            "tt_mobile_publish_metadata_missing_popup_edit",
            "tt_mobile_alert_dialog_button_ok",
            "tt_save_route_drove_route_switch_title",
            "tt_save_route_drove_route_want_to_tell_us",
            "tt_save_route_best_months_recommended_time",
            "tt_save_route_best_months_want_to_show_us",
            "tt_save_route_best_months_in_which_periods",
            "tt_mobile_common_done",
            "tt_mobile_common_cancel",
            "tt_save_route_drove_route_popup_confirm_button_title",
            "tt_mobile_enrich_gallery_permission_restricted",
            "tt_mobile_enrich_gallery_permission_denied",
    };
    /**
     * Module name the JavaScript side uses to find the bridge methods; getName returns it.
     */
    private static final String REACT_LISTENER = "SaveMyRouteReactListener";
    private static final String REACT_NATIVE_CONTAINER = "SaveMyRoute";
    private static final String SAVE = "SAVE";
    private static final String EDIT = "EDIT";

    /**
     * Shared through static state because setItinerary runs before the activity exists; onDestroy
     * clears this and sId, but not sSaveItinerary.
     */
    private static String sItinerary = null;
    private static String sId = null;
    /**
     * Holds the itinerary JSON sent back by didUpdateRoute so the caller can read it after
     * RESULT_OK; showNewRoute and the String overload of setItinerary reset it to null.
     */
    public static String sSaveItinerary = null;

    /**
     * Only the most recent listener is kept, so a later permission request replaces an earlier
     * one.
     */
    private PermissionListener mPermissionListener;

    private static final int IMAGE_PICKER_REQUEST = 100;
    private static final String ERROR_URI = "URI_MISSING";

    /**
     * Set by showImagePicker and settled in onActivityResult; a second picker call before a result
     * arrives replaces the pending promise.
     */
    Promise mImagePickerPromise;

    /**
     * Rebuilds each segment's way point list from new GorWayPoint objects, each with a new
     * two-element lat/lon array, before serializing. Then it stores the id, which makes
     * getInitialProps choose EDIT mode whenever the id is non-null.
     */
    public static void setItinerary(Itinerary p_itinerary) {
        for (Segment seg : p_itinerary.getSegments()) {
            List<GorWayPoint> points = new ArrayList<>();
            for (GorWayPoint point : seg.getWayPoints()) {
                points.add(new GorWayPoint(point.getType(), new double[]{point.getPointLatLon()[0], point.getPointLatLon()[1] },
                        point.getRadius(), point.getLocationInfo()));
            }
            seg.setWayPoints(points);
        }
        sId = p_itinerary.getId();
        sItinerary = p_itinerary.getJsonForSaving();
    }

    /**
     * A null or empty string is ignored and the previous static state is kept. Otherwise the JSON
     * is parsed only to read the id, the raw string is kept as given, and any earlier saved result
     * is cleared.
     */
    public static void setItinerary(String p_itinerary) {
        if (p_itinerary!= null && !p_itinerary.isEmpty()) {
            Itinerary itinerary = new Gson().fromJson(p_itinerary, Itinerary.class);

            SaveMyRouteActivity.sItinerary = p_itinerary;
            sId = itinerary.getId();
            sSaveItinerary = null;
        }
    }

    @Override
    protected ReactContextBaseJavaModule getReactListener(ReactApplicationContext reactContext) {
        return new ReactContextBaseJavaModule(reactContext) {
            @Override
            public String getName() {
                return SaveMyRouteActivity.REACT_LISTENER;
            }

            // Finishing is posted to the UI thread so the transition animation and finish run
            // there, not on the bridge thread that calls this method.
            @ReactMethod
            public void exitModule() {
                runOnUiThread(() -> {
                    Animations.previousScreenAnimation(SaveMyRouteActivity.this);
                    SaveMyRouteActivity.this.finish();
                });
            }

            @ReactMethod
            public void didUpdateRoute(ReadableMap p_Map) {
                try {
                    if (p_Map != null) {
                        SaveMyRouteActivity.sSaveItinerary = ReactMapper.convertMapToJson(p_Map).toString();
                        Intent sendIntent = new Intent();
                        SaveMyRouteActivity.this.setResult(Activity.RESULT_OK, sendIntent);
                    } else {
                        SaveMyRouteActivity.this.setResult(Activity.RESULT_CANCELED);
                    }
                } catch (Exception ex) {
                    Logger.d("failed to update route - " + ex);
                    SaveMyRouteActivity.this.setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }

            @ReactMethod
            public void showImagePicker(Promise p_promise) {
                mImagePickerPromise = p_promise;

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // FLAG_ACTIVITY_NO_ANIMATION
                intent.setFlags(65536);
                startActivityForResult(intent, IMAGE_PICKER_REQUEST);
            }

            @ReactMethod
            public void showNewRoute(String p_itinerary) {
                Set<String> newRoutesIds = Preferences.getStringSetPreference(SaveMyRouteActivity.this, "preference_new_routes");
                if (newRoutesIds == null) {
                    newRoutesIds = new HashSet<String>();
                }
                newRoutesIds.add(p_itinerary);
                Preferences.storeStringSetPreference(SaveMyRouteActivity.this, "preference_new_routes", newRoutesIds);
                SaveMyRouteActivity.sSaveItinerary = null;
                Intent sendIntent = new Intent();
                sendIntent.putExtra("com.obsatro.mydrive.EXTRA_ITINERARY_ID", p_itinerary);
                SaveMyRouteActivity.this.setResult(Activity.RESULT_OK, sendIntent);
                finish();
                Animations.nextScreenAnimation(SaveMyRouteActivity.this);
            }

            @ReactMethod
            public void disablePopup() {
                runOnUiThread(() -> {
                    Preferences.storeBooleanPreference(SaveMyRouteActivity.this, "save_my_route_popup_is_enabled", false);
                });
            }
        };
    }

    /**
     * Forwards the permission result to the listener registered by React Native.
     */
    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        String[] permissions,
        int[] grantResults) {
        if (mPermissionListener != null) {
            mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Clears the inputs so a later launch without setItinerary starts in SAVE mode with no
     * itinerary.
     */
    @Override
    protected void onDestroy() {
        sItinerary = null;
        sId = null;
        super.onDestroy();
    }

    @Override
    protected Bundle getInitialProps() {
        // Strips the REST path suffix, so the JavaScript side gets only the scheme and host part
        // of the address.
        String baseUrl = "https://routes.example/gor-webapp/ws/rest/".replaceAll("/gor-webapp/ws/rest/", "");
        Bundle initialDataBundle = new Bundle();

        try {
            // A JSON parse failure skips only the itinerary bundle; mode and all later props are
            // still set, because the catch block ends before them.
            initialDataBundle.putString("mode", sId == null ? SAVE: EDIT);
            if (sItinerary != null) {
                initialDataBundle.putBundle("itinerary", Arguments.toBundle(ReactMapper.convertJsonToMap(new JSONObject(sItinerary))));
            }
        } catch (JSONException e) {
            Logger.e("TAG", e);
        }

        DateFormatSymbols symbols = new DateFormatSymbols();
        // Java's short weekday array has an unused empty first entry, so copying the last seven
        // entries gives Sunday through Saturday.
        String[] daysOfWeekFull = symbols.getShortWeekdays();
        String[] daysOfWeek = Arrays.copyOfRange(daysOfWeekFull, daysOfWeekFull.length - 7, daysOfWeekFull.length);
        // Calendar.getFirstDayOfWeek returns 1 for Sunday through 7 for Saturday. For example,
        // Monday gives 2 - 1 = 1, and Sunday gives 1 - 1 = 0, which the next step maps to 7.
        int firstDayOfweek = Calendar.getInstance().getFirstDayOfWeek() - 1;

        //Calendar goes from 1(Sunday) to 7(Saturday); JS expects 1(Monday) to 7(Sunday)
        firstDayOfweek = firstDayOfweek == 0 ? 7 : firstDayOfweek;

        initialDataBundle.putString("baseGORURL", baseUrl);
        initialDataBundle.putString("locale", SearchNavKitWorkerHelper.getResultsLanguage(this));
        initialDataBundle.putBundle("localizedStrings", Arguments.toBundle(getLocalizedStrings(STRINGS, null)));
        initialDataBundle.putBoolean("popupEnabled", Preferences.getBooleanPreference(this, "save_my_route_popup_is_enabled", true));
        initialDataBundle.putBoolean("shouldUseLatinFont", true);
        initialDataBundle.putString("localizedSupportURL", getString(R.string.tt_mobile_save_my_route_saving_sync_popup_compatible_devices_URL));
        initialDataBundle.putStringArray("localizedMonths", symbols.getShortMonths());
        initialDataBundle.putStringArray("localizedMonthsFull", symbols.getMonths());
        initialDataBundle.putStringArray("localizedDays", daysOfWeek);
        initialDataBundle.putInt("firstDayOfTheWeek", firstDayOfweek);

        return initialDataBundle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call comes first so the base class still sees results for other request codes.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The result string is the content URI with the uppercased extension for its MIME
                // type appended. For example, a URI whose type is image/png resolves to that URI
                // plus ".PNG". If no extension is found, the bare URI is returned; a null URI
                // resolves the promise with null.
                Uri mImageUri = data.getData();
                String result = null;

                if (mImageUri != null) {
                    String extension = addImageExtension(mImageUri);
                    result = mImageUri.toString() + (extension != null ? "." + extension.toUpperCase() : "");
                }
                mImagePickerPromise.resolve(result);
            } else {
                // Any result other than RESULT_OK, including the user backing out, rejects with
                // URI_MISSING.
                mImagePickerPromise.reject(ERROR_URI, "Image selected, but URI is missing");
            }
        }
    }

    /**
     * Asks the content resolver for the URI's MIME type and maps it to a file extension; the
     * result is null when the type is unknown.
     */
    private String addImageExtension(Uri mediaUri) {
        Context ctx = getApplicationContext();
        ContentResolver cR = ctx.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(mediaUri));
    }

    @Override
    public void requestPermissions(
        String[] permissions, int requestCode, PermissionListener listener) {
        // The listener is stored before the request starts, so onRequestPermissionsResult has it
        // when the system replies.
        mPermissionListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    public static String getItineraryTitleFromReverseGeocodeData(Itinerary p_itinerary,
                                                                ReverseGeocodeData p_backendOrigin,
                                                                ReverseGeocodeData p_backendDestination) {
        //default itinerary name is "start - end", preferring POI names of the first and last way points
        String origin;
        String destination;
        // Municipalities are used only when both are present and they differ. If they are the
        // same, both streets are tried, and the positions' string forms are the last choice. For
        // example, origin municipality A with destination municipality B gives A and B.
        if (p_backendOrigin.municipality != null
                && p_backendDestination.municipality != null
                && !p_backendOrigin.municipality
                        .equals(p_backendDestination.municipality)) {
            origin = p_backendOrigin.municipality;
            destination = p_backendDestination.municipality;
        } else if (p_backendOrigin.street != null && p_backendDestination.street != null) {
            origin = p_backendOrigin.street;
            destination = p_backendDestination.street;
        } else {
            origin = p_backendOrigin.position.toString();
            destination = p_backendDestination.position.toString();
        }

        // Assumes at least one segment, and that the first and last segments each have at least
        // one way point; otherwise the get calls throw.
        int destinationWaypointsSize =
                p_itinerary
                        .getSegments()
                        .get(p_itinerary.getSegments().size() - 1)
                        .getWayPoints()
                        .size();

        GorWayPoint firstPoint = p_itinerary.getSegments().get(0).getWayPoints().get(0);
        GorWayPoint lastPoint =
                p_itinerary
                        .getSegments()
                        .get(p_itinerary.getSegments().size() - 1)
                        .getWayPoints()
                        .get(destinationWaypointsSize - 1);

        // A non-empty POI name on the first or last way point overrides the geocoded text. For
        // example, a first way point POI named Cafe with destination B gives "Cafe - B".
        String startText =
                !TextUtils.isEmpty(firstPoint.getLocationInfo().getPoiName())
                        ? firstPoint.getLocationInfo().getPoiName()
                        : origin;
        String endText =
                !TextUtils.isEmpty(lastPoint.getLocationInfo().getPoiName())
                        ? lastPoint.getLocationInfo().getPoiName()
                        : destination;

        return startText + " - " + endText;
    }

    @Override
    protected String getReactNativeContainer() {
        return REACT_NATIVE_CONTAINER;
    }
}
