package com.obsatro.lbs.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.obsatro.lbs.sdk.util.Coordinates;
import com.obsatro.lbs.sdk.util.SDKUtils;

import java.util.Comparator;

/**
 * A marker used to point to a certain {@link Coordinates <em>location</em>} on
 * the map.
 * 
 * <p>
 * It contains a marker and a balloon object. The marker is provided as a
 * {@link android.graphics.drawable.Drawable} object and will be drawn directly
 * on the map, whereas the balloon is a {@link View} that will be dynamically
 * positioned on the map.
 * </p>
 * 
 */
public class TTMarker {
	/**
	 * Traffic icon. This is used by SDKs internal only.
	 */
	static public final int TRAFFIC = 1;

	/**
	 * Route icon. This is used by SDKs internal only.
	 */
	static public final int ROUTE = 2;

    /**
     * Location icon. This is used by SDKs internal only.
     */
    static public final int LOCATION = 3;

	/**
	 * Default icon
	 */
	static public final int USER = 1000;
	
	/** Default z-index for markers. */
	static public final int Z_INDEX_DEFAULT = 100;
	
	/** Marker text size. */
	private final int mMarkerTextSize;
	/** Text to write in the marker. */
	protected String markerText;
	

	/**
	 * Text paint
	 */
	private Paint textPaint;

	/**
	 * Tag. Mainly used for keeping some reference to the object that was used to create this marker.
	 */
	private Object mTag;
	
	/**
	 * Location in the map.
	 */
	private Coordinates mLocation;

	/**
	 * Coordinates of the center of the balloon.
	 */
	private Coordinates mBalloonCoordinates;

	/**
	 * Whether the marker is visible.
	 */
	private boolean visible = true;

	/**
	 * Drawable associated to this marker.
	 */
	private Drawable marker;
	/**
	 * Balloon associated to this marker
	 */
	private View balloon;

	/**
	 * Indicates if the balloon should be shown or not.
	 */
	private boolean showBalloon;

	/**
	 * Whether the map should be animated to this marker when its balloon is shown.
	 */
	private boolean shouldCenterMapViewToMarkerOnShowBalloon = false;

	/**
	 * In Android, we always recommend the use of scales instead of exact
	 * pixels. Thus, the offset is represented by scales: (0,0) is the top-left
	 * corner of the marker and (1,1) is the bottom-right corner.<br>
	 * <br>
	 * The idea of the offset is to allow the displacement of the drawn marker
	 * from its original location. The default value ({@code 0,5 ; 0,5}) means
	 * that the center of the marker will be placed exactly at the pixel
	 * corresponding to the map geo-coordinate set.
	 */
	private SDKUtils.PointDouble offset;

	/**
	 * Offset used to position the balloon.
	 */
	private SDKUtils.PointDouble balloonOffset;

	private TTMapView parent;

	private TTMarkerListener listener;
	private int type;
	private boolean cluster_able = true;

	private int zIndex = Z_INDEX_DEFAULT;

	private static final String TAG = "TTMarker";

	/**
	 * Controls the drawing of the marker
	 */
	private int balloonAlpha;

    /** Reference for internal cache for marker bounds. */
    protected final Rect mMarkerRectangleCache = new Rect();

    /** Angle in degrees. */
    private float mDegrees;

    /** The zoom level used to calculate the current zoom scale. */
    private int mZoomLevel;
    /** The zoom scale used to calculate the marker size relatively to the zoom scale. */
    private double mZoomScale;

