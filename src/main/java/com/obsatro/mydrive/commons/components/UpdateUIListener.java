package com.obsatro.mydrive.commons.components;

/**
 * A screen part that redraws when the data it shows has changed.
 */
public interface UpdateUIListener {

    void notifyDataSetChange();
}
