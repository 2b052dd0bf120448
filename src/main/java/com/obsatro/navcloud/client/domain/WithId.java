package com.obsatro.navcloud.client.domain;

import java.util.UUID;

/** An entity identified by a UUID. */
public interface WithId {
    UUID getId();
}
