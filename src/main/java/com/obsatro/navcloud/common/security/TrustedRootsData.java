package com.obsatro.navcloud.common.security;

import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.security.auth.x500.X500Principal;

/**
 * <p>Contains information about the set of trusted root authorities.</p>
 *
 */
@ParametersAreNonnullByDefault
class TrustedRootsData {
    private final Map<X500Principal, X509Certificate> trustedRootsMap;

    private final Set<SubjectPublicKeyInfo> identities;

    TrustedRootsData(final Map<X500Principal, X509Certificate> trustedRootsMap,
            final Set<SubjectPublicKeyInfo> identities) {
        // These are read-only views, not copies. Changes the caller makes to the passed
        // collections still show through.
        this.trustedRootsMap = Collections.unmodifiableMap(trustedRootsMap);
        this.identities = Collections.unmodifiableSet(identities);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        final TrustedRootsData other = (TrustedRootsData) obj;
        // Equality uses both the identities and the root map. hashCode combines the same two
        // fields, so equal instances hash alike.
        if (!identities.equals(other.identities)) {
            return false;
        }

        return this.trustedRootsMap.equals(other.trustedRootsMap);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Example: a map hash of 2 and a set hash of 5 give 2 * 31 + 5 = 67.
        return trustedRootsMap.hashCode() * 31 + identities.hashCode();
    }

    /**
     * Returns a map of all the trusted root authorities.
     *
     * @return A map that is indexed by subject DN.
     */
    public Map<X500Principal, X509Certificate> getTrustedRootsMap() {
        // The returned map is read-only, and put throws UnsupportedOperationException.
        return this.trustedRootsMap;
    }

    /**
     * Returns all the known root authority identities (SPKI). This set is used to quickly check if a
     * certificate is one of the trusted roots.
     *
     * @return A set of SPKI's of the trusted certificates.
     */
    public Set<SubjectPublicKeyInfo> getIdentities() {
        return this.identities;
    }


}
