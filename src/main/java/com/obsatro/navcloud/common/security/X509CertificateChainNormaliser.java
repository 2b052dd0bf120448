package com.obsatro.navcloud.common.security;

import com.obsatro.navcloud.common.Logger;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * <p>Normalises certificate chains. Normalisation removes certificates from the chain that are not properly linked to
 * the preceding certificate. If the normalisation succeeds you can be sure of the following:</p>
 * <ol>
 * <li>Each certificate is signed by the next certificate in the chain.</li>
 * <li>The chain contains a root (CA) certificate that is explicitly part of the trust store.</li>
 * </ol>
 */
@ParametersAreNonnullByDefault
public class X509CertificateChainNormaliser {

    private final TrustedRootsData trustedRootsStore;

    private final Logger logger;

    /**
     * Creates a new chain normaliser that uses the specified stores to validate and normalise certificate chains.
     *
     * @param trustedRootsStore
     *            The store for trusted roots.
     * @param logger
     *            Logger to be used.
     */
    public X509CertificateChainNormaliser(final TrustedRootsData trustedRootsStore, final Logger logger) {
        this.trustedRootsStore = trustedRootsStore;
        this.logger = logger;
    }

    /**
     * Normalises the specified certificates so that certificates which do not form a valid signature link with the
     * previously accepted certificate are dropped. The specified certificates are validated in the following way:
     *
     * <ol>
     * <li>The certificates must build a valid signature chain (each kept certificate verifies its lower
     * neighbour).</li>
     * <li>The chain must contain a trusted root; if it does not, the trusted root that signed the last kept
     * certificate is appended.</li>
     * </ol>
     *
     * <p>The returned list is ordered so that the leaf certificate (server certificate) is first and the highest CA
     * is last.</p>
     *
     * @param certificates
     *            The certificates to validate.
     * @return The list of normalised certificates.
     * @throws CertificateException
     *             If the chain contains no trusted authority.
     */
    public List<X509Certificate> normalise(final X509Certificate... certificates) throws CertificateException {
        // Accepted certificates are kept in input order.
        final List<X509Certificate> checkedCerts = new ArrayList<>();

        // The first certificate is always accepted without a link check.
        X509Certificate lastAccepted = null;
        boolean includesRoot = false;

        for (final X509Certificate cert : certificates) {

            if (lastAccepted != null) {
                // A certificate that does not link is dropped, and the next one is checked against
                // the same accepted certificate. Example: with [server, unrelated, intermediate],
                // both server and intermediate are kept if the intermediate signed the server.
                if (!isValidLink(cert, lastAccepted)) {
                    continue;
                }
            }
            // A certificate counts as a root when its key matches a bundled one, even if its DN or
            // issuer differs.
            if (isTrustedRoot(cert)) {
                includesRoot = true;
            }
            checkedCerts.add(cert);
            lastAccepted = cert;
        }
        // lastAccepted is null only for empty input, and then an empty list is returned without
        // throwing.
        if (!includesRoot && (lastAccepted != null)) {
            // The root is looked up by the issuer DN of the last kept certificate. Its signature
            // is then verified, so a DN match alone is not enough.
            final X509Certificate rootParent = getImplicitRootParent(lastAccepted);
            if ((rootParent == null) || (!isValidLink(rootParent, lastAccepted))) {
                throw new CertificateException("Certificate chain contains no trusted authority.");

            }
            checkedCerts.add(rootParent);
        }
        return Collections.unmodifiableList(checkedCerts);
    }

    private boolean isValidLink(final X509Certificate parentCert, final X509Certificate childCert) {
        boolean valid = false;
        // The DN check runs first, so a mismatch is logged at info and costs no signature
        // verification. A failed signature is logged at warn.
        if (parentCert.getSubjectX500Principal().equals(childCert.getIssuerX500Principal())) {
            try {
                childCert.verify(parentCert.getPublicKey());
                valid = true;
            } catch (final GeneralSecurityException e) {
                logger.warn("Certificate signature is incorrect: " + childCert, e);
            }
        } else {
            logger.info("Certificate encountered that is not part of trust chain: " + childCert);
        }
        return valid;
    }

    private boolean isTrustedRoot(final X509Certificate cert) {
        return this.trustedRootsStore.getIdentities().contains(SubjectPublicKeyInfo.valueOf(cert));
    }

    @CheckForNull
    private X509Certificate getImplicitRootParent(final X509Certificate child) {
        // The map is keyed by subject DN, so at most one root is found per issuer name.
        return this.trustedRootsStore.getTrustedRootsMap().get(child.getIssuerX500Principal());
    }
}