	/**
	 * Both the four-argument and two-argument constructors pass here. The type always starts as
	 * USER, and text is only drawn when it is non-null.
	 */
	public TTMarker(String text, int textSize, Drawable markerDrawable, Coordinates location, SDKUtils.PointDouble offset, TTMarkerListener listener) {

		// Set default drawable in case the drawable is null
		if (markerDrawable == null) {
			// With no drawable, the built-in default is used. Its offset is forced to the centre
			// (0.5, 0.5), and any offset the caller passed is ignored.
			markerDrawable = new DefaultMarkerDrawable();
			offset = new SDKUtils.PointDouble(0.5, 0.5);
		}

		// Assign the default values.
		markerText = text;
		mMarkerTextSize = textSize;

		marker = markerDrawable;
		// The location may be null here, as the two-argument constructor shows. It must be set
		// before the marker is drawn or hit-tested, because getPositionInScreen projects it
		// through the parent.
		setLocation(location);
		setListener(listener);
		setOffset(offset);
		type = USER;

	}

	/**
	 * Creates a new TomTom marker specifying the {@link Drawable} object to use and the desired offset.
	 * 
	 * @param markerDrawable The Drawable to be drawn on the given location
	 * @param offset The offset of the marker from its original location
	 */
	public TTMarker(Drawable markerDrawable, SDKUtils.PointDouble offset) {
		// No text, so the zero text size is never used when drawing.
		this(null, 0, markerDrawable, null, offset, null);
	}

	/**
	 * Creates a new TomTom marker specifying the {@link Drawable} object to use, the desired offset 
	 * and the callback to be called on tap action.
	 * 
	 * @param markerDrawable The Drawable to be drawn on the given location
	 * @param location The given coordinates for the marker
	 * @param offset The offset of the marker from its original location
	 * @param listener The listener to be used in case of an user tap action on the marker
	 */
	public TTMarker(Drawable markerDrawable, Coordinates location, SDKUtils.PointDouble offset, TTMarkerListener listener) {
		this(null, 0, markerDrawable, location, offset, listener);
	}

	/**
	 * Creates a new TomTom marker specifying the {@link Drawable} object to use, its location and the desired offset.
	 * 
	 * @param text Text to write in the marker
	 * @param textSize The size of the text to write in the marker
	 * @param markerDrawable The Drawable to be drawn on the given location
	 * @param location The given coordinates for the marker
	 * @param offset The offset of the marker from its original location
	 */
	public TTMarker(String text, int textSize, Drawable markerDrawable, Coordinates location, SDKUtils.PointDouble offset) {
		this(text, textSize, markerDrawable, location, offset, null);
	}
	
