/*
 * Holds a latitude/longitude bounding box as four public edges. It is built from two corner points
 * (Mercator or geographic) or from raw edge values, and grows one point at a time through
 * addCoordinate. It can report its midpoint and be passed through an Android Parcel.
 */
package com.obsatro.lbs.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

public class CoordinatesBox implements Parcelable {

	public double	latitudeNorth;
	public double	latitudeSouth;
	public double	longitudeEast;
	public double	longitudeWest;

	/**
	 * Copies the projected y and x values into the latitude and longitude fields unchanged, so the
	 * box then holds Mercator units rather than degrees.
	 */
	public CoordinatesBox(final MercatorPoint northWest, final MercatorPoint southEast) {
		latitudeNorth = northWest.y;
		latitudeSouth = southEast.y;
		longitudeEast = southEast.x;
		longitudeWest = northWest.x;
	}

	public CoordinatesBox(final Coordinates northWest, final Coordinates southEast) {
		latitudeNorth = northWest.latitude;
		latitudeSouth = southEast.latitude;
		longitudeEast = southEast.longitude;
		longitudeWest = northWest.longitude;
	}

	/**
	 * Arguments come in west, north, east, south order, which differs from the field order.
	 */
	public CoordinatesBox(final double longitudeWest, final double latitudeNorth,
			final double longitudeEast, final double latitudeSouth) {
		this.latitudeSouth = latitudeSouth;
		this.latitudeNorth = latitudeNorth;
		this.longitudeWest = longitudeWest;
		this.longitudeEast = longitudeEast;
	}

	/**
	 * Widens each edge only as needed; for a box with north 10 and south 5, adding latitude 12
	 * moves north to 12 and leaves south at 5.
	 */
	public void addCoordinate(final double latitude, final double longitude) {
		latitudeNorth = Math.max(latitudeNorth, latitude);
		latitudeSouth = Math.min(latitudeSouth, latitude);
		longitudeEast = Math.max(longitudeEast, longitude);
		longitudeWest = Math.min(longitudeWest, longitude);
	}

	public Coordinates getCenter() {
		// Takes the arithmetic mean of opposite edges; north 10 and south 4 give a center latitude
		// of 7.
		return new Coordinates((latitudeNorth + latitudeSouth) / 2, (longitudeEast + longitudeWest) / 2);
	}

	/*
	 * Parcelable stuff
	 */
	public static final Parcelable.Creator<CoordinatesBox>	CREATOR	= new Parcelable.Creator<CoordinatesBox>() {
																		@Override
																		public CoordinatesBox createFromParcel(final Parcel p) {
																			return new CoordinatesBox(p);
																		}

																		@Override
																		public CoordinatesBox[] newArray(final int size) {
																			return null;
																		}
																	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeDouble(latitudeNorth);
		dest.writeDouble(latitudeSouth);
		dest.writeDouble(longitudeEast);
		dest.writeDouble(longitudeWest);
	}

	/**
	 * Reads the fields in the same north, south, east, west order that writeToParcel writes them,
	 * and both must change together.
	 */
	public CoordinatesBox(final Parcel in) {
		latitudeNorth = in.readDouble();
		latitudeSouth = in.readDouble();
		longitudeEast = in.readDouble();
		longitudeWest = in.readDouble();
	}

}
