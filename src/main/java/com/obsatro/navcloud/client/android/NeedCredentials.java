package com.obsatro.navcloud.client.android;

import com.google.common.base.Preconditions;
import com.obsatro.navcloud.client.NavCloudClient;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when NavCloud needs the user to log in; holds the client to log in with.
 */
@ParametersAreNonnullByDefault
public class NeedCredentials {

    private final NavCloudClient client;

    /* package */ NeedCredentials(final NavCloudClient client) {
        this.client = Preconditions.checkNotNull(client);
    }

    public NavCloudClient getClient() {
        return client;
    }
}
