/*
 * Reacts to any broadcast it is registered for by creating a one-shot condition checker. That
 * checker evaluates once inside its constructor and then cancels itself. A start or display
 * decision starts ApplinkService, which then runs its own long-lived checker. A stop decision is
 * only logged.
 */
package com.obsatro.mydrive.applink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsatro.mydrive.applink.ApplinkServiceLifecycleConditionChecker.BuildChainPreconditionsCallback;
import com.obsatro.mydrive.applink.ApplinkServiceLifecycleConditionChecker.Mode;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log(tag = "ApplinkServiceBroadcastReceiver")
public class ApplinkServiceBroadcastReceiver extends BroadcastReceiver {
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v("Received broadcast " + intent.getAction());
        // Stored before the checker is built, because the checker's constructor calls mCallback
        // synchronously and that callback uses mContext.
        mContext = context;
        new ApplinkServiceLifecycleConditionChecker(context, mCallback, Mode.ONESHOT);
    }

    private final BuildChainPreconditionsCallback mCallback = new BuildChainPreconditionsCallback() {
        @Override
        public void shouldStopApplink() {
            Logger.v("Conditions not met, not starting applink");
        }

        @Override
        public void shouldStartApplink() {
            Logger.v("Conditions met, now starting applink");
            Intent service = new Intent(mContext, ApplinkService.class);
            mContext.startService(service);
        }

        // Showing the notification is handled the same way as a start: both start ApplinkService.
        @Override
        public void shouldDisplayNotification() {
            Logger.v("Conditions met, now starting applink");
            Intent service = new Intent(mContext, ApplinkService.class);
            mContext.startService(service);
        }

        @Override
        public void shouldNotDisplayNotification() {
        }
    };
}
