/*
 * Turns a geocoding JSON response into a Vector of GeocodeData objects. parseGeocode reads the
 * top-level "geoResponse" object, takes its "count" value and "geoResult" array, and hands each
 * array element to parseGeoResult, which copies each key it finds into the matching field. Keys an
 * element lacks leave that field as a fresh GeocodeData holds it, and a JSON error anywhere in
 * parseGeocode is logged and ends parsing, so the caller gets the results built up to that point.
 */
package com.obsatro.lbs.sdk.parser;

import android.util.Log;

import com.obsatro.lbs.sdk.geolocation.GeocodeData;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses Geocode Responses.
 */
final public class GeocodeParser {

	/**
	 * Parse Geocode data in JSON format to Geodata class
	 * 
	 * @param jgeo
	 *            Geo result JSON to be parsed
	 * @return Geocode data
	 * @throws JSONException
	 */
	public static GeocodeData parseGeoResult(JSONObject jgeo)
			throws JSONException {
		// A new object per call, so results never share state and each element is parsed
		// independently.
		GeocodeData ret = new GeocodeData();

		// Each key is guarded by has(), so an absent key is skipped, but a key that is present
		// with a value of the wrong type, such as "latitude": "abc", makes the getter throw a
		// JSONException that propagates to the caller.
		if(jgeo.has("latitude"))
			ret.latitude = jgeo.getDouble("latitude");
		if(jgeo.has("longitude"))
			ret.longitude = jgeo.getDouble("longitude");

		if(jgeo.has("geohash"))
			ret.geohash = jgeo.getString("geohash");
		if(jgeo.has("mapname"))
			ret.mapName = jgeo.getString("mapname");
		if(jgeo.has("name"))
			ret.name = jgeo.getString("name");
		if(jgeo.has("category"))
			ret.category = jgeo.getString("category");
		if(jgeo.has("phone"))
			ret.phone = jgeo.getString("phone");
		if(jgeo.has("url"))
			ret.url = jgeo.getString("url");
		if(jgeo.has("type"))
			ret.type = jgeo.getString("type");
		if(jgeo.has("houseNumber"))
			ret.houseNumber = jgeo.getString("houseNumber");
		if(jgeo.has("street"))
			ret.street = jgeo.getString("street");
		if(jgeo.has("district"))
			ret.district = jgeo.getString("district");
		if(jgeo.has("city"))
			ret.city = jgeo.getString("city");
		if(jgeo.has("state"))
			ret.state = jgeo.getString("state");
		if(jgeo.has("postcode"))
			ret.postcode = jgeo.getString("postcode");
		if(jgeo.has("country"))
			ret.country = jgeo.getString("country");
		if(jgeo.has("countryISO3"))
			ret.countryISO3 = jgeo.getString("countryISO3");
		if(jgeo.has("formattedAddress"))
			ret.formattedAddress = jgeo.getString("formattedAddress");

		if(jgeo.has("widthMeters"))
			ret.widthMeters = jgeo.getDouble("widthMeters");
		if(jgeo.has("heightMeters"))
			ret.heightMeters = jgeo.getDouble("heightMeters");
		if(jgeo.has("score"))
			ret.score = jgeo.getDouble("score");
		if(jgeo.has("defaultLanguage"))
			ret.defaultLanguage = jgeo.getString("defaultLanguage");
		if(jgeo.has("languages"))
			ret.languages = jgeo.getString("languages");
		if(jgeo.has("mapVersion"))
			ret.mapVersion = jgeo.getString("mapVersion");

		if(jgeo.has("intersectingStreet"))
			ret.intersectingStreet = jgeo.getString("intersectingStreet");
		if(jgeo.has("alternativeStreetName"))
			ret.alternativeStreetName = jgeo
					.getString("alternativeStreetName");
		if(jgeo.has("standardPostalCode"))
			ret.standardPostalCode = jgeo.getString("standardPostalCode");
		if(jgeo.has("isCensusMicropolitanFlag"))
			ret.isCensusMicropolitanFlag = jgeo
					.getBoolean("isCensusMicropolitanFlag");

		if(jgeo.has("poiName"))
			ret.poiName = jgeo.getString("poiName");
		if(jgeo.has("poiCategory"))
			ret.poiCategory = jgeo.getString("poiCategory");
		if(jgeo.has("poiBrandName"))
			ret.poiBrandName = jgeo.getString("poiBrandName");
		if(jgeo.has("poiCompanyName"))
			ret.poiCompanyName = jgeo.getString("poiCompanyName");
		if(jgeo.has("poiImportance"))
			ret.poiImportance = jgeo.getString("poiImportance");
		if(jgeo.has("poiPhone"))
			ret.poiPhone = jgeo.getString("poiPhone");
		if(jgeo.has("poiFax"))
			ret.poiFax = jgeo.getString("poiFax");
		if(jgeo.has("poiEmail"))
			ret.poiEmail = jgeo.getString("poiEmail");
		if(jgeo.has("poiWebsite"))
			ret.poiWebsite = jgeo.getString("poiWebsite");
		// getInt on a fractional number truncates it, so a value of 3.7 is stored as 3.
		if(jgeo.has("poiPositionAccuracy"))
			ret.poiPositionAccuracy = jgeo.getInt("poiPositionAccuracy");
		if(jgeo.has("poiGeocodingAccuracy"))
			ret.poiGeocodingAccuracy = jgeo.getInt("poiGeocodingAccuracy");

		if(jgeo.has("distance"))
			ret.distance = jgeo.getInt("distance");
		if(jgeo.has("cbsaCode"))
			ret.cbsaCode = jgeo.getInt("cbsaCode");
		if(jgeo.has("censusBlock"))
			ret.censusBlock = jgeo.getInt("censusBlock");
		if(jgeo.has("censusTract"))
			ret.censusTract = jgeo.getInt("censusTract");
		if(jgeo.has("censusStateCode"))
			ret.censusStateCode = jgeo.getInt("censusStateCode");
		if(jgeo.has("censusFipsCountyCode"))
			ret.censusFipsCountyCode = jgeo.getInt("censusFipsCountyCode");
		if(jgeo.has("censusFipsMinorCivilDivision"))
			ret.censusFipsMinorCivilDivision = jgeo
					.getInt("censusFipsMinorCivilDivision");
		if(jgeo.has("censusFipsPlaceCode"))
			ret.censusFipsPlaceCode = jgeo.getInt("censusFipsPlaceCode");
		if(jgeo.has("censusMetroDivisionCode"))
			ret.censusMetroDivisionCode = jgeo
					.getInt("censusMetroDivisionCode");
		// Several fields can stay unset, so callers must expect gaps in any returned object.
		return ret;
	}

