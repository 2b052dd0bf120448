/*
 * Shows and closes the pedestrian route panel, and fills in its destination field with a readable
 * address. The view and the route manager are given in the constructor. The open/closed flag is
 * set by the show, close and action-bar methods, and it decides whether a close does anything.
 * When a destination waypoint has no address, or its address is only a coordinate pair, the text
 * is looked up through the reverse geocoder. Each lookup result is saved per coordinate so that
 * the same point is not looked up twice.
 */
package com.obsatro.mydrive.gui.presenters;

import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocodeData;
import com.obsatro.lbs.sdk.geolocation.ReverseGeocoder;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.MADCoordinatesMapper;
import com.obsatro.mydrive.commons.models.gor.GorWayPoint;
import com.obsatro.mydrive.commons.models.gor.LocationInfo;
import com.obsatro.mydrive.services.route.RouteManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PedestrianRoutePresenter implements PedestrianRouteContract.UserActions {
    private final PedestrianRouteContract.ViewActions mViewActions;
    private final RouteManager mRouteManager;

    /**
     * Starts as true, so a close call before the route is ever shown does nothing.
     */
    private boolean mIsPedestrianRouteClosed = true;
    private Map<MADCoordinates, String> mCachedAddresses = new HashMap<>();

    public PedestrianRoutePresenter(PedestrianRouteContract.ViewActions viewActions,
                                    RouteManager routeManager) {
        mViewActions = viewActions;
        mRouteManager = routeManager;
    }

    /**
     * The pedestrian route counts as closed unless the action bar shows the pedestrian tab (2).
     */
    @Override
    public void onActionBarChange(int actionBarId) {
        // Only the flag changes here, and neither the view nor the route manager is called. After
        // a switch away from tab 2, a later closePedestrianRoute returns early without resetting
        // the route plan.
        mIsPedestrianRouteClosed = actionBarId != 2;
    }

    @Override
    public void setDestinationField(GorWayPoint wayPoint) {
        // A null or coordinate-shaped address is resolved first and shown later through the
        // callback. Any other address is shown as it is. A null waypoint leaves the field
        // unchanged.
        if (canUpdateAddressForWaypoint(wayPoint)) {
            updateAddressForWayPoint(wayPoint, mViewActions::setDestinationPosition);
        } else if (wayPoint != null) {
            mViewActions.setDestinationPosition(wayPoint.getAddress());
        }
    }

    private boolean canUpdateAddressForWaypoint(GorWayPoint wayPoint) {
        // The null check on the address comes first, so isCoordinates is never given null.
        return (wayPoint != null) && (wayPoint.getAddress() == null || isCoordinates(wayPoint.getAddress()));
    }

    @Override
    public void showPedestrianRoute(List<GorWayPoint> wayPoints) {
        // A null or empty list does nothing at all, and the flag stays as it was. A list with one
        // waypoint opens the panel but leaves the destination field alone, because index 1 is
        // taken as the destination.
        if ((wayPoints != null) && (!wayPoints.isEmpty())) {
            if (wayPoints.size() >= 2) {
                setDestinationField(wayPoints.get(1));
            }
            mViewActions.showPedestrianRoute();
            mIsPedestrianRouteClosed = false;
        }
    }

    @Override
    public void showPedestrianRoute() {
        mViewActions.showPedestrianRoute();
        mIsPedestrianRouteClosed = false;
    }

    @Override
    public void closePedestrianRoute() {
        // The guard makes the reset and the view close happen once per opening, so repeated calls
        // do nothing.
        if (!mIsPedestrianRouteClosed) {
            mRouteManager.resetPedestrianRoutePlan();
            mViewActions.closePedestrianRoute();
            mIsPedestrianRouteClosed = true;
        }
    }

    @Override
    public boolean isPedestrianRouteClosed() {
        return mIsPedestrianRouteClosed;
    }

    private void updateAddressForWayPoint(final GorWayPoint wayPoint, final AddressUpdateListener listener) {
        // On a cache hit, the address is set on the waypoint and passed to the listener
        // synchronously. On a miss, it arrives in the geocoder callback.
        String cached = mCachedAddresses.get(wayPoint.getCoordinates());
        if (!TextUtils.isEmpty(cached)) {
            wayPoint.setLocationInfo(new LocationInfo(null, cached, false, wayPoint.getCoordinates()));
            listener.handleResult(cached);
        } else {
            ReverseGeocoder.reverseGeocode(MADCoordinatesMapper.toLBSCoordinates(wayPoint.getCoordinates()), null, (results, userData) -> {
                if (!results.isEmpty()) {
                    final ReverseGeocodeData reverseGeocodeData = results.get(0);
                    // A null freeform address ends the callback without calling the listener. An
                    // empty but non-null one falls back to building the address from its parts.
                    if (reverseGeocodeData.freeformAddress != null) {
                        String formattedAddress;
                        if (!TextUtils.isEmpty(reverseGeocodeData.freeformAddress)) {
                            formattedAddress = reverseGeocodeData.freeformAddress;
                        } else {
                            formattedAddress = getFormattedAddress(reverseGeocodeData);
                        }
                        mCachedAddresses.put(wayPoint.getCoordinates(), formattedAddress);
                        wayPoint.setLocationInfo(new LocationInfo(null, formattedAddress, false, wayPoint.getCoordinates()));
                        listener.handleResult(formattedAddress);
                    }
                } else {
                    // With no geocoder results, the listener gets the waypoint's current address,
                    // which can be null or the coordinate text itself.
                    listener.handleResult(wayPoint.getAddress());
                }
            }, null);
        }
    }

    private String getFormattedAddress(ReverseGeocodeData reverseGeocodeData) {
        final String street = reverseGeocodeData.street == null ? "" : reverseGeocodeData.street;
        final String streetNumber = reverseGeocodeData.buildingNumber == null ? "" : reverseGeocodeData.buildingNumber;
        final String streetLine = (street + ' ' + streetNumber).trim();
        final String postalCode = reverseGeocodeData.postalCode == null ? "" : reverseGeocodeData.postalCode;
        final String municipality = reverseGeocodeData.municipality == null ? "" : reverseGeocodeData.municipality;
        final String cityLine = (postalCode + ' ' + municipality).trim();
        final String country = reverseGeocodeData.countryCodeISO3;
        // Only null parts are skipped, and of these only the country can be null. An empty line
        // still takes its place. For example, street "Via Roma", number "5", no postal code,
        // municipality "Pisa" and country "ITA" give "Via Roma 5,Pisa,ITA".
        return Joiner.on(",").skipNulls().join(streetLine.trim(), cityLine, country);
    }

    private static boolean isCoordinates(String address) {
        // Matches two decimal numbers, each optionally negative, separated by a comma and optional
        // spaces. For example, "52.37, 4.89" and "-33,151" match, but "52.37 4.89" does not.
        final String coordinatesRegex = "^(\\-?\\d+(\\.\\d+)?),\\s*(\\-?\\d+(\\.\\d+)?)$";
        return address.matches(coordinatesRegex);
    }

    private interface AddressUpdateListener {
        void handleResult(String address);
    }
}
