package com.obsatro.lbs.sdk.route;

import android.util.Log;

import com.obsatro.lbs.sdk.tile.TileDownloadListener;
import com.obsatro.lbs.sdk.tile.TileOperation;
import com.obsatro.lbs.sdk.util.Coordinates;

/**
 * Provides methods to get a route from various start and (possible) stop points.
 */

public class Route
{
	/**
	 * Gets route info for the given route type.
	 * @param points An array with route points. First point represents the starting point of the route 
	 * and last point represents the ending point of the route.
	 * @param routeType Ensures that, in the driving mode of the route request, the calculated route is the optimal one for your specific navigation system in terms 
	 * of speed, distance or other characteristics. See the constants for supported types in RouteParameters class.
	 * @param parameters Specify your route parameters based on the your requirements. Aspects like departure time, traffic etc are 
	 * taken into account.
	 * @param listener The class implementing the listener interface.
	 * @param userObject The optional object you pass in and receive again when data is available.
	 */
	public static void getRouteWithPointsArray (Coordinates[] points, String routeType, RouteParameters parameters, RouteListener listener, Object userObject)
	{
		// Any exception is only logged and the listener is never called. This includes a null or
		// empty points array, which fails before the operation starts.
		try
		{
			int numPoints = points.length;
			// Points are joined as "lat,lon" pairs separated by colons, with no trailing colon.
			// For example, two points give "52.3,4.9:52.1,5.1". A single point is used as both
			// first and last, giving "a:a".
			String path = points [0].latitude + "," + points [0].longitude + ":";
			
			// Covers only the intermediate waypoints. The first and last are added outside the
			// loop so that the last pair gets no colon.
			for (int iter=1; iter<numPoints-1; iter++)
			{
				path += points [iter].latitude + "," + points [iter].longitude + ":";
			}
			path += points[numPoints-1].latitude + "," + points [numPoints-1].longitude;

			// A caller-supplied parameters object is changed in place: its routeType is
			// overwritten by the routeType argument.
			RouteParameters params = (parameters != null) ? parameters : new RouteParameters ();
			params.routeType = routeType;
			
			RouteOperation op = new RouteOperation (path, params, userObject);
			op.setListener (listener);
			op.start ();
		}
		catch (Exception e)
		{
			Log.d ("Route", "Exception : " + e.toString ());
		}
	}
	
	/**
	 * Returns an image representing the requested route symbol.
	 * @param symbolName The name of the route symbol to be fetched. 
	 * You can get the symbol name from the RouteInstruction object that you get from RouteListener.
	 * @param listener The class implementing the listener interface.
	 * @param userObject The optional object you pass in and receive again when data is available.
	 */
	public static void getRouteIcon (String symbolName, RouteIconListener listener, Object userObject)
	{
		// Failures while creating or starting the operation are only logged, so the listener is
		// not called for them.
		try
		{
			RouteIconOperation op = new RouteIconOperation (symbolName, userObject);
			op.setListener (listener);

			op.start ();
		}
		catch (Exception e)
		{
			Log.d ("Route Icon", "Exception:" + e.toString ());
		}
	}

	/**
	 * Returns an image representing the route overlay.
	 * @param zoom Specifies the zoom level, which indicates how much of the map is displayed.
	 * @param tileX The horizontal position index of the displayed tile.
	 * @param tileY The vertical position index of the displayed tile.
	 * @param id Route ID.
	 * @param bonus Value sent as the r parameter of the query.
	 * @param timestamp Timestamp used to invalidate cached tiles if any.
	 * @param listener The class implementing the listener interface.
	 * @param userObject The optional object you pass in and receive again when data is available.
	 */
	public static void getRouteTile (int zoom, int tileX, int tileY, long timestamp, String id, String bonus, TileDownloadListener listener, Object userObject)
	{
		//
		// Construct the string query to use with this service
		//
		String query = ";s=" + id + ";t=" + timestamp + ";r=" + bonus;

		try
		{
			// The tile query is ";s=<id>;t=<timestamp>;r=<bonus>". A null id or bonus appears as
			// the text "null".
			TileOperation op = new TileOperation ("route", zoom, tileX, tileY, query, listener, userObject);
			op.start ();
		}
		catch (Exception e)
		{
			Log.d ("RouteTile", "Exception:" + e.toString ());
		}
	}
	
}