	/**
	 * Parse Geocode data in JSON format to Geodata class
	 * 
	 * @param geoResponse
	 *            Geocode JSON response to be parsed
	 * @return Vector of parsed Geocode data
	 */
	public static Vector<GeocodeData> parseGeocode(String geoResponse) {
		// Created before the try so the method returns a non-null Vector even when the input
		// cannot be parsed at all.
		Vector<GeocodeData> results = new Vector<GeocodeData>();

		try {
			JSONObject jObj = new JSONObject(geoResponse);
			JSONObject jgeoResponse = jObj.getJSONObject("geoResponse");

			// The loop is bounded by this "count" value, not by the array's length. With a count
			// of 3 and an array of 2 elements, the third getJSONObject call throws, the exception
			// is caught below, and 2 results are returned; with a count of 1, only the first
			// element is read.
			int count = jgeoResponse.getInt("count");
			JSONArray jgeoResult = jgeoResponse.getJSONArray("geoResult");

			for (int x = 0; x < count; x++) {
				// An exception from any element stops the loop, so elements after the failing one
				// are not parsed.
				results.add(parseGeoResult(jgeoResult.getJSONObject(x)));
			}
		} catch (JSONException e) {
			// Only a debug log is written, so the caller cannot tell an empty response from a
			// malformed one by the returned Vector.
			Log.d("GeocodeParser", e.toString());
		}

		return results;
	}

}
