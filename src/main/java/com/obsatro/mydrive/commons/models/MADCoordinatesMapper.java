/*
 * Converts between the lbs SDK Coordinates type and MADCoordinates by copying latitude and
 * longitude. A null input maps to null in each method, and the list conversion keeps order and
 * size.
 */
package com.obsatro.mydrive.commons.models;

import com.obsatro.lbs.sdk.util.Coordinates;

import java.util.ArrayList;
import java.util.List;

public class MADCoordinatesMapper
{

    public static MADCoordinates fromLBSCoordinates(Coordinates lbsCoordinates)
    {
        if (lbsCoordinates == null)
        {
            return null;
        }
        return new MADCoordinates(lbsCoordinates.getLat(), lbsCoordinates.getLon());
    }

    public static List<MADCoordinates> fromLBSCoordinates(List<Coordinates> lbsCoordinatesList)
    {
        if (lbsCoordinatesList == null)
        {
            return null;
        }
        List<MADCoordinates> output = new ArrayList<>();
        for (Coordinates lbsCoords : lbsCoordinatesList)
        {
            // A null element becomes a null entry instead of being dropped, so output indexes stay
            // aligned with the input.
            output.add(fromLBSCoordinates(lbsCoords));
        }
        return output;
    }

    public static Coordinates toLBSCoordinates(MADCoordinates madCoordinates)
    {
        if (madCoordinates == null)
        {
            return null;
        }
        return new Coordinates(madCoordinates.getLatitude(), madCoordinates.getLongitude());
    }
}
