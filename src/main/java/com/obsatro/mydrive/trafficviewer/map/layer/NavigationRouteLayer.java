/*
 * Draws the itineraries of a route plan into an offscreen bitmap the size of the map view,
 * composites that bitmap onto the map, and lets a tap choose a route. setRoutes builds one
 * screen-path representation per itinerary and subscribes to the plan's selected-route stream,
 * which flags the matching representation as highlighted and invalidates the map. draw does
 * nothing until onSizeChanged has created the bitmap canvas. It paints unhighlighted routes first
 * and highlighted ones last, with widths and paints supplied by subclasses. processClick finds the
 * nearest segment across all routes and, within a zoom-dependent limit, makes that itinerary
 * current and sends an analytics event.
 */
package com.obsatro.mydrive.trafficviewer.map.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.google.common.base.Preconditions;
import com.obsatro.lbs.sdk.TTGeometricLayer;
import com.obsatro.lbs.sdk.TTMapView;
import com.obsatro.lbs.sdk.util.CoordinatesBox;
import com.obsatro.mydrive.commons.analytics.AnalyticsInjector;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.MADCoordinatesMapper;
import com.obsatro.mydrive.commons.models.RoutePlan;
import com.obsatro.mydrive.commons.models.gor.GorCoordinates;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.trafficviewer.map.MapUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Base class for drawing routes.
 */
@SuppressWarnings("WeakerAccess")
abstract class NavigationRouteLayer extends TTGeometricLayer {

    static final int DEFAULT_ROUTE_LINE_WIDTH = 8;
    static final int DEFAULT_ROUTE_BORDER_WIDTH = 2;

    /**
     * Zoom scaling clamps at MIN_ROUTE_ZOOM, where lines are drawn at 0.65 of their default width.
     */
    private static final float MIN_ROUTE_ZOOM_SCALE = 0.65F;
    private static final int MIN_ROUTE_ZOOM = 5;
    private static final int MAX_ROUTE_ZOOM = 18;

    final TTMapView mMapView;
    /**
     * Keyed by Itinerary through its equals and hashCode, so iteration order, and therefore
     * drawing order within the normal and highlighted groups, is unspecified.
     */
    final HashMap<Itinerary, RouteRepresentation> mRoutes = new HashMap<>();
    private final Paint mBitmapPaint = new Paint();
    /**
     * Holds the selected-route subscription; dispose clears it, and the composite can be reused by
     * a later setRoutes.
     */
    CompositeDisposable mEventSubscriptions = new CompositeDisposable();
    private Bitmap mRouteBitmap;
    private Canvas mRouteBitmapCanvas;
    private RoutePlan mRoutePlan;
    private Disposable mSelectedRouteDisposable;

