/*
 * Wraps a cloud Favorite with its coordinates, converted from integers scaled by one million, and
 * a display address. The address is read first from the location's JSON address attribute, then
 * from a static reverse-geocode cache keyed by coordinates. On request it comes from a live
 * reverse geocode, whose usable result is cached and reported to the single registered listener.
 * Equality and hashing depend only on the wrapped Favorite.
 */
package com.obsatro.mydrive.ttcloud.navcloud.data;

import com.obsatro.lbs.sdk.geolocation.ReverseGeocodeData;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocodeListener;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocoder;
import com.obsatro.lbs.sdk.util.Coordinates;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.MADCoordinatesMapper;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Address;
import com.obsatro.navcloud.client.domain.Favorite;
import com.obsatro.navcloud.client.domain.Location;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

public class FavoriteWrapper implements ReverseGeocodeListener, Serializable {

    private static final long serialVersionUID = 2028198204189397816L;
    public static final String TAG = FavoriteWrapper.class.getSimpleName();

    public static final String BUNDLE_KEY = "FAVORITE_KEY";
    public static final UUID HOME_ID = UUID.fromString("403a9039-7f58-474a-bbdc-06e7b5f526db");
    public static final UUID WORK_ID = UUID.fromString("36c52bf1-764f-4301-8b0e-b469b0c9e537");
    /**
     * Label whose presence in the favorite's labels makes isCar return true.
     */
    public static final String MY_CAR_LABEL = "com.obsatro.mydrive.mycar";

    private final Favorite mFavorite;
    private final MADCoordinates mCoordinates;
    private String mAddress;

    private OnAddressReceivedListener mOnAddressReceivedListener;

    /**
     * Static, so it is shared by every wrapper; it is filled only by accepted geocode results and
     * emptied by clearGeocodeCache.
     */
    private static final HashMap<MADCoordinates, ReverseGeocodeData> sCachedGeocodeData = new HashMap<>();
    /**
     * Interface definition for a callback to be invoked when an address has been received
     */
    public interface OnAddressReceivedListener {
        void onAddressDataReceived();
    }

    public String getAddress() {
        return mAddress;
    }

    public FavoriteWrapper(Favorite favorite) {
        mFavorite = favorite;
        // Example: latitudeE6 48123456 gives 48.123456.
        double latitude = favorite.getLocation().getLatitudeE6() / 1E6D;
        double longitude = favorite.getLocation().getLongitudeE6() / 1E6D;
        mCoordinates = new MADCoordinates(latitude, longitude);

        // The JSON address is assigned and tested in one step; only when it is null is the cached
        // geocode data consulted.
        if (null == (mAddress = FavoriteAddress.parseAddressFromJson(favorite.getLocation().getAddress()))) {
            setupAddressFields();
        }
    }

    public Favorite getFavorite() {
        return mFavorite;
    }

    public MADCoordinates getCoordinates() {
        return mCoordinates;
    }

    public boolean hasAddress() {
        return (null != mAddress);
    }

    public Location getLocation() {
        return mFavorite.getLocation();
    }

    public String getName() {
        return mFavorite.getName();
    }

    public FavoritesManager.FavoriteBuilder getStateBuilder() {
        // The current time is passed for both time arguments of the builder.
        long now = (new Date()).getTime();
        return (new FavoritesManager.FavoriteBuilder(mFavorite.getId(), mFavorite.getName(), now, now, mFavorite.getLocation()));
    }

    public void requestGeocodeAddress(OnAddressReceivedListener listener) {
        // Each call replaces the previous listener, so only the most recent one is notified.
        mOnAddressReceivedListener = listener;

        if (null == mAddress) {
            reverseGeocode();
        } else {
            // With an address already known, the listener is called immediately on the caller's
            // thread.
            onAddressDataReceived();
        }
    }

    protected void reverseGeocode() {
        Coordinates coordinates = MADCoordinatesMapper.toLBSCoordinates(mCoordinates);
        ReverseGeocoder.reverseGeocode(coordinates, null, this, null);
    }

    @Override
    public void handleReverseGeocode(Vector<ReverseGeocodeData> geocodeData, Object userData) {
        if (!geocodeData.isEmpty()) {
            ReverseGeocodeData data = geocodeData.get(0);
            // Results are accepted only when the first entry has both a freeform address and a
            // street; otherwise nothing is cached and the listener is not called.
            if ((null != data.freeformAddress) && (null != data.street)) {
                sCachedGeocodeData.put(mCoordinates, data);
                setupAddressFields(data);
                onAddressDataReceived();
            }
        }
    }

    private void onAddressDataReceived() {
        if (null != mOnAddressReceivedListener) {
            mOnAddressReceivedListener.onAddressDataReceived();
        }
    }

    private void setupAddressFields(ReverseGeocodeData data) {
        if (null != data) {
            // Null data, such as a cache miss, leaves the current address unchanged.
            mAddress = Address.getAddressWithoutDuplicates(data.freeformAddress);
        }
    }

    private void setupAddressFields() {
        setupAddressFields(sCachedGeocodeData.get(mCoordinates));
    }

    public boolean isHome() {
        return mFavorite.isHome();
    }

    public boolean isWork() {
        return mFavorite.isWork();
    }

    public boolean isCar() {
        return mFavorite.getLabels().contains(MY_CAR_LABEL);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FavoriteWrapper wrapper = (FavoriteWrapper) o;

        // Two wrappers of equal favorites are equal even if their resolved addresses differ.
        return mFavorite.equals(wrapper.mFavorite);
    }

    static void clearGeocodeCache() {
        sCachedGeocodeData.clear();
    }

    @Override
    public int hashCode() {
        return mFavorite.hashCode();
    }
}
