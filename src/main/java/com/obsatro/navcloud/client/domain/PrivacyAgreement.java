/*
 * Pairs a tag with an agreement body, both required to be non-null.
 */
package com.obsatro.navcloud.client.domain;

import com.google.common.base.Preconditions;

import java.io.Serializable;

public class PrivacyAgreement implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String tag;
    private final String body;

    /**
     * A null tag or body fails here with NullPointerException.
     */
    public PrivacyAgreement(final String tag, final String body) {
        this.tag = Preconditions.checkNotNull(tag);
        this.body = Preconditions.checkNotNull(body);
    }

    public String getTag() {
        return tag;
    }

    public String getBody() {
        return body;
    }

}