	/**
	 * Change marker z-Index. The higher, the higher priority it has.
	 * 
	 * <p>Default is {@link #Z_INDEX_DEFAULT}.</p>
	 * 
	 * @param zIndex The new Z-Index for the marker.
	 */
	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}
	
	/**
	 * Get the current z-Index. The higher, the higher priority it has.
	 * 
	 * <p>Default is {@link #Z_INDEX_DEFAULT}.</p>
	 * 
	 * @return The current z-Index for the marker.
	 */
	public int getZIndex() {
		return zIndex;
	}
	
	/**
	 * Set this marker's parent view.
	 * 
	 * @param parent The marker's parent view.
	 */
	protected void setParent(TTMapView parent) {
		this.parent = parent;
	}

	/**
	 * Return this marker's current location.
	 * 
	 * @return A {@link Coordinates} object, representing this marker's current
	 *         location.
	 */
	public Coordinates getLocation() {
		return mLocation;
	}

	/**
	 * Set this marker's location.
	 * 
	 * @param location A {@link Coordinates} object with this marker's location.
	 */
	public void setLocation(Coordinates location) {
		this.mLocation = location;
	}

	/**
	 * Set whether the map should be animated to this marker when its balloon is shown.
	 * 
	 * @param shouldCenterMapViewToMarkerOnShowBalloon <code>true</code> to center the map on this marker.
	 */
	public void setShouldCenterMapViewToMarkerOnShowBalloon(boolean shouldCenterMapViewToMarkerOnShowBalloon) {
		this.shouldCenterMapViewToMarkerOnShowBalloon = shouldCenterMapViewToMarkerOnShowBalloon;
	}
	
	/**
	 * Draw this marker into a canvas.
	 * 
	 * @param canvas Canvas to where this marker should be drawn.
	 */
	public void draw(Canvas canvas) {
		// The shared cache Rect is reused for the text bounds below. The centre must therefore be
		// read from it before getTextBounds overwrites it.
		final Rect markerRectangle = mMarkerRectangleCache;
		getPositionInScreen(markerRectangle);
		
		marker.setBounds(markerRectangle.left, markerRectangle.top, markerRectangle.right, markerRectangle.bottom);
		marker.draw(canvas);
		
		if(markerText != null) {
			final Paint paint = getTextPaint();
			final float centerX = markerRectangle.centerX();
			final float centerY = markerRectangle.centerY();
			// This is the same object as markerRectangle. From here on it holds text bounds, not
			// marker bounds.
			final Rect textRectangle = mMarkerRectangleCache;
			paint.getTextBounds(markerText, 0, markerText.length(), textRectangle);
			// Text bounds can start left of the origin, so their left edge is subtracted. For
			// example, centre 50, text width 20 and left 1 give x = 50 - 10 - 1 = 39.
			final float x = centerX - textRectangle.width() / 2.0f - textRectangle.left;
			// drawText takes a baseline. Placing it half the text height below the centre roughly
			// centres the glyphs vertically. For example, centre 40 and height 10 give a baseline
			// at 45.
			canvas.drawText(markerText, x, centerY + textRectangle.height() / 2.0f, paint);
		}
	}

	/**
	 * Get paint for marker's text.
	 * 
	 * @return Paint for the marker's text.
	 */
	private Paint getTextPaint() {
		// The Paint is created once. All its properties are set again on every call, so changes
		// made by a caller never carry over.
		if(textPaint == null) {
			textPaint = new Paint();
		}

		final Paint p = textPaint;
		p.setAntiAlias(true);
		p.setFakeBoldText(true);
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.WHITE);
		p.setTextSize(mMarkerTextSize);
		p.setTextAlign(Paint.Align.LEFT);
		return p;
	}
	
	/**
	 * Set the current zoom and zoom scale. This method is used by {@link TTMapView}
	 * for internal purposes only and can be safely ignored during normal use.
	 * 
	 * @param zoomLevel
	 *            The zoom level to scale this marker.
	 * @param zoomScale
	 *            The zoom scale to scale this marker.
	 */
	public void setZoom(int zoomLevel, double zoomScale) {
        mZoomLevel = zoomLevel;
		mZoomScale = zoomScale;
	}
	
	/**
	 * Get the current zoom level found while scaling this marker.
	 * 
	 * @return The current zoom level.
	 */
	public int getZoomLevel() {
		return mZoomLevel;
	}
	
	/**
	 * Get the current zoom scale found while scaling this marker.
	 * 
	 * @return The current zoom scale value.
	 */
	public double getZoomScale() {
		return mZoomScale;
	}
	
	/**
	 * Get the marker's tapping listener.
	 * 
	 * @return {@link TTMarkerListener} that will be invoked upon this marker's
	 *         tapping.
	 */
	public TTMarkerListener getListener() {
		return listener;
	}

	/**
	 * Set the marker's tapping listener to this marker. A listener is the object
	 * that will get information about a marker tapping read when it happens.
	 * 
	 * @param listener The listener that will be invoked upon this marker's tapping.
	 */
	public void setListener(TTMarkerListener listener) {
		this.listener = listener;
	}

	/**
	 * Disposes the balloon, if available, from this marker.
	 */
	protected void disposeBalloon() {
		// Removal goes through the parent, so it is skipped when the marker has no parent.
		if (balloon != null) {
			if (parent != null) parent._removeView(balloon);
			balloon.destroyDrawingCache();
		}
		// The balloon reference and the show flag are cleared even when there was no balloon.
		balloon = null;
		showBalloon = false;
	}

	/**
	 * Disposes (= destroy) this marker.
	 */
	public void dispose() {
		// The balloon must be removed before the parent is cleared, because removal goes through
		// the parent.
		disposeBalloon();
		marker = null;
		mLocation = null;
		// A null offset is replaced by the centre default on the next getOffset call.
		setOffset(null);
		listener = null;
		setParent(null);

	}
	
	/**
	 * Get the position to where the marker is supposed to be drawn
	 * 
	 * @return The {@link SDKUtils.PointDouble} object with the offset
	 */
	public SDKUtils.PointDouble getOffset() {
		// The offset is created lazily as the centre (0.5, 0.5), so this never returns null.
		if (offset == null) {
			offset = new SDKUtils.PointDouble(0.5, 0.5);
		}
		return offset;
	}

	/**
	 * Set the marker's offset.
	 * 
	 * @param offset A {@link SDKUtils.PointDouble} object representing the marker's new relative position.
	 */
	public void setOffset(SDKUtils.PointDouble offset) {
		this.offset = offset;
	}
	
	/**
	 * Get this marker's drawable which represents this marker in the map. A
	 * drawable is the object that will be drawn to represents markers in the
	 * map.
	 * 
	 * @return The drawable object which represents this marker.
	 */
	public Drawable getDrawable() {
		return marker;
	}

	/**
	 * Set the marker's drawable.
	 * 
	 * @param markerDrawable The value to set this marker's drawable.
	 */
	public void setMarkerDrawable(Drawable markerDrawable) {
		marker = markerDrawable;
	}

	/**
	 * Get the screen rectangle where to draw this marker
	 * 
	 * @param target The {@link Rect} that receives the position
	 */
	protected void getPositionInScreen(Rect target) {
		// Both the parent and the location must be set. The offset is a fraction of the drawable
		// size. For example, pos (100, 200), size 20x30 and offset (0.5, 1.0) give a rect of (90,
		// 170, 110, 200), so the bottom-centre sits on the location. The int casts truncate.
		Point pos = parent.toScreenPosition(getLocation());
		target.set(
			(int)(pos.x - getWidth() * getOffset().x),
			(int)(pos.y - getHeight() * getOffset().y),
			(int)(pos.x + getWidth() * (1 - getOffset().x)),
			(int)(pos.y + getHeight() * (1 - getOffset().y))
		);
	}

	/**
	 * Get marker's tag.
	 * 
	 * @return Tag associated with this marker.
	 */
	public Object getTag() {
		return mTag;
	}

	/**
	 * Set a tag for this marker.
	 * 
	 * <p>Tags allow users to attach some data that can be read when a marker is tapped.</p>
	 * 
	 * @param tag Tag to associate with this marker.
	 */
	public void setTag(Object tag) {
		mTag = tag;
	}

	/**
	 * Get marker's current center coordinates.
	 * 
	 * @return A {@link Coordinates} object containing the current center
	 *         coordinates of this marker.
	 */
	Coordinates getCenterCoordinates() {
		// A detached marker has no screen position to convert, so null is returned.
		if (parent == null) {
			return null;
		}
		// While the balloon is shown, the centre is the balloon's on-screen midpoint converted
		// back to coordinates.
		if (showBalloon && balloon != null) {
			return parent.convertScreenPointToCoordinates((int) balloon.getX() + balloon.getWidth() / 2, (int) balloon.getY() + balloon.getHeight() / 2);
		} else {
			return mLocation;
		}
	}

	/**
	 * Whether the balloon should be shown when the marker is drawn in the
	 * map<br>
	 * <br>
	 * <strong>Note:</strong> If no balloon has been set, setting this property
	 * to true won't make any difference.
	 * 
	 * @param shouldShowBalloon True if the balloon should be shown on the marker, false otherwise
	 */
	public void setShowBalloon(boolean shouldShowBalloon) {
		// The flag is stored even without a parent. The view is only added or removed once the
		// marker is attached.
		this.showBalloon = shouldShowBalloon;

		if (parent != null) {
			if (!showBalloon) {
				// Resetting alpha restarts the fade-in driven by setPaint the next time the marker
				// is shown.
				balloonAlpha = 0;
				// Hide the balloon
				if (parent.indexOfChild(balloon) >= 0) {
					if (balloon != null) {
						parent._removeView(balloon);
					}
				}
			} else{
				// First time to show balloon
				if (balloon == null){
					// The balloon is checked again below because it can still be null after this
					// request.
					parent.requestBalloon(this);
				}

				// The balloon is only added when it is not already a child, so repeated calls
				// never add it twice. The map only centres on the marker when the balloon is newly
				// added.
				if (parent.indexOfChild(balloon) < 0){

					if (balloon != null){
						parent._addView(balloon);
						if (shouldCenterMapViewToMarkerOnShowBalloon) {
							parent.animateTo(this, 1000);
						}
					}
				}
			}
		}
	}

	public boolean isBalloonShown() {
		return showBalloon;
	}

	/**
	 * Get balloon to be drawn in the map.
	 * 
	 * @return the balloon
	 */
	public View getBalloon() {
		return balloon;
	}

	/**
	 * Set the balloon to be drawn in the map.
	 * 
	 * @param shopBalloon the balloon to set
	 */
	public void setBalloon(View shopBalloon) {
		// A null view keeps any existing balloon reference and only clears the show flag.
		if (shopBalloon == null) {
			showBalloon = false;
			return;
		}
		this.balloon = shopBalloon;
		balloon.setVisibility(View.VISIBLE);
	}

	/**
	 * Set the balloon to be drawn in the map.<br>
	 * This method is the same as {@link #setBalloon(View shopBalloon)} but it
	 * sets an {@link SDKUtils.PointDouble} circumventing any possible
	 * offset the balloon might have.
	 * 
	 * @param shopBalloon the balloon to set
	 * @param balloonOffset the offset required to make sure the balloon will be drawn correctly
	 */
	public void setBalloon(View shopBalloon, SDKUtils.PointDouble balloonOffset) {
		// A null view also resets the balloon offset, which then reads back as the centre default.
		if (shopBalloon == null) {
			setBalloonOffset(null);
			showBalloon = false;
			return;
		}
		this.balloon = shopBalloon;
		balloon.setVisibility(View.VISIBLE);
		setBalloonOffset(balloonOffset);
	}

	/**
	 * Get the offset used for correct representation of the balloon
	 * 
	 * @return the balloonOffset
	 */
	public SDKUtils.PointDouble getBalloonOffset() {
		// Lazily defaults to the centre (0.5, 0.5), so this never returns null.
		if (balloonOffset == null) {
			balloonOffset = new SDKUtils.PointDouble(0.5, 0.5);
		}
		return balloonOffset;
	}

	/**
	 * Set the offset to correctly draw the balloon.
	 * 
	 * @param offset the balloonOffset to set
	 */
	public void setBalloonOffset(SDKUtils.PointDouble offset) {
		this.balloonOffset = offset;
	}

	/**
	 * Set the paint to paint the markers.
	 */
	public boolean setPaint(Paint markerPaint) {
		// The paint is reset, then each call advances the fade. Stepping by 60 gives 60, 120, 180,
		// 240, 255, which is five calls. Stepping by 35 takes eight calls. The method returns true
		// while the fade is still in progress.
		markerPaint.reset();
		// This is how the marker fades in gradually
		if (TTMapView.SLOW_ANDROID) {
			balloonAlpha += 35;
		} else {
			balloonAlpha += 60;
		}
		if (balloonAlpha > 255) {
			balloonAlpha = 255;
		}
		markerPaint.setAlpha(balloonAlpha);

		return balloonAlpha < 255;
	}

	/**
	 * Get the width of the marker, in pixels
	 * 
	 * @return The width of the marker drawable.
	 */
	public int getWidth(){
		// Returns 0 after dispose clears the drawable, so the screen rect collapses to the anchor
		// point.
		return marker == null ? 0 : marker.getIntrinsicWidth();
	}

	/**
	 * Get the height of the marker, in pixels
	 * 
	 * @return The height of the marker drawable
	 */
	public int getHeight(){
		return marker == null ? 0 : marker.getIntrinsicHeight();
	}

	/**
	 * Sets the marker's visibility. A visible marker will be drawn onto the
	 * map. A marker that is not visible won't be drawn.
	 * 
	 * @param isVisible <code>true</code> to make this marker visible,
	 *            <code>false</code> to make it invisible
	 * @see #isVisible() 
	 */
	public void setVisible(boolean isVisible) {
		this.visible = isVisible;
	}
	
	/**
	 * Check if this marker is visible.
	 * 
	 * <p>See {@link #setVisible(boolean)}.</p>
	 * 
	 * @return <code>true</code> if this marker is being drawn,
	 *         <code>false</code> if it not visible.
	 * @see #setVisible(boolean) 
	 */
	public boolean isVisible() {
		return visible;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isAllowedToCluster() {
		return cluster_able;
	}

	public void setAllowToCluster(boolean clusterable) {
		this.cluster_able = clusterable;
	}
	
	/**
	 * (Advanced use) Set the balloon's expected position.
	 * 
	 * @param balloonCoordinates the desired new position for this marker's balloon
	 */
	public void setBalloonCoordinates(Coordinates balloonCoordinates) {
		this.mBalloonCoordinates = balloonCoordinates;
	}

	/**
	 * Get the balloon's coordinates. This is used specially for markers with
	 * views and balloons.
	 * 
	 * @return A {@link Coordinates} containing the current geographic
	 *         coordinates of the balloon.
	 */
	public Coordinates getBalloonCoordinates() {
		if (mBalloonCoordinates != null) {
			return mBalloonCoordinates;
		} else {
			return mLocation;
		}
	}

    /**
     * Get the marker's angle in degrees.
     * 
     * @return A value representing the marker's angle.
     */
	public float getDegrees() {
        return mDegrees;
    }

    /**
     * Set the marker's angle in degrees.
     */
    public void setDegrees(float degrees) {
        this.mDegrees = degrees;
    }
	
	/**
	 * Check if this marker is currently being drawn inside screen's boundaries or if it's outside the
	 * boundaries.
	 * 
	 * @return <code>true</code> if this marker is being drawn inside screen's
	 *         boundaries, <code>false</code> if it's being drawn outside
	 *         boundaries.
	 */
	protected boolean isMarkerInBoundsOfTheScreen() {
		if (parent == null) {
			Log.w(TAG, "isMarkerInBoundsOfTheScreen: parent is null!");
			return false;
		}
		
		final int screenWidth = parent.getWidth();
		final int screenHeight = parent.getHeight();
		final Rect markerRect = mMarkerRectangleCache;
		getPositionInScreen(markerRect);
		// The edges are inclusive. A partly visible marker, or one just touching an edge, counts
		// as in bounds.
		return markerRect.right >= 0 && markerRect.left <= screenWidth 
			&& markerRect.bottom >= 0 && markerRect.top <= screenHeight;
	}
	
	/**
     * Comparator to be used for sorting according to the Z-Index. markers with
     * the highest Z-Index first.
     */
    public static class ZIndexComparator implements Comparator<TTMarker> {
        @Override
        public int compare(TTMarker marker1, TTMarker marker2) {
            // Sorts in descending order, so higher z-indexes come first.
            return marker2.getZIndex() - marker1.getZIndex();
        }
    }
	
	/**
	 * Simple default marker drawable for cases when no drawable is specified.
	 * 
	 */
	protected static class DefaultMarkerDrawable extends Drawable {
		/**
		 * A Base64-encoded image used as the fallback marker.
		 */
		private static final String MarkerImageArray="iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAAAXNSR0IArs4c6QAAAAZiS0dEAP8A/wD/oL2nkwAAAAlwSFlzAAALEwAACxMBAJqcGAAAAAd0SU1FB9wLDA0nHFIyhSQAAANKSURBVDjLrdTLThtnGMbx/xw9HhuDbXBMapMSJAQNpEKBhkGlqBKRSrdRFrmBXgfXkRvoAimbLIKiKlILqVGRCgYFBYjsCMwhBNtge8x47JnpwpAQq6Qs+mw+6Tv8Fu8nPYLnebQkATyqlEqPbMsyqqbZeo4eCKBqWioYCs0Bc0Du4kxuxXLZrAEY5f39HiGdxtndRSoWAfBkmUZXF6W+PoQ7d5JtHR0GkEv09qYuULkVq+zsPHaWliZJpzt9m5v483l8pRIAriRRC4ex43GsoaFEYWRkShkdJZfNcoHKrZj1/PlUaH4+oh8eoAz2oYwbCLravOW66PkK9ZUt7KdPOd3ejpXPzqaYnPyIyuczMzg9fey+fDkVmp+PBE4K+H6aQEm0QeUICoUmKMlIsRsoP48h/p2B9DpArO73TzE9DZCQgWTx+Ngw370z/M+eRfSTAtr0dyid4B28+XzCTgMvvwdqHm2st7mXXqcUDMbKo6NGpVRKiEDCzOW+FlZX4/79PZSRgSb2YYcrY1uQz6KN3Ua9EcW/sYH3+nXCtixDBDAzGVV+9QopFsX3zc0vY5fRygG+7+8imSbiwgJV00QEECsVRc1kEKMdYB5y7VTLSGEZqVZDzWQAmiC2LcrFIigylAvXB50GQuMM0XGQzj9O5H9OE1RVtxEOQ70BbZHrv5ZkPNmPK0k4kcgn0N/dXXf6+3HzJxCIXx/U23CKDVxNwxsYQA8EEIGcfutW1hkbKzpHeWob+whdPf+NqRoEu6ktruEGgzjj40eqpqVEYDfS3/+Hev/+kt19066vvKF+zJdRVYNoL9ZyBvuoQH1w0NQnJn4PhkJz4nlLpGhv/7UxM7NitYdt67e/sA8d6B74fKaSjBD9CjpuYy1nsda2qQ4PV92ZmdR5jc1Js7OzAKVQT0/B9Pk+NAQh6eX2Yt7qhuSdgRCNI7THQe/CU8I0jm1qC+vYmT3skZGq+/Dhn/7p6ScXbSO0FGwit7j4o7C8/Et9be1baXOzTXj/HrmlD91kEndo6FS9d2/ZGx9/crkPhSsa2yhsbf1w9uLFXfvt24CYz2sAnqK4bjxe9Q0Pl/UHD9bDnZ0pIHW5sf8NvECT5+tVyQG7lzGAfwD+zHUgDpUuNgAAAABJRU5ErkJggg==";

        private static final byte[] decoded;
		static {
			// The string is decoded once per class load with Base64.DEFAULT. Each instance then
			// builds its own Bitmap from these bytes.
			decoded = Base64.decode(MarkerImageArray, 0);
		}
		
		Bitmap bmp;
		
		public DefaultMarkerDrawable() {
			bmp = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
		}
		
		/**
		 * bmp is null after this, so the drawable must not be measured or drawn afterwards.
		 */
		public void dispose(){
			if(bmp != null) {
				bmp.recycle();
			}
			bmp = null;
		}

		@Override
		public int getIntrinsicHeight() {
			return bmp.getHeight();
		}

		@Override
		public int getIntrinsicWidth() {
			return bmp.getWidth();
		}
		
		@Override
		public void draw(Canvas canvas) {
			final Rect bounds = getBounds();
			// The bitmap is drawn at its natural size from the top-left of the bounds. It is not
			// scaled to fit them.
			canvas.drawBitmap(bmp, bounds.left, bounds.top, null);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		/**
		 * Alpha and colour filters have no effect on this drawable.
		 */
		@Override
		public void setAlpha(int alpha) {
			
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			
		}
	}

}
