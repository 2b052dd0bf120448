package com.obsatro.pnd.testing;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Robolectric's SMS manager, whose divideMessage (it asks the phone's SMS service, absent here)
 * keeps a short text whole. Set for all tests in robolectric.properties, because the default
 * SmsManager is created once per sandbox.
 */
@Implements(SmsManager.class)
public class SingleRadioSmsManager extends ShadowSmsManager {
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        return new ArrayList<>(Collections.singletonList(text));
    }
}
