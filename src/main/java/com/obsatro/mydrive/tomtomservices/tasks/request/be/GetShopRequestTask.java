/*
 * Downloads shop content from the back end for the stored home2 host. execute builds an instance
 * from a context and persistent data, then executeRequest assembles a GET request once, sends it
 * through the base task and maps the reply. No reply becomes CONNECTION_FAILURE, a listed status
 * becomes SUCCESS with body and server date, and any other status becomes INVALID_HTTP_RESPONSE.
 * The request carries locale and device description headers, mostly from string resources, and,
 * unlike the service-rights and promotion tasks, no session.
 */
package com.obsatro.mydrive.tomtomservices.tasks.request.be;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.obsatro.mydrive.connections.connection.AbstractHttpConnection;
import com.obsatro.mydrive.connections.connection.http.HttpMethod;
import com.obsatro.mydrive.connections.connection.http.HttpReply;
import com.obsatro.mydrive.connections.connection.http.HttpRequest;
import com.obsatro.mydrive.connections.connection.http.HttpStatusCode;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResult;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResultCode;
import com.obsatro.mydrive.tomtomservices.R;
import com.obsatro.mydrive.tomtomservices.datamodel.persistence.InAppPurchasePersistentDataImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import com.obsatro.mydrive.commons.logging.Logger;

/**
 * Task class at get shop content from tom tom be
 */
public class GetShopRequestTask extends TomTomBackEndTask {

    public final static String HTTP_PATH = "shop/getShopContent";
    private final static HttpMethod HTTP_METHOD = HttpMethod.GET;
    /**
     * Errors 400, 401, 403 and 406 still produce SUCCESS here, so callers must look at the status.
     * A 410 is not listed and gives INVALID_HTTP_RESPONSE.
     */
    private static final Set<HttpStatusCode> EXPECTED_RESPONSE_CODES = ImmutableSet.of(
            HttpStatusCode.OK,
            HttpStatusCode.NOT_ACCEPTABLE,
            HttpStatusCode.UNAUTHORIZED,
            HttpStatusCode.BAD_REQUEST,
            HttpStatusCode.FORBIDDEN);

    /**
     * Source of the home2 host; it is null when the injecting constructor is used.
     */
    private InAppPurchasePersistentDataImpl mData;
    private HttpRequest mHttpRequest;
    /**
     * Needed only to read header values from string resources.
     */
    private Context mContext;

    /**
     * Supplies the request up front, so createHttpRequest returns it unchanged and never reads
     * mData and mContext, which are left null here.
     */
    GetShopRequestTask(AbstractHttpConnection connection,
                       HttpRequest request) {
        super(connection, request);
        mHttpRequest = request;
    }

    /**
     * Creates instances of GetShopRequest using RequestTask.
     */
    private GetShopRequestTask(Context context, InAppPurchasePersistentDataImpl data) throws CertificateException {
        super(context);
        mContext = context;
        mData = data;
    }

    /**
     * Executes with createHttpRequest()
     * @param context                   context for getting strings
     * @param data                      stored data
     * @return task request result
     */
    public static TaskRequestResult execute(Context context, InAppPurchasePersistentDataImpl data) {
        try {
            // CertificateException comes from the base constructor and MalformedURLException from
            // createUrl; other exceptions are not caught here.
            return new GetShopRequestTask(context, data).executeRequest();
        } catch (CertificateException exception) {
            Logger.e("Certificate not valid. connection will never be successful");
            return new TaskRequestResult(TaskRequestResultCode.CONNECTION_FAILURE, null);
        } catch (MalformedURLException exception) {
            Logger.e("Url used by task not valid. connection will never be successful");
            return new TaskRequestResult(TaskRequestResultCode.CONNECTION_FAILURE, null);
        }
    }

    TaskRequestResult executeRequest() throws MalformedURLException {
        final Optional<HttpReply> httpResponse = execute(createHttpRequest());
        return httpResponse.isPresent() ? onHttpReply(httpResponse.get()) : onConnectionFailed();
    }

    private TaskRequestResult onConnectionFailed() {
        return new TaskRequestResult(TaskRequestResultCode.CONNECTION_FAILURE, null);
    }

    private TaskRequestResult onHttpReply(HttpReply httpReply) {
        final Optional<HttpStatusCode> statusCode = Optional.of(httpReply.getResponseCode());
        if (responseIsValid(httpReply)) {
            return new TaskRequestResult(
                    TaskRequestResultCode.SUCCESS,
                    statusCode.orNull(),
                    httpReply.getData().orNull(),
                    httpReply.getServerDate());
        }
        return new TaskRequestResult(TaskRequestResultCode.INVALID_HTTP_RESPONSE, statusCode.orNull());
    }

    private boolean responseIsValid(HttpReply httpReply) {
        return EXPECTED_RESPONSE_CODES.contains(httpReply.getResponseCode());
    }

    private HttpRequest createHttpRequest() throws MalformedURLException {
        if (mHttpRequest == null) {
            mHttpRequest = new HttpRequest();
            mHttpRequest.url = createUrl();
            mHttpRequest.method = HTTP_METHOD;
            // The timeout comes from the base class default, and no session is attached to this
            // request.
            mHttpRequest.timeoutMillis = this.getDefaultBackEndRequestTimeoutMillis();
            mHttpRequest.headers = createHeaders();
        }
        return mHttpRequest;
    }

    private URL createUrl() throws MalformedURLException {
        return new URL(String.format("%s%s", mData.getHome2Host().get(), HTTP_PATH));
    }

    private Optional<HashMap<String, String>> createHeaders() {
        final HashMap<String, String> headers = new HashMap<>();
        final Locale locale = Locale.getDefault();
        // Built as language-country from the default locale, for example "en-GB"; a locale with no
        // country gives "en-".
        headers.put("TT-Generic-Language", String.format("%s-%s", locale.getLanguage(), locale.getCountry()));
        // These values come from the app's resources, not from the device or the stored data.
        headers.put("TT-Generic-Country", mContext.getString(R.string.app_generic_country));
        headers.put("TT-Param-contentType", mContext.getString(R.string.app_param_content_type));
        headers.put("TT-Param-deviceModel", mContext.getString(R.string.app_param_device_model));
        headers.put("TT-Param-deviceNavcoreVersion", mContext.getString(R.string.app_param_deviceNavcoreVersion));
        headers.put("TT-Param-bundleId", mContext.getString(R.string.app_param_shop_bundle_id));
        headers.put("TT-Param-deviceCapabilities", mContext.getString(R.string.app_param_device_capabilities));
        headers.put("Accept-Encoding", "gzip");
        return Optional.of(headers);
    }
}
