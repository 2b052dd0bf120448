package com.obsatro.navcloud.client.android;

/** Whether the NavCloud server can be reached; posted sticky on the NavCloud bus. */
public enum ConnectionState {
    CONNECTED, DISCONNECTED
}
