/*
 * Marker type with no methods, used to bound presenter view types.
 */
package com.obsatro.mydrive.commons.base;

public interface BaseView {
}
