/*
 * Fetches the device's services status with a GET request and reduces it to one of three outcomes.
 * A call counts as completed only when the request code is SUCCESS and a parsed status is present.
 * Every other case becomes CONNECTION_PROBLEM, including HTTP errors and parse failures.
 */
package com.obsatro.mydrive.pndconnection.tasks;

import com.obsatro.mydrive.connections.tasks.request.TaskRequestResultCode;
import com.obsatro.mydrive.pndconnection.tasks.request.pnd.PndGetServicesStatusRequestTask;
import com.obsatro.mydrive.pndconnection.tasks.request.pnd.PndGetServicesStatusRequestTask.PndGetServicesStatusResult;

public class CheckServicesEnabledTask {

    public static enum CheckServicesEnabledResult {
        CONNECTION_PROBLEM,
        LIVESERVICES_ENABLED,
        LIVESERVICES_DISABLED
    }

    public CheckServicesEnabledResult execute() {
        final PndGetServicesStatusResult servicesStatusResult = PndGetServicesStatusRequestTask.execute();
        if (callCompleted(servicesStatusResult)) {
            if (isLiveServicesEnabled(servicesStatusResult)) {
                return CheckServicesEnabledResult.LIVESERVICES_ENABLED;
            } else {
                return CheckServicesEnabledResult.LIVESERVICES_DISABLED;
            }
        } else {
            return CheckServicesEnabledResult.CONNECTION_PROBLEM;
        }
    }

    /**
     * Only reached after callCompleted returned true, so the Optional get cannot fail here.
     */
    private boolean isLiveServicesEnabled(PndGetServicesStatusResult servicesStatusResult) {
        return servicesStatusResult.servicesStatus.get().isLiveEnabled();
    }

    private boolean callCompleted(PndGetServicesStatusResult servicesStatusResult) {
        return servicesStatusResult.getResultCode() == TaskRequestResultCode.SUCCESS
                && servicesStatusResult.servicesStatus.isPresent();
    }

    /**
     * Static shortcut that builds a fresh task for each call.
     */
    public static CheckServicesEnabledResult executeTask() {
        return new CheckServicesEnabledTask().execute();
    }
}
