package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

import android.location.Location;

import com.google.gson.annotations.Expose;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.TravelMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalculateRouteResponse {

    private static final String TAG = CalculateRouteResponse.class.getSimpleName();

    @Expose
    private String formatVersion;
    @Expose
    private String copyright;
    @Expose
    private List<Route> routes = new ArrayList<>();
    @Expose
    private List<OptimizedWaypoint> optimizedWaypoints = new ArrayList<>();
    @Expose
    private Report report;

    private ArrayList<MADCoordinates> path;
    private String routeAddress;
    private TravelMode type;
    private int mCurrentRoute;
    private final List<Location> mLocations = new ArrayList<>();


    /**
     * @return The formatVersion
     */
    public String getFormatVersion() {
        return formatVersion;
    }

    /**
     * @param formatVersion The formatVersion
     */
    public void setFormatVersion(String formatVersion) {
        this.formatVersion = formatVersion;
    }

    /**
     * @return The copyright
     */
    public String getCopyright() {
        return copyright;
    }

    /**
     * @param copyright The copyright
     */
    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    /**
     * @return The routes
     */
    public List<Route> getRoutes() {
        return routes;
    }

    /**
     * @param routes The routes
     */
    public void setRoutes(List<Route> routes) {
        this.routes = routes;
    }

    /**
     * @return The optimizedWaypoints
     */
    public List<OptimizedWaypoint> getOptimizedWaypoints() {
        return optimizedWaypoints;
    }

    /**
     * @param optimizedWaypoints The optimizedWaypoints
     */
    public void setOptimizedWaypoints(List<OptimizedWaypoint> optimizedWaypoints) {
        this.optimizedWaypoints = optimizedWaypoints;
    }

    /**
     * @return The report
     */
    public Report getReport() {
        return report;
    }

    /**
     * @param report The report
     */
    public void setReport(Report report) {
        this.report = report;
    }

    public TravelMode getType() {
        return type;
    }

    public void setType(TravelMode routeType) {
        this.type = routeType;
    }

    public ArrayList<MADCoordinates> getPath() {
        return path;
    }

    /**
     * Copies the array into a new resizable list. Later changes to the array do not reach path,
     * and mockRoute can replace its last element.
     */
    public void setPath(MADCoordinates[] path) {
        this.path = new ArrayList<>(Arrays.asList(path));
    }

    public String getRouteAddress() {
        return routeAddress;
    }

    public void setRouteAddress(String routeAddress) {
        this.routeAddress = routeAddress;
    }

    @Override
    public String toString() {
        return "CalculateRouteResponse{formatVersion='" + formatVersion + "', copyright='" + copyright + "', routes="
                + routes + ", optimizedWaypoints=" + optimizedWaypoints + ", report=" + report + "}";
    }

    /**
     * Index of route whose geometry should be selected currently
     *
     * @return index of current route
     */
    public int getCurrentRoute() {
        return mCurrentRoute;
    }


    /**
     * Builds, once, the locations of the points of the first leg of the first route.
     *
     * @return the cached locations
     */
    public List<Location> getImmutableAllLocations() {

        // Built only once. After the first non-empty result, later setRoutes calls do not refresh
        // it. If the first leg has no points, the list stays empty and is rebuilt on the next
        // call.
        if (mLocations.isEmpty() && !routes.isEmpty() && !routes.get(0).getLegs().isEmpty()) {

            List<NKWPoint> points = routes.get(0).getLegs().get(0).getNKWPoints();

            for (NKWPoint point : points) {

                Location location = new Location("");

                location.setLatitude(point.getLatitude());
                location.setLongitude(point.getLongitude());

                mLocations.add(location);
            }
        }

        // The cached list itself, not a copy.
        return mLocations;

    }

    /**
     * No range check; the index is stored as given.
     */
    public void updateCurrentRoute(int routeIndex) {
        mCurrentRoute = routeIndex;
    }

    /**
     * Scans every point of every leg of every route. Element 0 holds the maximum latitude with the
     * minimum longitude. Element 1 holds the minimum latitude with the maximum longitude. With no
     * points, both keep their starting values of plus or minus Double.MAX_VALUE.
     */
    public MADCoordinates[] calculateBoundingBox() {
        Double topLeftLatitude = -Double.MAX_VALUE;
        Double bottomRightLatitude = Double.MAX_VALUE;
        Double topLeftLongitude = Double.MAX_VALUE;
        Double bottomRightLongitude = -Double.MAX_VALUE;

        for (Route route : routes) {
            for (Leg leg : route.getLegs()) {
                for (NKWPoint point : leg.getNKWPoints()) {
                    bottomRightLatitude = Math.min(bottomRightLatitude, point.getLatitude());
                    topLeftLatitude = Math.max(topLeftLatitude, point.getLatitude());
                    topLeftLongitude = Math.min(topLeftLongitude, point.getLongitude());
                    bottomRightLongitude = Math.max(bottomRightLongitude, point.getLongitude());
                }
            }
        }
        return new MADCoordinates[] { new MADCoordinates(topLeftLatitude, topLeftLongitude), new MADCoordinates(bottomRightLatitude, bottomRightLongitude) };
    }

    /**
     * Replaces the routes and, when a path is set, its last entry with the new destination. An
     * empty path throws from set. Cached locations are cleared so they are rebuilt from the new routes.
     */
    void mockRoute(List<Route> mockRoutes, MADCoordinates newDestination) {
        routes = mockRoutes;
        mLocations.clear();

        if (path != null) {
            path.set(path.size() - 1, newDestination);
        }
    }
}
