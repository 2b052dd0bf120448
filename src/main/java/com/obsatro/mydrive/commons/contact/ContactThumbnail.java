/*
 * Loads a contact image from a content URI and returns it cropped to a circle on a transparent
 * bitmap. It can be returned either at the image's own size or inside a fixed marker canvas with a
 * border. The public methods read the image through bitmapFromUri and drawableFromUri. They return
 * null when no image can be opened, and otherwise pass the bitmap to the private circleDrawable,
 * which paints an oval mask and draws the image over it with SRC_IN. Marker sizes are given in dp
 * and converted to pixels with the screen density.
 */
package com.obsatro.mydrive.commons.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ContactThumbnail {

    private static final String TAG = ContactThumbnail.class.getSimpleName();

    /**
     * Marker sizes are in dp and are converted by dp2px on each call, so the pixel result depends
     * on the device density.
     */
    private static final int CONTACT_MARKER_TEARDROP_HEIGHT_DP = 48;

    private static final int CONTACT_MARKER_TEARDROP_WIDTH_DP = 40;

    private static final int CONTACT_MARKER_TEARDROP_BORDER_DP = 2;

    /**
     * Uses the bitmap's own width and height as the canvas, with no border. A square image fills
     * the whole canvas.
     */
    public static Drawable circleDrawable(final Context context, final Uri contactThumbnailUri) {
        final Bitmap contactBitmap = bitmapFromUri(context, contactThumbnailUri);
        if (contactBitmap == null) {
            return null;
        }
        return circleDrawable(context, contactBitmap, contactBitmap.getWidth(), contactBitmap.getHeight(), 0);
    }

    /**
     * Draws into a fixed 40x48 dp canvas. Because the circle's size comes from the smaller side,
     * the extra height is left transparent.
     */
    public static Drawable circleMarkerDrawable(final Context context, final Uri contactThumbnailUri) {
        final int widthPx = dp2px(context, CONTACT_MARKER_TEARDROP_WIDTH_DP);
        final int heightPx = dp2px(context, CONTACT_MARKER_TEARDROP_HEIGHT_DP);
        final int borderPx = dp2px(context, CONTACT_MARKER_TEARDROP_BORDER_DP);
        final Bitmap contactBitmap = bitmapFromUri(context, contactThumbnailUri);
        if (contactBitmap == null) {
            return null;
        }
        return circleDrawable(context, contactBitmap, widthPx, heightPx, borderPx);
    }

    private static int dp2px(final Context context, final int dp) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. At density 1.5, 40 dp gives 60.5, which becomes 60, and 2
        // dp gives 3.5, which becomes 3.
        return (int) (dp * density + 0.5f);
    }

    private static Drawable circleDrawable(final Context context,
                                           final Bitmap contactBitmap,
                                           final int canvasWidth, final int canvasHeight,
                                           int borderSize) {
        // Uses the smaller canvas side minus a border on each side. At density 2 the marker is
        // 80x96 with a border of 4, so destDim is 72.
        final int destDim = (Math.min(canvasWidth, canvasHeight) - (2 * borderSize));
        final Bitmap output =
                Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect srcRect = new Rect(0, 0, contactBitmap.getWidth(), contactBitmap.getHeight());
        // The left and top edges are inset by two borders, while the right and bottom edges sit at
        // destDim. With border 4 and destDim 72 the rect is (8,8,72,72), a 64 px circle. With
        // border 0 it spans (0,0,d,d).
        final Rect dstRect =
                new Rect(2 * borderSize, 2 * borderSize, destDim, destDim);
        final RectF dstRectF = new RectF(dstRect);
        paint.setAntiAlias(true);

        // Clears the canvas to fully transparent so that only the circle area ends up opaque.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawOval(dstRectF, paint);

        // SRC_IN keeps the bitmap's pixels only where the oval was drawn, so the image is clipped
        // to the circle. The source image is scaled into dstRect whatever its aspect ratio.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(contactBitmap, srcRect, dstRect, paint);

        return new BitmapDrawable(context.getResources(), output);
    }

    private static Bitmap bitmapFromUri(final Context context,
                                        final Uri contactUri) {
        final Drawable contactDrawable =
                drawableFromUri(context.getContentResolver(), contactUri);
        if (contactDrawable == null) {
            return null;
        }
        // Expects the decoded drawable to be a BitmapDrawable, which is what a plain decoded
        // bitmap image gives.
        return ((BitmapDrawable) contactDrawable).getBitmap();
    }

    /**
     * Returns null when the URI cannot be opened, or when the stream does not decode to an image.
     * The stream is always closed in finally, and only a failure to close it is logged.
     */
    private static Drawable drawableFromUri(final ContentResolver resolver,
                                            final Uri uri) {
        Drawable image = null;
        InputStream inputStream = null;
        try {
            inputStream = resolver.openInputStream(uri);
            image = Drawable.createFromStream(inputStream, uri.toString());
        } catch (FileNotFoundException e) {
            // No image behind the uri; the drawable stays null
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    Log.e(TAG, "Cant get drawable from uri", ioe);
                }
            }
        }
        return image;
    }
}