    protected NavigationRouteLayer(TTMapView mapView) {
        super(mapView);
        Preconditions.checkNotNull(mapView);
        mMapView = mapView;

        mBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    public void setRoutes(RoutePlan routePlan) {
        // CompositeDisposable.remove also disposes the removed subscription, so the previous plan
        // can no longer change highlight flags.
        if (mSelectedRouteDisposable != null) {
            mEventSubscriptions.remove(mSelectedRouteDisposable);
            mSelectedRouteDisposable = null;
        }
        if (routePlan == null) {
            mRoutePlan = null;
            mRoutes.clear();
            return;
        }
        mRoutePlan = routePlan;
        mRoutes.clear();
        for (int routeIndex = 0; routeIndex < routePlan.getNumberOfRoutes(); routeIndex++) {
            Itinerary route = routePlan.getRoute(routeIndex);
            // Each representation keeps a reference to the itinerary's own point list rather than
            // a copy made here.
            mRoutes.put(route, new RouteRepresentation(route.getRoutePath()));
        }

        // distinctUntilChanged drops repeated emissions of the same selection, so the map is not
        // invalidated for a selection that has not changed.
        Disposable disposable = routePlan.getSelectedRouteObservable()
                .distinctUntilChanged()
                .subscribe(selectedRoute -> {
                    for (Map.Entry<Itinerary, RouteRepresentation> element : mRoutes.entrySet()) {
                        // Only the entry equal to the emitted route is highlighted; if no entry
                        // matches, every route is drawn as unselected.
                        element.getValue().mHighlighted = element.getKey().equals(selectedRoute);
                    }
                    mMapView.invalidate();
                }, e -> {
                    throw new NotImplementedException(e);
                });
        mSelectedRouteDisposable = disposable;
        mEventSubscriptions.add(disposable);
    }

    @Override
    public void onSizeChanged() {
        // Recycles the previous bitmap before allocating one at the new measured size.
        // Bitmap.createBitmap rejects a zero width or height, so the view must already be
        // measured.
        destroyCanvas();

        if (mRouteBitmap == null) {
            mRouteBitmap = Bitmap.createBitmap(mMapView.getMeasuredWidth(), mMapView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            mRouteBitmapCanvas = new Canvas(mRouteBitmap);
        }
    }

    protected Context getContext() {
        return mMapView.getContext();
    }

    @Override
    public void draw(Canvas canvas) {
        // Skips drawing when there are no routes, and also before the first onSizeChanged or after
        // dispose, because the bitmap canvas is null then.
        if (mRoutes.isEmpty() || mRouteBitmapCanvas == null) {
            return;
        }

        TTMapView.startTraceSection("NavigationRouteLayer.draw");
        // Clears the bitmap to transparent, or paths from earlier frames would remain after
        // panning or zooming.
        mRouteBitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        float scale = getScaleFactor();
        // Inside width is the scaled stroke minus a scaled border on each side. For example, if a
        // subclass returns 8 and 2 at scale 1.15, the result is 9.2 - 4.6 = 4.6.
        float lineWidth = getDefaultStrokeWidth() * scale - getDefaultBorderWidth() * 2 * scale;
        // Unselected routes draw their outline at the same width as the fill, so the fill, drawn
        // second, fully covers it and no rim shows.
        float borderWidth = lineWidth;

        for (RouteRepresentation route : mRoutes.values()) {
            if (!route.mHighlighted) {
                drawRoute(borderWidth, lineWidth, route);
            }
        }

        for (RouteRepresentation route : mRoutes.values()) {
            if (route.mHighlighted) {
                // Highlighted routes get a full-width outline under the narrower fill. At 9.2 and
                // 4.6 pixels this leaves a 2.3 pixel rim on each side, and drawing them last puts
                // them on top.
                borderWidth = getDefaultStrokeWidth() * scale;
                drawRoute(borderWidth, lineWidth, route);
            }
        }

        canvas.drawBitmap(mRouteBitmap, 0, 0, mBitmapPaint);
        TTMapView.stopTraceSection();

    }

    private float getScaleFactor() {
        // This is (max(zoom, 5) - 5) / 26 + 0.65. Zoom 5 or lower gives 0.65, zoom 11 gives about
        // 0.88, and zoom 18 gives 1.15.
        return (Math.max(mMapView.getZoom(), MIN_ROUTE_ZOOM) - MIN_ROUTE_ZOOM) / (float)
                ((MAX_ROUTE_ZOOM + 1) * 2 - 12)
                + MIN_ROUTE_ZOOM_SCALE;
    }

    private void drawRoute(float borderWidth, float lineWidth, RouteRepresentation route) {
        TTMapView.startTraceSection("NavigationRouteLayer.updatePath");
        // The screen path is rebuilt on every draw because the projection changes whenever the map
        // moves or zooms.
        route.updatePointsPath();
        TTMapView.stopTraceSection();

        // Paints come from the subclass and have their stroke width set here. A null paint skips
        // that pass, and the outline is drawn before the fill so the fill sits above it.
        Paint borderPaint = getOutlinePaint(route.mHighlighted);
        Paint paint = getInsidePaint(route.mHighlighted);

        if (borderPaint != null) {
            borderPaint.setStrokeWidth(borderWidth);
            mRouteBitmapCanvas.drawPath(route.mPointsPath, borderPaint);
        }
        if (paint != null) {
            paint.setStrokeWidth(lineWidth);
            mRouteBitmapCanvas.drawPath(route.mPointsPath, paint);
        }
    }

    abstract protected float getDefaultBorderWidth();

    abstract protected float getDefaultStrokeWidth();

    abstract protected Paint getInsidePaint(boolean selected);

    abstract protected Paint getOutlinePaint(boolean selected);

    /**
     * Drops the selection subscription, frees the bitmap and empties the routes; draw then returns
     * early until routes and a size are set again.
     */
    public void dispose() {
        mEventSubscriptions.clear();
        destroyCanvas();
        mRoutes.clear();
    }

    private void destroyCanvas() {
        if (mRouteBitmap != null) {
            // The canvas reference is cleared together with the bitmap so draw's null check stops
            // it from using a recycled bitmap.
            mRouteBitmapCanvas = null;
            mRouteBitmap.recycle();
            mRouteBitmap = null;
        }
    }

    /**
     * Sampling step indexed directly by zoom level 0 to 18. Zoom 0 keeps every 100th point, and
     * zoom 17 and 18 keep every point.
     */
    static final int[] mDetailLevel = {100, 80, 60, 40, 35, 30, 15, 12, 10, 7, 5, 4, 3, 3, 3, 2, 2, 1, 1};
    /**
     * Tap radius factor in screen terms, used by processClick. BBOX_EXTENSION is the margin, in
     * degrees, added to each side of the visible box.
     */
    private static final int ROUTE_TOUCH_DISTANCE = 150;
    private static final double BBOX_EXTENSION = 0.1;

    public boolean processClick(MADCoordinates clickLocation) {
        if (mRoutes.isEmpty()) {
            return false;
        }

        boolean handled = false;

        // The limit is 50 times the meters-per-pixel entry for the current zoom (the table index
        // is zoom - 1), divided by the zoom scale. For example, an entry of 10 at scale 1 gives
        // 500.
        double distanceLimit = TTMapView.METERS_PER_PIXELS[mMapView.getZoom() - 1]
                / mMapView.getCurrentZoomScale()
                / 3.0
                * ROUTE_TOUCH_DISTANCE;
        double latitude = clickLocation.getLatitude();
        double longitude = clickLocation.getLongitude();
        double minDistance = Double.MAX_VALUE;
        Itinerary closestRoute = null;
        for (Map.Entry<Itinerary, RouteRepresentation> entry : mRoutes.entrySet()) {
            RouteRepresentation selectionRoute = entry.getValue();
            // A route with fewer than two points has no segment and can never be chosen.
            int pathSize = selectionRoute.mPath.size();
            for (int i = 0; i < pathSize - 1; ++i) {
                GorCoordinates coordinates1 = selectionRoute.mPath.get(i);
                GorCoordinates coordinates2 = selectionRoute.mPath.get(i + 1);

                // Measures against every stored point, not the sampled or on-screen subset that is
                // drawn.
                Double distance = MapUtils.getOrthogonalDistance(latitude, longitude, coordinates1.getLatitude(), coordinates1.getLongitude(), coordinates2.getLatitude(), coordinates2.getLongitude());
                // Strict comparison keeps the first route found on a tie, and that order depends
                // on the hash map.
                if (distance < minDistance) {
                    minDistance = distance;
                    closestRoute = entry.getKey();
                }
            }
        }

        if ((minDistance < distanceLimit) && (closestRoute != null)) {
            // The plan's result is returned, and the analytics event is sent whatever it is. A
            // changed selection comes back through the subscribed observable to update the
            // highlights.
            handled = mRoutePlan.setCurrentRoute(closestRoute);
            AnalyticsManager analyticsManager = AnalyticsInjector.analyticsManager();
            if (analyticsManager != null) {
                RoutePlan.RouteIndex index = mRoutePlan.getRouteIndex(closestRoute);
                String label;
                switch (index) {
                    case PRIMARY:
                        label = "primary_route";
                        break;
                    case ALTERNATIVE_1:
                        label = "alternative_1";
                        break;
                    case ALTERNATIVE_2:
                        label = "alternative_2";
                        break;
                    // Any route index beyond the primary and the two alternatives is reported with
                    // a generic label.
                    default:
                        label = "unknown route";
                }
                analyticsManager.sendEventHit("Map", "ROUTE", "SELECTED_FROM_MAP", label);
            }
        }

        return handled;
    }

    public enum Visibility {
        FULL,
        PARTIAL,
        GONE
    }

    /**
     * Inner class, so it uses the outer map view and toScreenPosition to project points.
     */
    private class RouteRepresentation {
        final Path mPointsPath = new Path();
        final ArrayList<GorCoordinates> mPath;
        boolean mHighlighted;

        RouteRepresentation(ArrayList<GorCoordinates> path) {
            mPath = path;
        }

        public void updatePointsPath() {
            mPointsPath.reset();

            // The visible box is widened by 0.1 degrees on every side so points just off screen
            // are kept and lines still reach the screen edges.
            CoordinatesBox bbox = mMapView.getMapCoordinateBox();
            bbox.longitudeEast += BBOX_EXTENSION;
            bbox.longitudeWest -= BBOX_EXTENSION;
            bbox.latitudeSouth -= BBOX_EXTENSION;
            bbox.latitudeNorth += BBOX_EXTENSION;

            int pathSize = mPath.size();
            // The step must be a valid index, so zoom must be between 0 and 18. At zoom 10 the
            // step is 5, so indices 0, 5, 10 and so on are kept, plus the last.
            int detailLevel = mDetailLevel[mMapView.getZoom()];
            boolean firstPoint = true;

            for (int pathIndex = 0; pathIndex < pathSize; pathIndex++) {
                // Points off the sampling step are skipped, except the last point, so the route
                // still reaches its end.
                if ((pathIndex % detailLevel) != 0 && pathIndex != pathSize - 1) {
                    continue;
                }
                GorCoordinates point = mPath.get(pathIndex);
                // don't paint polylines points outside the screen
                if (point.getLatitude() > bbox.latitudeNorth || point.getLatitude() < bbox.latitudeSouth
                        || point.getLongitude() > bbox.longitudeEast || point.getLongitude() < bbox.longitudeWest) {
                    // Points outside the widened box are never projected, and the next kept point
                    // connects from the previous kept point.
                    continue;
                }
                Point sp = toScreenPosition(MADCoordinatesMapper.toLBSCoordinates(new MADCoordinates(point.getLatitude(), point.getLongitude())));

                // The first kept point starts the subpath; each later one is joined with a
                // straight line.
                if (firstPoint) {
                    mPointsPath.moveTo(sp.x, sp.y);
                    firstPoint = false;
                } else {
                    mPointsPath.lineTo(sp.x, sp.y);
                }
            }
        }
    }
}
