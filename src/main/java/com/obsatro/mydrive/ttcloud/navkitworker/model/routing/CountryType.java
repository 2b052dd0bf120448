/*
 * Resolves an integer to a constant by its declaration position, so reordering the constants
 * changes the mapping.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

public enum CountryType {

    EU,
    UK,
    US,
    CA,
    OTHER;

    public static CountryType valueOf(int index) {
        return CountryType.values()[index];
    }

}
