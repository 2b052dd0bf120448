/*
 * Converts app-side location objects and waypoint lists into the cloud client's Location and Route
 * types. Coordinates are scaled to integer microdegrees, and addresses are passed through
 * ensureAddressFormat. All methods are static and hold no state.
 */
package com.obsatro.mydrive.ttcloud.navcloud.data;

import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.gor.NavCloudLocationConvertible;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Address;
import com.obsatro.navcloud.client.domain.Location;
import com.obsatro.navcloud.client.domain.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

public class NavCloudConversionUtil {

    public static Location locationWithConvertible(NavCloudLocationConvertible convertible) {
        MADCoordinates coordinates = convertible.getCoordinates();

        // Scaled by 1e6 here and cast to int when the Location is built, which truncates toward
        // zero: 4.8999999 becomes 4899999.
        double coordinateLatitude = coordinates.getLatitude() * 1e6;
        double coordinateLongitude = coordinates.getLongitude() * 1e6;

        String formattedAddress = convertible.getAddress();
        if (formattedAddress == null) {
            return new Location(
                    (int) coordinateLatitude, (int) coordinateLongitude);
        }

        // If formatting gives null, this falls back to a coordinates-only Location, the same as
        // having no address.
        formattedAddress = ensureAddressFormat(formattedAddress);
        if (formattedAddress == null) {
            return new Location(
                    (int) coordinateLatitude, (int) coordinateLongitude);
        }

        return new Location(
                (int) coordinateLatitude, (int) coordinateLongitude, formattedAddress);

    }

    /**
     * An empty list gives an empty Route. Three or more points give origin, waypoints and
     * destination: [A, B, C, D] becomes origin A, waypoints [B, C], destination D.
     */
    public static Route routeWithWaypoints(List<? extends NavCloudLocationConvertible> waypoints) {
        if (waypoints.isEmpty()) {
            return new Route();
        }

        // With one or two points, only the last point is converted and used as the destination, so
        // A in [A, B] is not carried into the Route.
        if (waypoints.size() <= 2) {
            Location destination =
                    locationWithConvertible(waypoints.get(waypoints.size() - 1));
            return new Route(destination);
        }

        List<Location> convertedWayPoints = new ArrayList<>();
        for (NavCloudLocationConvertible waypoint : waypoints) {
            convertedWayPoints.add(locationWithConvertible(waypoint));
        }

        Route.RouteBuilder route = new Route.RouteBuilder();
        route.setOrigin(convertedWayPoints.get(0));
        // subList(1, size - 1) excludes the first and last points; it is a view backed by
        // convertedWayPoints.
        route.setWaypoints(convertedWayPoints.subList(1, convertedWayPoints.size() - 1));
        route.setDestination(convertedWayPoints.get(convertedWayPoints.size() - 1));

        return route.build();

    }

    /**
     * this method ensures the address format cross country
     *
     * @param address String containing the address
     * @return String address well formated
     */
    public static String ensureAddressFormat(String address) {
        // A null address returns null, which locationWithConvertible treats as having no address.
        if (address == null) {
            return null;
        }

        FavoriteAddress favoriteAddress = new FavoriteAddress(address);
        favoriteAddress.setOrigin("LBS");
        // The country code is read from the raw address string and adjusted, then converted to
        // ISO3 through Locale. If Locale has no ISO3 code, the MissingResourceException is logged
        // and the address is returned without an ISO3 code.
        String countryCode = CloudSynchronizationManager.adjustCountryCode(Address.getCountryCode(address));

        try {
            String iso3CountryCode = new Locale("", countryCode).getISO3Country();
            favoriteAddress.setCountryCodeISO3(iso3CountryCode);
        } catch (MissingResourceException e) {
            Logger.w("setDestination() could not find iso3 for: " + countryCode
                    + " - exception: " + e);
        }

        return favoriteAddress.getFormattedAddress();
    }
}
