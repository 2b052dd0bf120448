/*
 * Parses one X.509 certificate, either from a caller's input stream or from a raw Android
 * resource. The resource path opens the resource and hands the stream to the stream path, which
 * closes it whether or not parsing succeeds.
 */
package com.obsatro.mydrive.connections.util;

import android.content.Context;

import com.google.common.base.Preconditions;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public final class CertificateReader {

    private CertificateReader() {
        // prevent initialisation of the class
    }

    public static Certificate getCertificateFromInputStream(InputStream is) throws CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        InputStream certificateStream = new BufferedInputStream(is);
        // Closing in finally releases the caller's stream even when parsing throws
        // CertificateException. A failure to close is swallowed, so it cannot replace the parse
        // result or the parse error.
        try {
            return cf.generateCertificate(certificateStream);
        } finally {
            try {
                certificateStream.close();
            } catch (IOException e) {// NOPMD NOSONAR
                // we ignore this
            }
        }
    }

    public static Certificate getCertificateFromRawResource(Context context, int rawResourceId)
            throws CertificateException {
        // A null context fails at once with Guava's IllegalArgumentException, before any resource
        // lookup.
        Preconditions.checkArgument(context != null);
        InputStream is = context.getResources().openRawResource(rawResourceId);
        return getCertificateFromInputStream(is);
    }

}
