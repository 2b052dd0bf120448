/*
 * Converts markers into Mapbox MarkerOptions. The icon is either the marker's own drawable,
 * optionally with its text drawn on top, or a resource icon for its type held in the static ICONS
 * cache. drawableToBitmap and writeOnDrawable do the bitmap work for both marker methods.
 */
package com.obsatro.mydrive.trafficviewer.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.obsatro.mydrive.commons.utils.UIUtils;
import com.obsatro.mydrive.trafficviewer.map.markers.MarkerType;

import java.util.HashMap;
import java.util.Map;

public class MADMarkersMapper {

    /**
     * Static map shared by every call, from marker type to its resource icon, filled lazily by
     * toMapBoxMarker.
     */
    public static Map<MarkerType, Icon> ICONS = new HashMap<>();

    public static MarkerOptions toMapBoxMarker(final Context context, final MADMarker marker) {
        final IconFactory iconFactory = IconFactory.getInstance(context);
        Icon icon;
        // Plain markers (not a soft waypoint, no text) use their own drawable or the type icon. A
        // NAV_CLOUD_DESTINATION extra type overrides the primary-type icon, and that icon is
        // rebuilt and re-stored on each call.
        if (!marker.isSoftWayPoint() && TextUtils.isEmpty(marker.getMarkerText())) {
            if (marker.getMarkerDrawable() != null) {
                final Bitmap bitmap = drawableToBitmap(marker.getMarkerDrawable());
                icon = iconFactory.fromBitmap(bitmap);
            } else {
                if (ICONS.get(marker.getInitialType()) == null) {
                    ICONS.put(marker.getInitialType(), iconFactory.fromResource(marker.getInitialType()
                            .getResourceId()));
                }
                if (marker.getTypes().contains(MarkerType.NAV_CLOUD_DESTINATION)) {
                    ICONS.put(MarkerType.NAV_CLOUD_DESTINATION, iconFactory.fromResource(MarkerType.NAV_CLOUD_DESTINATION
                            .getResourceId()));
                    icon = ICONS.get(MarkerType.NAV_CLOUD_DESTINATION);
                } else {
                    icon = ICONS.get(marker.getInitialType());
                }
            }
        } else {
            // Reached for soft waypoints or markers with text. Text is drawn only for markers that
            // are not soft waypoints, and here those always have non-empty text. A marker without
            // its own drawable shows its type icon and no text.
            if (marker.getMarkerDrawable() != null) {
                Bitmap bitmap = drawableToBitmap(marker.getMarkerDrawable());
                if (!marker.isSoftWayPoint()) {
                    bitmap = drawableToBitmap(writeOnDrawable(context, bitmap, marker.getMarkerText()));
                }
                icon = iconFactory.fromBitmap(bitmap);
            } else {
                if (ICONS.get(marker.getInitialType()) == null) {
                    ICONS.put(marker.getInitialType(), iconFactory.fromResource(marker.getInitialType()
                            .getResourceId()));
                }
                icon = ICONS.get(marker.getInitialType());
            }
        }
        final LatLng latLng = new LatLng(marker.getCoordinates().getLatitude(), marker.getCoordinates().getLongitude());
        return new MarkerOptions()
                .position(latLng)
                .icon(icon);
    }

    public static MarkerOptions toMapBoxTrafficMarker(final Context context, final MADMarker marker) {
        final IconFactory iconFactory = IconFactory.getInstance(context);
        // Needs a marker drawable, since drawableToBitmap cannot handle a null one.
        final Bitmap bitmap = drawableToBitmap(marker.getMarkerDrawable());
        final Icon icon = iconFactory.fromBitmap(bitmap);
        final LatLng latLng = new LatLng(marker.getCoordinates().getLatitude(), marker.getCoordinates().getLongitude());
        return new MarkerOptions()
                .position(latLng)
                .icon(icon);
    }

    /**
     * A BitmapDrawable that has a bitmap returns that bitmap itself, not a copy. Any other
     * drawable is drawn into a new ARGB_8888 bitmap at its intrinsic size, or 1x1 when a dimension
     * is not positive, and its bounds are changed to fit that bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            if (((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Draws on a mutable copy, so the input bitmap is unchanged. The white 16dp text is centred at
     * x = (width - textWidth) / 2 with its baseline at y = (height + textHeight) / 2. For example,
     * a 100x60 bitmap with text 20 wide and 12 high puts the baseline at (40, 36).
     */
    public static BitmapDrawable writeOnDrawable(Context context, Bitmap bitmap, String text) {
        final Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(UIUtils.dpToPx(16));

        final Canvas canvas = new Canvas(bmp);
        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        final float textWidth = paint.measureText(text);

        canvas.drawText(text, (int) ((bitmap.getWidth() - textWidth) / 2), (bitmap.getHeight() + bounds.height()) / 2, paint);
        return new BitmapDrawable(context.getResources(), bmp);

    }

}
