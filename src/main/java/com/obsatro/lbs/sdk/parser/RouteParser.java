package com.obsatro.lbs.sdk.parser;

import android.util.Log;

import com.obsatro.lbs.sdk.route.RouteData;
import com.obsatro.lbs.sdk.route.RouteInstruction;
import com.obsatro.lbs.sdk.route.RouteSummary;
import com.obsatro.lbs.sdk.route.RouteSummaryOverview;
import com.obsatro.lbs.sdk.util.Coordinates;
import com.obsatro.lbs.sdk.util.CoordinatesBox;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RouteParser: Class to parse route responses
 */
public class RouteParser {
	
	/**
	 * Parses bouding box coordinates found in responses to box coordinates
	 * 
	 * @param bbox
	 *            Bounding box coordinates to be parsed
	 * @return Parsed box coordinates
	 * @throws JSONException
	 */
	
	public static CoordinatesBox parseBBox(JSONObject bbox)
			throws JSONException {

		// Both corners and all four values are required. Any one missing throws to the caller.
		JSONObject bl = bbox.getJSONObject("bottomLeft");
		JSONObject tr = bbox.getJSONObject("topRight");

		double blLat = bl.getDouble("latitude");
		double blLong = bl.getDouble("longitude");
		double trLat = tr.getDouble("latitude");
		double trLong = tr.getDouble("longitude");

		// All four arguments are doubles, so a reordering here compiles and silently builds a
		// wrong box. This order must stay matched to CoordinatesBox's constructor.
		CoordinatesBox ret = new CoordinatesBox(blLong, trLat, trLong, blLat);

		return ret;
	}

	/**
	 * Parses TT flavoured coordinates in JSOn format to Coordinate class
	 * 
	 * @param c
	 *            Coordinate object to be parsed
	 * @return Parsed coordinates
	 * @throws JSONException
	 */
	public static Coordinates parseTTCoordinates(JSONObject c)
			throws JSONException {
		// The zeros are overwritten on the next two lines. Both keys are required, so a missing
		// one throws rather than leaving 0.0.
		Coordinates ret = new Coordinates(0.0, 0.0);

		ret.latitude = c.getDouble("latitude");
		ret.longitude = c.getDouble("longitude");

		return ret;
	}
	/**
	 * Parses route overview information in JSONObjects to RouteSummaryOverview objects
	 * 
	 * @param so Object containing overview data
	 * @return Overview parsed
	 * @throws JSONException
	 */
	public static RouteSummaryOverview parseOverview(JSONObject so)
			throws JSONException {
		RouteSummaryOverview ret = new RouteSummaryOverview();

		if (so.has("day")) {
			ret.day = so.getString("day");
		} 

		if (so.has("message")) {
			ret.message = so.getString("message");
		}
		
		if (so.has("time")) {
			ret.time = so.getString("time");
		}

		return ret;
	}

	/**
	 * Parses a route summary information in JSON format to RouteSummary class
	 * 
	 * @param summ
	 *            Route summary JSONObject to be parsed
	 * @return Parsed route summary
	 * @throws JSONException
	 */
	public static RouteSummary parseSummary(JSONObject summ)
			throws JSONException {

		RouteSummary ret = new RouteSummary();

		if (summ.has("routeKey")) {
			ret.routeKey = summ.getString("routeKey");
		} 
		
		if (summ.has("iqType")) {
			ret.iqType = summ.getString("iqType");
		} 
		
		if (summ.has("trafficModelId")) {
			// The traffic model id is read as a long, unlike the int counters below.
			ret.trafficModelId = summ.getLong("trafficModelId");
		} 
		
		if (summ.has("startTimeZone")) {
			ret.startTimeZone = summ.getString("startTimeZone");
		}

		if (summ.has("endTimeZone")) {
			ret.endTimeZone = summ.getString("endTimeZone");
		}
		
		if (summ.has("deltaTimeZone")) {
			ret.deltaTimeZone = summ.getInt("deltaTimeZone");
		}

		if (summ.has("totalDelaySeconds")) {
			ret.totalDelaySeconds = summ.getInt("totalDelaySeconds");
		}
		
		if (summ.has("totalDistanceMeters")) {
			ret.totalDistanceMeters = summ.getInt("totalDistanceMeters");
		}
		
		if (summ.has("totalTimeSeconds")) {
			ret.totalTimeSeconds = summ.getInt("totalTimeSeconds");
		} 

		// departureOverview
		if (summ.has("departureOverview")) {
			JSONObject so = summ.getJSONObject("departureOverview");
			ret.departureOverview = parseOverview(so);
		}

		// arrivalOverview
		if (summ.has("arrivalOverview")) {
			JSONObject so = summ.getJSONObject("arrivalOverview");
			ret.arrivalOverview = parseOverview(so);
		} 

		// retrieve bbox
		if (summ.has("bbox")) {
			JSONObject bbox = summ.getJSONObject("bbox");
			ret.bbox = parseBBox(bbox);
		}

		return ret;
	}

