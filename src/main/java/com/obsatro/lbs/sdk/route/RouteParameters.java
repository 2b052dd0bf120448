package com.obsatro.lbs.sdk.route;

import com.obsatro.lbs.sdk.util.SDKContext;

/**
 * Specifies the parameters used for fine tuning of the route calculation.
 */
public class RouteParameters
{

	/**
	 * The calculated route is the fastest in terms of time, assuming other route
	 * parameters remain unchanged. It takes into account the volume of current 
	 * or predicted traffic at different times during the day.
	 */
	public static final String RouteType_Quickest = "Quickest";
	
	/**
	 * The calculated route is the shortest in terms of distance between the provided 
	 * source and destination points, assuming other route parameters remain unchanged.
	 */
	public static final String RouteType_Shortest = "Shortest";
	
	/**
	 * The calculated route is based on a specified maximum speed limitation. 
	 *
	 * Note: If there is no speed limitation specified, the request is handled as 
	 * for RouteType_Quickest.
	 */
	public static final String RouteType_SpeedLimited = "SpeedLimited";
	
	/**
	 * The calculated route is the quickest route avoiding motorways.
	 *
	 * Note: When using this type of route, it is not possible to request route instructions.
	 */
	public static final String RouteType_AvoidMotorway = "AvoidMotorway";
	
	/**
	 * A suitable route for pedestrians, walkers, hikers, tourists or people 
	 * with similar needs.
	 *
	 * Note: When using this type of route, it is not possible to request route instructions 
	 * or real-time traffic data.
	 */
	public static final String RouteType_Walk = "Walk";
	
	/**
	 * A suitable route for bicyclists. Computes routes that avoid motorways and riding on sidewalks.
	 *
	 * Note: When using this type of route, it is not possible to request route instructions 
	 * or real-time traffic data.
	 */
	public static final String RouteType_Bicycle = "Bicycle";
	
	
	public static final int RouteIQType_none = 0;
	public static final int RouteIQType_2 = 2;

	/**
	 * Day "now" is never sent as a day. toString sends day=today together with time=now instead.
	 */
	public static final String RouteDayType_today = "today";
	public static final String RouteDayType_tomorrow = "tomorrow";
	public static final String RouteDayType_monday = "monday";
	public static final String RouteDayType_tuesday = "tuesday";
	public static final String RouteDayType_wednesday = "wednesday";
	public static final String RouteDayType_thursday = "thursday";
	public static final String RouteDayType_friday = "friday";
	public static final String RouteDayType_saturday = "saturday";
	public static final String RouteDayType_sunday = "sunday";
	public static final String RouteDayType_now = "now";

	/**
	 * Same text as RouteDayType_now.
	 */
	public static final String RouteTimeType_now = "now";
	public static final String RouteTimeType_anytime = "anytime";

	/** 
	 * Route types available: 
	 * <ul>
	 * <li> Quickest
	 * <li> Shortest
	 * <li> SpeedLimited
	 * <li> AvoidMotorway
	 * <li> Walk (note: no route instruction).
	 * <li> Bicycle
	 * </ul>
	 */
	public String routeType = RouteType_Quickest;	
	
	/**
	 * Route output format, "json" by default.
	 */
	public String outputFormat = "json";
	
	/**
	 * If true, then the calculated route avoids real-time traffic information.
	 */
	public boolean avoidTraffic = false;
	
	/**
	 * If true, then the calculated route is computed with regards to the real-time traffic information matching the departure time.
	 */
	public boolean includeTraffic = false;
	
	/**
	 * Specify the day that the calculated route should depart. You may specify:
	 * "today", "tomorrow", "monday", "tuesday", "wednesday", "thursday", 
	 * "friday", "saturday" or "sunday".
	 *
	 * Note: The special value "now" is sent as day "today" with time "now".
	 */
	public String day = RouteDayType_today;
	
	/**
	 * Specify the desired departure time (in minutes past midnight) that the calculated route should depart,
	 * or "now".
	 */
	public String time = RouteTimeType_now;
	
