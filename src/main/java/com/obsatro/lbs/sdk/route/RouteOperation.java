package com.obsatro.lbs.sdk.route;

import com.obsatro.lbs.sdk.LBSOperation;
import com.obsatro.lbs.sdk.parser.RouteParser;
import com.obsatro.lbs.sdk.util.SDKContext;

/**
 * Creates an operation for the route query.
 */
public class RouteOperation extends LBSOperation
{
	/**
	 * String to use as an request.
	 */
	String query;

	/**
	 * Optional arguments in the request.
	 */
	String optionalParameters = "";
	
	/**
	 * Listener to be called when the query completes.
	 */
	RouteListener listener;
	
	public RouteOperation (String path, RouteParameters params, Object userObject) throws Exception
	{
		super (0, userObject);
		
		// This flag picks both the API path and how getTemplateUrl joins the key and parameters.
		// When it is set, outputFormat is ignored and json is always requested.
		if (SDKContext.SERVER_USE_QUERY_PARAMETERS)
		{
			this.query = "/lbs/services/route/3/" + path + "/" + params.routeType + "/json";
		}
		else
		{
			// In this form the subscription key follows the trailing slash directly, then the
			// semicolon-separated parameters.
			this.query = "/lbs/services/route/1/" + path + "/" + params.routeType + "/" + params.outputFormat + "/";
		}

		if (params != null)
			optionalParameters = params.toString();
	}
	
	public void setListener (RouteListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Calls the listener to handle data when available and pass on the Object you sent in.
	 */
	@Override
	public void callListener (Object userObject)
	{
		listener.handleRoute ((RouteData)data, payload);
	}

	/**
	 * Returns the ready to use URL with subscription key included for this type of operation.
	 * @param subscriptionKey Subscription key associated with the LBS account.
	 */
	public String getTemplateUrl (String subscriptionKey)
	{
		if (SDKContext.SERVER_USE_QUERY_PARAMETERS)
		{
			// In this mode the optional parameters begin with "&" (see RouteParameters.toString),
			// so they follow "?key=" directly.
			return (SDKContext.getStaticBaseURL () + query + "?key=" + subscriptionKey + optionalParameters);
		}
		else
		{
			return (SDKContext.getStaticBaseURL () + query + subscriptionKey + optionalParameters);
		}
	}

	/**
	 * Receives the downloaded data, parses it and assigns to a variable to be passed when the listener is called.
	 */
	@Override
	public void parseData (String text)
	{
		// The parse result is stored in data, which callListener casts to RouteData.
		data = RouteParser.parseRoute (text);
	}
}
