package com.obsatro.mydrive.tomtomservices.datamodel.persistence;

import android.content.Context;

/**
 * Hands out the one process-wide persistent store of the in-app purchase data, so readers see
 * what writers store and their listeners are told.
 */
public final class InAppPurchasePesistentDataGetter {

    private static InAppPurchasePersistentDataImpl sInstance;

    private InAppPurchasePesistentDataGetter() {
    }

    public static synchronized InAppPurchasePersistentDataImpl getWriter(final Context context) {
        if (sInstance == null) {
            sInstance = new InAppPurchasePersistentDataImpl(context.getApplicationContext());
        }
        return sInstance;
    }

    public static InAppPurchasePersistentData getReader(final Context context) {
        return getWriter(context);
    }
}
