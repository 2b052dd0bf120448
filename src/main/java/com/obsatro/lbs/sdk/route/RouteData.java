/*
 * Holds one route result: a version string, turn instructions, path coordinates and a summary,
 * filled incrementally by the add methods. It travels between Android components as a Parcelable,
 * where writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.obsatro.lbs.sdk.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.lbs.sdk.util.Coordinates;

import java.util.Vector;

/**
 * Represents the object that you receive from route request.
 */

public class RouteData  implements Parcelable
{
	public String version;

	/**
	 * Route instructions.
	 */
	public Vector <RouteInstruction> instructions;
	
	/**
	 * List of coordinates.
	 */
	public Vector <Coordinates> pathData;
	
	/**
	 * Summary of the calculated route.
	 */
	public RouteSummary summary;
	
	/**
	 * The vector is created on first add, so a route with no instructions keeps it null and
	 * callers of getInstructions must check for null.
	 */
	public void addInstruction (RouteInstruction instruction) 
	{
		if (instructions == null)
		{
			instructions = new Vector <RouteInstruction> ();
		}

		instructions.add (instruction);
	}

	public void addPathPoint (Coordinates point) 
	{
		if (pathData == null)
		{
			pathData = new Vector <Coordinates> ();
		}
		
		pathData.add (point);
	}
	
	public Vector <RouteInstruction> getInstructions ()
	{
		return (instructions);
	}

	public Vector <Coordinates> getPathData ()
	{
		return (pathData);
	}
	
	/**
	 * A null version or summary prints as "null", while null vectors are skipped; each instruction
	 * and point takes its own line.
	 */
	public String toString ()
	{
		String text = "";

		text += version + "\n";

		text += summary + "\n";

		/*
		 * Instructions
		 */
		if (instructions != null)
		{
			for (int iter = 0; iter < instructions.size (); iter++)
			{
				text += instructions.elementAt (iter).toString () + "\n";
			}
		}

		/*
		 * Path points
		 */
		if (pathData != null)
		{
			for (int iter = 0; iter < pathData.size (); iter++)
			{
				text += pathData.elementAt (iter).toString () + "\n";
			}
		}
		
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
		dest.writeString (version);
		dest.writeList (instructions);
		
		// Writing replaces a null path with an empty vector, so after parceling this object's
		// pathData is no longer null.
		if (pathData == null)
		{
			pathData = new Vector <Coordinates> ();
		}
		dest.writeList (pathData);
		
		dest.writeParcelable (summary, flags);
	}

	public static final Parcelable.Creator <RouteData> CREATOR = new Parcelable.Creator <RouteData> () 
	{
		public RouteData createFromParcel (Parcel in) 
		{
			return new RouteData (in);
		}

		public RouteData [] newArray (int size) 
		{
			return null;
		}
	};
	
	/**
	 * Reads in the order written: version, instructions, path points, summary. The vectors are
	 * created first because readList appends into an existing list.
	 */
	public RouteData (Parcel in) 
	{
		version = in.readString ();
		
		if (instructions == null)
		{
			instructions = new Vector <RouteInstruction> ();
		}
		
		in.readList (instructions, RouteInstruction.class.getClassLoader ());
		
		if (pathData == null)
		{
			pathData = new Vector <Coordinates> ();
		}
		
		in.readList (pathData, Coordinates.class.getClassLoader ());
		summary = in.readParcelable (RouteSummary.class.getClassLoader ());
	}
	
	public RouteData ()
	{
	}
}
