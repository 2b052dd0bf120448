/*
 * Declares the itinerary service's HTTP endpoints for Retrofit, one request per method, each
 * returning an RxJava Observable of the reply. @Path values fill the URL, @Query values become
 * query parameters, and @Body or @Part is the payload. The calls that ask for JSON say so with an
 * Accept header. The active-route writes, the deletion and the sync call send no Accept header and
 * return either the raw body or a Response wrapper.
 */
package com.obsatro.mydrive.ttcloud.gor;

import com.obsatro.mydrive.commons.models.gor.GorActiveRoute;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.commons.models.gor.PostMediaResponse;
import com.obsatro.mydrive.commons.models.gor.Tag;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The itinerary REST endpoints (relative to the service's base URL) that GorRepositoryBase calls.
 */
public interface GorAPI {

    /**
     * Retrofit URL-encodes the id before putting it in the path.
     */
    @Headers("Accept: application/json")
    @GET("V1/itineraries/{id}")
    Observable<Itinerary> getItinerary(@Path("id") String id, @Query("view") String view);

    @Headers("Accept: application/json")
    @GET("V1/itineraries")
    Observable<List<Itinerary>> getItineraries(@Query("view") String view);

    /**
     * The same path as the overload above with a tag filter added; a null tag leaves out that
     * parameter, but maxResults, an int, is always sent.
     */
    @Headers("Accept: application/json")
    @GET("V1/itineraries")
    Observable<List<Itinerary>> getItineraries(@Query("view") String view, @Query("tag") String tag,
                                               @Query("maxResults") int maxResults);

    @Headers("Accept: application/json")
    @GET("V1/tags/user")
    Observable<List<Tag>> getUserTags();

    @Headers("Accept: application/json")
    @GET("V1/tags/publishing")
    Observable<List<Tag>> getPublishingTags(@Query("view") String view);

    @Headers("Accept: application/json")
    @GET("V1/tags/description")
    Observable<List<Tag>> getDescriptionTags();

    @Headers("Accept: application/json")
    @GET("V1/activeroute")
    Observable<GorActiveRoute> getActiveRoute();

    /**
     * The body goes out as the caller built it, including its media type, and the reply is handed
     * back unparsed.
     */
    @PUT("V1/activeroute")
    Observable<ResponseBody> setActiveRoute(@Body RequestBody activeRoute);

    @DELETE("V1/activeroute")
    Observable<ResponseBody> clearActiveRoute();

    @Headers("Accept: application/json")
    @POST("V1/itineraries")
    Observable<Itinerary> saveItinerary(@Body RequestBody itinerary);

    @Headers("Accept: application/json")
    @PUT("V1/itineraries/{id}")
    Observable<Itinerary> editItinerary(@Path("id") String id, @Body RequestBody itinerary);

    @Headers("Accept: application/json")
    @POST("V1/itineraries/{id}/import")
    Observable<Itinerary> importItinerary(@Path("id") String id);

    /**
     * Wrapped in Response so the caller can read the HTTP status; with this return type a non-2xx
     * reply arrives as a Response instead of an error.
     */
    @DELETE("V1/itineraries/{id}")
    Observable<Response<Integer>> deleteItinerary(@Path("id") String id);

    /**
     * publishRoute and unpublishRoute use the same path and differ only by HTTP method, POST here
     * and DELETE below; both parse the reply as an Itinerary.
     */
    @Headers("Accept: application/json")
    @POST("V1/itineraries/{id}/publish/{target}")
    Observable<Itinerary> publishRoute(@Path("id") String id, @Path("target") String target);

    @Headers("Accept: application/json")
    @DELETE("V1/itineraries/{id}/publish/{target}")
    Observable<Itinerary> unpublishRoute(@Path("id") String id, @Path("target") String target);

    /**
     * This publishRoute overload differs from the one above only in its parameter types; it PUTs
     * to the sync path, and a null sync leaves out the query parameter.
     */
    @PUT("V1/itineraries/{id}/sync")
    Observable<Response<Integer>> publishRoute(@Path("id") String id, @Query("sync") Boolean sync);

    @Headers("Accept: application/json")
    @POST("V1/itineraries/{id}/share")
    Observable<Itinerary> shareItinerary(@Path("id") String id);

    @Headers("Accept: application/json")
    @Multipart
    @POST("V1/media")
    Observable<PostMediaResponse> addImage(@Part MultipartBody.Part image);
}
