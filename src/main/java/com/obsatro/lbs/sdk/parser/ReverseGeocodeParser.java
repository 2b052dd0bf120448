/*
 * Turns a reverse-geocoding JSON response into a Vector of ReverseGeocodeData objects.
 * parseReverseGeocode reads the top-level "addresses" array and passes each element to
 * parseReverseGeoResult, which reads fields from the element's nested "address" object plus
 * "position" and "roadUse" from the element itself. A JSON error is logged and the results parsed
 * before it are returned.
 */
package com.obsatro.lbs.sdk.parser;

import android.util.Log;

import com.obsatro.lbs.sdk.geolocation.ReverseGeocodeData;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser class for Reverse Geolocation responses
 */
public class ReverseGeocodeParser {

	/**
	 * Parses the reverse geolocation JSON result obtained
	 * 
	 * @param reverse
	 *            Geocode result JSON to parse.
	 * @return ReverseGeocodeData parsed from a reverse geolocation result.
	 * @throws JSONException
	 */
	public static ReverseGeocodeData parseReverseGeoResult(JSONObject reverse)
			throws JSONException {
		ReverseGeocodeData ret = new ReverseGeocodeData();
		// "address" is required: if an element lacks it, getJSONObject throws and that element and
		// all later ones are lost.
		JSONObject address = reverse.getJSONObject("address");
		
		if (address.has("buildingNumber"))
			ret.buildingNumber = address.getString("buildingNumber");
		if (address.has("streetNumber"))
			ret.streetNumber = address.getString("streetNumber");

		if (address.has("routeNumbers")) {
			JSONArray routeArray = address.getJSONArray("routeNumbers");

			for (int i = 0; i < routeArray.length(); i++) {
				// The list is created lazily inside the loop, so an empty "routeNumbers" array
				// leaves the field as a fresh object holds it; ["A1", "E40"] yields a list of two
				// entries.
				if (ret.routeNumbers == null)
					ret.routeNumbers = new ArrayList<String>();

				// getString turns a non-string entry such as the number 12 into the text "12".
				String route = routeArray.getString(i);
				ret.routeNumbers.add(route);
			}
		}
		
		if (address.has("street"))
			ret.street = address.getString("street");
		if (address.has("streetName"))
			ret.streetName = address.getString("streetName");
		if (address.has("streetNameAndNumber"))
			ret.streetNameAndNumber = address.getString("streetNameAndNumber");
		if (address.has("speedLimit"))
			ret.speedLimit = address.getString("speedLimit");
		if (address.has("countryCode"))
			ret.countryCode = address.getString("countryCode");
		if (address.has("countrySubdivision"))
			ret.countrySubdivision = address.getString("countrySubdivision");
		if (address.has("countrySecondarySubdivision"))
			ret.countrySecondarySubdivision = address
					.getString("countrySecondarySubdivision");
		if (address.has("countryTertiarySubdivision"))
			ret.countryTertiarySubdivision = address
					.getString("countryTertiarySubdivision");
		if (address.has("municipality"))
			ret.municipality = address.getString("municipality");
		if (address.has("postalCode"))
			ret.postalCode = address.getString("postalCode");
		if (address.has("municipalitySubdivision"))
			ret.municipalitySubdivision = address
					.getString("municipalitySubdivision");
		if (address.has("sideOfStreet"))
			ret.sideOfStreet = address.getString("sideOfStreet");
		if (address.has("offsetPosition"))
			ret.offsetPosition = address.getString("offsetPosition");
		if (address.has("country"))
			ret.country = address.getString("country");
		if (address.has("countryCodeISO3"))
			ret.countryCodeISO3 = address.getString("countryCodeISO3");
		if (address.has("freeformAddress"))
			ret.freeformAddress = address.getString("freeformAddress");
		if (address.has("countrySubdivisionName"))
			ret.countrySubdivisionName = address
					.getString("countrySubdivisionName");
		// Unlike the keys above, "position" and "roadUse" are read from the result element, not
		// from its "address" object.
		if (reverse.has("position"))
			ret.position = reverse.getString("position");
		if (reverse.has("roadUse")) {
			JSONArray roadUseArray = reverse.getJSONArray("roadUse");

			for (int j = 0; j < roadUseArray.length(); j++) {
				// Same lazy creation as routeNumbers: the list exists only if the array has at
				// least one entry.
				if (ret.roadUse == null)
					ret.roadUse = new ArrayList<String>();
				String roadUse = roadUseArray.getString(j);
				ret.roadUse.add(roadUse);
			}
		}

		return ret;
	}

	/**
	 * Parses reverse geolocation JSON response results obtained
	 * 
	 * @param reverseGeoResponse
	 *            Geocode JSON response with results
	 * @return Vector array of ReverseGeocodeData
	 */
	public static Vector<ReverseGeocodeData> parseReverseGeocode(
			String reverseGeoResponse) {
		// Created before the try so a non-null Vector is returned even for unparseable input.
		Vector<ReverseGeocodeData> results = new Vector<ReverseGeocodeData>();

		try {
			JSONObject jObj = new JSONObject(reverseGeoResponse);
			JSONArray addresses = jObj.getJSONArray("addresses");

			for (int x = 0; x < addresses.length(); x++) {
				// An exception here ends the loop; with 3 addresses and a failure on the second,
				// one result is returned.
				results.add(parseReverseGeoResult(addresses.getJSONObject(x)));
			}
		} catch (JSONException e) {
			// Only logged, so an empty Vector can mean either no addresses or a parse failure.
			Log.d("ReverseGeocodeParser", e.toString());
		}

		return results;
	}
}
