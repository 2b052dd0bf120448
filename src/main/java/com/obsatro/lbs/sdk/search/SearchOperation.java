/*
 * Describes one place-search request and turns it into a request URL and, later, into a
 * SearchResultData. The caller gives either a free-text location or coordinates, and
 * getTemplateUrl maps those and the optional filters onto query parameters. parseData stores the
 * parsed result in the inherited data field, which callListener casts and hands to the listener,
 * so parseData has to run before callListener for the listener to see results.
 */
package com.obsatro.lbs.sdk.search;

import android.util.Log;

import com.obsatro.lbs.sdk.LBSOperation;
import com.obsatro.lbs.sdk.util.Coordinates;
import com.obsatro.lbs.sdk.util.SDKContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Operation details for a search request.
 * 
 */
public class SearchOperation extends LBSOperation {

	/**
	 * In the shown code only RELEVANCE changes the request. Any other value, including an unset
	 * sort, sends sort=distance, and the sort is sent only when coordinates are given.
	 */
	public enum PlaceSearchSortType {
		DEFAULT, DISTANCE, RELEVANCE, NAME
	};

	private String where;
	private Coordinates latLon;
	private String seed;
	private String what;
	private int start;
	private boolean facets;
	private Double distance;
	private Double distanceFilter;
	/**
	 * Sent as the "results" parameter on every request.
	 */
	private int results = 20;
	private SearchListener listener;
	private String searchId;
	private String locationIdentifier;
	private String categoryIdentifier;
	private String categoryFilterIdentifiers;
	private String keywordFilterIdentifiers;
	private Boolean paidListings;
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	private String language;
	private String forceLon;
	private String forceLat;
	PlaceSearchSortType sort;

	/**
	 * The double argument is boxed into the Double field, so distance is non-null; it is sent only
	 * when the request also has coordinates.
	 */
	public SearchOperation(String language, String what, String where, double distance, final SearchListener listener, final Object userData) throws Exception {
		super(0, userData);
		this.language = language;
		this.what = what;
		this.where = where;
		this.distance = distance;
		setListener(listener);
	}

	public SearchOperation(String language, String what, Coordinates latLon, double distance, final SearchListener listener, final Object userData) throws Exception {
		super(0, userData);
		this.language = language;
		this.what = what;
		// Builds a new Coordinates from the argument; its latitude and longitude become the "lat"
		// and "lng" parameters.
		this.latLon = new Coordinates(latLon);
		this.distance = distance;
		setListener(listener);
	}

	/**
	 * Set page number to be fetched.
	 * 
	 * @param start
	 *            The start page number.
	 */
	public void setStartpage(int start) {
		this.start = start;
	}

	@Override
	public final void parseData(String response) {
		// The response is re-encoded as UTF-8 for the stream-based factory, which returns null on
		// a parse or I/O failure or when no "response" field is found, so data can end up null.
		InputStream responseDataStream = new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8));
		data = new SearchResponseFactory().getSearchResultData(responseDataStream);
		try {
			responseDataStream.close();
		} catch (IOException e) {
			// We don't care
		}
	}

	@Override
	public void callListener(Object userData) {
		// With no listener the result stays in data and nothing is called.
		if (listener != null) {
			Log.d("TrafficOperation", "Calling the listener for traffic");
			listener.handleSearchResult((SearchResultData) data, userData);
		}
	}

	private void setListener(SearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds the search request URL from the operation's parameters.
	 */
	@Override
	public String getTemplateUrl(String baseUrl) {

		// Parameters are appended to params in this order, and the URL lists them in that order.
		add("apiKey", SDKContext.getSearchKey());
		add("format", "JSON");
		add("source", "android");
		add("lang", language);
		add("results", results);
		add("seed", 1);
		// Zero and negative values leave out "start".
		if (start > 0) {
			add("start", start);
		}
		if (paidListings != null) {
			add("paidListings", paidListings.booleanValue());
		}

		facets = true;
		// A category identifier takes precedence over the text query, and "what" is then not sent.
		// Example: categoryIdentifier "12" with categoryFilterIdentifiers "34,56" sends
		// categoryId=12,34,56.
		if (notEmpty(categoryIdentifier)) {
			if (notEmpty(categoryFilterIdentifiers)) {
				add("categoryId", categoryIdentifier + "," + categoryFilterIdentifiers);
			} else {
				add("categoryId", categoryIdentifier);
			}
		} else if (notEmpty(what)) {
			add("what", what);

			if (notEmpty(categoryFilterIdentifiers)) {
				add("categoryId", categoryFilterIdentifiers);
			}
		}
		if (latLon != null) {
			add("lat", latLon.getLat());
			add("lng", latLon.getLon());
			if (sort != PlaceSearchSortType.RELEVANCE) {
				add("sort", "distance");
			} else {
				add("sort", "relevance");
			}
			// With coordinates, distance is sent only when no distanceFilter is set, and
			// distanceFilter is sent below in either mode, so a request carries at most one
			// "distance".
			if (distance != null && distanceFilter == null) {
				add("distance", distance.doubleValue());
			}

		} else if (notEmpty(where)) {
			add("where", where);
		}
		if (distanceFilter != null) {
			add("distance", distanceFilter.doubleValue());
		}
		if (notEmpty(locationIdentifier)) {
			add("location", locationIdentifier);
		}
		if (notEmpty(keywordFilterIdentifiers)) {
			add("keyword", keywordFilterIdentifiers);
		}

		baseUrl = "https://places.obsatro.com";
		String baseUrlPath = "/searchapi" + "/api/1/place?";
		// URLEncodedUtils.format joins the pairs with "&" and form-encodes names and values as
		// UTF-8.
		String templateUrl = baseUrl + baseUrlPath + URLEncodedUtils.format(params, "UTF-8");
		return templateUrl;
	}

	private void add(String paramName, String paramValue) {
		params.add(new BasicNameValuePair(paramName, paramValue));
	}

	private void add(String paramName, int paramValue) {
		params.add(new BasicNameValuePair(paramName, String.valueOf(paramValue)));
	}

	private void add(String paramName, boolean paramValue) {
		params.add(new BasicNameValuePair(paramName, String.valueOf(paramValue)));
	}

	/**
	 * String.valueOf keeps Java's double formatting, so 1000 is sent as "1000.0".
	 */
	private void add(String paramName, double paramValue) {
		params.add(new BasicNameValuePair(paramName, String.valueOf(paramValue)));
	}

	public boolean notEmpty(String string) {
		return string != null && !string.isEmpty();
	}

}
