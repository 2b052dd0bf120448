package com.obsatro.lbs.sdk.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.lbs.sdk.util.Coordinates;
import com.obsatro.lbs.sdk.util.CoordinatesBox;

import java.util.Vector;

/**
 * Represents a route instruction info.
 */

public class RouteInstruction implements Parcelable
{
	/**
	 * If true, then this instruction is point at the beginning of the route.
	 */
	public boolean isDepartureAction;
	
	/**
	 * If true, then this instruction is point at the end of the route.
	 */
	public boolean isDestination; 
	
	/**
	 * If true, then this instruction is point at the end of the route.
	 */
	public boolean isDestinationAction;
	
	/**
	 * If true, then U-turn should be done at this instruction.
	 */
	public boolean isOneWayBack;
	public int distanceMeters;
	/**
	 * File name used by getRouteIconResName, which lower-cases it and strips ".png".
	 */
	public String iconPath;
	
	/**
	 * Smallest bbox enclosing the instruction.
	 */
	public CoordinatesBox bbox;
	
	/**
	 * Beginning of the instruction.
	 */
	public Coordinates point;
	
	/**
	 * Name of the road currently present in this instruction.
	 */
	public String roadName; 
	
	/**
	 * Name of the road number currently present in this instruction.
	 */
	public String roadNumber; 
	
	/**
	 * Route instruction in natural language.
	 */
	public String text; 
	
	/**
	 * Mode of transport.
	 */
	public String transportMode; 
	
	/**
	 * Approximate travel time for the section.
	 */
	public int travelTimeSeconds; 
	/**
	 * Points describing this instruction's geometry. Null until the first addInstructionShapePoint
	 * call, unless read from a parcel.
	 */
	public Vector <Coordinates> instructionShape; 
	
	public void addInstructionShapePoint (Coordinates point) 
	{
		if (instructionShape == null)
		{
			instructionShape = new Vector <Coordinates> ();
		}

		instructionShape.add (point);
	}

	public Vector <Coordinates> getInstructionShapePoints ()
	{
		return (instructionShape);
	}
	
	/**
	 * Returns route instruction icon name
	 */
	public String getRouteIconResName ()
	{
		// Returns null when there is no icon path. Otherwise it gives the lower-cased name without
		// ".png", e.g. "Turn_Left.PNG" gives "turn_left". Any name containing "continue" maps to
		// "continue_".
		if (iconPath == null) {
			return null;
		}
		
		String resName = iconPath.toLowerCase();
		
		if (iconPath.toLowerCase().endsWith(".png")) {
			resName = iconPath.toLowerCase().replaceAll(".png", "");
		}
		
		if (resName.contains("continue")) {
			resName = "continue_";
		}
		
		return resName;
	}
	
	public String toString ()
	{
		String text = ""; 

		String travelTime = "";
		// Time is shown in whole units, rounded down: 90 s gives "1 minutes", and 7300 s gives "
		// Over 2 hour(s)".
		if (travelTimeSeconds < 60)
		{
			travelTime = travelTimeSeconds + " seconds";
		}
		else
		if (travelTimeSeconds < 3600)
		{
			travelTime = travelTimeSeconds / 60 + " minutes";
		}
		else
		{
			travelTime = " Over " + travelTimeSeconds / 3600 + " hour(s)";
		}
		
		text += this.text + " " + roadName + " for " + travelTime + "\n";

		return (text);
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) 
	{
		// The four flags are packed into one boolean array. The Parcel constructor unpacks them by
		// index in this same order.
		boolean[] booleans = {isDepartureAction, isDestination, isDestinationAction, isOneWayBack};

		dest.writeBooleanArray (booleans);
		
		dest.writeInt (distanceMeters);
		dest.writeString (iconPath);
		dest.writeParcelable (bbox, flags);
		dest.writeParcelable (point, flags);
		dest.writeString (roadName);
		dest.writeString (roadNumber);
		dest.writeString (text);
		dest.writeString (transportMode);
		dest.writeInt (travelTimeSeconds);
		
		// A null shape is written as an empty list, which also sets this object's field.
		if (instructionShape == null)
		{
			instructionShape = new Vector <Coordinates> ();
		}
		dest.writeList (instructionShape);
	}

	public static final Parcelable.Creator <RouteInstruction> CREATOR = new Parcelable.Creator <RouteInstruction> () 
	{
		public RouteInstruction createFromParcel (Parcel in) 
		{
			return new RouteInstruction (in);
		}

		public RouteInstruction [] newArray (int size) 
		{
			return null;
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A change to either method must
	 * be mirrored in the other.
	 */
	public RouteInstruction (Parcel in) 
	{
		// Must have length 4 to match the written array, otherwise readBooleanArray throws.
		boolean[] booleans = {false, false, false, false};

		in.readBooleanArray (booleans);
		
		isDepartureAction = booleans [0];
		isDestination = booleans[1]; 
		isDestinationAction = booleans[2]; 
		isOneWayBack = booleans[3];
		
		distanceMeters = in.readInt ();
		iconPath = in.readString ();
		bbox = in.readParcelable (CoordinatesBox.class.getClassLoader ());
		point = in.readParcelable (Coordinates.class.getClassLoader ());
		roadName = in.readString ();
		roadNumber = in.readString ();
		text = in.readString ();
		transportMode = in.readString ();
		travelTimeSeconds = in.readInt ();
		
		if (instructionShape == null)
		{
			instructionShape = new Vector <Coordinates> ();
		}
		in.readList (instructionShape, Coordinates.class.getClassLoader ());
	}
	
	public RouteInstruction ()
	{
	}
}
