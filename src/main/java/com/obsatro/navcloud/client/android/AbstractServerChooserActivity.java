/*
 * Lets a subclass activity hand the server the user picked back to whichever activity started it
 * for a result. The caller then reads the choice out of the returned intent with getServer. The
 * server travels as a serializable extra under the shared EXTRA_SERVER key.
 */
package com.obsatro.navcloud.client.android;

import android.app.Activity;
import android.content.Intent;

import com.google.common.base.Preconditions;
import com.obsatro.navcloud.client.NavCloudServer;

import java.io.Serializable;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public abstract class AbstractServerChooserActivity extends Activity {
    public final static String EXTRA_SERVER = "server";

    private final static Logger LOGGER = LoggerFactory.getLogger(AbstractServerChooserActivity.class);

    private static Intent buildResultIntent(NavCloudServer server) {
        Intent result = new Intent();
        result.putExtra(EXTRA_SERVER, server);
        return result;
    }

    /**
     * Retrieve the server choice from the given result.
     *
     * @param intent The result from a startActivityForResult()
     * @return The selected server. Optionally null if unavailable.
     */
    public static NavCloudServer getServer(Intent intent) {
        Preconditions.checkNotNull(intent);

        Serializable result = intent.getSerializableExtra(EXTRA_SERVER);

        // The instanceof check yields null when the extra is absent or holds another serializable
        // type, instead of failing on a cast.
        if (result instanceof NavCloudServer) {
            return (NavCloudServer) result;
        }

        return null;
    }

    protected final void finish(NavCloudServer serverChoice) {
        Preconditions.checkNotNull(serverChoice);
        LOGGER.debug("Server choice: {}", serverChoice);
        // The result is set before finish() so that the starting activity receives RESULT_OK with
        // the server.
        setResult(RESULT_OK, buildResultIntent(serverChoice));
        finish();
    }
}
