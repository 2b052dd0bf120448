package com.obsatro.navcloud.common.iam;

/** Base-64 encoding, supplied by the platform. */
public interface Base64Encoder {
    String encode(byte[] bytes);
}
