package com.obsatro.mydrive.applink.bluetooth;

import java.util.UUID;

public final class BluetoothConstants {

    /**
     * UUID of the MyDrive SPP connection.
     */
    public static final UUID BT_MYDRIVE_UUID =
            UUID.fromString("7bbb5350-52b1-11e3-8f96-0800200c9a66");

    /**
     * Standard Serial Port Profile UUID.
     */
    public static final UUID BT_LISTEN_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Constants only; the private constructor keeps the class from being instantiated.
     */
    private BluetoothConstants() {
    }
}