	/**
	 * Parses a route instruction in JSON format to RouteInstruction class
	 * 
	 * @param instr
	 *            JSONObject containing a route instruction or object
	 * @return Parssed route instruction
	 * @throws JSONException
	 */
	public static RouteInstruction parseInstruction(JSONObject instr)
			throws JSONException {
		RouteInstruction ret = new RouteInstruction();
		

		if (instr.has("isDepartureAction")) {
			ret.isDepartureAction = instr.getBoolean("isDepartureAction");
		}

		if (instr.has("isDestination")) {
			ret.isDestination = instr.getBoolean("isDestination");
		}

		// These two keys carry an "@" prefix in the response, while isDepartureAction and
		// isDestination do not. The spelling must match exactly or the flag is silently skipped.
		if (instr.has("@isDestinationAction")) {
			ret.isDestinationAction = instr.getBoolean("@isDestinationAction");
		}

		if (instr.has("@isOneWayBack")) {
			ret.isOneWayBack = instr.getBoolean("@isOneWayBack");
		}

		if (instr.has("distanceMeters")) {
			ret.distanceMeters = instr.getInt("distanceMeters");
		} 

		if (instr.has("iconPath")) {
			ret.iconPath = instr.getString("iconPath");
		} 
		
		if (instr.has("bbox")) {
			JSONObject bbox = instr.getJSONObject("bbox");
			ret.bbox = parseBBox(bbox);
		} 

		if (instr.has("roadName")) {
			ret.roadName = "" + instr.getString("roadName");
		} 

		if (instr.has("roadNumber")) {
			ret.roadNumber = "" + instr.getString("roadNumber");
		}

		if (instr.has("text")) {
			ret.text = instr.getString("text");
		} 

		if (instr.has("transportMode")) {
			ret.transportMode = instr.getString("transportMode");
		} 
		
		if (instr.has("point")) {
			ret.point = parseTTCoordinates(instr.getJSONObject("point"));
		} 
		
		if (instr.has("travelTimeSeconds")) {
			ret.travelTimeSeconds = instr.getInt("travelTimeSeconds");
		}

		if (instr.has("instruction_shape")) {
			JSONObject coordPairs = instr.getJSONObject("instruction_shape");

			boolean added = false;
			// "coord" is normally an array. If it is absent or of another type, jarr is null and
			// the single coordinate fallback below is used instead.
			JSONArray jarr = coordPairs.optJSONArray("coord");

			// Points are appended in array order. Any Exception inside the loop is swallowed, and
			// the points added before it remain.
			try {
				for (int x = 0; x < jarr.length(); x++) {
					ret.addInstructionShapePoint(parseTTCoordinates(jarr.getJSONObject(x)));
				}
				added = true;
			} catch (Exception t) {
			}

			if (!added) {
				// this is actually a single coordinate pair
				JSONObject single = coordPairs.optJSONObject("coord");
				ret.addInstructionShapePoint(parseTTCoordinates(single != null ? single : coordPairs));
			}
		}

		return ret;
	}

	/**
	 * Parses a json ordered lists of latitude and longitudes, and returns a vector of Coordinates
	 * 
	 * @param data  JSON object containing list of lats and longs
	 * @return  Vector of Coordinates
	 * @throws JSONException
	 */
	public static Vector<Coordinates> parseDataPath(JSONObject data) throws JSONException {
		Vector<Coordinates> ret = new Vector<Coordinates>();

		JSONArray lats = data.getJSONArray("latitude");
		JSONArray longs = data.getJSONArray("longitude");

		// Arrays of unequal length give an empty Vector, not an error.
		if (lats.length() == longs.length()) {
			int max = lats.length();
			Coordinates last = null;

			// Only the first point is absolute; each later entry is a delta added to the running
			// sum. For example, latitudes [52.0, 0.1, -0.05] give 52.0, 52.1 and 52.05.
			for (int x = 0; x < max; x++) {
				Coordinates newc = new Coordinates(0.0, 0.0);
				
				newc.latitude = lats.getDouble(x);
				newc.longitude = longs.getDouble(x);

				if (last == null) {
					last = newc;
				} else {
					// points after the first are offsets from the previous point
					last = new Coordinates(last.latitude + newc.latitude,
							last.longitude + newc.longitude);
					// newc is overwritten with the cumulative position, so every returned point is
					// absolute. Rounding error accumulates along long paths.
					newc.latitude = last.latitude;
					newc.longitude = last.longitude;
				}

				ret.add(newc);
			}
		}

		return ret;
	}
	
	/**
	 * Parses the route response json resulting from a route API invocation.
	 * 
	 * @param response
	 *            route api result in json format
	 * @return route data class object
	 */
	public static RouteData parseRoute(String response) {

		// On a parse error the partly filled RouteData is returned, never null.
		RouteData ret = new RouteData();

		try {
			JSONObject topLevel = new JSONObject(response);
			// "route" is required; without it everything below is skipped.
			JSONObject route = topLevel.getJSONObject("route");

			// version
			if (route.has("@version")) {
				ret.version = route.getString("@version");
			} 

			// summary
			if (route.has("summary")) {
				ret.summary = parseSummary(route.getJSONObject("summary"));
			} 

			// instructions
			if (route.has("instructions")) {
				JSONObject jinstr = route.getJSONObject("instructions");
				// "instruction" must be an array. A lone object throws here, which also skips
				// pathPoints parsing.
				JSONArray jarr = jinstr.getJSONArray("instruction");

				for (int x = 0; x < jarr.length(); x++) {
					JSONObject jinst = jarr.getJSONObject(x);
					RouteInstruction inst = parseInstruction(jinst);
					ret.addInstruction(inst);
				}
			}

			// pathpoints
			if (route.has("pathPoints")) {
				JSONObject jpoints = route.getJSONObject("pathPoints");
				ret.pathData = parseDataPath(jpoints);
			}
		} catch (JSONException e) {
			Log.d("RouteParser", "Error parsing Route data: " + e.getMessage());
		}

		return ret;
	}

}
