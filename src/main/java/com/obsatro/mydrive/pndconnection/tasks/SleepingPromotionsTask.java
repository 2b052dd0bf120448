/*
 * Posts the sleeping-promotions flag as a services-status update for a muid and turns the request
 * outcome into a coarse result.
 */
package com.obsatro.mydrive.pndconnection.tasks;

import com.obsatro.mydrive.connections.tasks.request.TaskRequestResult;
import com.obsatro.mydrive.pndconnection.tasks.request.pnd.PndPostServicesStatusRequestTask;

public class SleepingPromotionsTask {

    public static enum SleepingPromotionsResult {
        SUCCES,
        FAILED,
        GENERAL_ERROR
    }

    public static SleepingPromotionsResult execute(String muid, final boolean sleepingPromotionsEnabled) {
        final TaskRequestResult servicesStatusResult = PndPostServicesStatusRequestTask
                .execute(muid, sleepingPromotionsEnabled);

        // SUCCESS means the server answered 200 OK, and INVALID_HTTP_RESPONSE (any other status)
        // becomes FAILED. Connection and parse failures become GENERAL_ERROR.
        switch (servicesStatusResult.getResultCode()) {
            case SUCCESS:
                return SleepingPromotionsResult.SUCCES;
            case INVALID_HTTP_RESPONSE:
                return SleepingPromotionsResult.FAILED;
            default:
                return SleepingPromotionsResult.GENERAL_ERROR;
        }

    }
}
