package com.obsatro.navcloud.client.android;

import com.google.common.base.Preconditions;
import com.obsatro.navcloud.client.domain.PrivacyAgreement;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Holds a {@link PrivacyAgreement} the user is asked to consent to.
 */
@ParametersAreNonnullByDefault
public class NeedConsent {

    private final PrivacyAgreement privacyAgreement;

    /* package */ NeedConsent(final PrivacyAgreement privacyAgreement) {
        // A null agreement fails here, which is why the getter can promise never to return null.
        this.privacyAgreement = Preconditions.checkNotNull(privacyAgreement);
    }

    /**
     * Retrieves the privacy agreement that needs to be accepted.
     *
     * @return privacy agreement to be accepted, never <code>null</code>
     */
    public PrivacyAgreement getPrivacyAgreement() {
        return privacyAgreement;
    }
}
