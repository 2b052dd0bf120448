package com.obsatro.lbs.sdk.route;

import android.graphics.Bitmap;
import android.util.Log;

import com.obsatro.lbs.sdk.LBSOperation;

/**
 * Creates an operation for the symbol query.
 */
public class RouteIconOperation extends LBSOperation
{
	/**
	 * String to use as an request.
	 */
	private String query;

	/**
	 * Listener to be called when the query completes.
	 */
	private RouteIconListener listener;
	
	public RouteIconOperation (String symbolName, Object userObject) throws Exception
	{
		super (2, userObject);
		
		// The symbol name is appended as it is to a fixed image address. The full URL is built
		// here, and no subscription key is ever added.
		this.query = "http://static.routes.obsatro.com/images/instructicons/" + symbolName;
		
		Log.d ("Instruction Icon",  query);
	}
	
	public void setListener (RouteIconListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Calls the listener to handle data when available and pass on the Object you sent in.
	 */
	@Override
	public void callListener (Object userObject)
	{
		if (listener != null)
		{
			// The downloaded data is cast to Bitmap. With no listener set, the result is dropped.
			listener.handleRouteIcon ((Bitmap)data, userObject);
		}
	}

	/**
	 * Returns the ready to use URL for the icon request.
	 * @param subscriptionKey Subscription key associated with the LBS account (not used in this URL).
	 */
	public String getTemplateUrl (String subscriptionKey)
	{
		// Returns the URL built in the constructor; the subscription key is ignored.
		return (query);
	}

	/**
	 * Receives the downloaded data; nothing needs to be parsed for an icon.
	 */
	@Override
	public void parseData (String text)
	{
	}

}
