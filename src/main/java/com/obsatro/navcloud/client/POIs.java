/*
 * Wraps an immutable set of POIFile entries as an entity value with a timestamp and an optional
 * tag. Instances never change: addPOIFiles returns a new POIs holding the union, and ROOT is an
 * empty starting value. toPiiSafeStringBuilder extends the inherited text with each file's id,
 * size, content type, hash and removed flag.
 */
package com.obsatro.navcloud.client;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.obsatro.navcloud.client.domain.NavCloudEntity;
import com.obsatro.navcloud.client.domain.POIFile;

import java.util.Date;
import java.util.Set;

import javax.annotation.Nullable;

@SuppressWarnings("javadoc")
public class POIs extends NavCloudEntity<Set<POIFile>>
{
    public static final String ENTITY_TYPE = "pois";

    private static final Set<POIFile> ROOT_ELEMENTS = ImmutableSet.of();

    /**
     * Built from an empty set, the epoch timestamp Date(0) and no tag.
     */
    public static final POIs ROOT = new POIs( ROOT_ELEMENTS, new Date( 0 ), null );

    private static final long serialVersionUID = 1L;

    public Set<POIFile> getElements()
    {
        return getValue();
    }

    POIs( final Set<POIFile> files, final Date timestamp, @Nullable final String tag )
    {
        // Copying into an ImmutableSet means later changes to the caller's set cannot alter this
        // entity.
        super( ImmutableSet.copyOf( files ), timestamp, tag, true );
    }

    public POIs addPOIFiles( final Set<POIFile> poiFiles )
    {
        final Set<POIFile> tempFiles = Sets.union( getElements(), poiFiles );
        return new POIs( ImmutableSet.copyOf( tempFiles ), getTimeStamp(), null );
    }

    @Override
    public StringBuilder toPiiSafeStringBuilder()
    {
        final StringBuilder stringBuilder = super.toPiiSafeStringBuilder();

        for( final POIFile poi : getElements() )
        {
            stringBuilder.append("id: ");
            stringBuilder.append(poi.getId());
            stringBuilder.append(", size: ");
            stringBuilder.append(poi.getSize());
            stringBuilder.append(", contentType: ");
            stringBuilder.append(poi.getContentType());
            stringBuilder.append(", hash: ");
            stringBuilder.append(poi.getHash());
            stringBuilder.append(", removed: ");
            stringBuilder.append(poi.isRemoved());
        }
        stringBuilder.append(']');
        return stringBuilder;
    }
}
