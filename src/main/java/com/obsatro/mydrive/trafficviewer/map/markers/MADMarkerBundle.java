/*
 * Parcelable snapshot of a marker's coordinates, type, addresses and favorite name, so a marker
 * can pass through Android parcels and be rebuilt later. writeToParcel and the parcel constructor
 * must handle the fields in the same order. The type travels as its enum name and is restored with
 * valueOf.
 */
package com.obsatro.mydrive.trafficviewer.map.markers;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.trafficviewer.model.MADMarker;

public class MADMarkerBundle implements Parcelable, MarkerBundle {

   /**
    * Only latitude and longitude are kept; the coordinates object itself is not retained.
    */
   private final double mLatitude;
   private final double mLongitude;

   private final MarkerType mMarkerType;
   private final String mAddress;
   private final String mRouteAddress;
   private final String mFavoriteName;

    public MADMarkerBundle(MADCoordinates coordinates, MarkerType markerType,
                           String address, String routeAddress, String favoriteName) {
        mLatitude = coordinates.getLatitude();
        mLongitude = coordinates.getLongitude();
        mMarkerType = markerType;

        mAddress = address;
        mRouteAddress = routeAddress;
        mFavoriteName = favoriteName;
    }

    /**
     * Reads in exactly the order writeToParcel writes. valueOf throws if the stored name is not a
     * current MarkerType constant.
     */
    private MADMarkerBundle(Parcel in) {
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();

        mMarkerType = MarkerType.valueOf(in.readString());
        mAddress = in.readString();
        mRouteAddress = in.readString();
        mFavoriteName = in.readString();
    }

   @Override
    public MADMarker toMADMarker() {
        // Each call builds a new marker, with the stored position as its initial coordinates.
        MADMarker marker = new MADMarker(mMarkerType, new MADCoordinates(mLatitude, mLongitude));
        marker.setAddresses(mAddress, mRouteAddress);
        marker.setFavoriteName(mFavoriteName);

       return marker;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);

        // name() needs a non-null type, so a bundle must be created with one.
        dest.writeString(mMarkerType.name());
        dest.writeString(mAddress);
        dest.writeString(mRouteAddress);
        dest.writeString(mFavoriteName);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android requires this static CREATOR to rebuild bundles from a parcel.
     */
    public static final Creator<MADMarkerBundle> CREATOR = new Creator<MADMarkerBundle>() {
        @Override
        public MADMarkerBundle createFromParcel(Parcel in) {
            return new MADMarkerBundle(in);
        }

        @Override
        public MADMarkerBundle[] newArray(int size) {
            return new MADMarkerBundle[size];
        }
    };

    @Override
    public Parcelable getParcelable() {
        // The bundle is already Parcelable, so it returns itself.
        return this;
    }
}
