/*
 * Base for back-end tasks. The Context constructor reads a root CA certificate from a raw resource
 * and hands it to BackEndSecureTask, while the package-private constructor takes a ready
 * connection for tests. Subclasses get the shared request timeout from it.
 */
package com.obsatro.mydrive.tomtomservices.tasks.request.be;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.base.Optional;
import com.obsatro.mydrive.connections.connection.AbstractHttpConnection;
import com.obsatro.mydrive.connections.connection.CertificateCache;
import com.obsatro.mydrive.connections.connection.http.HttpRequest;
import com.obsatro.mydrive.tomtomservices.R;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import static com.google.common.base.Optional.of;

public abstract class TomTomBackEndTask extends BackEndSecureTask {

    /**
     * 25 seconds, that is 25000 ms, which getDefaultBackEndRequestTimeoutMillis wraps in an
     * Optional for the request's timeout field.
     */
    private static final Integer DEFAULT_REQUEST_TIMEOUT = (int)TimeUnit.SECONDS.toMillis(25);

    public static int TCP_PORT = 443;

    protected TomTomBackEndTask(@NonNull final Context context) throws CertificateException {
        super(getTomTomCertificate(context));
    }

    TomTomBackEndTask(@NonNull final AbstractHttpConnection httpConnection,
                      @NonNull final HttpRequest httpRequest) {
        super(httpConnection);
    }

    private static Certificate getTomTomCertificate(@NonNull final Context context) throws
                                                                                   CertificateException {
        // Read through CertificateCache from the raw resource; a CertificateException propagates
        // out of the constructor.
        return CertificateCache.getCertificate(context, R.raw.tomtom_rootca);
    }

    protected final Optional<Integer> getDefaultBackEndRequestTimeoutMillis() {
        return of(DEFAULT_REQUEST_TIMEOUT);
    }
}
