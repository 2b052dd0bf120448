/*
 * Three states for how the map camera is controlled.
 */
package com.obsatro.mydrive.trafficviewer.gui;

public enum MapControlModes {

    USER_CONTROL, FOLLOW_GPS, INITIAL_VIEW
}
