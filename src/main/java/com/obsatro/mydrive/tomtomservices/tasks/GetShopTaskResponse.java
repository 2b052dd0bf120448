/*
 * Plain holder for a shop request's result code, raw body and server date, filled in by
 * GetShopTask.
 */
package com.obsatro.mydrive.tomtomservices.tasks;

import com.google.common.base.Optional;

import java.util.Date;

public class GetShopTaskResponse {

	public enum GetShopTaskResult{
		RETRIEVED,
		SERVICE_UNAVAILABLE,
		WRONG_DATA_FORMAT,
		CACHE_ERROR
	}

	private GetShopTaskResult result;

	private String response;

	/**
	 * Null rather than absent when GetShopTask got no answer, because only the success path sets
	 * it.
	 */
	private Optional<Date> serverDate;

	public GetShopTaskResult getResult() {
		return result;
	}

	public void setResult(GetShopTaskResult result) {
		this.result = result;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public Optional<Date> getServerDate() {
		return serverDate;
	}

	public void setServerDate(Optional<Date> serverDate) {
		this.serverDate = serverDate;
	}

	@Override
	public String toString() {
		return "GetShopTaskResponse{result=" + result + ", response='" + response + "'}";
	}
}
