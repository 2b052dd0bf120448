/*
 * Rebuilds a POIs entity from a JSON object. It reads the file set under the "pois" key, along
 * with the tag and the timestamp, then passes all three to the POIs constructor, which copies the
 * set into an immutable one.
 */
package com.obsatro.navcloud.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.obsatro.navcloud.client.domain.POIFile;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Set;

/**
 * Serializes and deserializes {@link POIs} objects.
 */
public class POIsJsonSerializerDeserializer extends NavCloudEntitySetJsonSerializer<Set<POIFile>>
{

    private static final String VALUE = "pois";

    @Override
    public POIs parseJson( final JsonElement json, final Type typeOfT, final JsonDeserializationContext context )
            throws JsonParseException
    {
        final JsonObject jsonObject = json.getAsJsonObject();
        final Set<POIFile> poiFiles = getValue( context, jsonObject );
        final String tag = getTag( jsonObject );
        final Date timestamp = getTimestamp( context, jsonObject );
        return new POIs( poiFiles, timestamp, tag );

    }

    private Set<POIFile> getValue( final JsonDeserializationContext context, final JsonObject jsonObject )
    {
        // The anonymous TypeToken subclass keeps the full type Set<POIFile> at runtime so Gson can
        // build POIFile elements; a plain Set.class would lose the element type.
        return context.deserialize( jsonObject.get( getValueKey() ), new TypeToken<Set<POIFile>>()
        {
        }.getType() );
    }

    @Override
    protected String getValueKey()
    {
        return VALUE;
    }
}
