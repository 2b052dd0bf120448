// Stand-in for the Bugsnag crash reporter (com.bugsnag.android): a plain stand-in that reports
// nothing anywhere; it only notes that crash reporting was started.
package com.bugsnag.android;

import android.content.Context;
import android.util.Log;

public final class Bugsnag {

    private Bugsnag() {
    }

    public static void start(final Context context) {
        Log.i("Bugsnag", "crash reporting stand-in started (nothing is sent)");
    }
}
