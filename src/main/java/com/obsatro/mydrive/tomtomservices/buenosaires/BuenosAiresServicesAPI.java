/*
 * Retrofit interface with a single GET call for a device's service rights: the muid argument fills
 * the URL path, and both headers name the versioned services-rights XML media type, with plain XML
 * and Atom also accepted.
 */
package com.obsatro.mydrive.tomtomservices.buenosaires;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface BuenosAiresServicesAPI {

    @GET("mobile/servicerights/devices/{muid}")
    @Headers({
            "Content-type: application/vnd.tomtom.servicesrights+xml;version=3.0",
            "Accept: application/vnd.tomtom.servicesrights+xml;version=3.0, application/xml, application/atom+xml"
    })
    Observable<Response<ResponseBody>> servicesRights(@Path("muid") final String muid);

}
