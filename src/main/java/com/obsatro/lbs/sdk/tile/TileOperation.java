package com.obsatro.lbs.sdk.tile;

import android.graphics.Bitmap;

import com.obsatro.lbs.sdk.LBSOperation;
import com.obsatro.lbs.sdk.util.SDKContext;

/**
 * Downloads one tile image of a tile layer ("basic", "traffic", "route") at zoom/x/y; the query
 * holds the layer's own ";name=value" options.
 */
public class TileOperation extends LBSOperation {

    private final String layer;
    private final int zoom;
    private final int tileX;
    private final int tileY;
    private final String query;
    private final TileDownloadListener listener;

    public TileOperation(String layer, int zoom, int tileX, int tileY, String query,
                         TileDownloadListener listener, Object userObject) throws Exception {
        super(TYPE_BITMAP, userObject);
        this.layer = layer;
        this.zoom = zoom;
        this.tileX = tileX;
        this.tileY = tileY;
        this.query = query;
        this.listener = listener;
    }

    @Override
    public String getTemplateUrl(String mapKey) {
        return SDKContext.getRotatedBaseURL() + "/lbs/map/3/" + layer + "/" + zoom + "/" + tileX + "/" + tileY
                + ".png" + query + "?key=" + mapKey;
    }

    @Override
    public void parseData(String data) {
        // Tiles are binary; there is no text to parse.
    }

    @Override
    public void callListener(Object payload) {
        if (listener != null) {
            listener.handleTile(data instanceof Bitmap ? (Bitmap) data : null, payload);
        }
    }
}
