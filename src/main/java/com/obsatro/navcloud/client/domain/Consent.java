/*
 * Immutable, serializable pair of a consent selector and digest; construction throws
 * NullPointerException if either is null.
 */
package com.obsatro.navcloud.client.domain;

import com.google.common.base.Preconditions;

import java.io.Serializable;

public class Consent implements Serializable {

    /*
     * Serialization UID
     */
    private static final long serialVersionUID = 1;

    /**
     * Consent digest
     */
    private final String digest;

    /**
     * Consent selector - identifier of consent
     */
    private final String selector;

    /**
     * Arguments come selector first and digest second, the reverse of the order the fields are
     * declared in.
     */
    public Consent(String selector, String digest) {
        this.digest = Preconditions.checkNotNull(digest);
        this.selector = Preconditions.checkNotNull(selector);
    }

    public String getDigest() {
        return digest;
    }

    public String getSelector() {
        return selector;
    }
}
