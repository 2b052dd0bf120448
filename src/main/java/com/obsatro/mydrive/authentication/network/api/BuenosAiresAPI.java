package com.obsatro.mydrive.authentication.network.api;

import com.obsatro.mydrive.authentication.network.model.CreateAccount;
import com.obsatro.mydrive.authentication.network.model.TTResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Interface for Buenos Aires server API calls.
 */
public interface BuenosAiresAPI {

	/**
	 * Creates a user account.
	 *
	 * @param newAccount holds the form field data.
	 * @return the server response.
	 */
	@POST("mobile/user/account?systemID=MDA_ANDROID")
	@Headers({
			"Content-Type: application/tomtom.user.createuser.v1+json",
			"Accept: application/json"
	})
	Observable<TTResponse> createUserAccount(@Body final CreateAccount newAccount);
}
