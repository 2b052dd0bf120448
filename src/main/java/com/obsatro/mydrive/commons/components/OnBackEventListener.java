/*
 * Callback interface for handling a back press that returns a boolean result.
 */
package com.obsatro.mydrive.commons.components;

public interface OnBackEventListener {
    boolean onBackPressed();
}
