package com.obsatro.navcloud.common.security;

import java.io.Serializable;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * <p>Represents a public key information from an X.509 certificate. A subject public key information holds the
 * algorithm identifier and public key value.</p> <p>Certificate pinning relies on subject public key information.
 * Instances of this class are immutable.</p>
 */
@ParametersAreNonnullByDefault
public final class SubjectPublicKeyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the complete encoded SubjectPublicKeyInfo as returned by getEncoded. This structure
     * includes the algorithm identifier, so that identifier takes part in equality.
     */
    private final byte[] encodedSpki;

    /**
     * Cached lazily, with 0 meaning "not yet computed". Being transient, it is 0 again after
     * deserialisation and is recomputed on first use.
     */
    private transient int hashCode;

    private SubjectPublicKeyInfo(final byte[] encodedSpki) {
        this.encodedSpki = encodedSpki;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        // The cast selects the typed overload below, so this is not a recursive call.
        return (o instanceof SubjectPublicKeyInfo) && (this.equals((SubjectPublicKeyInfo) o));
    }

    /**
     * <p>Compares this SPKI to another for equality.</p> <p>Note that this method uses only the information from the
     * underlying byte array (the encoded public key part). Other parts of the {@link SubjectPublicKeyInfo} structure
     * (or that is the actual X.509 certificate) like algorithm identifier, issuer (CA), serial number, etc are
     * disregarded.</P>
     *
     * @param spki
     *            The other SPKI to compare.
     * @return {@code true} if the other SPKI's encoded data equals this SPKI's encoded data; otherwise {@code false}.
     */
    public boolean equals(@CheckForNull final SubjectPublicKeyInfo spki) {
        // Byte-for-byte comparison: two keys match only if their encodings are identical in length
        // and content.
        return spki != null && Arrays.equals(this.encodedSpki, spki.encodedSpki);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int tmpHashCode = this.hashCode;
        // An array whose hash really is 0 is rehashed on every call. This costs time but does not
        // change the result.
        if (tmpHashCode == 0) {
            tmpHashCode = Arrays.hashCode(this.encodedSpki);
            this.hashCode = tmpHashCode;
        }
        return tmpHashCode;
    }

    /**
     * Converts an X509 encoded key specification to an SPKI representation. The specified key spec must use the
     * {@linkplain X509EncodedKeySpec#getFormat() X.509 encoding format} (i.e. content must be a X.509
     * SubjectPublicKeyInfo structure).
     *
     * @param keySpec
     *            The key specification. Format must be <code>"X.509"</code>.
     * @return An {@link SubjectPublicKeyInfo} representation of the specified key spec.
     * @throws IllegalArgumentException
     *             If the key specification did not use the X.509 encoding format.
     */
    public static SubjectPublicKeyInfo valueOf(final X509EncodedKeySpec keySpec) {
        // Pins built here compare equal to certificate keys from the other valueOf, because both
        // hold the same X.509 encoding.
        if ((!"X.509".equals(keySpec.getFormat()))) {
            throw new IllegalArgumentException("Pinned authorities must use X.509 encoding.");
        }
        return new SubjectPublicKeyInfo(keySpec.getEncoded());
    }

    /**
     * Converts the public key part of an X509 certificate to an SPKI representation.
     *
     * @param cert
     *            The certificate to get the SPKI information from.
     * @return An {@link SubjectPublicKeyInfo} representation of the specified certificate.
     */
    public static SubjectPublicKeyInfo valueOf(final X509Certificate cert) {
        final PublicKey publicKey = cert.getPublicKey();
        // A key in any other format could never equal an X.509-encoded pin, so it is rejected.
        if (!"X.509".equals(publicKey.getFormat())) {
            throw new IllegalArgumentException("Incorrect public key format: " + publicKey.getFormat());
        }
        return new SubjectPublicKeyInfo(publicKey.getEncoded());
    }

}
