package com.obsatro.mydrive.commons.communication;

import com.android.volley.RequestQueue;

/**
 * Implemented by the application: gives the one Volley request queue that requesters share.
 */
public interface VolleyCommunication {

    RequestQueue getRequestQueue();
}
