package com.obsatro.lbs.sdk.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.lbs.sdk.util.CoordinatesBox;

/**
 * Represents the route summary data information.
 */

public class RouteSummary implements Parcelable
{
	/**
	 * Route geometry identifier.
	 */
	public String routeKey;
	
	/**
	 * "none" if no iq routes requested. "1" if one iq route requested, "2" if two iq routes requested.
	 */
	public String iqType;
	
	/**
	 * Smallest bbox enclosing the route.
	 */
	public CoordinatesBox bbox;
	
	/**
	 * Traffic model ID, needed to make sure that future route requests take into account real-time traffic information using the same model.
	 */
	public long trafficModelId;
	
	/**
	 * Local time of departure.
	 */
	public String startTimeZone;
	
	/**
	 * Local time of arrival.
	 */
	public String endTimeZone;
	
	/**
	 * Specifies the delta time between the departure and arrival local times.
	 * If the departure and arrival points correspond to different time zones 
	 * then the value is positive/negative, otherwise the value is 0.
	 */
	public int deltaTimeZone;
	
	/**
	 * Estimated delay due to current traffic conditions.
	 */
	public int totalDelaySeconds;
	
	/**
	 * Total distance of the computed route.
	 */
	public int totalDistanceMeters;
	
	/**
	 * Approximate travel time for the route.
	 */
	public int totalTimeSeconds;
	
	/**
	 * Overview of departure conditions and optionally traffic info.
	 */
	public RouteSummaryOverview departureOverview;
	
	/**
	 * Overview of arrival conditions and optionally traffic info.
	 */
	public RouteSummaryOverview arrivalOverview;
	
	public String toString ()
	{
		// Distance is in metres and time in seconds, both printed unformatted.
		String text = "Route Key:" + routeKey + " totalDistance:" + totalDistanceMeters + " mts, total time(secs):" + totalTimeSeconds;
		
		// Null overviews are skipped. Each present overview adds its message and a newline.
		if (departureOverview != null)
		{
			text += departureOverview.toString ();
		}

		if (arrivalOverview != null)
		{
			text += arrivalOverview.toString ();
		}
		
		text += "\n";
		
		return  text;
	}
	
	@Override
	public int describeContents ()
	{
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) 
	{
		// Field order must match the Parcel constructor exactly. bbox and the overviews are
		// written with flags 0 whatever flags were passed in.
		dest.writeString (routeKey);
		dest.writeString (iqType);
		dest.writeParcelable (bbox, 0);
		dest.writeLong (trafficModelId);
		dest.writeString (startTimeZone);
		dest.writeString (endTimeZone);
		dest.writeInt (deltaTimeZone);
		dest.writeInt (totalDelaySeconds);
		dest.writeInt (totalDistanceMeters);
		dest.writeInt (totalTimeSeconds);
		dest.writeParcelable (departureOverview, 0);
		dest.writeParcelable (arrivalOverview, 0);
	}

	public static final Parcelable.Creator <RouteSummary> CREATOR = new Parcelable.Creator <RouteSummary> () 
	{
		public RouteSummary createFromParcel (Parcel in) 
		{
			return new RouteSummary (in);
		}

		public RouteSummary [] newArray (int size) 
		{
			return null;
		}
	};
	
	/**
	 * Reads in write order: route key, IQ type, bbox, traffic model id, both time zones, delta,
	 * delay, distance, time, then departure and arrival overviews.
	 */
	public RouteSummary (Parcel in) 
	{
		routeKey = in.readString ();
		iqType = in.readString ();
		bbox = in.readParcelable (CoordinatesBox.class.getClassLoader ());
		// Stored as a long here, while RouteParameters.trafficModelId is a String.
		trafficModelId = in.readLong ();
		startTimeZone = in.readString ();
		endTimeZone = in.readString ();
		deltaTimeZone = in.readInt ();
		totalDelaySeconds = in.readInt ();
		totalDistanceMeters = in.readInt ();
		totalTimeSeconds = in.readInt ();
		departureOverview = in.readParcelable (RouteSummaryOverview.class.getClassLoader ());
		arrivalOverview = in.readParcelable (RouteSummaryOverview.class.getClassLoader ());
		}
	
	public RouteSummary ()
	{
	}
}
