package com.obsatro.mydrive.authentication.businessLogic;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obsatro.mydrive.authentication.R;
import com.obsatro.mydrive.authentication.model.InvalidCredentialsException;
import com.obsatro.mydrive.authentication.model.TTServicesServerErrorException;
import com.obsatro.mydrive.authentication.model.TTUpdateServicesServerErrorException;
import com.obsatro.mydrive.connections.connection.CertificateCache;
import com.obsatro.mydrive.connections.connection.CustomTrustManager;
import com.obsatro.mydrive.connections.connection.DirectSslConnection;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Responsible for login and related functionality.
 *
 */
public class TTServicesServerAuthenticator {

    // if not null, the access is forced to this endpoint instead of the configured one
    @Nullable
    private static final String BASE_URL = System.getProperty("mydrive.services.url");

    /**
     * All timeouts are in seconds. Writes use the same 10 s as connecting.
     */
    private static final int CONNECT_TIMEOUT = 10;
    private static final int NETWORK_WRITE_TIMEOUT = CONNECT_TIMEOUT;
    /**
     * Reads get 30 s, longer than connecting or writing.
     */
    private static final int NETWORK_READ_TIMEOUT = 30;

    /**
     * This is appended straight to the host, so the host must end with "/". For example, "x/"
     * gives "x/mobile/auth/login".
     */
    private static final String LOGIN_END_POINT = "mobile/auth/login";
    private static final String LOGIN_USERNAME_PARAMETER_KEY = "username";
    private static final String LOGIN_PASSWORD_PARAMETER_KEY = "password";

    /**
     * Tries to login the user/password with the TomTom services server and returns the cookies.
     *
     * @return cookies as String
     *
     * @throws IOException in case of unknown network error
     * @throws TTServicesServerErrorException when the TomTom Services Server replies with an INTERNAL_SERVER_ERROR (500) or METHOD_NOT_ALLOWED (405)
     * @throws InvalidCredentialsException when the TomTom Services Server replies with a FORBIDDEN (403) and the credentials can be considered invalid
     * @throws KeyManagementException See {@link #getOkHttpClient(Context)}
     * @throws CertificateException See {@link #getOkHttpClient(Context)}
     * @throws NoSuchAlgorithmException See {@link #getOkHttpClient(Context)}
     * @throws CustomTrustManager.TrustManagerInitializationException See {@link #getOkHttpClient(Context)}
     * @throws TTUpdateServicesServerErrorException When the TomTom Services Server replies with a GONE (410), that means that an update is needed.
     */
    @NonNull
    public static String login(@NonNull final Context context, @NonNull final String username, @NonNull final String password)
            throws IOException,
                   InvalidCredentialsException,
                   TTUpdateServicesServerErrorException,
                   TTServicesServerErrorException,
                   NoSuchAlgorithmException,
                   KeyManagementException,
                   CustomTrustManager.TrustManagerInitializationException,
                   CertificateException {

        // A new client is built for every login, with an SSL context created from the cached
        // certificate.
        final OkHttpClient okHttpClient = getOkHttpClient(context);

        final FormBody body = new FormBody.Builder()
                .add(LOGIN_USERNAME_PARAMETER_KEY, username)
                .add(LOGIN_PASSWORD_PARAMETER_KEY, password)
                .build();
        // execute() blocks until the server answers or a timeout fires, so it must run off the
        // main thread.
        final Response response = okHttpClient.newCall(new Request.Builder()
                .url(getLoginUrl(context))
                .post(body)
                .build())
                .execute();

        final int responseCode = response.code();
        try {
        switch (responseCode) {
            // Only 201 Created counts as success. A 200 falls to the default branch and is treated
            // as a network error.
            case HttpURLConnection.HTTP_CREATED:
                // The Set-Cookie values are serialized as an ArrayList<String>. After
                // deserialization, getHttpCookiesFromStrings turns them back into cookies.
                return StringSerializer.toString(getHttpCookies(response));
            case HttpURLConnection.HTTP_FORBIDDEN:
                throw new InvalidCredentialsException("Invalid user/password combinations or unknown user id");
            case HttpURLConnection.HTTP_BAD_METHOD:
                throw new TTServicesServerErrorException("Login request not allowed: firewall misconfiguration or client error by calling the wrong method");
            case HttpURLConnection.HTTP_GONE:
                throw new TTUpdateServicesServerErrorException("Failed to Complete Request. Server Replied with 410: An update may be needed to continue using this service");
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                throw new TTServicesServerErrorException("Unspecified error: INTERNAL_SERVER_ERROR");
            // Any other code, such as 401, 404 or 503, becomes an IOException.
            // MyDriveAuthenticator reports that as a network error.
            default:
                throw new IOException("Unspecified network error");
        }
        } finally {
            response.close();
        }
    }

    @NonNull
    private static ArrayList<String> getHttpCookies(@NonNull final Response response) {
        final List<String> setCookie = response.headers("Set-Cookie");
        // Copied into an ArrayList because StringSerializer needs a Serializable, which the List
        // interface does not guarantee.
        final ArrayList<String> cookies = new ArrayList<>(setCookie.size());
        cookies.addAll(setCookie);
        return cookies;
    }

    /**
     * @return the cookies contained in the input Strings
     */
    @NonNull
    public static List<HttpCookie> getHttpCookiesFromStrings(@NonNull final List<String> cookiesAsStrings) {
        final ArrayList<HttpCookie> httpCookies = new ArrayList<>(cookiesAsStrings.size());
        for (final String singleCookie : cookiesAsStrings) {
            // HttpCookie.parse can return several cookies for one header, and throws
            // IllegalArgumentException on a malformed one.
            httpCookies.addAll(HttpCookie.parse(singleCookie));
        }
        return httpCookies;
    }

    /**
     * Provides an OkHttpClient with optimized timeouts
     *
     * @param context See {@link CertificateCache#getTomTomCertificate(Context)}
     * @return an OkHttpClient with optimized timeouts
     * @throws CustomTrustManager.TrustManagerInitializationException See {@link DirectSslConnection#initializeSslContext}
     * @throws NoSuchAlgorithmException See {@link DirectSslConnection#initializeSslContext}
     * @throws KeyManagementException See {@link DirectSslConnection#initializeSslContext}
     * @throws CertificateException See {@link DirectSslConnection#initializeSslContext}
     */
    @NonNull
    private static OkHttpClient getOkHttpClient(@NonNull final Context context) throws NoSuchAlgorithmException, CustomTrustManager.TrustManagerInitializationException,
                                                                                       KeyManagementException, CertificateException {

        final SSLSocketFactory socketFactory = DirectSslConnection.initializeSslContext(CertificateCache.getTomTomCertificate(context))
                .getSocketFactory();

        // retryOnConnectionFailure(false) means a single attempt, so a connection failure surfaces
        // directly as an IOException.
        return new OkHttpClient.Builder()
                .sslSocketFactory(socketFactory)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(NETWORK_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(NETWORK_READ_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .followSslRedirects(true)
                .build();
    }

    @NonNull
    private static String getLoginUrl(@NonNull final Context context) {
        return getHost(context) + LOGIN_END_POINT;
    }

    @NonNull
    public static String getHost(@NonNull final Context context) {
        // Without the mydrive.services.url setting BASE_URL is null, and the string resource is used.
        if (BASE_URL == null) {
            return context.getResources().getString(R.string.tomtom_services_url);
        }
        return BASE_URL;
    }
}
