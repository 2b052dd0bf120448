/*
 * Describes the route being driven as a destination waypoint and an itinerary, either of which may
 * be null. One constructor builds it from any NavCloudLocationConvertible and leaves the itinerary
 * empty. Another takes an itinerary and derives the destination from the last waypoint of its last
 * segment. The result can be turned into JSON with Gson for saving, or passed through a Parcel,
 * which writes and reads both fields in the same order.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obsatro.mydrive.commons.models.MADCoordinates;

import java.util.ArrayList;

public class GorActiveRoute implements Parcelable {

    private static final String DESTINATION = "destination";
    private static final String ITINERARY = "itinerary";

    @Expose
    @SerializedName(DESTINATION)
    private GorWayPoint destination;
    @Expose
    @SerializedName(ITINERARY)
    private Itinerary itinerary;

    private void setDestination(GorWayPoint destination) {
        this.destination = destination;
    }

    public GorWayPoint getDestination() {
        return destination;
    }

    private void setItinerary(Itinerary itinerary) {
        this.itinerary = itinerary;
    }

    public Itinerary getItinerary() {
        return itinerary;
    }

    /**
     * Destination is read before itinerary to match writeToParcel, and each nested value is
     * rebuilt with its own class's loader.
     */
    protected GorActiveRoute(Parcel in) {
        destination = in.readParcelable(GorWayPoint.class.getClassLoader());
        itinerary = in.readParcelable(Itinerary.class.getClassLoader());
    }

    public GorActiveRoute() {
        // Empty Constructor
    }

    /**
     * When destinationAddress is null the convertible's own address is used, so an address the
     * caller supplies wins; the itinerary stays null here.
     */
    public GorActiveRoute(NavCloudLocationConvertible destination, String destinationAddress) {
        final MADCoordinates destinationCoordinates = destination.getCoordinates();

        if (destinationAddress == null) {
            destinationAddress = destination.getAddress();
        }
        this.setDestination(new GorWayPoint(destinationCoordinates.getLatitude(),
                destinationCoordinates.getLongitude(), destinationAddress));
    }

    /**
     * For segments A then B, where B holds waypoints P and Q, the destination becomes Q; a null or
     * empty segment list or waypoint list leaves the destination null.
     */
    public GorActiveRoute(final Itinerary itinerary) {
        setItinerary(itinerary);
        final ArrayList<Segment> segments = itinerary.getSegments();
        if (segments != null && segments.size() != 0) {
            final Segment endSegment = segments.get(segments.size() - 1);
            final ArrayList<GorWayPoint> points = endSegment.getWayPoints();
            if (points != null && points.size() != 0) {
                final GorWayPoint destination = points.get(points.size() - 1);
                setDestination(destination);
            }
        }
    }

    public static final Creator<GorActiveRoute> CREATOR = new Creator<GorActiveRoute>() {
        @Override
        public GorActiveRoute createFromParcel(Parcel in) {
            return new GorActiveRoute(in);
        }

        @Override
        public GorActiveRoute[] newArray(int size) {
            return new GorActiveRoute[size];
        }
    };

    /**
     * A default Gson instance serializes every non-static, non-transient field, so both
     * destination and itinerary appear in the output.
     */
    public String getJsonForSaving() {
        final Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(destination, flags);
        dest.writeParcelable(itinerary, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
