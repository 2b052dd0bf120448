/*
 * Picks the server for a developer build and finishes at once, so the activity never shows UI. On
 * an emulator, both URLs given to createNavCloudServer point at the host machine's local server.
 * On a device, the default server is used. buildLaunchIntent and onCreate both turn off transition
 * animations.
 */
package com.obsatro.navcloud.client.android;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.common.base.Preconditions;
import com.obsatro.navcloud.client.NavCloudServer;

import java.net.URL;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class DeveloperServerChooserActivity extends AbstractServerChooserActivity {

    private static final String IP_EMULATOR_HOST = "http://10.0.2.2:5000/api";

    private static final Logger LOGGER = LoggerFactory.getLogger(DeveloperServerChooserActivity.class);

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final NavCloudServer navCloudServer;
        if (isEmulator()) {
            try {
                URL url = new URL(IP_EMULATOR_HOST);
                navCloudServer = NavCloudServer.createNavCloudServer(url, url);
            } catch (final RuntimeException e) {
                throw e;
            } catch (final Exception e) {
                throw new RuntimeException("Unable to configure server: " + IP_EMULATOR_HOST, e);
            }
        } else {
            navCloudServer = NavCloudServer.createNavCloudServer();
        }
        finish(navCloudServer);

        // Ensure that the transition, to leave this activity without any UI being visible,
        // is smooth to the user.
        overridePendingTransition(0, 0);
    }

    public static boolean isEmulator() {
        // Only an exact, case-sensitive match of Build.HARDWARE with "goldfish" counts as an
        // emulator; any other value takes the default-server branch.
        boolean isEmulator = "goldfish".equals(Build.HARDWARE);
        if (isEmulator) {
            LOGGER.info("Emulator detected.");
        }
        return isEmulator;
    }

    public static Intent buildLaunchIntent(final Context context) {
        Preconditions.checkNotNull(context);
        final Intent serverChooser = new Intent(context, DeveloperServerChooserActivity.class);
        // Together with overridePendingTransition(0, 0) in onCreate, this keeps both entering and
        // leaving the activity free of animation.
        serverChooser.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return serverChooser;
    }

}
