/*
 * Looks constants up by declaration position; an index outside 0 to 3 throws.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

public enum InstructionsType {

    NONE,
    CODED,
    TEXT,
    TAGGED;

    public static InstructionsType valueOf(int index) {
        return InstructionsType.values()[index];
    }

}
