// Stand-in for the android-image-picker library (com.esafirm.imagepicker, not served here).
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    NONE, ALL, CAMERA_ONLY, GALLERY_ONLY
}
