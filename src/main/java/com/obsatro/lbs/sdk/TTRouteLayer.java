/*
 * Holds a route's path, copied from a RouteData, plus an optional marker for each route
 * instruction, and draws the path on a map canvas. Drawing makes two passes over the same
 * segments: first with the outline paint, then with the narrower inside paint over it. Each
 * coordinate goes through the parent's computePosition, is shifted relative to the given center
 * and then rotated by the caller's matrix. Nothing is drawn until setParent and setRoute have
 * supplied a parent and a path. The matrix and value array are reused for every point, so no
 * objects are allocated for them per frame.
 */
package com.obsatro.lbs.sdk;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.obsatro.lbs.sdk.route.RouteData;
import com.obsatro.lbs.sdk.route.RouteInstruction;
import com.obsatro.lbs.sdk.util.Coordinates;
import com.obsatro.lbs.sdk.util.SDKUtils;

import java.util.ArrayList;

public final class TTRouteLayer {
    private ArrayList<Coordinates> path;
	private RouteData route;
	private TTRouteDrawingListener listener;
	
	private ArrayList<TTMarker> markers;
	
	private int outlineWidth;
	private int lineWidth;
	private int outlineColor;
	private int lineColor;
	private TTMapView parent;
	
	/** Object used by the Drawing algorithm to avoid allocations for each frame drawn */
	private Matrix drawMatrix = new Matrix();
	/**
	 * Nine entries, because Matrix.getValues fills a full 3x3 matrix.
	 */
	private float[] matrixValues = new float[9];
	
    public TTRouteLayer(TTRouteDrawingListener listener) {
		this.listener = listener;
	}
	
	public RouteData getRoute() {
		return route;
	}
	
	protected void setParent(TTMapView parent) {
		this.parent = parent;
	}
	
	/**
	 * A null route is ignored and the previous state is kept. If the new route has no pathData,
	 * the old path also stays. Markers are rebuilt only when createMarkers is true; otherwise the
	 * earlier list, possibly null, is kept.
	 */
	public void setRoute(RouteData route, boolean createMarkers) {
		if (route == null) {
			return;
		}
		this.route = route;
		if (route.pathData != null) {
			path = new ArrayList<Coordinates>();
			for (int i = 0; i < route.pathData.size(); i++) {
                path.add(route.pathData.elementAt(i));
            }
		}

		if (createMarkers) {
		    markers = new ArrayList<TTMarker>();
		    for (int i = 0; i < route.instructions.size(); i++) {
		        addInstruction(route.instructions.elementAt(i));
		    }
		}
	}
	
	/**
	 * Only called after setRoute has created the markers list. The listener's icon is used first,
	 * with DefaultRouteIcon as the fallback. The 0.5/0.5 offset centers the icon on the
	 * instruction point. The tag lets a tap handler read back the instruction.
	 */
	private void addInstruction(RouteInstruction instruction) {
		Drawable img = null;
		if (listener != null) {
			img = listener.routeIconCallback(instruction);
		}
		if (img == null) {
			img = new DefaultRouteIcon();
		}
		TTMarker p = new TTMarker(img, instruction.point, new SDKUtils.PointDouble(0.5, 0.5), listener);
		p.setTag(instruction);
		p.setType(TTMarker.ROUTE);
		
		markers.add(p);
	}

    /**
     * Retrieve the color used to draw the outline of the route.
     * @return The color in RGB format
     */
	public int getOutlineColor() {
		return outlineColor;
	}

	/**
	 * Set the color of the outline of the Route.
	 * @param outlineColor The color in RGB format.
	 */
	public void setOutlineColor(int outlineColor) {
		this.outlineColor = outlineColor;
	}

    /**
     * Retrieve the color used to draw the inside of the route.
     * @return The color in RGB format
     */
	public int getLineColor() {
		return lineColor;
	}

	/**
	 * Set the color of the central path of the Route.
	 * @param lineColor The color in RGB format.
	 */
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public int getOutlineWidth() {
		return outlineWidth;
	}

	public void setOutlineWidth(int outlineWidth) {
		this.outlineWidth = outlineWidth;
	}
	
	protected ArrayList<TTMarker> getMarkers() {
		return markers;
	}
	
	/**
	 * The outline is drawn with the full line width in the outline color.
	 */
	private void setOutlinePaint(Paint p) {
		p.reset();
		
		p.setAntiAlias(true);
		p.setColor(outlineColor);
		p.setAlpha(255);
		p.setStyle(Paint.Style.FILL);
		p.setStrokeWidth(lineWidth);
		p.setStrokeCap(Paint.Cap.ROUND);
	}
	
	private void setInsidePaint(Paint p) {
		p.reset();
		p.setAntiAlias(true);
		p.setColor(lineColor);
		p.setAlpha(255);
		p.setStyle(Paint.Style.FILL);
		// The inside stroke is narrower than the outline by outlineWidth on each side. For
		// example, lineWidth 10 and outlineWidth 2 give a 6-pixel inner line, leaving a 2-pixel
		// outline border on both sides.
		p.setStrokeWidth(lineWidth - this.outlineWidth * 2);
		p.setStrokeCap(Paint.Cap.ROUND);
	}

	private void drawSegment(Canvas canvas, Matrix rotateMatrix, Point center, Coordinates p1, Coordinates p2, int zoom, Paint p) {
		Point screenpf = new Point(translateWorldCoordinatesToScreenPosition(rotateMatrix, center, zoom, p1));
		Point screenpt = translateWorldCoordinatesToScreenPosition(rotateMatrix, center, zoom, p2);
		canvas.drawLine(screenpf.x, screenpf.y, screenpt.x, screenpt.y, p);
	}
	
	/**
	 * The screen position is made relative to center before rotating, so the rotation turns points
	 * around that center. For example, a point at (110,50) with center (100,50) becomes (10,0); a
	 * 90-degree rotation moves it to (0,10), plus any translation the rotateMatrix carries. The
	 * result is read from the translation entries.
	 */
	private Point translateWorldCoordinatesToScreenPosition(Matrix rotateMatrix, Point center, int zoomLevel, Coordinates coordinates) {
		final Point point = parent.computePosition(coordinates.latitude, coordinates.longitude, zoomLevel, true);
		
		point.x -= center.x;
		point.y -= center.y;
		
		//Apply the rotation
		final Matrix drawMatrix = this.drawMatrix;
		
		drawMatrix.reset();
		drawMatrix.postTranslate(point.x, point.y);
		drawMatrix.postConcat(rotateMatrix);
		
		final float[] values = this.matrixValues;
		drawMatrix.getValues(values);
		point.x = (int) values[Matrix.MTRANS_X];
		point.y = (int) values[Matrix.MTRANS_Y];
		
		return point;
	}
	
	protected void draw(Canvas canvas, Point center, int zoom, Matrix rotateMatrix, Paint p) {
		if (path == null || parent == null) {
			return;
		}
		
		// The outline goes first so that the inside pass paints over its middle.
		setOutlinePaint(p);
		drawAllSegments(canvas, center, zoom, rotateMatrix, p);
		
		setInsidePaint(p);
		drawAllSegments(canvas, center, zoom, rotateMatrix, p);
	}

	private void drawAllSegments(Canvas canvas, Point center, 
			int zoom, Matrix rotateMatrix, Paint p) {
		// n path points give n-1 segments; with zero or one point the loop body never runs.
		for(int position = 0; position < (path.size() - 1); position++) {
			final Coordinates p1 = path.get(position);
			final Coordinates p2 = path.get(position + 1);
			drawSegment(canvas, rotateMatrix, center, p1, p2, zoom, p);
		}
	}
}
