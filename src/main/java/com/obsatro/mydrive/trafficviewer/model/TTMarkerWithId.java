package com.obsatro.mydrive.trafficviewer.model;

import android.graphics.drawable.Drawable;

import com.obsatro.lbs.sdk.TTMarker;
import com.obsatro.lbs.sdk.TTMarkerListener;
import com.obsatro.lbs.sdk.util.Coordinates;
import com.obsatro.lbs.sdk.util.SDKUtils;

/**
 * A simple annotation for an image displayed in the map view.
 * Also contains an Id.
 */
public class TTMarkerWithId extends TTMarker {
    /**
     * The numeric id is independent of the String id that some constructors pass to TTMarker. No
     * constructor sets it, so it reads 0 until setId is called, and two markers left unset both
     * report id 0.
     */
    private long mId;

    /**
     * Construct the symbolic data for a marker displayed at the specified coordinates.
     * In addition, specify the image to use for displaying the marker.
     *
     * @param symbol The Android drawable object used for displaying the marker. If the drawable
     *               controls the marker center, its standard bounds need to be set, such that
     *               (0, 0) indicates the top-left corner.
     * @param center Defines the center point in the marker icon in floating point coordinates.
     *               Its values are expressed relative to the top-left corner of the valid
     *               bounds of the drawable. The (0.5, 0.5) means that the center of the
     *               marker image is set at the marker position. If the drawable already
     *               controls the position of the center, specify (0, 0) here.
     */
    public TTMarkerWithId(Drawable symbol, SDKUtils.PointDouble center) {
        // This form and the listener form give the superclass no String id or category. Callers
        // that look markers up by number must call setId afterwards.
        super(symbol, center);
    }

    /**
     * Construct the symbol data for a marker displayed at the specified coordinates.
     * In addition, specify the image to use for displaying the marker.
     *
     * @param id  String that identifies the marker.
     * @param category Predefined category to that the marker is instantiated.
     * @param symbol The Android drawable object used for displaying the marker.
     *               If the drawable controls the marker center,
     *               its standard bounds need to be set, such that (0, 0) indicates the top-left corner.
     * @param position The position in the map that the marker will be added to.
     * @param center   Defines the center point in the marker icon in floating point coordinates.
     *                 Its values are expressed relative to the top-left corner of the valid
     *                 bounds of the drawable. The (0.5, 0.5) means that the center of the
     *                 marker image is set at the marker position. If the drawable already
     *                 controls the position of the center, specify (0, 0) here.
     */
    public TTMarkerWithId(String id, int category, Drawable symbol, Coordinates position, SDKUtils.PointDouble center) {
        // The String id and category go only to TTMarker and do not touch mId, which stays 0 here
        // as well.
        super(id, category, symbol, position, center);
    }

    /**
     * Construct the symbol data for a marker displayed at the specified coordinates.
     * In addition, specify the image to use for displaying the marker.
     *
     * @param symbol   The Android drawable object used for displaying the marker. If the
     *                 drawable controls the marker center, its standard bounds need to be
     *                 set, such that (0, 0) indicates the top-left corner.
     * @param position The position in the map that the marker will be added to.
     * @param center   Defines the center point in the marker icon in floating point coordinates.
     *                 Its values are expressed relative to the top-left corner of the valid
     *                 bounds of the drawable. The (0.5, 0.5) means that the center of the
     *                 marker image is set at the marker position. If the drawable already
     *                 controls the position of the center, specify (0, 0) here.
     *
     * @param listener The {@link com.obsatro.lbs.sdk.TTMarkerListener} object that controls the
     *                 processing of user interaction events on the marker.
     */
    public TTMarkerWithId(Drawable symbol, Coordinates position, SDKUtils.PointDouble center, TTMarkerListener listener) {
        super(symbol, position, center, listener);
    }
    /**
     * Construct the symbol data for a marker displayed at the specified coordinates.
     * In addition, specify the image to use for displaying the marker.
     *
     * @param id  String that identifies the marker.
     * @param category Predefined category to that the marker is instantiated.
     * @param symbol   The Android drawable object used for displaying the marker. If the
     *                 drawable controls the marker center, its standard bounds need to be
     *                 set, such that (0, 0) indicates the top-left corner.
     * @param position The position in the map that the marker will be added to.
     * @param center   Defines the center point in the marker icon in floating point coordinates.
     *                 Its values are expressed relative to the top-left corner of the valid
     *                 bounds of the drawable. The (0.5, 0.5) means that the center of the
     *                 marker image is set at the marker position. If the drawable already
     *                 controls the position of the center, specify (0, 0) here.
     *
     * @param listener The {@link com.obsatro.lbs.sdk.TTMarkerListener} object that controls the
     *                 processing of user interaction events on the marker.
     */
    public TTMarkerWithId(String id, int category, Drawable symbol, Coordinates position, SDKUtils.PointDouble center, TTMarkerListener listener) {
        super(id, category, symbol, position, center, listener);
    }

    /**
     * Returns the last value passed to setId, or 0 if it was never called. It is not derived from
     * the String id.
     */
    public long getId() {
        return mId;
    }

    /**
     * Any long is accepted, including 0 and values other markers already use. Keeping ids unique
     * is up to the caller.
     */
    public void setId(long id) {
        mId = id;
    }
}
