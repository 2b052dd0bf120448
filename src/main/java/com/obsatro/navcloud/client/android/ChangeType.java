package com.obsatro.navcloud.client.android;

/** What changed between two versions of a synchronised entity. */
public enum ChangeType {
    NONE, METADATA, METADATA_AND_VALUE
}
