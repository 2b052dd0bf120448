/*
 * Shows a pannable, pinch-zoomable tile map. Latitude/longitude become world pixels through the
 * spherical Mercator tile formulas, and mapPosition holds the world pixel at the screen's
 * top-left. onDraw paints tiles, then geometric layers, then markers, then moves balloon views.
 * Touch passes through onInterceptTouchEvent, a GestureDetector and onTouchEvent, which pan the
 * map, scale matrix by currentZoomScale during a pinch, and step the integer zoom when that scale
 * crosses 2 or 1. Tiles come from two access-ordered MemoryTileCache instances, and a missing tile
 * makes forceRepaint redraw every 100 ms. Traffic drawing pauses while the map moves and resumes
 * through delayed weak-referencing runnables, which onDestroy cancels.
 */
package com.obsatro.lbs.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Trace;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.obsatro.lbs.sdk.cache.TileCache;
import com.obsatro.lbs.sdk.route.RouteData;
import com.obsatro.lbs.sdk.traffic.TrafficPoi;
import com.obsatro.lbs.sdk.util.Coordinates;
import com.obsatro.lbs.sdk.util.CoordinatesBox;
import com.obsatro.lbs.sdk.util.SDKUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Besides drawing the map, the view is the TTMarkerListener for traffic-incident markers:
 * markerTapEvent, balloonTapEvent and onCreateBalloonView cast the marker tag to TrafficPoi and
 * forward to the map listener, so a marker whose listener is this view must carry a TrafficPoi
 * tag.
 */
