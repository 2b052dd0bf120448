package com.obsatro.mydrive.tomtomservices.tasks;

import java.util.Date;

/**
 * Plain holder of a services-rights reply: the outcome, the XML body and the server's Date header
 * (null when absent).
 */
public class GetServiceTaskResponse {

	public enum GetServiceTaskResult {
		RETRIEVED,
		SERVICE_UNAVAILABLE,
		WRONG_DATA_FORMAT,
		CACHE_ERROR
	}

	private GetServiceTaskResult result;

	private String response;

	private Date serverDate;

	public GetServiceTaskResult getResult() {
		return result;
	}

	public void setResult(GetServiceTaskResult result) {
		this.result = result;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public Date getServerDate() {
		return serverDate;
	}

	public void setServerDate(Date serverDate) {
		this.serverDate = serverDate;
	}
}
