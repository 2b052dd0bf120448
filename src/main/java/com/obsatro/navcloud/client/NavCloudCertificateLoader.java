package com.obsatro.navcloud.client;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Loads certificates from base64-encoded strings.
 */
public final class NavCloudCertificateLoader
{
    /**
     * Static use only. Malformed base64 makes Guava's decode throw IllegalArgumentException before
     * any certificate is parsed; bad certificate data throws CertificateException.
     */
    private NavCloudCertificateLoader()
    {

    }

    /**
     * Provides a Java {@link Certificate} object from a base64-encoded certificate string.
     *
     * @param base64EncodedCertificate base64-encoded certificate string.
     * @return a {@link Certificate} object.
     * @throws CertificateException Error parsing the certificate string.
     */
    public static Certificate getCertificateFromBase64EncodedString(final String base64EncodedCertificate) throws CertificateException
    {
        // Decode given base64 encoded string. This could fail.
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(BaseEncoding.base64().decode(base64EncodedCertificate));
        // Build certificate instance. Could throw CertificateException.
        return CertificateFactory.getInstance("X509").generateCertificate(inputStream);
    }
}
