/*
 * Builds Retrofit service proxies for a given interface and base URL. Every path ends in the
 * four-argument createRetrofitService, which asks getOkHttpClient for a client and then registers
 * call adapters and a Gson converter. The token variant supplies an interceptor that stamps an
 * access_token header on each request, while the plain variant passes no interceptor. Each call
 * builds a fresh OkHttpClient with its own SSL setup, logging and timeouts, so services created
 * separately share no client state.
 */
package com.obsatro.mydrive.connections.network.factories;

import android.content.Context;

import com.obsatro.mydrive.connections.connection.CertificateCache;
import com.obsatro.mydrive.connections.connection.CustomTrustManager;
import com.obsatro.mydrive.connections.connection.DirectSslConnection;
import com.obsatro.mydrive.connections.network.errorhandling.RxErrorHandlingCallAdapterFactory;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitServiceFactory {

    /**
     * Connect and write each give up after 10 seconds, while a read may wait up to 30 seconds for
     * response data.
     */
    private static final int CONNECT_TIMEOUT = 10; //in seconds
    private static final int NETWORK_WRITE_TIMEOUT = 10; //in seconds
    private static final int NETWORK_READ_TIMEOUT = 30; //in seconds

    public static <T> T createRetrofitServiceWithToken(Context context,
            Class<T> retrofitServiceClass,
            String baseUrl,
            String accessToken)
            throws CustomTrustManager.TrustManagerInitializationException, NoSuchAlgorithmException,
            KeyManagementException, CertificateException {
        // The lambda captures accessToken, so every request through this client carries the same
        // token; header() replaces any access_token header already on the request instead of
        // adding a second one.
        Interceptor headerInterceptor = chain -> {
            Request request = chain.request();
            Request newRequest = request.newBuilder()
                .header("access_token", accessToken)
                .method(request.method(), request.body())
                .build();
            return chain.proceed(newRequest);
        };
        return createRetrofitService(context, retrofitServiceClass, baseUrl, headerInterceptor);
    }

    public static <T> T createRetrofitService(Context context,
                                              Class<T> retrofitServiceClass,
                                              String baseUrl)
            throws CustomTrustManager.TrustManagerInitializationException, NoSuchAlgorithmException,
            KeyManagementException, CertificateException {
        // A null interceptor makes getOkHttpClient skip the custom interceptor and install only
        // the logging one.
        return createRetrofitService(context, retrofitServiceClass, baseUrl, null);
    }

    public static <T> T createRetrofitService(Context context,
                                              Class<T> retrofitServiceClass,
                                              String baseUrl,
                                              Interceptor interceptor)
            throws CustomTrustManager.TrustManagerInitializationException, NoSuchAlgorithmException,
            KeyManagementException, CertificateException {
        OkHttpClient okHttpClient = getOkHttpClient(context, interceptor);

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // Retrofit rejects a base URL that has path segments but does not end in '/', throwing
        // IllegalArgumentException here.
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.client(okHttpClient);
        // Retrofit consults call adapter factories in registration order, so the error-handling
        // factory gets the first chance at each service method's return type before the plain
        // RxJava2 factory.
        retrofitBuilder.addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create());
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());

        return retrofitBuilder.build().create(retrofitServiceClass);
    }

    private static OkHttpClient getOkHttpClient(Context context, Interceptor interceptor)
            throws NoSuchAlgorithmException, CustomTrustManager.TrustManagerInitializationException,
            KeyManagementException, CertificateException {
        //Init SSL socket factory
        Certificate certificate = CertificateCache.getTomTomCertificate(context);
        // The same certificate feeds both the SSL context behind this socket factory and the trust
        // manager passed to OkHttp below, so the two agree on what they accept.
        SSLSocketFactory socketFactory = DirectSslConnection.initializeSslContext(certificate).getSocketFactory();

        //Init okhttp client
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The socket factory trusts the bundled certificate besides the platform roots; OkHttp
        // takes a trust manager of the same trust next to it.
        clientBuilder.sslSocketFactory(socketFactory, new CustomTrustManager(Collections.singleton(certificate)));

        //Add interceptor
        if (interceptor != null) {
            // Application interceptors run in the order they are added, so this one rewrites the
            // request before the logging interceptor sees it.
            clientBuilder.addInterceptor(interceptor);
        }

        //Add logging interceptor
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines, without headers or bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        clientBuilder.addInterceptor(loggingInterceptor);

        //Set timeout
        clientBuilder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(NETWORK_WRITE_TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.readTimeout(NETWORK_READ_TIMEOUT, TimeUnit.SECONDS);
        // OkHttp retries quietly when a connection fails, and follows redirects that switch
        // between HTTP and HTTPS.
        clientBuilder.retryOnConnectionFailure(true);
        clientBuilder.followSslRedirects(true);

        return clientBuilder.build();
    }
}