	/**
	 * Specify the amount of IQ routes to be returned. Values can be none (zero), 1 (one) or 2 (two).
	 */
	public int iqRoutes = RouteIQType_none;
	
	/**
	 * Uses the identifier of a user-defined traffic model instead of the current traffic model. 
	 */
	public String trafficModelId; 
	
	/**
	 * If true, the calculated route avoids tolls and highway fees, assuming 
	 * other route parameters remain unchanged.
	 */
	public boolean avoidTolls = false;
	
	/**
	 * If true, then this request returns information about the instructions 
	 * for a route, assuming other route parameters remain unchanged.
	 */
	public boolean includeInstructions = true;
	
	/**
	 * Any of the supported languages.
	 */
	public String language = "en";
	
	/**
	 * Any of the supported projections.
	 */
	public String projection;
	
	
	/**
	 * If true, then a list of points is returned in the data section, containing details of 
	 * a discretized path of the calculated route, using the parameter pathPoints.
	 */
	public boolean includeDataPath = false;
	
	/**
	 * Zoom level used for the discretized path of the calculated route (sent as pathPoints).
	 */
	public int dataPathZoomLevel = 0;
	
	/**
	 * The projection default depends on the server mode flag as it stands at construction. Later
	 * changes to the flag leave existing objects unchanged.
	 */
	public RouteParameters()
	{
		if (SDKContext.SERVER_USE_QUERY_PARAMETERS)
		{
			projection = "EPSG4326";
		}
		else
		{
			projection = "EPSG7059";
		}
	}
	
	/**
	 * Every parameter starts with the separator, "&" in query-parameter mode and ";" otherwise, so
	 * the result can be appended right after the key. Defaults in query mode give
	 * "&avoidTraffic=false&includeTraffic=false&routeType=Quickest&day=today&time=now&iqRoutes=0&avoidTolls=false&includeInstructions=true&language=en&projection=EPSG4326".
	 */
	public String toString ()
	{
		String separator = SDKContext.SERVER_USE_QUERY_PARAMETERS ? "&" : ";";
		String text = separator + "avoidTraffic=" +this.getStringFromBoolean(avoidTraffic);

		text += separator + "includeTraffic=" + this.getStringFromBoolean(includeTraffic);

		text += separator + "routeType=" + routeType;

		// The special day value "now" replaces both day and time, so any time that was set is
		// ignored.
		if (RouteDayType_now.equals(day))
		{
			text += separator + "day=" + RouteDayType_today;
			text += separator + "time=" + RouteTimeType_now;
		}
		else
		{
			text += separator + "day=" + day;
			text += separator + "time=" + time;
		}

		text += separator + "iqRoutes=" + iqRoutes;

		// trafficModelId is left out when it is null or empty.
		if (trafficModelId != null && trafficModelId.length () > 0)
		{
			text += separator + "trafficModelId=" + trafficModelId;
		}

		text += separator + "avoidTolls=" + this.getStringFromBoolean(avoidTolls);

		text += separator + "includeInstructions=" + getStringFromBoolean(includeInstructions);

		// language must not be null. It is lower-cased before sending.
		text += separator + "language=" + language.toLowerCase();

		text += separator + "projection=" + projection;
		
		// pathPoints is sent only when includeDataPath is set. dataPathZoomLevel alone has no
		// effect.
		if (includeDataPath)
		{
			text += separator + "pathPoints=" + dataPathZoomLevel;
		}
		
		return (text);
	}
	
	/**
	 * Allows you to set time as minutes past midnight; values outside 0..1439 mean "now".
	 */
	public void setTime (int minutes)
	{
		// The valid range is one day of minutes. For example, 510 means 08:30 and is sent as
		// "510", while -1 or 1440 fall back to "now".
		if (minutes >= 0 && minutes <= 1439)
		{
			time = minutes + "";
		}
		else
		{
			time = RouteTimeType_now;
		}
	}
	
	/**
	 * Returns string value from a given boolean value.
	 */
	public String getStringFromBoolean(boolean value) 
	{
		// Always lower-case "true" or "false", as sent in the query.
		return (value == true ? "true" : "false");
	}
}
