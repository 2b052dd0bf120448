/*
 * Fills a PndInfo builder from the TLV entries that TLVParser reports, with the device MAC set in
 * the constructor. Tags 0 to 2 are one-byte flags and tags 3 and 4 are UTF-8 strings; any other
 * tag is logged and skipped.
 */
package com.obsatro.mydrive.pndconnection.information;

import android.support.annotation.Nullable;

import com.obsatro.mydrive.commons.events.PndInfo;

import com.obsatro.mydrive.commons.logging.Logger;

class PNDInfoEventHandler implements TLVParser.EventHandler {

    private static final int BYOC_TAG = 0x00;
    private static final int NOTIFCATIONS_TAG = 0x01;
    private static final int HANDSFREE_CALLING_TAG = 0x02;
    private static final int MUID_TAG = 0x03;
    private static final int MODEL_NAME_TAG = 0x04;

    private final PndInfo.Builder pndInfoBuilder = new PndInfo.Builder();

    public PNDInfoEventHandler(final String aMacAddress) {
        pndInfoBuilder.setMacAddress(aMacAddress);
    }

    @Override
    public boolean onEvent(final int aType, final byte[] aValue) {
        // A flag entry whose length is not 1 passes null to its setter; see
        // TLVParser.getBooleanValue.
        switch (aType) {
            case BYOC_TAG:
                pndInfoBuilder.setConnectivity(TLVParser.getBooleanValue(aValue));
                break;
            case NOTIFCATIONS_TAG:
                pndInfoBuilder.setNotifications(TLVParser.getBooleanValue(aValue));
                break;
            case HANDSFREE_CALLING_TAG:
                pndInfoBuilder.setHandsFreeCalling(TLVParser.getBooleanValue(aValue));
                break;
            case MUID_TAG:
                pndInfoBuilder.setMuid(TLVParser.getStringValue(aValue));
                break;
            case MODEL_NAME_TAG:
                pndInfoBuilder.setModelName(TLVParser.getStringValue(aValue));
                break;
            default:
                Logger.e("Unknown type " + aType + " in PNDInfo TLV");
                break;
        }
        // Always returns true, so parsing stops only at the end marker or at the end of the
        // stream.
        return true;
    }

    @Override
    public void onError(final Exception aException) {
        // Errors are only logged; getPndInfo still builds from whatever fields arrived before the
        // error.
        Logger.e("Error parsing TLV stream, " + aException.getMessage());
    }

    @Nullable
    public PndInfo getPndInfo() {
        return pndInfoBuilder.build();
    }
}
