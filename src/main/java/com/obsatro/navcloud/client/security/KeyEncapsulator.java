package com.obsatro.navcloud.client.security;

import com.google.common.base.Preconditions;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Class responsible for encrypting a shared secret using
 * RSA OAEP padding.
 */
public final class KeyEncapsulator {

    /**
     * RSA OAEP padding with a SHA-1 digest algorithm
     * and an MGF-1 mask generation function. The MGF-1
     * mask generation function uses the same digest
     * algorithm as the OAEP padding used above.
     */
    static final String TRANSFORMATION = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
    /**
     * The public key of this certificate wraps session keys; only the matching private key can
     * unwrap them.
     */
    private final Certificate certificate;

    public KeyEncapsulator(Certificate certificate) {
        Preconditions.checkNotNull(certificate);
        this.certificate = certificate;
    }

    /**
     * Encapsulates the session key.
     *
     * @param sessionKey
     *            The session key to encapsulate.
     * @return The encapsulated session key.
     * @throws GeneralSecurityException
     *             In case of any problems setting up the encryption.
     */
    public byte[] encapsulate(SecretKey sessionKey) throws GeneralSecurityException {
        // A new Cipher on every call, so no cipher state is shared between calls.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.WRAP_MODE, certificate);
        // Returns the OAEP-wrapped key bytes, not a frame; the transformation must match the one
        // used to unwrap.
        return cipher.wrap(sessionKey);
    }

}
