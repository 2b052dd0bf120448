/*
 * Converts a place-search JSON response into a SearchResultData using Jackson's streaming parser.
 * The stream and string entry points only create a parser; they log parse and I/O failures and
 * return null instead of throwing. The parser-based method looks for the "response" field, walks
 * its "data" object and hands the "main" and "places" values to processMain and processPlaces,
 * skipping everything else. Each place object is read by PlaceData.allPlaceDetails, which returns
 * with the parser just past that place.
 */
package com.obsatro.lbs.sdk.search;

import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.obsatro.lbs.sdk.util.Coordinates;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to convert the response from the LBS API into a structured {@link SearchResultData} object.
 */
public class SearchResponseFactory {

	private static final String LOG_TAG = "com.obsatro.lbs.sdk.search.SearchResponseFactory";

	public SearchResponseFactory() {
	}

	/**
	 * A null stream returns null without creating a parser.
	 */
	public SearchResultData getSearchResultData(final InputStream responseStream) {
		if (responseStream == null) {
			return null;
		}

		try {
			JsonFactory f = new JsonFactory();
			JsonParser jp = f.createJsonParser(responseStream);
			return getSearchResultData(jp);
		} catch (JsonParseException e) {
			Log.w(LOG_TAG, "Exception processing search response:", e);
		} catch (IOException e) {
			Log.w(LOG_TAG, "Exception processing search response:", e);
		}
		return null;
	}

	public SearchResultData getSearchResultData(final String responseString) {
		try {
			JsonFactory f = new JsonFactory();
			JsonParser jp = f.createJsonParser(responseString);
			return getSearchResultData(jp);

		} catch (JsonParseException e) {
			Log.w(LOG_TAG, "Exception processing search response:", e);
		} catch (IOException e) {
			Log.w(LOG_TAG, "Exception processing search response:", e);
		}
		return null;
	}

	/**
	 * Returns the filled data once the loop over the "response" object ends, and ignores any input
	 * after it. Returns null when the input ends without a field named "response". Errors are
	 * thrown for the public wrappers to catch.
	 */
	protected SearchResultData getSearchResultData(final JsonParser parser) throws JsonParseException, IOException {
		SearchResultData data = new SearchResultData();
		String fieldName;
		while (parser.nextToken() != null) {
			fieldName = parser.getCurrentName();
			if ("response".equals(fieldName)) {
				while (parser.nextToken() != JsonToken.END_OBJECT) {
					fieldName = parser.getCurrentName();
					parser.nextToken();
					if ("data".equals(fieldName)) {
						while (parser.nextToken() != JsonToken.END_OBJECT) {
							fieldName = parser.getCurrentName();
							parser.nextToken();
							if ("main".equals(fieldName)) {
								processMain(parser, data);
							} else if ("places".equals(fieldName)) {
								processPlaces(parser, data);
							} else if ("facets".equals(fieldName) || "suggestions".equals(fieldName)) {
								// facets and suggestions are left unread
								parser.skipChildren();
							} else {
								// skipChildren passes over an entire unknown object or array, so
								// the loop continues at the level of the data fields.
								parser.skipChildren();
							}
						}
					} else {
						parser.skipChildren();
					}

				}
				return data;
			}

		}
		return null;
	}

	protected void processHeader(final JsonParser parser, final SearchResultData data) throws JsonParseException, IOException {
		// We are not using this
		parser.skipChildren();
	}

	/**
	 * The coordinates object is attached to data before reading, so data gets a Coordinates even
	 * when the response has no latitude or longitude. The seed is read as a long; the counts and
	 * start are read as ints.
	 */
	protected void processMain(final JsonParser parser, final SearchResultData data) throws JsonParseException, IOException {
		String fieldName;
		Coordinates whereLatLon = new Coordinates();
		data.setWhereLatLon(whereLatLon);
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			fieldName = parser.getCurrentName();
			parser.nextToken();
			if ("numberOfResults".equals(fieldName)) {
				data.setNoOfResult(parser.getIntValue());
			} else if ("totalNumberOfResults".equals(fieldName)) {
				data.setTotalNumberOfResults(parser.getIntValue());
			} else if ("seed".equals(fieldName)) {
				data.setSeed(parser.getLongValue());
			} else if ("start".equals(fieldName)) {
				data.setStart(parser.getIntValue());
			} else if ("searchId".equals(fieldName)) {
				data.setSearchId(parser.getText());
			} else if ("latitude".equals(fieldName)) {
				whereLatLon.setLat(parser.getDoubleValue());
			} else if ("longitude".equals(fieldName)) {
				whereLatLon.setLon(parser.getDoubleValue());
			} else {
				parser.skipChildren();
			}

		}

	}

	/**
	 * "place" may hold an array of places or a single place object, and both forms produce a list.
	 * setPlaceList is called only when a "place" field with one of those two forms is seen.
	 */
	private void processPlaces(final JsonParser parser, final SearchResultData data) throws JsonParseException, IOException {
		String fieldName;
		List<PlaceData> placeList = new ArrayList<PlaceData>();
		JsonToken token;
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			fieldName = parser.getCurrentName();
			token = parser.nextToken();
			if ("place".equals(fieldName)) {
				if (token == JsonToken.START_ARRAY) {
					// Each loop step leaves the parser on the START_OBJECT of the next place for
					// allPlaceDetails to read. The loop ends at the array's END_ARRAY, so an empty
					// array still sets an empty list.
					while (parser.nextToken() != JsonToken.END_ARRAY) {
						PlaceData placeData = new PlaceData();
						placeData.allPlaceDetails(parser);
						placeList.add(placeData);
					}
					data.setPlaceList(placeList);
				} else if (token == JsonToken.START_OBJECT) {
					PlaceData placeData = new PlaceData();
					placeData.allPlaceDetails(parser);
					placeList.add(placeData);
					data.setPlaceList(placeList);
				}
			} else {
				parser.skipChildren();
			}
		}
	}

}
