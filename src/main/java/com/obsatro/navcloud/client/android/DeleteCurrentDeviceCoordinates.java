package com.obsatro.navcloud.client.android;

/** Post to remove the current device's position from the server. */
public class DeleteCurrentDeviceCoordinates {
}
