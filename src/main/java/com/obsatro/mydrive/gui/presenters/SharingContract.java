package com.obsatro.mydrive.gui.presenters;

import android.content.Context;

/**
 * Contract for handing an itinerary link to another app.
 */
public interface SharingContract {

    /**
     * Shares an itinerary.
     *
     * @param packageName If not null: the chooser shall open the given app, if found in the list of installed assets. If null: the
     *                    chooser shall open.
     * @param uri         Link to the item that should be shared.
     */
    void shareItinerary(Context context, String packageName, String uri);
}
