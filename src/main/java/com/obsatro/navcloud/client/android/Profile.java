package com.obsatro.navcloud.client.android;

import com.google.common.base.Preconditions;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Holds a copy of profile archive data.
 */
@ParametersAreNonnullByDefault
public class Profile {

    private final byte[] profileData;

    /* package */ Profile(final byte[] profileData) {
        // The data is copied in and out, so no caller can change the stored bytes through an array
        // it holds.
        this.profileData = Preconditions.checkNotNull(profileData).clone();
    }

    /**
     * Retrieves a copy of the profile data
     *
     * @return copy of the profile data, never <code>null</code>
     */
    public byte[] getProfileArchive() {
        return profileData.clone();
    }
}
