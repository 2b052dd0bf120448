/*
 * Fetches a device's service rights over HTTP, turns the XML body into a ServicesRights object and
 * caches it. getServiceRights builds the request and maps each response through parseAndStore.
 * That method rejects failed responses, takes the body and the Date header, and passes them
 * through GetServiceTaskResponse to cacheServiceRights. cacheServiceRights sets up a restricted
 * XStream, parses the body, removes duplicate intervals and writes the result to Reservoir.
 */
package com.obsatro.mydrive.tomtomservices.tasks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.anupcowkur.reservoir.Reservoir;
import com.google.common.base.Optional;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.obsatro.mydrive.authentication.businessLogic.TTServicesServerAuthenticator;
import com.obsatro.mydrive.connections.network.errorhandling.RetrofitException;
import com.obsatro.mydrive.connections.connection.CustomTrustManager;
import com.obsatro.mydrive.connections.connection.http.HttpStatusCode;
import com.obsatro.mydrive.connections.network.factories.RetrofitServiceFactory;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResult;
import com.obsatro.mydrive.connections.tasks.request.TaskRequestResultCode;
import com.obsatro.mydrive.tomtomservices.buenosaires.BuenosAiresServicesAPI;
import com.obsatro.mydrive.tomtomservices.model.Interval;
import com.obsatro.mydrive.tomtomservices.model.IntervalConverter;
import com.obsatro.mydrive.tomtomservices.model.ServicesRights;

import io.reactivex.Observable;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ServicesRightsCommand {

    /**
     * The host comes from TTServicesServerAuthenticator and remoteAddress is sent as the muid path
     * value; with Retrofit's Rx adapter the request runs only when the returned Observable is
     * subscribed.
     */
    public Observable<ServicesRights> getServiceRights(final Context context,
                                                       final String remoteAddress,
                                                       final String oAuthToken)
            throws CustomTrustManager.TrustManagerInitializationException, NoSuchAlgorithmException, CertificateException, KeyManagementException {

        final BuenosAiresServicesAPI api =
                RetrofitServiceFactory.createRetrofitServiceWithToken(context, BuenosAiresServicesAPI.class,
                        TTServicesServerAuthenticator.getHost(context), oAuthToken);

        final Observable<Response<ResponseBody>> response = api.servicesRights(remoteAddress);
        return response.map(this::parseAndStore);
    }

    private ServicesRights parseAndStore(final Response<ResponseBody> response)
            throws IOException {
        // A non-2xx status is thrown as a RetrofitException, which map turns into an onError on
        // the Observable.
        if (!response.isSuccessful()) {
            throw RetrofitException.httpError(response.raw().request().url().toString(), response, null);
        }
        // Null when the header is missing or unparsable, so the server date stays optional
        // downstream.
        final Date date = getDateFromString(response.headers().get("Date"));
        final HttpStatusCode status = HttpStatusCode.of(response.code());
        // Reading the body string consumes it, so it is read exactly once here and handed on as
        // the task data.
        final TaskRequestResult result = new TaskRequestResult(TaskRequestResultCode.SUCCESS, status, response.body().string(), Optional.fromNullable(date));
        GetServiceTaskResponse getServiceTaskResponse = new GetServiceTaskResponse();
        getServiceTaskResponse.setResult(GetServiceTaskResponse.GetServiceTaskResult.RETRIEVED);
        getServiceTaskResponse.setResponse((String) result.getData().orNull());
        final Optional<Date> serverDate = result.getServerDate();
        getServiceTaskResponse.setServerDate(serverDate.isPresent() ? serverDate.get() : null);
        return cacheServiceRights(getServiceTaskResponse);
    }

    public ServicesRights cacheServiceRights(final GetServiceTaskResponse response) {

        // A null body means ServiceUnavailable, while an empty body is rejected separately below
        // with IllegalStateException.
        if (response.getResponse() == null) {
            throw new IllegalArgumentException("ServiceUnavailable");
        } else {

            XStream xstream = new XStream();
            // Denies every type first, then allows only null, primitives, collections and the four
            // listed classes, so XML naming any other class fails to parse.
            xstream.addPermission(NoTypePermission.NONE);
            xstream.addPermission(NullPermission.NULL);
            xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
            xstream.allowTypeHierarchy(Collection.class);
            xstream.allowTypes(new Class[]{ServicesRights.class, Interval.class, Date.class, String.class});
            xstream.registerConverter(new IntervalConverter());
            // The root element servicesRights maps to ServicesRights, and each interval element is
            // added straight to its intervals list through the implicit collection, with no
            // wrapper element.
            xstream.alias(ServicesRights.CACHE_KEY, ServicesRights.class);
            xstream.alias("interval", Interval.class);
            xstream.addImplicitCollection(ServicesRights.class, "intervals");

            final String responseString = response.getResponse();
            if (TextUtils.isEmpty(responseString)) throw new IllegalStateException("Service rights response was empty.");

            final ServicesRights servicesRights = (ServicesRights) xstream.fromXML(responseString);
            final Date serverDate = response.getServerDate();
            // A date already present in the parsed XML is only replaced when the Date header gave
            // one.
            if (serverDate != null) servicesRights.setServerDate(serverDate);

            // Only non-empty results are deduplicated and cached. removeOcurences keeps the
            // latest-expiry interval of the two camera types combined, plus one per other type.
            // E.g. DYNSC expiring 50, SPD_CU 80 and NAVTRAFFIC 100 and 200 leave SPD_CU 80 and
            // NAVTRAFFIC 200. A cache write failure is only printed, and the parsed rights are
            // still returned.
            if (!servicesRights.getIntervals().isEmpty()) {
                servicesRights.removeOcurences();
                try {
                    Reservoir.put(ServicesRights.CACHE_KEY, servicesRights);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            return servicesRights;
        }
    }

    public static Date getDateFromString(final String dateString) {
        Date date = null;
        if (dateString != null) {
            // Matches the HTTP Date header layout; the English locale lets day and month names
            // parse whatever the device locale is.
            final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
            try {
                date = format.parse(dateString);
            } catch (final ParseException e) {
                // Parse failures are logged and the method returns null instead of throwing.
                Log.w("ServicesRights", "Failed to parse date string: \r\n" + dateString, e);
            }
        }
        return date;
    }

}
