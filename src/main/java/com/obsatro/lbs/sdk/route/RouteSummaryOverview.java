package com.obsatro.lbs.sdk.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents the overview information.
 */

public class RouteSummaryOverview implements Parcelable
{
	/**
	 * Local date of departure or arrival depending on top-level element and overview type.
	 */
	public String day;
	
	/**
	 * Local time of departure or arrival depending on top-level element and overview type.
	 */
	public String time;
	
	/**
	 * Meaningful departure or arrival message.
	 */
	public String message; 
	
	/**
	 * Only the message is shown; day and time are left out. A null message prints as "null".
	 */
	public String toString ()
	{
		
		return message + "\n";
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) 
	{
		// The Parcel constructor reads day, time and message in this order, so both must change
		// together.
		dest.writeString (day);
		dest.writeString (time);
		dest.writeString (message);
	}

	public static final Parcelable.Creator <RouteSummaryOverview> CREATOR = new Parcelable.Creator <RouteSummaryOverview> () 
	{
		public RouteSummaryOverview createFromParcel (Parcel in) 
		{
			return new RouteSummaryOverview (in);
		}

		public RouteSummaryOverview [] newArray (int size) 
		{
			return null;
		}
	};

	public RouteSummaryOverview (Parcel in) 
	{
		day = in.readString ();
		time = in.readString ();
		message = in.readString ();
	}
	
	public RouteSummaryOverview ()
	{
	}
}
