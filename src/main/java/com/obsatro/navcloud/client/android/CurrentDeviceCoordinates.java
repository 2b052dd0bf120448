package com.obsatro.navcloud.client.android;

import com.obsatro.navcloud.client.domain.Coordinates;

/** Post to store the current device's position on the server. */
public class CurrentDeviceCoordinates {
    private final Coordinates coordinates;

    public CurrentDeviceCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }
}
