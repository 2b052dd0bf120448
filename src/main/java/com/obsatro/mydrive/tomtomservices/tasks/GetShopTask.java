/*
 * Fetches shop data for an in-app purchase and wraps it in a GetShopTaskResponse: RETRIEVED when
 * the server answered, SERVICE_UNAVAILABLE otherwise.
 */
package com.obsatro.mydrive.tomtomservices.tasks;

import android.content.Context;

import com.obsatro.mydrive.connections.tasks.request.TaskRequestResult;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResultCode;
import com.obsatro.mydrive.tomtomservices.datamodel.persistence.InAppPurchasePersistentDataImpl;
import com.obsatro.mydrive.tomtomservices.tasks.request.be.GetShopRequestTask;

import static com.obsatro.mydrive.tomtomservices.tasks.GetShopTaskResponse.GetShopTaskResult.RETRIEVED;
import static com.obsatro.mydrive.tomtomservices.tasks.GetShopTaskResponse.GetShopTaskResult.SERVICE_UNAVAILABLE;

public class GetShopTask {

	public GetShopTaskResponse execute(Context context, InAppPurchasePersistentDataImpl inAppPurchase){

		TaskRequestResult result = GetShopRequestTask.execute(context, inAppPurchase);

		GetShopTaskResponse response = new GetShopTaskResponse();

		// Unlike the activation task, the body is not checked, so RETRIEVED may carry a null body.
		if(callSuccessful(result)){
			response.setResult(RETRIEVED);
			response.setResponse((String)result.getData().orNull());
			response.setServerDate(result.getServerDate());
		}else{
			response.setResult(SERVICE_UNAVAILABLE);
		}

		return response;
	}

	/**
	 * Same rule as in ActivateMobilePromotionTask: SUCCESS, or VALIDATION_FAILURE that still
	 * carries an HTTP status.
	 */
	private static boolean callSuccessful(TaskRequestResult result) {
		return TaskRequestResultCode.SUCCESS == result.getResultCode() ||
			   (TaskRequestResultCode.VALIDATION_FAILURE == result.getResultCode() && result.getHttpStatusCode().isPresent());
	}

}
