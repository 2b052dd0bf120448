/*
 * Holds the result code, raw response body and server date of a mobile promotion activation. It
 * also extracts the single-digit activated flag from the body on demand.
 */
package com.obsatro.mydrive.tomtomservices.tasks;

import com.google.common.base.Optional;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivateMobilePromotionTaskResponse {

	public enum ActivateMobilePromotionTaskResult{
		RETRIEVED,
		SERVICE_UNAVAILABLE,
		WRONG_DATA_FORMAT,
		CACHE_ERROR
	}

	/**
	 * Captures one digit inside activated="…"; for example activated="1" yields 1, while
	 * activated="12" does not match at all.
	 */
	private static final String ACTIVATED_REGEX = "activated=\"(\\d)\"";

	private ActivateMobilePromotionTaskResult mResult;


	private String mResponse;


	/**
	 * Null rather than absent until setServerDate is called, which ActivateMobilePromotionTask
	 * does only when the server answered.
	 */
	private Optional<Date> mServerDate;

	public ActivateMobilePromotionTaskResult getResult() {
		return mResult;
	}

	public void setResult(ActivateMobilePromotionTaskResult result) {
		this.mResult = result;
	}

	public String getResponse() {
		return mResponse;
	}

	public void setResponse(String response) {
		this.mResponse = response;
	}

	public Optional<Date> getServerDate() {
		return mServerDate;
	}

	public void setServerDate(Optional<Date> serverDate) {
		this.mServerDate = serverDate;
	}

    /**
     * Returns absent for a null body, no match, or a parse exception. The pattern is compiled on
     * every call, and only its first match is used.
     */
    public Optional<Integer> getActivationResult() {
        if(null==mResponse) {
            return Optional.absent();
        }

        final Matcher matcher = Pattern.compile(ACTIVATED_REGEX).matcher(mResponse);

        if (matcher.find()) {
            try{
                return Optional.of(Integer.parseInt(matcher.group(1)));
            }catch(IllegalStateException|NumberFormatException ex){

            }
        }
		return Optional.absent();
	}

	@Override
	public String toString() {
		return "ActivateMobilePromotionTaskResponse{mResult=" + mResult + ", mResponse='" + mResponse + "'}";
	}
}
