/*
 * Turns the HTTP status of the user-device association request into an association result. Any
 * request that did not succeed, or that has no status, is reported as GENERAL_ERROR.
 */
package com.obsatro.mydrive.tomtomservices.tasks;

import android.content.Context;

import com.obsatro.mydrive.connections.connection.http.HttpStatusCode;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResult;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResultCode;
import com.obsatro.mydrive.tomtomservices.tasks.request.be.BackEndSession;
import com.obsatro.mydrive.tomtomservices.tasks.request.be.IsUserDeviceAssociatedRequestTask;

public class IsUserDeviceAssociatedTask {

	public enum IsUserDeviceAssociatedTaskResult{
		ASSOCIATED,
		NOT_ASSOCIATED,
		TOKEN_EXPIRED,
		GENERAL_ERROR,
        GONE,
	}

	public static IsUserDeviceAssociatedTaskResult execute(Context context, BackEndSession backEndSession){

		TaskRequestResult result = IsUserDeviceAssociatedRequestTask.execute(context, backEndSession);

		// Past this check the HTTP status is present, so the helpers below can call get() on it.
		if(!requestSuccessful(result)){
			return IsUserDeviceAssociatedTaskResult.GENERAL_ERROR;
		}

		// Statuses are checked in this order: CREATED or NO_CONTENT, then UNAUTHORIZED, NOT_FOUND
		// and GONE. Any other status falls through to GENERAL_ERROR.
		if(isAssociated(result)){
			return IsUserDeviceAssociatedTaskResult.ASSOCIATED;
		}

		// UNAUTHORIZED becomes TOKEN_EXPIRED, which SilentLoginScenario maps to NEWPND.
		if(requestUnauthorized(result)){
			return IsUserDeviceAssociatedTaskResult.TOKEN_EXPIRED;

		}else if(isNotAssociated(result)){

		   	return IsUserDeviceAssociatedTaskResult.NOT_ASSOCIATED;

		}else if (requestGone(result)) {
            return IsUserDeviceAssociatedTaskResult.GONE;
        }

		return IsUserDeviceAssociatedTaskResult.GENERAL_ERROR;
	}

	private static boolean isNotAssociated(TaskRequestResult result) {
		return result.getHttpStatusCode().get() == HttpStatusCode.NOT_FOUND;
	}


	/**
	 * Both CREATED and NO_CONTENT count as associated.
	 */
	private static boolean isAssociated(TaskRequestResult result) {
		final HttpStatusCode httpStatusCode = result.getHttpStatusCode().get();

		return httpStatusCode == HttpStatusCode.CREATED || httpStatusCode == HttpStatusCode.NO_CONTENT;
	}

	private static boolean requestSuccessful(TaskRequestResult result) {
		return result.getResultCode() == TaskRequestResultCode.SUCCESS && result.getHttpStatusCode().isPresent();
	}

	private static boolean requestUnauthorized(TaskRequestResult result) {
		return result.getHttpStatusCode().get() == HttpStatusCode.UNAUTHORIZED;
	}

    private static boolean requestGone(TaskRequestResult result) {
        return result.getHttpStatusCode().get() == HttpStatusCode.GONE;
    }
}
