package com.obsatro.lbs.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import com.obsatro.lbs.sdk.route.RouteData;
import com.obsatro.lbs.sdk.util.Coordinates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The route layer draws a route given in plain RGB colours along its path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TTRouteLayerTest {

    @Test
    public void aRouteInPlainRgbColorsIsDrawnOpaqueBetweenItsPathPoints() {
        TTMapView map = new TTMapView(RuntimeEnvironment.getApplication());
        RouteData route = new RouteData();
        route.addPathPoint(new Coordinates(52.37, 4.89));
        route.addPathPoint(new Coordinates(52.37, 4.99));
        TTRouteLayer layer = new TTRouteLayer(null);
        layer.setRoute(route, false);
        layer.setParent(map);
        // Plain RGB values, as the setters ask for.
        layer.setOutlineColor(0x3366CC);
        layer.setLineColor(0x99CCFF);
        layer.setLineWidth(10);
        layer.setOutlineWidth(2);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The first path point lands at (100, 100), the second some 290 px east of it.
        Point start = new Point(map.computePosition(52.37, 4.89, 12, false));
        layer.draw(new Canvas(bitmap), new Point(start.x - 100, start.y - 100), 12, new Matrix(), new Paint());

        // The inner line covers the middle of the stroke, the outline its edge.
        assertEquals(0xFF99CCFF, bitmap.getPixel(150, 100));
        assertEquals(0xFF3366CC, bitmap.getPixel(150, 104));
    }
}
