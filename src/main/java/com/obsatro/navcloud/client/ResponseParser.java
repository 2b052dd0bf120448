/*
 * Turns a ServerResponse into a typed object with Gson, or into an exception when the status code
 * is outside 2xx. Both parseResponse overloads go through getJsonResponse, which first requires a
 * decoded JSON body and then checks the status. Error bodies are handed to parseErrorResponse,
 * which reads the "error" object's code and description and an optional top-level "reason".
 */
package com.obsatro.navcloud.client;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;

/**
 * Parser for server responses.
 */
class ResponseParser
{
    private final Gson gson;

    /**
     * Initializes a new parser, suitable for NavCloud responses.
     *
     * @param gson
     *            {@link Gson} instance.
     */
    public ResponseParser( final Gson gson )
    {
        // Fails fast with a NullPointerException, so a parser never exists without a Gson
        // instance.
        Preconditions.checkNotNull(gson);
        this.gson = gson;
    }

    /**
     * Builds the exception describing an error response; throws directly for unauthorized responses.
     */
    private NavCloudCommunicationException parseErrorResponse( final int responseCode, final JsonElement jsonElement )
    {
        final NavCloudCommunicationException exception;

        // A body that is not a JSON object, such as an array or a string, carries no error object,
        // so only the status code is kept.
        if( !jsonElement.isJsonObject() )
        {
            exception = new NavCloudCommunicationException( "Unknown error encountered. "
                    + "The response json does not contain error object", responseCode );
        }
        else
        {
            final JsonObject response = jsonElement.getAsJsonObject();
            final JsonObject error = response.getAsJsonObject( "error" );

            if( error != null )
            {
                final String description;
                if( error.has( "description" ) )
                {
                    description = error.get( "description" ).getAsString();
                }
                else
                {
                    description = null;
                }
                final int errorCode;
                if( error.has( "code" ) )
                {
                    errorCode = error.get( "code" ).getAsInt();
                    // Only a 401 whose error object has a code is thrown from here, as an
                    // authorization exception. A 401 without a code falls through to the generic
                    // exception, which is returned below and thrown by the caller.
                    if( responseCode == HttpURLConnection.HTTP_UNAUTHORIZED )
                    {
                        throw new NavCloudAuthorizationException( description, errorCode, responseCode );
                    }
                    else
                    {
                        // Example: status 404 with {"error":{"code":12,"description":"Not
                        // found"},"reason":"gone"} yields the message "Not found, Reason = gone",
                        // error code 12 and response code 404.
                        final String reason = response.has( "reason" ) ? ", Reason = " +
                                response.get( "reason" ).getAsString() : "";
                        exception = new NavCloudCommunicationException( description + reason, errorCode,
                                responseCode );
                    }
                }
                else
                {
                    exception = new NavCloudCommunicationException( "Unknown error encountered. "
                            + "Error element doesn't contain 'code' element", responseCode );
                }
            }
            else
            {
                exception = new NavCloudCommunicationException( "Unknown error encountered. "
                        + "Json object doesn't contain 'error' element", responseCode );
            }
        }
        return exception;
    }

    /**
     * @throws NavCloudCommunicationException
     */
    public <T> T parseResponse( final ServerResponse response, final Class<T> responseClass )
    {
        return gson.fromJson( getJsonResponse( response ), responseClass );
    }

    /**
     * @throws NavCloudCommunicationException
     */
    public <T> T parseResponse( final ServerResponse response, final Type responseType )
    {
        return gson.fromJson( getJsonResponse( response ), responseType );
    }

    /**
     * @return the JSON body of a successful (2xx) response
     * @throws NavCloudCommunicationException
     */
    protected JsonElement getJsonResponse( final ServerResponse response )
    {
        Preconditions.checkNotNull(response);

        final int responseCode = response.getResponseCode();
        final JsonElement jsonResponse = response.getJsonResponse();

        // This check comes before the status check. An error response whose body could not be
        // decoded as JSON therefore reports this message rather than one built from its error
        // object.
        if( jsonResponse == null )
        {
            throw new NavCloudCommunicationException( "Error processing NavCloud response, could" +
                    " not decode to json object" );
        }
        // Accepts 200 through 299: 204 passes, while 199 and 300 go to error parsing.
        if( responseCode < HttpURLConnection.HTTP_OK || responseCode >= HttpURLConnection.HTTP_MULT_CHOICE )
        {
            throw parseErrorResponse( responseCode, jsonResponse );
        }

        return jsonResponse;
    }

}