public class TTMapView extends RelativeLayout implements
        LocationListener, TTMarkerListener {

    static final boolean DEBUG = false;

    public static final boolean SLOW_ANDROID = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1;

    public static boolean ALLOW_ALPHA_ANIMATION = false;

    /**
     * Hard floor and ceiling for zoom; setMinMaxZoomLevels cannot widen them. At level 18 the
     * world is 256 << 18 = 67,108,864 pixels wide with small tiles, or twice that with large ones,
     * both within the int range used by the pixel math.
     */
    public static final int MINIMUM_ZOOMLEVEL = 3;

    public static final int MAXIMUM_ZOOMLEVEL = 18;

    private static final String TAG = TTMapView.class.getSimpleName();

    /**
     * Static, so the most recently constructed view decides it for all instances. It must be set
     * before the caches are built because MemoryTileCache sizes its thread pools from it, and
     * zoomIn(Point)/zoomOut(Point) trim the caches and request a GC only when it is false.
     */
    private static boolean sHighMem;

    /**
     * Either 256 or 512; every pixel conversion, tile index and world size in this class scales
     * with it.
     */
    private final int tileSize;

    private final MemoryTileCache mapTileCache;

    private final MemoryTileCache trafficTileCache;

    private final Context currentContext;

    private final MoveAnimator mMoveAnimator;

    private final EnableDrawingMapRunnable mEnableDrawingMapRunnable;

    private final EnableDrawingTrafficRunnable mEnableDrawingTrafficRunnable;

    private final RefreshTrafficRunnable mRefreshTrafficRunnable;

    private final InvalidateRunnable mInvalidateRunnable;

    /**
     * Used to determine when the view should allow map movement instead of
     * consuming {@link android.view.MotionEvent}s
     */
    private final int mTouchSlop;

    /**
     * Minimum distance in metres (here) and interval in milliseconds (next) passed to
     * requestLocationUpdates for each enabled gps or network provider.
     */
    private static final float LOC_UPDATE_MIN_DISTANCE = 25;

    private static final long LOC_UPDATE_MIN_TIME = 5000;

    private static final int ZERO_HEIGHT_OFFSET = 0;

    boolean allowToShowMoreThanOneBalloonAtTheSameTime;

    /**
     * True only while onDraw runs; set at its start and cleared at its end.
     */
    public boolean isCanvasBusy;

    /**
     * Copy of mapPosition taken when a gesture starts or when the level changes mid-pinch; each
     * move sets the map to this base plus the total finger offset, rather than adding per-event
     * deltas.
     */
    private Point downPosition;

    /**
     * When false, paintTile skips the tile cache and draws the default tile, so no fetches start
     * for tiles the map only passes over; animateTo(TTMarker) clears it for the animation's length
     * when the marker is off-screen.
     */
    private boolean mDrawingMapEnabled = true;

    /**
     * Each entry is half the one before it. This class reads only index 0, in the formulas that
     * turn a pixel span at level 18 into a zoom level.
     */
    public static final double[] METERS_PER_PIXELS = {156543.03392804062,
            78271.51696402031, 39135.758482010155, 19567.879241005077,
            9783.939620502539, 4891.969810251269, 2445.9849051256347,
            1222.9924525628173, 611.4962262814087, 305.74811314070433,
            152.87405657035217, 76.43702828517608, 38.21851414258804,
            19.10925707129402, 9.55462853564701, 4.777314267823505,
            2.3886571339117526, 1.1943285669558763};

    /**
     * Scratch matrix for toScreenPosition, kept apart from drawMatrix so a call from marker
     * drawing does not overwrite a matrix onDraw is using.
     */
    private final Matrix mTempMatrix = new Matrix();

    /**
     * Returned by computePosition when saveRef is true, and so by toScreenPosition; the next such
     * call overwrites it, so callers must copy the values they keep.
     */
    private final Point mComputePositionPointCache = new Point();

    /**
     * Class for computing motion gesture to be processed in {@link #onTouchEvent(MotionEvent)}
     */
    private final GestureDetector mGestureDetector;

    /**
     * Used to skip certain {@link android.view.GestureDetector.OnGestureListener} events when we reach a {@link MotionEvent#ACTION_UP}.
     */
    private boolean mIsTap;

    /**
     * The base matrix for drawing the map tiles.
     */
    private final Matrix matrix = new Matrix();

    /**
     * Pending center, non-null from construction until the first onSizeChanged, which centers on
     * it and clears it. setMapCenter writes into it meanwhile, so the first layout honours the
     * latest request rather than the constructor arguments.
     */
    private Coordinates initialPosition;

    /**
     * View size in pixels, set in onSizeChanged and refreshed by setMapCenter once the view has a
     * size; it is (0,0) before layout, so centering done then puts the target at the top-left.
     */
    public final Point SIZE = new Point(0, 0);

    private int minZoom = MINIMUM_ZOOMLEVEL;

    private int maxZoom = MAXIMUM_ZOOMLEVEL;

    private final Point mapSize = new Point(0, 0);

    /**
     * World pixel, at the current zoom, shown at the top-left of the unscaled screen;
     * setMapPosition keeps it between 0 and the world size minus half the screen.
     */
    private final Point mapPosition = new Point(0, 0);

    private final Point previousMidPoint = new Point();

    private final Coordinates adjustingCoordinates = new Coordinates();

    /**
     * Scratch point shared by the pinch branch of onTouchEvent and updateBalloons, both of which
     * run on the UI thread.
     */
    private final Point reusablePoint = new Point();

    /**
     * Static, so shared by every TTMapView; callers fill it with getValues and read it back at
     * once, which relies on all of them running on the UI thread.
     */
    private static final float[] reusableArray = new float[9];

    /**
     * Integer tile level; each axis has 1 << zoom tiles. Changing it without recentering shifts
     * the view, which is why setMapZoom, zoomIn(Point) and zoomOut(Point) capture center
     * coordinates first.
     */
    private int zoom;

    private boolean zoomEnabled = true;

    private boolean moveEnabled = true;

    boolean mLongPressEnabled = true;

    private boolean mTapEnabled = true;

    private final Point midPoint = new Point();

    private double oldDist;

    /**
     * Fractional scale drawn on top of the integer zoom, applied through matrix about the screen
     * center; 1 means none. Pinching keeps it within 0.3 to 2.5 and turns crossings of 2 and 1
     * into level changes.
     */
    private float currentZoomScale = 1;

    private final Matrix drawMatrix = new Matrix();

    /**
     * Whether the caller wants traffic; mDrawingTrafficEnabled says whether it is drawn right now
     * and is cleared during movement even while this stays true.
     */
    private boolean traffic = false;

    /**
     * Minimum zoom level allowed for drawing traffic. If the current zoom level
     * ({@link #zoom}) is smaller than this level then traffic drawing will be
     * disabled.
     */
    private int mTrafficMinZoomLevel = MINIMUM_ZOOMLEVEL;

    private boolean followMe = false;

    private boolean showGPSLocation = false;

    /**
     * Re-sorted by z-index after each add; drawMarkers paints in list order and checkForMarker
     * searches from the end, so the marker drawn on top wins a hit test.
     */
    final ArrayList<TTMarker> mapMarkers = new ArrayList<TTMarker>();

    private final ArrayList<TTGeometricLayer> geometricLayers = new ArrayList<TTGeometricLayer>();

    private final Comparator<TTMarker> MARKER_SORTER = new TTMarker.ZIndexComparator();

    /**
     * Screen anchor of the current gesture: the finger position, or the two-finger midpoint. Set
     * to null on up or cancel and recreated on demand by the touch handlers.
     */
    private Point start = new Point();

    private LocationManager locationManager;

    private TTMarker gpsLocationMarker;

    private boolean mDrawingTrafficEnabled;

    /**
     * Delay (3 minutes) before refreshing traffic tiles by trimming the
     * {@link #trafficTileCache}.
     */
    private static final long TRAFFIC_REFRESH_DELAY = 1000 * 60 * 3;

    /**
     * Delay before traffic drawing is enabled again.
     */
    private static final long TRAFFIC_DRAWING_DELAY = 750;

    /**
     * Caller-supplied list; clearTrafficsIncidents removes each entry from the map and then
     * empties this same list object.
     */
    private ArrayList<TTMarker> trafficIncidents;

    /**
     * May be null; every call site in this class checks it first.
     */
    TTMapListener listener;

    /**
     * Set last in onDestroy; afterwards setDrawingTrafficEnabled no longer schedules re-enabling
     * or refresh runnables.
     */
    private boolean mDestroyed;

    /**
     * Fraction of the latitude span by which setMapCenterForCoordinates moves the center south.
     */
    private static final double HALF_OF_TRAFFIC_BAR_IN_PERCENTAGE = 0.05;

    /**
     * Fraction removed from the fitted scale in calculateZoomScale to leave a margin, e.g. 2.0
     * becomes 1.7.
     */
    private static final float OFFSET_AROUND_ROUTE = 0.15f;

    /**
     * Top and bottom insets excluded from the area that animateTo centers in and that
     * calculateZoomScale fits into.
     */
    protected int mTopPadding;

    private int mBottomPadding = ZERO_HEIGHT_OFFSET;

    /**
     * Static value with a default of -1; this class only stores and returns it.
     */
    private static long currentTMI = -1;

    /**
     * Started by EnableDrawingTrafficRunnable and cancelled by setDrawingTrafficEnabled; the field
     * references one task at a time.
     */
    private TrafficUpdaterTask trafficTask;

    /**
     * Both must be non-null for keepMapInTheAllowedBoundingBox to clamp; the top-left is the
     * north-west corner, holding the larger latitude and the smaller longitude.
     */
    private Coordinates mTopLeftBound;

    private Coordinates mBottomRightBound;

    private static final int ANIMATE_TO_TTMARKER_DURATION = 900;

    /**
     * Extra tiles per axis beyond those that fit the display, so the caches also hold partly
     * visible edge tiles.
     */
    private static final int EXTRA_MARGIN_TILES = 2;

    /**
     * Creates the map view; useLargeTiles selects 512px tiles instead of 256px tiles.
     */
    public TTMapView(final Context context, double lat, double lon, int zoom, int topPadding, boolean useLargeTiles) {
        // Order matters below: tileSize before cache sizing, sHighMem before the caches (they read
        // it), and mMoveAnimator before setCenterPosition, which queries it.
        super(context);

        mTopPadding = topPadding;

        setDrawingCacheEnabled(false);

        tileSize = useLargeTiles ? 512 : 256;

        // Capacity is one screen of tiles plus a margin: on a 1080 x 1920 display with 256 px
        // tiles, (4 + 2) x (7 + 2) = 54 tiles, tripled to 162 for the map cache on high-memory
        // devices. The traffic cache always uses the unmultiplied count.
        int xTiles = context.getResources().getDisplayMetrics().widthPixels / tileSize + EXTRA_MARGIN_TILES;
        int yTiles = context.getResources().getDisplayMetrics().heightPixels / tileSize + EXTRA_MARGIN_TILES;
        int tiles = xTiles * yTiles;

        sHighMem = isHighMem(context);
        if (sHighMem) {
            mapTileCache = new MemoryTileCache(3 * tiles, "basic");
        } else {
            mapTileCache = new MemoryTileCache(tiles, "basic");
        }
        trafficTileCache = new MemoryTileCache(tiles, "traffic");

        currentContext = context.getApplicationContext();

        mMoveAnimator = new MoveAnimator(currentContext, this);
        mEnableDrawingMapRunnable = new EnableDrawingMapRunnable(this);
        mEnableDrawingTrafficRunnable = new EnableDrawingTrafficRunnable(this);
        mRefreshTrafficRunnable = new RefreshTrafficRunnable(this);
        mInvalidateRunnable = new InvalidateRunnable(this);

        // Zoom must be set before computePosition, whose pixels depend on it. SIZE is still (0,0)
        // here, so the point lands at the top-left; onSizeChanged later recenters on
        // initialPosition once the real size is known.
        setZoom(zoom);
        setCenterPosition(computePosition(lat, lon));

        initialPosition = new Coordinates(lat, lon);

        setWillNotDraw(false);

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float xDelta, float yDelta) {
                // Only pauses the traffic overlay; returning the default false leaves the actual
                // panning to the ACTION_MOVE branch of onTouchEvent.
                if (traffic) {
                    setDrawingTrafficEnabled(false);
                }
                return super.onScroll(e1, e2, xDelta, yDelta);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!moveEnabled) {
                    return true;
                }

                // The fling starts at the current screen center in world pixels; the velocity is
                // negated so the map follows the finger and divided by 3 to damp it. The range is
                // unbounded because setMapPosition clamps on each frame.
                Point origin = new Point(mapPosition.x + getHalfSizeX(), mapPosition.y + getHalfSizeY());
                Point velocity = new Point((int) -velocityX / 3, (int) -velocityY / 3);
                Point range = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
                mMoveAnimator.start(origin, velocity, range);
                // Returning true makes onTouchEvent return before its ACTION_UP branch, so after a
                // fling traffic drawing is re-enabled by MoveAnimator when the scroll ends.
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false keeps the detector from claiming an ordinary ACTION_DOWN, so
                // onTouchEvent's own switch records the start point and stops any fling.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (!mLongPressEnabled) {
                    return;
                }

                int x = (int) e.getX();
                int y = (int) e.getY();

                // A marker under the finger takes precedence; only an empty spot reports
                // coordinates to the listener.
                TTMarker marker = checkForMarker(x, y);
                if (marker != null) {
                    handleMarkerSelection(marker);
                } else if (listener != null) {
                    listener.onLongPress(convertScreenPointToCoordinates(x, y));
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Point point = new Point((int) e.getX(), (int) e.getY());
                // Undoes the pinch scale about the screen center. With SIZE.x = 1000 and
                // currentZoomScale = 2, a tap at x = 700 becomes (700 - 500) / 2 + 500 = 600 in
                // unscaled screen pixels.
                point.x = (int) ((1.0 / currentZoomScale) * (point.x - SIZE.x / 2));
                point.y = (int) ((1.0 / currentZoomScale) * (point.y - SIZE.y / 2));

                point.x = point.x + (SIZE.x / 2);
                point.y = point.y + (SIZE.y / 2);

                // Read before zoomIn changes the level, so the listener gets the coordinates under
                // the finger; zoomIn then makes that point the new center one level deeper.
                Coordinates tapped = getLongitudeLatitude(new Point(point.x + mapPosition.x, point.y + mapPosition.y));
                if (moveEnabled) {
                    zoomIn(point);
                }

                if (listener != null) {
                    listener.onDoubleTap(tapped);
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int x = (int) e.getX();
                int y = (int) e.getY();

                if (!mTapEnabled) {
                    return false;
                }

                // Marks the gesture as a tap; the ACTION_UP branch of onTouchEvent reads this flag
                // and clears it.
                mIsTap = true;

                TTMarker marker = checkForMarker(x, y);
                if (marker != null) {
                    handleMarkerSelection(marker);
                    return true;
                } else {
                    if (listener != null) {
                        listener.onSingleTap(TTMapView.this.convertScreenPointToCoordinates((int) e.getX(),
                                (int) e.getY()));
                    }
                }
                return false;
            }

            // Toggles the marker's balloon; unless multiple balloons are allowed, opening one
            // closes all the others first. The marker's own listener hears about the tap in both
            // directions.
            private void handleMarkerSelection(TTMarker marker) {
                if (marker.isBalloonShown()) {
                    marker.setShowBalloon(false);
                } else {
                    if (!allowToShowMoreThanOneBalloonAtTheSameTime) {
                        closeAllBalloons();
                    }
                    requestBalloon(marker);
                    marker.setShowBalloon(true);
                }
                TTMarkerListener markerListener = marker.getListener();
                if (markerListener != null) {
                    markerListener.markerTapEvent(marker);
                }
            }
        });
        // Long presses are delivered to onLongPress above, which still checks mLongPressEnabled
        // itself.
        mGestureDetector.setIsLongpressEnabled(true);
    }

    /**
     * @return Size of a tile, either 256px (small tiles) or 512px (large tiles).
     */
    public int getTileSize() {
        return tileSize;
    }

    /**
     * Releases every fetcher in both caches and empties them; later draws recreate fetchers on
     * demand.
     */
    public void trimCache() {
        mapTileCache.trim();
        trafficTileCache.trim();
    }

    public void setTopPadding(int topPadding) {
        mTopPadding = topPadding;
    }

    public void setBottomPadding(int bottomPadding) {
        this.mBottomPadding = bottomPadding;
    }

    public void animateTo(final TTMarker marker) {
        animateTo(marker, ANIMATE_TO_TTMARKER_DURATION);

        // User might be viewing out-of bounds screen of the map -> avoid canvas to be busy while doing the animation.
        if (!marker.isMarkerInBoundsOfTheScreen()) {
            // With map drawing off, paintTile shows the default tile and creates no fetchers for
            // tiles crossed during the pan. An earlier pending re-enable is removed first so it
            // cannot switch drawing back on mid-animation; this one fires after the same 900 ms
            // the pan takes.
            mDrawingMapEnabled = false;
            removeCallbacks(mEnableDrawingMapRunnable);
            postDelayed(mEnableDrawingMapRunnable, ANIMATE_TO_TTMARKER_DURATION);
        }
    }

    public void animateTo(final TTMarker marker, int duration) {
        // Posted rather than run directly, so the marker's center is read on a later pass of the
        // UI loop; the runnable holds the view and marker weakly and does nothing if either is
        // gone.
        post(new AnimateToRunnable(this, marker, duration));
    }

    public void animateTo(double lat, double lon) {
        this.animateTo(lat, lon, ANIMATE_TO_TTMARKER_DURATION);
    }

    public void animateTo(double lat, double lon, int duration) {
        // A running fling would keep moving the map, so it is stopped before the new scroll
        // starts.
        if (mMoveAnimator.isFlinging()) {
            mMoveAnimator.cancel();
        }

        Point nextCenter = computePosition(lat, lon);
        int columns = getHalfSizeX();
        // Vertical target is the middle of the area between the paddings. With SIZE.y = 1000, top
        // padding 200 and bottom 0, rows = 200 + 800 / 2 = 600.
        int rows = mTopPadding + (SIZE.y - (mTopPadding + mBottomPadding)) / 2;

        final Point origin = new Point(mapPosition.x + getHalfSizeX(), mapPosition.y + getHalfSizeY());
        // Holds the scroll distance passed to startScroll: the scroller starts at the screen
        // center and ends where the target sits at screen point (half width, rows), 600 px from
        // the top in the example above.
        Point velocity = new Point(nextCenter.x - mapPosition.x - columns, nextCenter.y - mapPosition.y - rows);

        mMoveAnimator.setDuration(duration);
        // Two points select startScroll in MoveAnimator.start; mDuration applies only to that
        // mode.
        mMoveAnimator.start(origin, velocity);
    }

    public void stopMoveAnimation() {
        if (mMoveAnimator.isFlinging()) {
            mMoveAnimator.cancel();
        }
    }

    /**
     * The public addView/removeView overrides throw, so child views can only be attached and
     * detached through these two methods.
     */
    protected void _addView(View view) {
        super.addView(view);
    }

    protected void _removeView(View view) {
        super.removeView(view);
    }

    @Override
    public void addView(View view) {
        throw new RuntimeException("TTMapView: Never call 'addView' on this class");
    }

    @Override
    public void removeView(View view) {
        throw new RuntimeException("TTMapView: Never call 'removeView' on this class");
    }

    /**
     * Call this to clean up resources.
     */
    public void onDestroy() {
        // Stops motion and traffic work, removes pending map and invalidate runnables and location
        // updates, then closes both caches; mDestroyed is set last so later
        // setDrawingTrafficEnabled calls stop scheduling. The tile executors are shut down, so no
        // new tile work is accepted.
        Log.d(TAG, "onDestroy()");

        mMoveAnimator.cancel();
        setDrawingTrafficEnabled(false);
        removeCallbacks(mEnableDrawingMapRunnable);
        removeCallbacks(mInvalidateRunnable);
        removeLocationManager();

        mapTileCache.destroy();
        trafficTileCache.destroy();

        mDestroyed = true;
    }

    /**
     * 0,0 at zoom level 4
     *
     * @param context
     */
    public TTMapView(Context context) {
        // Defaults: centered on latitude 0, longitude 0 at zoom 4 with 256 px tiles.
        this(context, 0, 0, 4, 0, false);
    }

    /**
     * 0,0 at zoom level 4
     *
     * @param context
     */
    public TTMapView(Context context, int topPadding) {
        this(context, 0, 0, 4, topPadding, false);
    }

    public TTMapView(Context context, Coordinates mapCenterInLatLonFormat, int zoom) {
        this(context, mapCenterInLatLonFormat.latitude, mapCenterInLatLonFormat.longitude, zoom, 0, false);
    }

    public TTMapView(Context context, Coordinates mapCenterInLatLonFormat, int zoom, boolean useLargeTiles) {
        this(context, mapCenterInLatLonFormat.latitude, mapCenterInLatLonFormat.longitude, zoom, 0, useLargeTiles);
    }

    /**
     * Check if the input xy coordinate is located on a marker.
     *
     * @param x
     * @param y
     * @return if input xy is located on a marker, return that marker, otherwise
     * return null.
     */
    TTMarker checkForMarker(int x, int y) {
        // Searches from the end of the z-sorted list, so when markers overlap the one drawn last
        // (on top) is returned; hidden and null entries are skipped.
        Rect markerRect = new Rect();
        for (int i = mapMarkers.size() - 1; i >= 0; --i) {
            TTMarker marker = mapMarkers.get(i);
            if (marker == null || !marker.isVisible()) {
                continue;
            }

            marker.getPositionInScreen(markerRect);
            if (markerRect.contains(x, y)) {
                return marker;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Only decides whether to take the gesture away from child views; returns true once the
        // finger has moved more than the touch slop from the down point.
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Resets tap state and records the down point for the slop test.
                mIsTap = false;
                if (start != null) {
                    start.set((int) e.getX(), (int) e.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                int cx = (int) e.getX();
                int cy = (int) e.getY();

                if (start == null) {
                    start = new Point(cx, cy);
                }

                int dy = Math.abs(cy - start.y);
                int dx = Math.abs(cx - start.x);

                // Past the slop the anchor moves to the current finger or two-finger midpoint, so
                // panning starts from here rather than jumping by the slop distance.
                if (dy > mTouchSlop || dx > mTouchSlop) {
                    if (e.getPointerCount() == 1) {
                        start.set((int) e.getX(), (int) e.getY());
                    } else {
                        calculateMidPoint(midPoint, e);
                        start.set(midPoint.x, midPoint.y);
                    }

                    if (listener != null) {
                        // A listener returning true leaves the gesture with the children.
                        if (listener.onMapTouched(e, start)) {
                            return false;
                        }
                    }

                    // intercept the gesture so the map receives the move events
                    oldDist = spacing(e);
                    // Once the gesture is intercepted onTouchEvent does not see its ACTION_DOWN,
                    // so the pinch baseline and the map position base are captured here instead.
                    downPosition = this.getMapPosition();
                    return true;
                }

                break;
            }
            default:
                break;
        }

        return false;
    }

    protected void requestBalloon(TTMarker marker) {
        // Asks the marker's own listener for the balloon view. A null view hides the balloon; with
        // no listener at all the marker is left unchanged.
        TTMarkerListener markerListener = marker.getListener();

        if (markerListener != null) {
            View v = markerListener.onCreateBalloonView(marker);
            if (v != null) {
                marker.setBalloon(v);
                marker.setParent(this);
            } else {
                marker.setShowBalloon(false);
            }
        }
    }

    private void setupLocationManager() {
        locationManager = (LocationManager) currentContext
                .getSystemService(Context.LOCATION_SERVICE);

        // Registers only enabled providers named gps or network; the platform throws
        // SecurityException if the app lacks location permission.
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            if (!"gps".equals(provider) && !"network".equals(provider)) {
                continue;
            }
            locationManager.requestLocationUpdates(provider,
                    LOC_UPDATE_MIN_TIME, LOC_UPDATE_MIN_DISTANCE, this);
        }
        // Seeds the marker and, with follow-me on, the center from the last known GPS fix, falling
        // back to the network fix; with neither, nothing moves until the first update arrives.
        Location currentKnownLocation = locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location currentNetWorkLocation = locationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (currentKnownLocation == null) {
            currentKnownLocation = currentNetWorkLocation;
        }

        if (currentKnownLocation != null) {
            if (gpsLocationMarker != null) {
                gpsLocationMarker.setLocation(new Coordinates(currentKnownLocation
                        .getLatitude(), currentKnownLocation.getLongitude()));
            }
            if (followMe) {
                setCenterPosition(computePosition(currentKnownLocation.getLatitude(), currentKnownLocation.getLongitude()));
            }
        }
    }

    private void removeLocationManager() {
        // Unregisters updates but keeps the manager reference; calling setupLocationManager again
        // re-registers.
        if (locationManager == null) {
            return;
        }

        locationManager.removeUpdates(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // With moving disabled every touch is consumed before the gesture detector sees it, so
        // taps, long presses and double taps are off too.
        if (!moveEnabled) {
            return true;
        }

        // Events the detector reports as handled, such as a double tap or a fling, skip the manual
        // pan and pinch code below.
        if (mGestureDetector.onTouchEvent(e)) {
            return true;
        }

        // Guards the divisions by currentZoomScale below.
        if (currentZoomScale <= 0) {
            currentZoomScale = 1;
        }

        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (start == null) {
                    start = new Point();
                }
                if (e.getPointerCount() == 1) {
                    start.set((int) e.getX(), (int) e.getY());
                } else {
                    calculateMidPoint(midPoint, e);
                    start.set(midPoint.x, midPoint.y);
                }

                if (listener != null) {
                    // A listener returning true takes over the gesture: the base position and
                    // pinch baseline are not updated.
                    if (listener.onMapTouched(e, start)) {
                        break;
                    }
                }

                // user is moving map
                oldDist = spacing(e);
                // New baseline for the gesture: finger spacing for pinching (0 with one finger)
                // and the map position that pans are measured from.
                downPosition = this.getMapPosition();

                if (mMoveAnimator.isFlinging()) {
                    mMoveAnimator.cancel();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float newDist = spacing(e);

                calculateMidPoint(midPoint, e);
                if (start != null) {
                    // Pan offset in world pixels is the screen movement divided by the pinch
                    // scale. Dragging 100 px right at scale 2 gives x = -50, so the top-left moves
                    // 50 world pixels left and the map follows the finger.
                    final int x = (int) ((1.0 / currentZoomScale) * (start.x - midPoint.x));
                    final int y = (int) ((1.0 / currentZoomScale) * (start.y - midPoint.y));
                    if (downPosition == null) {
                        downPosition = this.getMapPosition();
                    }

                    this.setMapPosition(downPosition.x + x, downPosition.y + y);
                    previousMidPoint.set(x, y);

                    if (listener != null) {
                        listener.onScroll();
                    }
                }
                // The matrix is rebuilt from currentZoomScale on each move; with zoom disabled it
                // stays at identity after this reset.
                matrix.reset();
                // pinch zooming
                if (this.zoomEnabled) {
                    // Spacing is 0 with one finger, so this gate limits scaling to real two-finger
                    // gestures more than 10 px apart.
                    if (newDist > 10f) {
                        if (listener != null) {
                            if (listener.onMapZoom()) {
                                break;
                            }
                        }

                        // Scale changes by the relative change in spacing: going from 200 to 300
                        // px adds 0.5, taking 1.0 to 1.5.
                        double n = newDist - oldDist;
                        n /= oldDist;
                        float ff = (float) (n);
                        currentZoomScale += ff;
                        if (currentZoomScale <= 0.3) {
                            currentZoomScale = (float) 0.3;
                        }
                        if (currentZoomScale >= 2.5) {
                            currentZoomScale = (float) 2.5;
                        }
                        // prevent scaling below 1 at the minimum zoom level
                        if (zoom == minZoom && currentZoomScale < 1) {
                            currentZoomScale = 1;
                        }

                        // when scaling with 2, zoom in e.g.
                        if (currentZoomScale >= 2 && zoom < maxZoom) {
                            // Crossing 2 trades the scale for one level: zooming in doubles the
                            // world, so scale 1 at the new level looks the same as 2 at the old.
                            // Base position and anchor are re-taken so the pan continues from the
                            // new level without a jump.
                            reusablePoint.x = SIZE.x >> 1;
                            reusablePoint.y = SIZE.y >> 1;
                            zoomIn(reusablePoint);
                            downPosition = this.getMapPosition();
                            // start scaling with 1 again
                            currentZoomScale = 1;

                            calculateMidPoint(midPoint, e);

                            if (start == null) {
                                start = new Point();
                            }
                            start.set(midPoint.x, midPoint.y);
                        } else if (currentZoomScale < 1 && zoom > minZoom) {
                            // Mirror case: one level out halves the world, so scale 2 keeps the
                            // picture the same size.
                            reusablePoint.x = SIZE.x >> 1;
                            reusablePoint.y = SIZE.y >> 1;
                            zoomOut(reusablePoint);
                            downPosition = this.getMapPosition();
                            currentZoomScale = 2;

                            calculateMidPoint(midPoint, e);
                            if (start == null) {
                                start = new Point();
                            }

                            start.set(midPoint.x, midPoint.y);
                        }

                        // Stored only when a pinch step was applied, so each step is relative to
                        // the previous applied spacing.
                        oldDist = newDist;
                    }
                    matrix.postScale(currentZoomScale, currentZoomScale,
                            SIZE.x >> 1, SIZE.y >> 1);
                }
                break;
            }
            case MotionEvent.ACTION_UP: // first finger lifted
            case MotionEvent.ACTION_POINTER_UP: // second finger lifted
            case MotionEvent.ACTION_CANCEL:
                // Clears the anchor so the next move cannot pan from a stale point.
                start = null;
                if (traffic) {
                    // Schedules traffic drawing after the usual delay; for a tap it is switched on
                    // at once (at or above the minimum level) and the delayed enable is dropped,
                    // so that tap starts no new TrafficUpdaterTask.
                    setDrawingTrafficEnabled(true);
                    if (mIsTap) {
                        if (mTrafficMinZoomLevel <= zoom) {
                            mDrawingTrafficEnabled = true;
                        }
                        removeCallbacks(mEnableDrawingTrafficRunnable);
                    }
                }
                mIsTap = false;
                break;
        }
        invalidate();
        return true;
    }

    private void setDrawingTrafficEnabled(boolean enabled) {
        // Always turns drawing off and drops pending runnables and the running task first, so
        // repeated calls during movement keep pushing re-enabling back: traffic returns 750 ms
        // after the last call.
        mDrawingTrafficEnabled = false;
        removeCallbacks(mEnableDrawingTrafficRunnable);
        removeCallbacks(mRefreshTrafficRunnable);

        if (trafficTask != null) {
            trafficTask.cancel();
            trafficTask = null;
        }

        // Re-enabling is scheduled only if it is requested, the view is alive and the zoom has
        // reached mTrafficMinZoomLevel; the 3-minute refresh is rescheduled with it.
        if (!mDestroyed && enabled && mTrafficMinZoomLevel <= zoom) {
            postDelayed(mEnableDrawingTrafficRunnable, TRAFFIC_DRAWING_DELAY);
            postDelayed(mRefreshTrafficRunnable, TRAFFIC_REFRESH_DELAY);
        }
    }

    /**
     * Moves the map center back inside the allowed bounds.
     */
    private void keepMapInTheAllowedBoundingBox() {
        // Each axis is clamped separately: a center north of the top-left latitude or west of its
        // longitude snaps to it, likewise south or east to the bottom-right. With a box from (52,
        // 4) to (50, 6), a center at (53, 5) becomes (52, 5). The map is recentered only if
        // something changed.
        if (mTopLeftBound != null && mBottomRightBound != null) {
            Coordinates center = getMapCenter();
            adjustingCoordinates.setLat(center.latitude);
            adjustingCoordinates.setLon(center.longitude);
            if (center.latitude > mTopLeftBound.latitude) {
                adjustingCoordinates.latitude = mTopLeftBound.latitude;
            }
            if (center.longitude < mTopLeftBound.longitude) {
                adjustingCoordinates.longitude = mTopLeftBound.longitude;
            }
            if (center.latitude < mBottomRightBound.latitude) {
                adjustingCoordinates.latitude = mBottomRightBound.latitude;
            }
            if (center.longitude > mBottomRightBound.longitude) {
                adjustingCoordinates.longitude = mBottomRightBound.longitude;
            }
            if (adjustingCoordinates.latitude != center.latitude || adjustingCoordinates.longitude != center.longitude) {
                setMapCenter(adjustingCoordinates);
                invalidate();
            }
        }
    }

    /**
     * Determine the space between the first two fingers
     */
    private static float spacing(MotionEvent event) {
        // Returns 0 with a single pointer; the pinch code treats a spacing of 10 px or less as no
        // pinch.
        if (event.getPointerCount() > 1) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);

            return (float) Math.sqrt(x * x + y * y);
        }
        return 0;
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private static void calculateMidPoint(Point point, MotionEvent event) {
        // With one pointer the midpoint is that pointer, so the panning code can use it either
        // way.
        if (event.getPointerCount() > 1) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);

            point.x = (int) (x / 2);
            point.y = (int) (y / 2);
        } else {
            point.x = (int) event.getX(0);
            point.y = (int) event.getY(0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        SIZE.set(w, h);

        // The first layout centers on the pending initialPosition; later resizes keep the same
        // center.
        if (initialPosition != null) {
            setMapCenter(this.initialPosition);
            initialPosition = null;
        } else {
            // The old center is recovered from the old size: at mapPosition (1000, 500) and an old
            // size of 800 x 600, the center pixel (1400, 800) is converted to coordinates and
            // recentered with the new SIZE.
            setMapCenter(getLongitudeLatitude(new Point(mapPosition.x + oldw
                    / 2, mapPosition.y + oldh / 2)));
        }

        // Use a software layer on API 11-13 when hardware accelerated
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On API 11 to 13, hardware-accelerated drawing is replaced by a software layer for
            // this view.
            if (isHardwareAccelerated()) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        // Geometric layers are told after SIZE and the center have been updated.
        final int geometricLayersSize = geometricLayers.size();
        for (int i = 0; i < geometricLayersSize; ++i) {
            geometricLayers.get(i).onSizeChanged();
        }
    }

    /**
     * Compatibility-wrapper for starting systrace sections (available from JB-MR2).
     */
    public static void startTraceSection(String sectionName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.beginSection(sectionName);
        }
    }

    /**
     * Compatibility-wrapper for stopping systrace sections (available from JB-MR2).
     */
    public static void stopTraceSection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.endSection();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        startTraceSection("TTMapView.onDraw");

        this.isCanvasBusy = true;

        // The order defines stacking: tiles, then geometric layers, then markers; balloons are
        // child views, so only their positions are updated.
        boolean requestInvalidate = drawTiles(canvas);
        drawLayers(canvas);
        drawMarkers(canvas);
        updateBalloons();

        // A tile shown as default schedules another invalidate in 100 ms, so the view keeps
        // redrawing until the visible tiles have images.
        if (requestInvalidate) {
            forceRepaint();
        }

        this.isCanvasBusy = false;

        stopTraceSection();
    }

    /**
     * @param canvas
     * @return true if a tile was not available and the caller should call {@link #forceRepaint}
     */
    private boolean drawTiles(Canvas canvas) {
        startTraceSection("TTMapView.drawTiles");

        // Visible tile range, exclusive on the right and bottom. With mapPosition.x = 300, width
        // 1080 and 256 px tiles: left = 1 and right = ceil(1380 / 256) = 6, so columns 1 to 5 are
        // drawn.
        final int left = (int) Math.floor(mapPosition.x / (double) tileSize);
        final int top = (int) Math.floor(mapPosition.y / (double) tileSize);
        final int right = (int) Math.ceil((mapPosition.x + canvas.getWidth()) / (double) tileSize);
        final int bottom = (int) Math.ceil((mapPosition.y + canvas.getHeight()) / (double) tileSize);

        boolean requestInvalidate = false;
        // posX/posY are the tile's top-left on screen; the first column in the example starts at
        // 256 - 300 = -44.
        for (int y = top, posY = top * tileSize - mapPosition.y; y < bottom; ++y, posY += tileSize) {
            for (int x = left, posX = left * tileSize - mapPosition.x; x < right; ++x, posX += tileSize) {
                requestInvalidate |= paintTile(canvas, posX, posY, x, y);
            }
        }

        stopTraceSection();

        return requestInvalidate;
    }

    private void drawLayers(Canvas canvas) {
        startTraceSection("TTMapView.drawLayers");

        final int geometricLayersSize = geometricLayers.size();
        for (int i = 0; i < geometricLayersSize; ++i) {
            TTGeometricLayer geometricLayer = geometricLayers.get(i);
            geometricLayer.draw(canvas);
        }

        stopTraceSection();
    }

    /**
     * Draws all visible {@link #mapMarkers} on the canvas.
     *
     * @param canvas Canvas on which to draw all {@link #mapMarkers}.
     */
    private void drawMarkers(Canvas canvas) {
        // Draws in list order, which is z-index order, so later markers overlap earlier ones.
        startTraceSection("TTMapView.drawMarkers");

        final ArrayList<TTMarker> markers = mapMarkers;
        final int size = markers.size();
        for (int i = 0; i < size; ++i) {
            TTMarker ttMarker = markers.get(i);
            drawMarker(canvas, ttMarker);
        }

        stopTraceSection();
    }

    private void updateBalloons() {
        // Moves each shown balloon view so that its offset point sits on the marker's balloon
        // coordinates, including the pinch scale.
        final ArrayList<TTMarker> markers = mapMarkers;
        final int size = markers.size();
        for (int i = 0; i < size; ++i) {
            final TTMarker ttMarker = markers.get(i);
            if (ttMarker.isBalloonShown()) {
                Coordinates coords = ttMarker.getBalloonCoordinates();
                View v = ttMarker.getBalloon();
                if (v != null) {
                    v.buildDrawingCache();

                    final int w = v.getWidth();
                    final int h = v.getHeight();

                    final SDKUtils.PointDouble offset = ttMarker.getBalloonOffset();

                    // World pixel of the balloon anchor, made relative to the screen's top-left.
                    final Point position = computePosition(coords.latitude, coords.longitude);
                    position.x -= mapPosition.x;
                    position.y -= mapPosition.y;

                    reusablePoint.set((int) (position.x - w * offset.x),
                            (int) (position.y - h * offset.y));

                    // Applies the pinch matrix to the anchor and reads back the translation, which
                    // is where the scaled map draws that point; drawMatrix.set(null) returns it to
                    // identity.
                    drawMatrix.reset();
                    drawMatrix.postTranslate(position.x, position.y);
                    drawMatrix.postConcat(matrix);
                    drawMatrix.getValues(TTMapView.reusableArray);
                    drawMatrix.set(null);

                    final int tx = (int) reusableArray[Matrix.MTRANS_X];
                    final int ty = (int) reusableArray[Matrix.MTRANS_Y];

                    // The offset is a fraction of the balloon size: with offset (0.5, 0.5), a 200
                    // x 100 view and anchor (400, 300), the view's top-left goes to (300, 250),
                    // centering it on the anchor.
                    final int x = (int) (tx - w * offset.x);
                    final int y = (int) (ty - h * offset.y);
                    drawMatrix.setTranslate(x, y);
                    reusablePoint.set(x, y);

                    v.setY(y);
                    v.setX(x);
                }
            }
        }
    }

    private void drawMarker(Canvas canvas, TTMarker ttMarker) {
        // Hidden, null and off-screen markers are not drawn.
        if (ttMarker == null || !ttMarker.isVisible() || !ttMarker.isMarkerInBoundsOfTheScreen()) {
            return;
        }

        // The location marker is recognised by reference and rotated by its getDegrees value;
        // other markers are drawn as they are.
        if (ttMarker == gpsLocationMarker) {
            drawAndRotateGpsLocationMarker(canvas);
        } else {
            drawVisibleMarker(canvas, ttMarker);
        }
    }

    private void drawAndRotateGpsLocationMarker(Canvas canvas) {
        final float degrees = gpsLocationMarker.getDegrees();
        final Rect screenPosition = new Rect();
        gpsLocationMarker.getPositionInScreen(screenPosition);
        final float centerX = screenPosition.exactCenterX();
        final float centerY = screenPosition.exactCenterY();

        // Save canvas that we can rotate freely
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        // Rotation is about the marker's on-screen center; the save/restore pair keeps it from
        // affecting later markers.
        canvas.rotate(degrees, centerX, centerY);
        drawVisibleMarker(canvas, gpsLocationMarker);
        // Restore unmodified canvas
        canvas.restore();
    }

    private void drawVisibleMarker(Canvas canvas, TTMarker ttMarker) {
        // Markers get the current level and pinch scale each frame before drawing.
        ttMarker.setZoom(zoom, this.currentZoomScale);
        ttMarker.draw(canvas);
    }

    /**
     * Paints a single tile, falling back to the default tile when its image is not available yet.
     *
     * @param canvas
     * @param xPos
     * @param yPos
     * @param currentTileX
     * @param currentTileY
     * @return True if the tile image could not be immediately retrieved.
     */
    private boolean paintTile(Canvas canvas, int xPos, int yPos, int currentTileX, int currentTileY) {
        // Draws the base tile, or the default tile when its image is missing or map drawing is
        // paused, then the traffic tile if traffic drawing is on.
        boolean tileImageNotFound = false;
        // Tiles outside the world are left blank and report false, so the area past the map edges
        // does not keep requesting repaints.
        if (currentTileX < 0 || currentTileX >= getXTileCount() || currentTileY < 0 || currentTileY >= getYTileCount()) {
            return tileImageNotFound;
        }

        Bitmap tileBitmap = null;
        if (mDrawingMapEnabled) {
            // Getting the fetcher creates or recycles one in the cache; getImage gives null until
            // the image is available.
            final TileFetcher tileFetcher = mapTileCache.get(currentTileX, currentTileY, zoom);
            tileBitmap = tileFetcher.getImage();
        }
        if (tileBitmap != null) {
            // Translate to the tile's screen spot, then apply the pinch scale about the screen
            // center.
            drawMatrix.reset();
            drawMatrix.postTranslate(xPos, yPos);
            drawMatrix.postConcat(matrix);
            canvas.drawBitmap(tileBitmap, drawMatrix, null);
        } else {
            tileImageNotFound = true;
            // The default tile matches the tile size; it still counts as missing, so onDraw
            // schedules a repaint.
            Bitmap bmp = TileFetcher.getDefaultTile(tileSize == 512);
            if (bmp != null) {
                drawMatrix.reset();
                drawMatrix.postTranslate(xPos, yPos);
                drawMatrix.postConcat(matrix);
                canvas.drawBitmap(bmp, drawMatrix, null);
            }
        }

        if (mDrawingTrafficEnabled) {
            final TileFetcher tileFetcher = trafficTileCache.get(currentTileX, currentTileY, zoom);
            Bitmap trafficTile = tileFetcher.getImage();
            if (trafficTile != null) {
                // Uses the matrix set for this tile above. A missing traffic tile does not request
                // a repaint.
                canvas.drawBitmap(trafficTile, drawMatrix, null);
            }
        }

        return tileImageNotFound;
    }

    public CoordinatesBox getMapCoordinateBox() {
        // Screen corners go through the pinch-scale correction, so the box covers what is actually
        // visible.
        final Coordinates topLeft = convertScreenPointToCoordinates(0, 0);
        final Coordinates bottomRight = convertScreenPointToCoordinates(getWidth(), getHeight());
        return new CoordinatesBox(topLeft, bottomRight);
    }

    public Point getMapPosition() {
        // A copy; changing it does not move the map.
        return new Point(mapPosition.x, mapPosition.y);
    }

    /**
     * Sets the mapPosition of the Top-left corner of the map.
     *
     * @param point The new position.
     */
    public void setMapPosition(Point point) {
        setMapPosition(point.x, point.y);
    }

    /**
     * Sets the mapPosition of the Top-left corner of the map.
     *
     * @param x New X position.
     * @param y New Y position.
     */
    public void setMapPosition(int x, int y) {
        // The unchanged check compares the raw request before clamping. Clamping lets the map pan
        // until the world edge reaches the screen middle: at zoom 3 with 256 px tiles (2048 px
        // world) and a 1080 px wide view, x is limited to 0..2048 - 540 = 1508.
        if (mapPosition.x == x && mapPosition.y == y) {
            return;
        }
        mapPosition.x = x;
        mapPosition.y = y;
        if (mapPosition.x < 0) {
            mapPosition.x = 0;
        }
        if (mapPosition.y < 0) {
            mapPosition.y = 0;
        }
        if (mapPosition.x > getXMax() - SIZE.x / 2) {
            mapPosition.x = getXMax() - SIZE.x / 2;
        }
        if (mapPosition.y > getYMax() - SIZE.y / 2) {
            mapPosition.y = getYMax() - SIZE.y / 2;
        }

    }

    public void translateMapPosition(int dx, int dy) {
        setMapPosition(mapPosition.x + dx, mapPosition.y + dy);
    }

    public int getZoom() {
        return zoom;
    }

    public float getCurrentZoomScale() {
        return currentZoomScale;
    }

    private void setZoom(int level) {
        // Does not move the map: callers that want to keep the same spot recenter afterwards.
        // Out-of-range levels are clamped to minZoom..maxZoom.
        if (level == zoom) {
            return;
        }
        zoom = Math.min(maxZoom, level);
        zoom = Math.max(minZoom, zoom);

        mapSize.x = this.getXMax();
        mapSize.y = this.getYMax();
    }

    public void setMapZoom(int zoom) {
        zoom = zoom > maxZoom ? maxZoom : zoom;
        zoom = zoom < minZoom ? minZoom : zoom;

        // The center is captured at the old level and restored at the new one, so the change zooms
        // about the screen center.
        Coordinates coords = getMapCenter();
        setZoom(zoom);
        setMapCenter(coords);
        invalidate();
    }

    public void zoomIn(boolean animated) {
        if (zoom < maxZoom) {
            // Animated zoom finishes later in ZoomInAnimator.onPostExecute, while the listener is
            // notified now, before the level has changed. At the maximum level the method just
            // recenters and repaints.
            if (animated) {
                new ZoomInAnimator().execute();
            } else {
                setMapZoom(zoom + 1);
            }
            if (listener != null) {
                listener.onMapZoom();
            }
        } else {
            setMapZoom(zoom);
        }
        // Set before the animator's first progress step, which adds to it.
        currentZoomScale = 1;
        forceRepaint();
    }

    public void zoomOut(boolean animated) {
        // Same structure as zoomIn(boolean) in the other direction; ZoomOutAnimator applies the
        // level change when it finishes.
        if (zoom > minZoom) {
            if (animated) {
                new ZoomOutAnimator().execute();
            } else {
                setMapZoom(zoom - 1);
            }
            if (listener != null) {
                listener.onMapZoom();
            }
        } else {
            setMapZoom(zoom);
        }
        currentZoomScale = 1;
        forceRepaint();
    }

    /**
     * Zooms in on the closest zoom-level compared to the position of your
     * finger. After zooming in the mapPosition (int) will be adjusted to be
     * ready for zooming in.
     *
     * @param point
     */
    private void zoomIn(Point point) {
        // point is in unscaled screen pixels from the top-left; the world point under it becomes
        // the new center one level deeper, and any pinch scale is dropped.
        if (getZoom() >= maxZoom) {
            return;
        }
        // On devices not classed as high-memory both caches are emptied before the level change,
        // since their tiles belong to the old level.
        if (!sHighMem) {
            trimCache();
            System.gc();
        }

        Point p = getMapPosition();
        p.x = p.x + point.x;
        p.y = p.y + point.y;

        // Converted at the old level, before setZoom.
        Coordinates coords = getLongitudeLatitude(p);

        setZoom(getZoom() + 1);

        setMapCenter(coords);

        // zoom-level is suddenly twice as big
        currentZoomScale = 1;
        // force repaint !!
        invalidate();

        // notify the listener when traffic is below its minimum zoom level
        if (listener != null) {
            if (traffic) {
                // Fires when traffic is on but the new level is still below the traffic minimum.
                if (mTrafficMinZoomLevel > zoom) {
                    listener.trafficZoomLevelReached(zoom);
                }
            }
        }
    }

    private void zoomOut(Point point) {
        // Mirror of zoomIn(Point): the world point under point becomes the center one level out.
        if (getZoom() <= minZoom) {
            return;
        }
        if (!sHighMem) {
            trimCache();
            System.gc();
        }

        // calculate the new center point
        Point p = getMapPosition();
        p.x = p.x + point.x;
        p.y = p.y + point.y;

        Coordinates coords = getLongitudeLatitude(p);

        setZoom(getZoom() - 1);

        setMapCenter(coords);

        currentZoomScale = 1;
        invalidate();

        // notify the listener when traffic is below its minimum zoom level
        if (listener != null) {
            if (traffic) {
                if (mTrafficMinZoomLevel > zoom) {
                    listener.trafficZoomLevelReached(zoom);
                }
            }
        }
    }

    private int getXTileCount() {
        // Tiles per axis: 8 at zoom 3, 262,144 at zoom 18.
        return 1 << zoom;
    }

    private int getYTileCount() {
        return 1 << zoom;
    }

    private int getXMax() {
        // World width in pixels, e.g. 256 x 8 = 2048 at zoom 3.
        return tileSize * getXTileCount();
    }

    private int getYMax() {
        return tileSize * getYTileCount();
    }

    public Point getTile(double lat, double lon) {
        // Tile index containing a coordinate: latitude 0, longitude 0 at zoom 3 with 256 px tiles
        // is pixel (1024, 1024), which is tile (4, 4).
        Point point = computePosition(lat, lon);
        return new Point((int) Math.floor(point.x / ((double) tileSize)), (int) Math.floor(point.y
                / ((double) tileSize)));
    }

    /**
     * centerPosition is mapPostion plus half the view's width/height. This
     * calculates the MIDPOINT of the screen.
     */
    private Point getCenterPosition() {
        // World pixel at the middle of the unscaled screen.
        return new Point(mapPosition.x + getHalfSizeX(), mapPosition.y + getHalfSizeY());
    }

    public Coordinates getMapCenter() {
        return getLongitudeLatitude(getCenterPosition());
    }

    public void setMapCenter(double lat, double lon) {

        // Before the first layout the request is also stored as the pending center, so
        // onSizeChanged uses it.
        if (initialPosition != null) {
            synchronized (initialPosition) {
                initialPosition.latitude = lat;
                initialPosition.longitude = lon;
            }
        }

        // Picks up the real size if layout happened but SIZE has not been refreshed yet, so the
        // centering below uses it.
        if (this.getWidth() != 0 && this.getHeight() != 0) {
            this.SIZE.set(this.getWidth(), this.getHeight());
        }

        Point p = computePosition(lat, lon);
        setCenterPosition(p);
        // The repaint is posted with a 100 ms delay rather than done at once.
        forceRepaint();
    }

    public Coordinates convertScreenPointToCoordinates(int x, int y) {
        Point point = new Point(x, y);
        // Same unscaling as onDoubleTap, then shifted by mapPosition to a world pixel and
        // converted at the current level.
        point.x = (int) ((1.0 / currentZoomScale) * (point.x - SIZE.x / 2));
        point.y = (int) ((1.0 / currentZoomScale) * (point.y - SIZE.y / 2));

        point.x = point.x + (SIZE.x / 2);
        point.y = point.y + (SIZE.y / 2);

        point.x = point.x + mapPosition.x;
        point.y = point.y + mapPosition.y;

        return getLongitudeLatitude(point);
    }

    public void setMapCenter(TTMarker ttMarker) {
        if (ttMarker != null) {
            Coordinates coords = ttMarker.getCenterCoordinates();
            if (coords != null) {
                setMapCenter(coords);
            }
        }
    }

    public void setMapCenter(Coordinates coords) {
        if (coords != null) {
            setMapCenter(coords.latitude, coords.longitude);
        }
    }

    private void setCenterPosition(Point p) {
        // A running animation would overwrite the new position on its next frame, so it is
        // cancelled.
        if (mMoveAnimator.isFlinging()) {
            mMoveAnimator.cancel();
        }
        setMapPosition(p.x - getHalfSizeX(), p.y - getHalfSizeY());
    }

    private int getHalfSizeX() {
        return SIZE.x / 2;
    }

    private int getHalfSizeY() {
        return SIZE.y / 2;
    }

    /**
     * Returns latitude and longitude based on the Point instance.
     *
     * @param position
     * @return
     */
    Coordinates getLongitudeLatitude(final Point position) {
        // Converts a world pixel at the current level to latitude/longitude.
        final int z = getZoom();
        return new Coordinates(position2lat(position.y, z), position2lon(position.x, z));
    }

    private Point computePosition(Coordinates coords) {
        return this.computePosition(coords.getLat(), coords.getLon());
    }

    /**
     * Returns the computed position of x,y (in pixels of the upper left of the
     * map).
     *
     * @param lat
     * @param lon
     * @return
     */
    private Point computePosition(double lat, double lon) {
        // World pixel at the current level; returns a new Point each call.
        return new Point(lon2position(lon, getZoom()), lat2position(lat, getZoom()));
    }

    protected Point computePosition(final double lat, final double lon,
                                    final int zoom, boolean saveRef) {
        // With saveRef the shared cached point is reused to avoid allocating; otherwise a fresh
        // Point is returned.
        final int x = lon2position(lon, zoom);
        final int y = lat2position(lat, zoom);

        Point p;
        if (saveRef) {
            p = mComputePositionPointCache;
            p.set(x, y);
        } else {
            p = new Point(x, y);
        }

        return p;
    }

    public void setMapCenterForCoordinates(Coordinates bottomRight,
                                           Coordinates topLeft) {
        // Yields the box center when the first argument is the north-west corner, as
        // setCurrentZoomScaleForCoordinates passes it: for (52, 4) and (50, 6), lat = 52 - 1 = 51
        // and lon = 4 + 1 = 5.
        double lat = bottomRight.getLat()
                - Math.abs((bottomRight.getLat() - topLeft.getLat()) / 2);
        double lon = bottomRight.getLon()
                + Math.abs((bottomRight.getLon() - topLeft.getLon()) / 2);

        // Then shifts south by 5% of the latitude span, 2 x 0.05 = 0.1 in the example, giving
        // 50.9, and animates there.
        final double latmod = Math.abs(bottomRight.getLat() - topLeft.getLat())
                * HALF_OF_TRAFFIC_BAR_IN_PERCENTAGE;
        lat -= latmod;

        animateTo(lat, lon);
    }

    public void setCurrentZoomScaleForCoordinates(Coordinates[] coordinates) {
        // Zooms in one level at a time while the fitted scale is 2 or more. The loop ends because
        // at maxZoom calculateZoomScale caps the scale at 2 and removes 15%, returning at most
        // 1.7. The center is computed after the level is final, since animateTo converts at the
        // current level.
        currentZoomScale = calculateZoomScale(coordinates);

        while (currentZoomScale >= 2) {
            setMapZoom(getZoom() + 1);
            currentZoomScale = this.calculateZoomScale(coordinates);
        }
        // calculate center here -> needs coordinates
        setMapCenterForCoordinates(coordinates[0], coordinates[1]);

        // Applies the final scale about the screen center.
        matrix.reset();
        matrix.postScale(currentZoomScale, currentZoomScale, SIZE.x >> 1,
                SIZE.y >> 1);
    }

    private float calculateZoomScale(Coordinates[] coordinates) {
        // Scale is the ratio of available screen size to the coordinates' pixel span at the
        // current level, taking the smaller of the width and height ratios.
        final Point localCoordinates0 = computePosition(coordinates[0]);
        final Point localCoordinates1 = computePosition(coordinates[1]);

        // yRange holds the horizontal pixel span and xRange the vertical one.
        final double yRange = Math.abs(localCoordinates1.x - localCoordinates0.x);
        final double xRange = Math.abs(localCoordinates1.y - localCoordinates0.y);

        // height available between the top and bottom paddings
        final int height = getHeight() - mTopPadding - mBottomPadding;

        float widthRatio = (float) getWidth() / (float) yRange;
        float heightRatio = (float) height / (float) xRange;
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "wr:" + widthRatio + "w/d: " + getWidth() + "|" + yRange);
            Log.d(TAG, "hr:" + heightRatio + "w/d: " + height + "|" + xRange);
        }

        // The tighter axis wins so both spans fit.
        if (widthRatio > heightRatio) {
            widthRatio = heightRatio;
        }

        // The field is written here as well as returned. Example: width 1080 over a 400 px span
        // gives 2.7 and height 1400 over 800 px gives 1.75; the result is 1.75 - 0.15 x 1.75 =
        // 1.4875.
        currentZoomScale = widthRatio;

        // limit the scale to 2 at the maximum zoom level
        if (getZoom() == maxZoom && currentZoomScale > 2) {
            currentZoomScale = 2;
        }

        // leave a margin around the coordinates
        return currentZoomScale - (OFFSET_AROUND_ROUTE * currentZoomScale);
    }

    /**
     * Math.pow(2, z)
     *
     * @param position The position to convert.
     * @param z        Zoom level.
     * @return
     */
    private double position2lon(int position, int z) {
        // Inverse of lon2position: pixel 1024 at zoom 3 with 256 px tiles gives 1024 / 2048 x 360
        // - 180 = 0.
        return (position / ((double) (tileSize * (1 << z)))) * 360 - 180;

    }

    /**
     * Math.pow(2, z)
     *
     * @param position Latitude position.
     * @param z        Zoom level.
     */
    private double position2lat(int position, int z) {
        // Inverse spherical Mercator: pixel 1024 at zoom 3 (256 px tiles) gives atan(sinh(pi -
        // pi)) = 0 degrees, and pixel 0 gives about 85.05 degrees.
        return (Math.toDegrees(Math.atan(Math.sinh(Math.PI
                - (2.0 * Math.PI * position) / (tileSize * (1 << z))))));
    }

    /**
     * Math.pow(2, z)
     *
     * @param lon Longitude.
     * @param z   Zoom level.
     * @return
     */
    private int lon2position(double lon, int z) {
        // Longitude maps linearly across the world width and is floored: 0 degrees at zoom 3 gives
        // 180 / 360 x 2048 = 1024.
        return (int) (Math.floor((lon + 180D) / 360D * (tileSize * (1 << z))));
    }

    private int lat2position(double lat, int z) {
        // Spherical Mercator latitude: 0 gives (1 - 0) / 2 x world height, the middle row, 1024 at
        // zoom 3. Latitudes beyond about 85.05 degrees north or south fall outside the world's
        // pixel range.
        return (int) (Math.floor((1D - Math.log(Math.tan(Math.toRadians(lat)) + 1D
                / Math.cos(Math.toRadians(lat)))
                / Math.PI) / 2D * (tileSize * (1 << z))));

    }

    /**
     * Convert a geo coordinate to a screen position
     *
     * @return Point containing x, y on screen
     */
    public Point toScreenPosition(Coordinates coordinates) {
        // Returns the shared cached Point, so the result changes on the next call with saveRef;
        // copy it to keep it.
        final Point point = computePosition(coordinates.latitude, coordinates.longitude, zoom, true);

        point.x -= mapPosition.x;
        point.y -= mapPosition.y;

        // Applies the pinch matrix so the result matches where the scaled map draws the
        // coordinate.
        mTempMatrix.reset();
        mTempMatrix.postTranslate(point.x, point.y);
        mTempMatrix.postConcat(matrix);
        mTempMatrix.getValues(TTMapView.reusableArray);

        point.x = (int) reusableArray[Matrix.MTRANS_X];
        point.y = (int) reusableArray[Matrix.MTRANS_Y];

        return point;
    }

    public TTMapListener getListener() {
        return listener;
    }

    /**
     * Class that does nothing this merely a simple way of overriding the
     * MapListener without actually implementing all the methods
     */
    public static class SimpleMapListener implements TTMapListener {

        /**
         * Every callback does nothing; onMapTouched and onMapZoom return false, so the view goes
         * on with its own touch and zoom handling.
         */
        @Override
        public boolean onMapTouched(MotionEvent event, Point difference) {
            return false;
        }

        @Override
        public void onLongPress(Coordinates coordinates) {
        }

        @Override
        public void onSingleTap(Coordinates coordinates) {
        }

        @Override
        public boolean onMapZoom() {
            return false;
        }

        @Override
        public boolean onMapMove() {
            return false;
        }

        @Override
        public void onScroll() {
        }

        @Override
        public void onDoubleTap(Coordinates coordinates) {
        }

        @Override
        public void onLocationChanged(double latitude, double longitude,
                                      float accuracy) {
        }

        @Override
        public View trafficBalloonCallback(TrafficPoi poi,
                                           SDKUtils.PointDouble bottomCenterAsRatio) {
            return null;
        }

        @Override
        public void trafficIncidentTap(TrafficPoi poi) {
        }

        @Override
        public void trafficBalloonTap(TrafficPoi poi) {
        }

        @Override
        public Drawable trafficIconCallBack(TrafficPoi poi) {
            return null;
        }

        @Override
        public void trafficZoomLevelReached(int zoomLvl) {
        }
    }

    public void setListener(TTMapListener listener) {
        this.listener = listener;
    }

    // Location

    @Override
    public void onLocationChanged(Location location) {
        // Moves the location marker, recenters when following, and reports the fix to the
        // listener.
        if (gpsLocationMarker != null) {
            gpsLocationMarker
                    .setLocation(new Coordinates(location.getLatitude(), location
                            .getLongitude()));
        }
        if (followMe) {
            setCenterPosition(computePosition(location.getLatitude(),
                    location.getLongitude()));
            invalidate();
        }
        if (listener != null) {
            listener.onLocationChanged(location.getLatitude(),
                    location.getLongitude(), location.getAccuracy());
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    // traffic

    public boolean isTrafficEnabled() {
        return traffic;
    }

    /**
     * Enabling or disabling of traffic drawing.
     *
     * @param enableTraffic
     */
    public void setTrafficEnabled(boolean enableTraffic) {
        // setDrawingTrafficEnabled first turns drawing off and, when enabling, schedules it back
        // on after the drawing delay.
        this.traffic = enableTraffic;

        setDrawingTrafficEnabled(traffic);

        // Disabling also removes traffic incident markers and drops traffic tiles, so re-enabling
        // starts with fresh tiles.
        if (!traffic) {
            clearTrafficsIncidents();
            trafficTileCache.trim();
        }
    }

    /**
     * Enables traffic drawing on the map. No traffic tiles will be requested
     * until the zoom level of the map reaches
     *
     * @param minLevel Traffic will be drawn only from this level on.
     */
    public void setTrafficEnabled(boolean enableTraffic, int minLevel) {
        // Stored before enabling, because setDrawingTrafficEnabled checks it to decide whether to
        // schedule drawing.
        this.mTrafficMinZoomLevel = minLevel;
        setTrafficEnabled(enableTraffic);
    }

    public boolean isFollowMe() {
        return followMe;
    }

    /**
     * Enabling follow me.
     * <p/>
     * To work needs to use setShowGPSLocation setShowGPSLocation(true);
     * <p/>
     * If disabled you could look at other mapPositions but location updates are
     * still coming trough the location listener.
     *
     * @param followMe
     */
    public void setFollowMe(boolean followMe) {
        // Only read when a location arrives; it does not start location updates by itself.
        this.followMe = followMe;
    }

    public boolean isShowGPSLocation() {
        return showGPSLocation;
    }

    /**
     * if you want to use follow me then set this: setShowGPSLocation(true);
     *
     * @param showGPSLocation
     */
    public void setShowGPSLocation(boolean showGPSLocation) {
        // Turning it on registers for location updates immediately; turning it off unregisters
        // them.
        this.showGPSLocation = showGPSLocation;
        if (showGPSLocation) {
            setupLocationManager();
        } else {
            removeLocationManager();
        }
    }

    /**
     * Allow more than one balloon to be shown at the same time.
     *
     * @param allowIt
     */
    public void allowMultipleVisibleBalloons(boolean allowIt) {
        allowToShowMoreThanOneBalloonAtTheSameTime = allowIt;
    }

    /**
     * Closes all visible balloons
     */
    public void closeAllBalloons() {
        // Only clears each marker's show flag, then schedules a repaint.
        final ArrayList<TTMarker> markers = mapMarkers;
        final int size = markers.size();
        for (int i = 0; i < size; ++i) {
            TTMarker ttMarker = markers.get(i);
            if (ttMarker != null) {
                ttMarker.setShowBalloon(false);
            }
        }
        forceRepaint();
    }

    /**
     * Forces to show all markers on map
     */
    public void showAllMarkers() {
        final ArrayList<TTMarker> markers = mapMarkers;
        final int size = markers.size();
        for (int i = 0; i < size; ++i) {
            TTMarker ttMarker = markers.get(i);
            if (ttMarker != null) {
                ttMarker.setVisible(true);
            }
        }
        forceRepaint();
    }

    /**
     * Forces to hide all markers from map
     */
    public void hideAllMarkers() {
        final ArrayList<TTMarker> markers = mapMarkers;
        final int size = markers.size();
        for (int i = 0; i < size; ++i) {
            TTMarker ttMarker = markers.get(i);
            if (ttMarker != null) {
                ttMarker.setVisible(false);
            }
        }
        forceRepaint();
    }

    // Markers

    public boolean isAnyBalloonOpen() {
        final ArrayList<TTMarker> markers = mapMarkers;
        final int size = markers.size();
        for (int i = 0; i < size; ++i) {
            TTMarker ttMarker = markers.get(i);
            if (ttMarker != null && ttMarker.isBalloonShown()) {
                return true;
            }
        }

        return false;
    }

    /**
     * @param marker
     * @return Returns true if the snippet is shown for the marker (based on
     * location of marker).
     */
    public boolean isABalloonOpenForMarker(TTMarker marker) {
        // Matches by location equality, not identity, so a balloon shown on any marker at the same
        // coordinates counts.
        final ArrayList<TTMarker> markers = mapMarkers;
        final int size = markers.size();
        for (int i = 0; i < size; ++i) {
            TTMarker ttMarker = markers.get(i);
            if (ttMarker != null && ttMarker.isBalloonShown() && ttMarker.getLocation().equals(marker.getLocation())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fills the given list with the markers of the given type, including
     * markers which are NOT in bounds of the screen
     * (markers.isMarkerInBoundsOfTheScreen());
     *
     * @param markers    list to fill; it is cleared first
     * @param markerType
     */
    public void populateArrayOfMarkers(ArrayList<TTMarker> markers,
                                       int markerType) {
        // A null list is ignored; otherwise it is cleared and refilled, off-screen markers
        // included.
        if (markers == null) {
            return;
        }

        markers.clear();

        final ArrayList<TTMarker> mapMarkers = this.mapMarkers;
        final int size = mapMarkers.size();
        for (int i = 0; i < size; ++i) {
            TTMarker ttMarker = mapMarkers.get(i);
            if (ttMarker != null) {
                int typeOfMarker = ttMarker.getType();
                if (typeOfMarker == markerType) {
                    markers.add(ttMarker);
                }
            }
        }
    }

    /**
     * Markers already present are skipped; the list is sorted once after the whole batch.
     */
    public void addMarkers(ArrayList<TTMarker> markers) {
        if (markers == null) {
            return;
        }

        for (TTMarker ttMarker : markers) {
            if (!this.mapMarkers.contains(ttMarker)) {
                this.mapMarkers.add(ttMarker);
                ttMarker.setParent(this);
            }
        }

        sortMarkers();
    }

    public void removeMarkers(ArrayList<TTMarker> markers) {
        if (markers == null) {
            return;
        }

        for (TTMarker ttMarker : markers) {
            this.removeMarker(ttMarker);
        }
    }

    public void addMarker(TTMarker marker) {
        // Duplicates are ignored; a newly added marker gets this view as parent and the list is
        // re-sorted by z-index.
        if (!mapMarkers.contains(marker)) {
            this.mapMarkers.add(marker);
            marker.setParent(TTMapView.this);

            sortMarkers();
        }
    }

    public void removeMarker(TTMarker marker) {
        // Only markers present here are disposed.
        if (mapMarkers.contains(marker)) {
            this.mapMarkers.remove(marker);

            marker.dispose();
        }
    }

    private void sortMarkers() {
        Collections.sort(mapMarkers, MARKER_SORTER);
    }

    public void setLocationMarker(TTMarker marker) {
        gpsLocationMarker = marker;
        // setting type
        gpsLocationMarker.setType(TTMarker.LOCATION);
        // Typed as LOCATION before it is added; drawMarker recognises it by reference and draws it
        // rotated.
        addMarker(gpsLocationMarker);
    }

    public void removeLocationMarker() {
        // Also turns off the show-location and follow-me flags; the field is null afterwards.
        removeMarker(gpsLocationMarker);
        gpsLocationMarker = null;

        showGPSLocation = false;
        followMe = false;
    }

    @Override
    public void markerTapEvent(TTMarker marker) {
        // The marker tag must be a TrafficPoi or the cast throws.
        if (listener != null) {
            listener.trafficIncidentTap((TrafficPoi) marker.getTag());
        }
    }

    public int getZoomForBoudingBox(Coordinates firstPoint,
                                    Coordinates oppositePoint) {
        // Level from the span in level-18 pixels: log2(METERS_PER_PIXELS[0] x tileSize / span),
        // truncated. A 1,000,000 px span with 256 px tiles gives log2(40,075,016.7 / 1,000,000) =
        // log2(40.08), about 5.3, so 5.
        double xPixels = Math.abs(lon2position(firstPoint.longitude, MAXIMUM_ZOOMLEVEL) - lon2position(
                oppositePoint.longitude, MAXIMUM_ZOOMLEVEL));
        int xZoomLevel = (int) (Math.log(METERS_PER_PIXELS[0] * tileSize / xPixels) / Math
                .log(2));

        double yPixels = Math.abs(lat2position(firstPoint.latitude, MAXIMUM_ZOOMLEVEL) - lat2position(
                oppositePoint.latitude, MAXIMUM_ZOOMLEVEL));
        int yZoomLevel = (int) (Math.log(METERS_PER_PIXELS[0] * tileSize / yPixels) / Math
                .log(2));

        // The smaller level wins so both spans fit; a zero span gives an infinite ratio, which
        // casts to Integer.MAX_VALUE and is capped at 18 below.
        if (yZoomLevel <= xZoomLevel) {
            xZoomLevel = yZoomLevel;
        }
        if (xZoomLevel > MAXIMUM_ZOOMLEVEL) {
            xZoomLevel = MAXIMUM_ZOOMLEVEL;
        }
        return xZoomLevel;
    }

    /**
     * Put map position to bound of the bounding box and set zoom level
     * approperiate to show bounding box on the measured view size
     */
    public void adjustMapViewToRoute(TTRouteLayer routeLayer) {
        // Fits the route's bounding box: picks a level from the level-18 pixel spans as in
        // getZoomForBoudingBox, goes one level further out, centers on the box midpoint and then
        // draws at scale 1.5.
        RouteData route = routeLayer.getRoute();

        if (route != null && route.summary != null) {
            CoordinatesBox bbox = route.summary.bbox;

            if (bbox != null) {
                double xRange = this.lon2position(bbox.longitudeEast, MAXIMUM_ZOOMLEVEL)
                        - this.lon2position(bbox.longitudeWest, MAXIMUM_ZOOMLEVEL);

                // This one calculates -x but we need +x
                if (xRange < 0) {
                    xRange = -xRange;
                }

                int xZoomLevel = (int) (Math.log(METERS_PER_PIXELS[0] * tileSize / xRange) / Math.log(2));

                double yRange = this.lat2position(bbox.latitudeNorth, MAXIMUM_ZOOMLEVEL)
                        - this.lat2position(bbox.latitudeSouth, MAXIMUM_ZOOMLEVEL);

                // This one calculates -y but we need +y
                if (yRange < 0) {
                    yRange = -yRange;
                }

                int yZoomLevel = (int) (Math.log(METERS_PER_PIXELS[0] * tileSize / yRange) / Math.log(2));

                if (yZoomLevel <= xZoomLevel) {
                    xZoomLevel = yZoomLevel;
                }

                // One level out, then setMapZoom clamps the result to minZoom..maxZoom.
                xZoomLevel--;

                this.setMapZoom(xZoomLevel);

                double lat = (bbox.latitudeNorth + bbox.latitudeSouth) / 2;
                double lon = (bbox.longitudeEast + bbox.longitudeWest) / 2;

                this.setMapCenter(lat, lon);
                // The scale is set after centering and applied about the screen center, so the box
                // midpoint stays centered.
                this.currentZoomScale = 1.5f;
                matrix.reset();
                matrix.postScale(currentZoomScale, currentZoomScale, SIZE.x >> 1, SIZE.y >> 1);

                this.invalidate();

            }
        }
    }

    public void adjustMapToMarkers(List<TTMarker> markers) {
        // Builds the bounding box of the markers' locations: top-left gets the smallest longitude
        // and largest latitude, bottom-right the opposite. With an empty list both stay null and
        // adjustMapZoomToCoordinates does nothing. Each marker must have a location.
        Coordinates bottomRight = null;
        Coordinates topLeft = null;

        for (TTMarker marker : markers) {
            Coordinates loc = marker.getLocation();

            if (topLeft == null) {
                topLeft = new Coordinates();
                topLeft.longitude = loc.longitude;
                topLeft.latitude = loc.latitude;
            } else {
                if (loc.longitude < topLeft.longitude) {
                    topLeft.longitude = loc.longitude;
                }
                if (loc.latitude > topLeft.latitude) {
                    topLeft.latitude = loc.latitude;
                }
            }

            if (bottomRight == null) {
                bottomRight = new Coordinates();
                bottomRight.longitude = loc.longitude;
                bottomRight.latitude = loc.latitude;
            } else {
                if (loc.longitude > bottomRight.longitude) {
                    bottomRight.longitude = loc.longitude;
                }
                if (loc.latitude < bottomRight.latitude) {
                    bottomRight.latitude = loc.latitude;
                }
            }
        }
        adjustMapZoomToCoordinates(topLeft, bottomRight);
    }

    public void adjustMapZoomToCoordinates(Coordinates topLeft,
                                           Coordinates bottomRight) {
        // Either corner null: nothing changes.
        if (topLeft == null || bottomRight == null) {
            return;
        }
        double xRange = this.lon2position(topLeft.longitude, MAXIMUM_ZOOMLEVEL)
                - this.lon2position(bottomRight.longitude, MAXIMUM_ZOOMLEVEL);
        if (xRange < 0) {
            xRange = -xRange;
        }
        int xZoomLevel = (int) (Math.log(METERS_PER_PIXELS[0] * tileSize / xRange) / Math.log(2));

        double yRange = this.lat2position(topLeft.latitude, MAXIMUM_ZOOMLEVEL)
                - this.lat2position(bottomRight.latitude, MAXIMUM_ZOOMLEVEL);
        if (yRange < 0) {
            yRange = -yRange;
        }
        int yZoomLevel = (int) (Math.log(METERS_PER_PIXELS[0] * tileSize / yRange) / Math.log(2));

        if (yZoomLevel <= xZoomLevel) {
            xZoomLevel = yZoomLevel;
        }
        if (xZoomLevel > MAXIMUM_ZOOMLEVEL) {
            xZoomLevel = MAXIMUM_ZOOMLEVEL;
        }

        // One level deeper than the fitted level; setCurrentZoomScaleForCoordinates then refines
        // with the pinch scale, zooming in further while that scale is 2 or more, and centers the
        // map.
        setMapZoom(xZoomLevel + 1);

        setCurrentZoomScaleForCoordinates(new Coordinates[]{topLeft,
                bottomRight});

        if (listener != null) {
            listener.onMapZoom();
        }
        this.invalidate();
    }

    public void refreshTraffic() {
        // Run every 3 minutes by RefreshTrafficRunnable while traffic is on: drops traffic tiles
        // so they are fetched again and reschedules drawing and the next refresh.
        Log.d(TAG, "refreshTraffic()");
        if (traffic) {
            trafficTileCache.trim();
            invalidate();
            setDrawingTrafficEnabled(true);
        }
    }

    public void addGeometricLayer(TTGeometricLayer geometricLayer) {
        // The layer gets onSizeChanged at once so it can size itself without waiting for the next
        // layout.
        geometricLayers.add(geometricLayer);
        geometricLayer.onSizeChanged();
        invalidate();
    }

    public void removeGeometricLayer(TTGeometricLayer geometricLayer) {
        if (geometricLayers.remove(geometricLayer)) {
            invalidate();
        }
    }

    public ArrayList<TTMarker> getTrafficIncidents() {
        return trafficIncidents;
    }

    public void setTrafficIncidents(ArrayList<TTMarker> trafficIncidents) {
        this.trafficIncidents = trafficIncidents;
    }

    public void clearTrafficsIncidents() {
        if ((trafficIncidents == null) || (trafficIncidents.isEmpty())) {
            return;
        }

        // Each incident marker is removed from the map, which disposes it.
        for (TTMarker marker : trafficIncidents) {
            removeMarker(marker);
        }
        trafficIncidents.clear();
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public static long getCurrentTMI() {
        return currentTMI;
    }

    public static void setCurrentTMI(long currentTMI) {
        TTMapView.currentTMI = currentTMI;
    }

    /**
     * a shortcut for the delayed invalidate()
     */
    void forceRepaint() {
        // Each call posts the same runnable again with a delay; onDestroy removes any still
        // pending.
        this.postDelayed(mInvalidateRunnable, 100);
    }

    /**
     * Traffic icons
     * <p/>
     * Custom mapping from traffictype (TT) to icons here
     */
    Drawable getTrafficViewFromResources(TrafficPoi poi) {
        // Builds an asset path from the category (zero-padded to two digits below 10), the traffic
        // type and a __stack suffix for clusters: category 7 clustered becomes
        // trafficicons/traffic_07_<type>__stack.png. A missing asset is logged and gives null.
        String fileName;

        String prefix = "trafficicons/traffic_";
        if (poi.iconCategory < 10) {
            prefix += "0";
        }
        String stack = "";
        if (poi.isCluster()) {
            stack = "__stack";
        }
        fileName = prefix + poi.iconCategory + "_" + poi.trafficType + stack
                + ".png";

        try {
            Resources res = currentContext.getResources();
            InputStream imageFile = res.getAssets().open(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(imageFile);
            imageFile.close();
            return new BitmapDrawable(res, bitmap);
        } catch (IOException ioe) {
            Log.e(TAG, "Failed to load bitmap for trafficicon " + fileName);
        }
        return null;
    }

    /**
     * in case something screwed up.
     *
     * @return a yellow rounded rect as icon
     */
    protected Drawable getDefaultTrafficIcon() {
        // A 30 x 30 yellow rectangle with a 5 px corner radius; its bounds are set so it can be
        // drawn without further sizing.
        PaintDrawable pd = new PaintDrawable(Color.YELLOW);
        pd.setCornerRadius(5);

        pd.setBounds(0, 0, 30, 30);
        return pd;
    }

    @Override
    public void balloonTapEvent(TTMarker marker) {
        if (listener != null) {
            // The marker tag must be a TrafficPoi.
            listener.trafficBalloonTap((TrafficPoi) marker.getTag());
        }
    }

    @Override
    public View onCreateBalloonView(TTMarker marker) {
        // The offset (0.5, 0.5) is handed to the listener, which may change it, and is stored on
        // the marker for updateBalloons to position the view.
        if (listener != null) {
            SDKUtils.PointDouble offset = new SDKUtils.PointDouble(0.5, 0.5);
            View bv = listener.trafficBalloonCallback((TrafficPoi) marker.getTag(),
                    offset);
            marker.setBalloonOffset(offset);
            return bv;
        } else {
            return null;
        }
    }

    /**
     * Min- and Max zoom level are only manipulated within acceptable range.
     *
     * @param MINIMUM_ZOOMLEVEL
     * @param MAXIMUM_ZOOMLEVEL
     */
    public void setMinMaxZoomLevels(int MINIMUM_ZOOMLEVEL, int MAXIMUM_ZOOMLEVEL) {
        // Each bound is clamped separately to 3..18; the current zoom keeps its value until the
        // next setZoom.
        minZoom = (MINIMUM_ZOOMLEVEL < TTMapView.MINIMUM_ZOOMLEVEL ? TTMapView.MINIMUM_ZOOMLEVEL
                : MINIMUM_ZOOMLEVEL);
        maxZoom = (MAXIMUM_ZOOMLEVEL > TTMapView.MAXIMUM_ZOOMLEVEL ? TTMapView.MAXIMUM_ZOOMLEVEL
                : MAXIMUM_ZOOMLEVEL);
    }

    /**
     * Based on screen position, pixels.
     *
     * @param oneMarker
     * @param twoMarker
     * @param zoom      zoom level used to compute the positions
     * @return
     */
    public int distanceBetween(TTMarker oneMarker, TTMarker twoMarker, int zoom) {
        // Straight-line distance in world pixels at the given zoom, truncated. A first marker
        // without a location gives Integer.MAX_VALUE; the second marker must have one.
        Coordinates coordinates1 = oneMarker.getLocation();
        if (coordinates1 != null) {
            Point one = this.computePosition(coordinates1.latitude,
                    coordinates1.longitude, zoom, false);
            Coordinates coordinates2 = twoMarker.getLocation();
            Point two = this.computePosition(coordinates2.latitude,
                    coordinates2.longitude, zoom, false);

            float a = (one.x - two.x);
            float b = (one.y - two.y);

            double distance = Math.sqrt((a * a + b * b));
            return (int) distance;
        }
        return Integer.MAX_VALUE;
    }

    public boolean isLocationMarkerVisible() {
        boolean visible = false;
        // Visible means shown, present and inside the screen.
        if (showGPSLocation && gpsLocationMarker != null && gpsLocationMarker.isMarkerInBoundsOfTheScreen()) {
            visible = true;
        }
        return visible;
    }

    public boolean isMoveEnabled() {
        return moveEnabled;
    }

    public void setMoveEnabled(boolean moveEnabled) {
        this.moveEnabled = moveEnabled;
    }

    /**
     * UTIL CLASSES
     **/

    protected final class MemoryTileCache {

        private final String TAG = MemoryTileCache.class.getSimpleName();

        /**
         * MemoryTileCache is a bounded map from tile key to TileFetcher, kept in access order so
         * the least recently read fetcher is recycled when the cache is full. Each instance owns
         * its download pool and, for map tiles, a disk cache with its own pool.
         */
        private final Map<CacheKey, TileFetcher> mPriorityMap;

        private final int mCacheSize;

        private final String mTileType;

        private final ThreadPoolExecutor mDownloadTileExecutor;

        private TileCache mTileCache;

        private ThreadPoolExecutor mCacheTileExecutor;

        public MemoryTileCache(int cacheSize, String type) {

            mCacheSize = cacheSize;
            mTileType = type;
            // The third argument, true, selects access order instead of insertion order, which get
            // relies on.
            mPriorityMap = new LinkedHashMap<CacheKey, TileFetcher>(mCacheSize, 0.75f, true);

            // Threads run at priority 3, below the default of 5; 9 download threads on high-memory
            // devices, 5 otherwise.
            mDownloadTileExecutor = buildThreadPool(3, sHighMem ? 9 : 5);

            // Disk caching applies only to map tiles and only when external storage is mounted;
            // otherwise mTileCache and mCacheTileExecutor stay null and are handed to fetchers as
            // null.
            if ("basic".equals(type) &&
                    Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                try {
                    File cacheFolder = new File(getContext().getExternalCacheDir()
                            + File.separator + "tiles" + File.separator + "map" + File.separator);
                    mTileCache = new TileCache(cacheFolder);

                    mCacheTileExecutor = buildThreadPool(3, sHighMem ? 4 : 2);
                } catch (IOException e) {
                    Log.e(TAG, "TileCache could not be created.", e);
                }
            }
        }

        /**
         * @param tileX Tile coordinate in the X-axis.
         * @param tileY Tile coordinate in the Y-axis.
         * @param zoom  Current zoom level of the {@link TTMapView}.
         * @return {@link TileFetcher} for the requested tile.
         */
        public TileFetcher get(int tileX, int tileY, int zoom) {
            // LinkedHashMap built this way keeps access order. Once mCacheSize fetchers exist, the
            // "oldest" one reused below is the one read least recently. A reused fetcher is removed,
            // reset to the new tile and put back, which moves it to the end of that order.
            CacheKey key = new CacheKey(tileX, tileY, zoom);
            // The key uses the zoom argument while new or recycled fetchers get the view's zoom
            // field; paintTile passes that field, so the two agree there.
            TileFetcher tileFetcher = mPriorityMap.get(key);
            if (tileFetcher == null) {
                if (mPriorityMap.size() < mCacheSize) {
                    tileFetcher = new TileFetcher(TTMapView.this,
                                                  mTileType,
                                                  tileX,
                                                  tileY,
                                                  TTMapView.this.zoom,
                                                  mTileCache,
                                                  mDownloadTileExecutor,
                                                  mCacheTileExecutor);
                } else {
                    // Reuse the oldest tile fetcher
                    tileFetcher = mPriorityMap.remove(mPriorityMap.keySet().iterator().next());
                    // reset retargets the recycled fetcher to the new tile and level before it is
                    // stored under the new key.
                    tileFetcher.reset(tileX, tileY, TTMapView.this.zoom);
                }
                mPriorityMap.put(key, tileFetcher);
            }

            return tileFetcher;
        }

        /**
         * Releases each fetcher and empties the map; the executors stay alive.
         */
        public void trim() {
            for (TileFetcher fetcher : mPriorityMap.values()) {
                fetcher.release();
            }
            mPriorityMap.clear();
        }

        public void destroy() {
            // After trimming, closes the disk cache and shuts the pools down: previously queued
            // tasks still run, new ones are rejected.
            trim();

            if (mTileCache != null) {
                mTileCache.close();
            }
            if (mCacheTileExecutor != null) {
                mCacheTileExecutor.shutdown();
            }
            mDownloadTileExecutor.shutdown();
        }

        private ThreadPoolExecutor buildThreadPool(final int threadPriority, final int threadCount) {
            // Fixed-size pool (core equals max) over an unbounded PriorityBlockingQueue, so
            // submissions are not rejected before shutdown and waiting tasks run in their natural
            // order; tasks that wait in the queue must therefore be Comparable.
            ThreadFactory threadFactory = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setPriority(threadPriority);
                    return thread;
                }
            };
            PriorityBlockingQueue<Runnable> priorityQueue = new PriorityBlockingQueue<Runnable>();
            return new ThreadPoolExecutor(threadCount, threadCount, 60L, TimeUnit.SECONDS, priorityQueue, threadFactory);
        }

        private class CacheKey {
            /**
             * Value key for one tile at one zoom; equals and hashCode use x, y and z, so two keys
             * for the same tile match. The hash for (1, 2, 3) is ((31 + 1) x 31 + 2) x 31 + 3 =
             * 30,817.
             */
            private final int x;

            private final int y;

            private final int z;

            public CacheKey(int x, int y, int z) {
                this.x = x;
                this.y = y;
                this.z = z;
            }

            @Override
            public int hashCode() {
                final int prime = 31;
                int result = 1;
                result = prime * result + x;
                result = prime * result + y;
                result = prime * result + z;
                return result;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (obj == null) {
                    return false;
                }
                if (getClass() != obj.getClass()) {
                    return false;
                }
                CacheKey other = (CacheKey) obj;
                if (this.x != other.x) {
                    return false;
                } else if (this.y != other.y) {
                    return false;
                } else if (this.z != other.z) {
                    return false;
                }

                return true;
            }
        }
    }

    private class ZoomInAnimator extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... v) {
            // Runs about ten steps of 0.1 with 30 ms sleeps off the UI thread, posting one
            // progress update per step; the scaling itself happens on the UI thread.
            float scale = 1;
            while (scale < 2) {
                scale += 0.1;
                publishProgress(0);

                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... params) {
            // On the UI thread: grows the pinch scale by 0.1 about the screen center and schedules
            // a repaint.
            currentZoomScale += 0.1;
            matrix.reset();
            matrix.postScale(currentZoomScale, currentZoomScale,
                    SIZE.x >> 1, SIZE.y >> 1);
            forceRepaint();
        }

        @Override
        protected void onPostExecute(Void v) {
            // Drops the temporary scale and makes the real one-level change, which recenters on
            // the same coordinates.
            matrix.reset();
            currentZoomScale = 1;
            setMapZoom(zoom + 1);
        }
    }

    private class ZoomOutAnimator extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... v) {
            // About five steps down to 0.5; at that scale the old level looks the same size as
            // scale 1 one level out.
            float scale = 1;
            while (scale > 0.5) {
                scale -= 0.1;
                publishProgress(0);

                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... params) {
            // On the UI thread: shrinks the pinch scale by 0.1 per step.
            currentZoomScale -= 0.1;
            matrix.reset();
            matrix.postScale(currentZoomScale, currentZoomScale,
                    SIZE.x >> 1, SIZE.y >> 1);
            forceRepaint();
        }

        @Override
        protected void onPostExecute(Void v) {
            matrix.reset();
            // Resets the scale and steps one level out, recentering on the same coordinates.
            currentZoomScale = 1;
            setMapZoom(zoom - 1);
        }
    }

    private static class AnimateToRunnable implements Runnable {

        /**
         * Weak references let the posted runnable outlive the view or marker without keeping them
         * alive; run does nothing if either is gone.
         */
        private final WeakReference<TTMapView> mTTMapViewWeakReference;

        private final WeakReference<TTMarker> mTTMarkerWeakReference;

        private final int mDuration;

        AnimateToRunnable(final TTMapView ttMapView, final TTMarker ttMarker, int duration) {
            mTTMapViewWeakReference = new WeakReference<TTMapView>(ttMapView);
            mTTMarkerWeakReference = new WeakReference<TTMarker>(ttMarker);
            mDuration = duration;
        }

        @Override
        public void run() {
            TTMapView ttMapView = mTTMapViewWeakReference.get();
            TTMarker ttMarker = mTTMarkerWeakReference.get();

            if (ttMapView == null || ttMarker == null) {
                return;
            }

            Coordinates coords = ttMarker.getCenterCoordinates();
            if (coords != null) {
                ttMapView.animateTo(coords.getLat(), coords.getLon(), mDuration);
            }
        }
    }

    private static class MoveAnimator implements Runnable {
        /**
         * Drives both flings and timed pans with a Scroller whose values are screen-center world
         * pixels, reposting itself each frame; mCancel makes the next queued run exit.
         */
        private boolean mCancel = false;

        /**
         * Duration for startScroll only; animateTo sets it before each pan, and a fling's length
         * comes from its velocity.
         */
        private int mDuration = 1000;

        private final Scroller mScroller;

        private final WeakReference<TTMapView> mTTMapViewWeakReference;

        MoveAnimator(final Context context, final TTMapView ttMapView) {
            mScroller = new Scroller(context, new DecelerateInterpolator());
            mTTMapViewWeakReference = new WeakReference<TTMapView>(ttMapView);
        }

        public void cancel() {
            // Stopping the Scroller makes isFlinging false at once, and the flag stops a frame
            // already posted. Traffic drawing is scheduled back on because frames had paused it.
            mCancel = true;
            mScroller.forceFinished(true);

            TTMapView ttMapView = mTTMapViewWeakReference.get();
            if (ttMapView != null && ttMapView.traffic) {
                ttMapView.setDrawingTrafficEnabled(true);
            }
        }

        /**
         * Starts the animation of the {@link TTMapView}. <p> To animate to a point on the map
         * (panning), we must specify: 1<sup>st</sup> with start: current map center, 2<sup>nd</sup> with the distance to the new center.
         * <p> To animate a flinging gesture, we must specify: 1<sup>st</sup> with start: current map center, 2<sup>nd</sup> with velocity: velocity in px/s,
         * 3<sup>rd</sup> with range: the permitted boundaries of the x/y movement.
         *
         * @param params start, end or velocity, and optionally range
         */
        public void start(Point... params) {
            // Two points mean start and scroll distance for startScroll; three mean start,
            // velocity and range for fling. The first frame is posted, not run, so it happens on
            // the UI loop.
            TTMapView ttMapView = mTTMapViewWeakReference.get();
            if (ttMapView == null) {
                return;
            }

            if (params.length == 2) { //animation between two points
                Point start = params[0];
                Point end = params[1];
                mScroller.startScroll(start.x, start.y, end.x, end.y, mDuration);
            } else { //params.length == 3, animation with range
                Point start = params[0];
                Point velocity = params[1];
                Point range = params[2];
                // The range is used as plus/minus bounds on each axis.
                mScroller.fling(start.x, start.y, velocity.x, velocity.y, -range.x, range.x, -range.y, range.y);
            }

            ttMapView.post(this);
        }

        @Override
        public void run() {
            // A pending cancel consumes one run and is cleared, so the next start animates
            // normally.
            if (mCancel) {
                mCancel = false;
                return;
            }

            TTMapView ttMapView = mTTMapViewWeakReference.get();
            if (ttMapView == null) {
                return;
            }

            if (ttMapView.listener != null) {
                ttMapView.listener.onScroll();
            }

            // Pausing traffic on every frame keeps pushing its re-enable back until the motion
            // ends.
            if (ttMapView.traffic) {
                ttMapView.setDrawingTrafficEnabled(false);
            }

            boolean inProgress = mScroller.computeScrollOffset();
            int moveToX = mScroller.getCurrX();
            int moveToY = mScroller.getCurrY();

            // Scroller values are screen centers; subtracting half the view size gives the
            // top-left for setMapPosition, which clamps it.
            ttMapView.setMapPosition(moveToX - ttMapView.getHalfSizeX(), moveToY - ttMapView.getHalfSizeY());
            ttMapView.invalidate();
            // Reposts until the Scroller finishes; the last frame re-enables traffic drawing.
            if (inProgress) {
                ttMapView.post(this);
            } else if (ttMapView.traffic) {
                ttMapView.setDrawingTrafficEnabled(true);
            }
        }

        boolean isFlinging() {
            // True while the Scroller has not finished, for flings and timed pans alike.
            return !mScroller.isFinished();
        }

        public void setDuration(int duration) {
            mDuration = duration;
        }
    }

    private static class EnableDrawingMapRunnable implements Runnable {

        final WeakReference<TTMapView> mTTMapViewWeakReference;

        EnableDrawingMapRunnable(final TTMapView ttMapView) {
            mTTMapViewWeakReference = new WeakReference<TTMapView>(ttMapView);
        }

        @Override
        public void run() {
            TTMapView ttMapView = mTTMapViewWeakReference.get();
            if (ttMapView != null) {
                // Undoes the map-drawing pause set by animateTo(TTMarker).
                ttMapView.mDrawingMapEnabled = true;
            }
        }
    }

    private static class EnableDrawingTrafficRunnable implements Runnable {

        final WeakReference<TTMapView> mTTMapViewWeakReference;

        EnableDrawingTrafficRunnable(final TTMapView ttMapView) {
            mTTMapViewWeakReference = new WeakReference<TTMapView>(ttMapView);
        }

        @Override
        public void run() {
            TTMapView ttMapView = mTTMapViewWeakReference.get();
            if (ttMapView != null) {
                // Turns traffic drawing on, starts a new TrafficUpdaterTask
                // (setDrawingTrafficEnabled cancelled the previous one before scheduling this) and
                // redraws.
                ttMapView.mDrawingTrafficEnabled = true;

                ttMapView.trafficTask = new TrafficUpdaterTask(ttMapView);
                ttMapView.trafficTask.start();
                ttMapView.invalidate();
            }
        }
    }

    private static class InvalidateRunnable implements Runnable {
        private final WeakReference<TTMapView> mTTMapViewWeakReference;

        InvalidateRunnable(final TTMapView ttMapView) {
            mTTMapViewWeakReference = new WeakReference<TTMapView>(ttMapView);
        }

        @Override
        public void run() {
            TTMapView ttMapView = mTTMapViewWeakReference.get();
            if (ttMapView != null) {
                ttMapView.invalidate();
            }
        }
    }

    private static class RefreshTrafficRunnable implements Runnable {

        final WeakReference<TTMapView> mTTMapViewWeakReference;

        RefreshTrafficRunnable(final TTMapView ttMapView) {
            mTTMapViewWeakReference = new WeakReference<TTMapView>(ttMapView);
        }

        @Override
        public void run() {
            TTMapView ttMapView = mTTMapViewWeakReference.get();
            if (ttMapView != null) {
                // refreshTraffic reschedules this runnable for another 3 minutes through
                // setDrawingTrafficEnabled, so refreshes repeat while traffic is on.
                ttMapView.refreshTraffic();
            }
        }
    }

    public void setTapEnabled(boolean tapEnabled) {
        mTapEnabled = tapEnabled;
    }

    public void setLongPressEnabled(boolean longPressEnabled) {
        mLongPressEnabled = longPressEnabled;
    }

    private static boolean isHighMem(final Context context) {

        // Total memory is read only on API 21 and later; older devices count as low-memory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // "activity" is the value of Context.ACTIVITY_SERVICE.
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");

            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);

            // more than 1.5 GB of total memory
            if (memInfo.totalMem / (1024 * 1024 * 1024.0) > 1.5) {
                // More than 1.5 GiB in total counts as high memory: a device with 2 GiB gives 2.0
                // > 1.5.
                return true;
            }
        }

        return false;
    }

}
