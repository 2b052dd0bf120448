/*
 * Keeps one shared record of whether the connected device runs software version 15.2 or later. A
 * caller passes the optional version string to parseSoftwareVersion. That method splits the string
 * on dots, compares the first two numbers with NEW_PND_MAJOR_VERSION and NEW_PND_MINOR_VERSION,
 * and stores the answer. isNewPNDVersion later returns that stored flag.
 */
package com.obsatro.mydrive.pndconnection.util;

import android.util.Log;

import com.google.common.base.Optional;

public final class PNDSoftwareVersionHandler {

    private static final String TAG = PNDSoftwareVersionHandler.class.getSimpleName();
    /**
     * This is a regex for split, so the dot is escaped; a bare "." would match every character.
     */
    public static final String PND_VERSION_DELIMITER = "\\.";
    public static final int NEW_PND_MAJOR_VERSION = 15;
    public static final int NEW_PND_MINOR_VERSION = 2;

    private static PNDSoftwareVersionHandler mInstance = null;

    private boolean mIsNewPNDVersion = false;

    protected PNDSoftwareVersionHandler() {
    }

    public static final PNDSoftwareVersionHandler getInstance() {
        if (mInstance == null) {
            synchronized (PNDSoftwareVersionHandler.class) {
                if (mInstance == null) {
                    mInstance = new PNDSoftwareVersionHandler();
                }
            }
        }
        return mInstance;
    }

    private final boolean checkIfNewVersion(String versionString) {
        final String[] tokens = versionString.split(PND_VERSION_DELIMITER);
        if (tokens.length < 2) return false;
        try {
            final int major = Integer.parseInt(tokens[0]);
            final int minor = Integer.parseInt(tokens[1]);
            // Examples: "15.2.1" gives 15 and 2, so true; "15.1" is false; "16.0" is true; "15.x"
            // throws and falls through to false.
            return major > NEW_PND_MAJOR_VERSION
                    || (major == NEW_PND_MAJOR_VERSION && minor >= NEW_PND_MINOR_VERSION);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Exception while parsing version string: " + versionString + " " + e.getMessage());
        }
        return false;
    }

    public void parseSoftwareVersion(Optional<String> softwareVersion) {
        // A null or absent version leaves the earlier flag unchanged rather than clearing it.
        if (softwareVersion == null || !softwareVersion.isPresent()) return;
        mIsNewPNDVersion = checkIfNewVersion(softwareVersion.get());
    }

    public final boolean isNewPNDVersion() {
        return mIsNewPNDVersion;
    }
}
