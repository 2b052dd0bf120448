/*
 * Two display modes, a short summary view and a full view.
 */
package com.obsatro.mydrive.commons.models.gor;

public enum GORViewEnum {
    SUMMARY, FULL
}
