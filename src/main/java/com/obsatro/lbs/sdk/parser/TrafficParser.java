package com.obsatro.lbs.sdk.parser;

import android.util.Log;

import com.obsatro.lbs.sdk.traffic.TrafficData;
import com.obsatro.lbs.sdk.traffic.TrafficPoi;
import com.obsatro.lbs.sdk.traffic.TrafficShape;
import com.obsatro.lbs.sdk.util.Coordinates;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse Traffic API responses. This covers both the Traffic incidents, and traffic flow responses
 */
final public class TrafficParser {

	/**
	 * Parses a Coordinate object obtained in a JSON response
	 * 
	 * @param p Coordinate pair object to be parsed
	 * @return Coordinate resulting from parsing of p
	 * @throws JSONException
	 */
	public static Coordinates parseCoordinates(JSONObject p)
			throws JSONException {
		// "y" holds latitude and "x" holds longitude, and Coordinates takes latitude first.
		// Swapping them transposes every traffic position.
		double pLat = p.getDouble("y");

		double pLon = p.getDouble("x");

		return new Coordinates(pLat, pLon);
	}

	/**
	 * Parses TrafficFlow data in JSON format to TrafficShape class
	 * 
	 * @param shape JSON shape object to be parsed
	 * @return ParsedTraffic Shape
	 * @throws JSONException
	 */
	public static TrafficShape parseTrafficShape(JSONObject shape)
			throws JSONException {
		TrafficShape newS = new TrafficShape();

		newS.width = shape.getInt("width");
		// "sp" is stored as the raw string and is not decoded here. Both "width" and "sp" are
		// required.
		newS.shapePoints = shape.getString("sp");

		return newS;
	}

	/**
	 * Parse TrafficFlow data in JSON format to TrafficPoi class
	 * 
	 * @param poiObject JSON poi object to be parsed
	 * @return parsed traffic poi
	 * @throws JSONException
	 */
	public static TrafficPoi parseTrafficPoi(JSONObject poiObject)
			throws JSONException {
		// Every key is optional and only present keys overwrite TrafficPoi defaults. Any present
		// key that fails conversion throws and loses the whole poi.
		TrafficPoi poi = new TrafficPoi();

		// p --- traffic position
		if (poiObject.has("p")) {
			JSONObject p = poiObject.getJSONObject("p");
			poi.poiPosition = parseCoordinates(p);
		}

		// ic --- icon category
		if (poiObject.has("ic")) {
			poi.iconCategory = poiObject.getInt("ic");
		}

		// ty --- traffic type
		if (poiObject.has("ty")) {
			poi.trafficType = poiObject.getInt("ty");
		}

		// cbl --- cluster bottom left
		if (poiObject.has("cbl")) {
			JSONObject cbl = poiObject.getJSONObject("cbl");
			poi.clusterBottomLeftPosition = parseCoordinates(cbl);
		}

		// ctr --- cluster top right
		if (poiObject.has("ctr")) {
			JSONObject ctr = poiObject.getJSONObject("ctr");
			poi.clusterTopRightPosition = parseCoordinates(ctr);
		}

		// cs --- cluster size
		if (poiObject.has("cs")) {
			poi.clusterSize = poiObject.getInt("cs");
		}

		// s ---- shape
		if (poiObject.has("s")) {
			JSONObject shp = poiObject.getJSONObject("s");
			poi.trafficShape = parseTrafficShape(shp);
		}

		// d --- description
		if (poiObject.has("d")) {
			poi.incidentDescription = poiObject.getString("d");
		}

		// c --- incident cause
		if (poiObject.has("c")) {
			poi.incidentCause = poiObject.getString("c");
		}

		// f --- incident from
		if (poiObject.has("f")) {
			poi.incidentFromName = poiObject.getString("f");
		}

		// t --- incident to
		if (poiObject.has("t")) {
			poi.incidentToName = poiObject.getString("t");
		}

		// l --- incident length
		if (poiObject.has("l")) {
			poi.incidentLength = poiObject.getInt("l");
		}

		// dl --- incident delay
		if (poiObject.has("dl")) {
			poi.incidentDelay = poiObject.getInt("dl");
		}

		// r --- incident road number
		if (poiObject.has("r")) {
			poi.incidentRoadNumber = poiObject.getString("r");
		}

		// cc --- incident country code
		if (poiObject.has("cc")) {
			poi.incidentCountryCode = poiObject.getString("cc");
		}

		// handle cluster for flow traffic
		if (poiObject.has("cpoi")) {
			JSONArray clusterArray = poiObject.getJSONArray("cpoi");
			// Cluster members are parsed recursively by this same method, so they may carry their
			// own "cpoi". A failing member throws and discards the parent poi.
			poi.clusterPoi = new TrafficPoi[clusterArray.length()];

			for (int y = 0; y < clusterArray.length(); y++) {
				poi.clusterPoi[y] = parseTrafficPoi(clusterArray.getJSONObject(y));
			}
		}

		return poi;
	}

	/**
	 * Parses Traffic data obtained from a traffic incident or traffic flow call
	 * 
	 * @param jsonResult
	 *            JSON response to be parsed
	 * @return Parsed TrafficData data object
	 */
	public static TrafficData parse(String jsonResult) {
		TrafficData ret = new TrafficData();
		JSONObject tm;

		try {
			JSONObject top = new JSONObject(jsonResult);
			tm = top.getJSONObject("tm");
			// "tm" and "@id" are required. On failure an empty TrafficData is returned, not null.
			ret.trafficId = tm.getString("@id");
		} catch (JSONException e1) {
			Log.d("TrafficParser",
					"Exception parsing traffic incidents : " + e1.getMessage());
			return ret;
		}

		// this handles responses with multiple objects, which are labeled poi.
		boolean parsedpoi = true;

		try {
			// "poi" may be an array or a single object. getJSONArray throws for an object, which
			// triggers the single-object path below.
			JSONArray poiArray = tm.getJSONArray("poi");

			for (int x = 0; x < poiArray.length(); x++) {
				ret.addTrafficPoi(parseTrafficPoi(poiArray.getJSONObject(x)));
			}
		} catch (JSONException e) {
			// This also runs when an array element fails mid-way. Pois added before the failure
			// stay, and the fallback then throws on the array and is ignored.
			parsedpoi = false;
		}

		try {
			if (!parsedpoi) {
				// Assume that this is a single poi element
				ret.addTrafficPoi(parseTrafficPoi(tm.getJSONObject("poi")));
			}
		} catch (JSONException t) {
		}

		return ret;
	}

	/**
	 * Parses Traffic Model Id in obtained from a traffic flow call
	 * 
	 * @param jsonResult
	 *            Traffic data response in JSON format
	 * @return Traffic Model Id obtained from flow call
	 */
	public static Long parseTMI(String jsonResult) {
		// -1 marks failure. The value is boxed on return, so the result is never null.
		long ret = -1;

		try {
			JSONObject top = new JSONObject(jsonResult);
			JSONObject viewportResponse = top.getJSONObject("viewpResp");
			JSONObject trafficState = viewportResponse.getJSONObject("trafficState");
			ret = trafficState.getLong("@trafficModelId");
		} catch (JSONException e1) {
			Log.d("Traffic TMI ",
					"Exception parsing traffic TMI : " + e1.getMessage());
			ret = -1;
		}

		return ret;
	}
}
