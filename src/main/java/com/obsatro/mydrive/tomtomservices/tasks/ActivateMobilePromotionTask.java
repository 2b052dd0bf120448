/*
 * Sends the mobile promotion activation request and wraps the outcome in an
 * ActivateMobilePromotionTaskResponse. The response's result code tells the caller whether the
 * server answered and whether the body held an activation flag.
 */
package com.obsatro.mydrive.tomtomservices.tasks;

import android.content.Context;

import com.obsatro.mydrive.connections.tasks.request.TaskRequestResult;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResultCode;
import com.obsatro.mydrive.tomtomservices.tasks.request.be.ActivateMobilePromotionRequestTask;
import com.obsatro.mydrive.tomtomservices.tasks.request.be.BackEndSession;

import static com.obsatro.mydrive.tomtomservices.tasks.ActivateMobilePromotionTaskResponse.ActivateMobilePromotionTaskResult.RETRIEVED;
import static com.obsatro.mydrive.tomtomservices.tasks.ActivateMobilePromotionTaskResponse.ActivateMobilePromotionTaskResult.SERVICE_UNAVAILABLE;
import static com.obsatro.mydrive.tomtomservices.tasks.ActivateMobilePromotionTaskResponse.ActivateMobilePromotionTaskResult.WRONG_DATA_FORMAT;

public class ActivateMobilePromotionTask {

	public ActivateMobilePromotionTaskResponse execute(Context context, BackEndSession session, boolean isActive){

		TaskRequestResult result = ActivateMobilePromotionRequestTask.execute(context,session, isActive);

		ActivateMobilePromotionTaskResponse response = new ActivateMobilePromotionTaskResponse();

		// Once the server has answered, the body is parsed: RETRIEVED needs an activated flag in
		// it, otherwise the result is WRONG_DATA_FORMAT.
		if(callSuccessful(result)){
			response.setResponse((String)result.getData().orNull());
			response.setServerDate(result.getServerDate());
            if (response.getActivationResult().isPresent()) {
                response.setResult(RETRIEVED);
            } else {
                response.setResult(WRONG_DATA_FORMAT);

            }
		}else{
			// Body and server date stay null on this path.
			response.setResult(SERVICE_UNAVAILABLE);
		}

		return response;
	}

	/**
	 * Counts a request as answered when it succeeded, or when it failed validation but still
	 * carries an HTTP status from the server.
	 */
	private static boolean callSuccessful(TaskRequestResult result) {
		return TaskRequestResultCode.SUCCESS == result.getResultCode() ||
			   (TaskRequestResultCode.VALIDATION_FAILURE == result.getResultCode() && result.getHttpStatusCode().isPresent());
	}

}
