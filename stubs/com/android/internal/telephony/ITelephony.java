// Stand-in for Android's hidden telephony binder interface com.android.internal.telephony.ITelephony,
// which no public SDK holds. Only the two calls PhoneCallController makes on the object that
// TelephonyManager.getITelephony() hands back.
package com.android.internal.telephony;

public interface ITelephony {
    void answerRingingCall();

    boolean endCall();

}
