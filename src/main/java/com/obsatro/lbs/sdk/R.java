package com.obsatro.lbs.sdk;

/**
 * Class used to handle resources.
 */
public final class R {
    
    private R() {
    }
}
