package com.obsatro.navcloud.client.android;

/** Post (sticky) to have the user's profile archive fetched; a {@link Profile} follows. */
public class FetchProfile {
}
