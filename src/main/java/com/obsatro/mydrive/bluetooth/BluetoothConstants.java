package com.obsatro.mydrive.bluetooth;

import java.util.UUID;

/**
 * Define constants here that are used throughout the entire Bluetooth library.
 */
public final class BluetoothConstants {
    /**
     * Private so this class only carries constants and is never instantiated.
     */
    private BluetoothConstants() {
    }

    /**
     * A UUID used for all application specific Bluetooth messages.
     */
    public static final UUID BT_MYDRIVE_UUID = UUID.fromString("7bbb5350-52b1-11e3-8f96-0800200c9a66");

    /**
     * The standard Serial Port Profile UUID.
     */
    public static final UUID BT_LISTEN_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
