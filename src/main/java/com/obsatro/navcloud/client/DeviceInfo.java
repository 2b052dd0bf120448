/*
 * Identifies a device by id and initial name. The id is checked by Device.verifyDeviceId, and
 * equality covers both fields.
 */
package com.obsatro.navcloud.client;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DeviceInfo {

    /**
     * Throws NullPointerException for a null id or name, and IllegalArgumentException for an id
     * starting with '_' or longer than 512 characters.
     */
    public DeviceInfo(final String id, final String initialName) {
        this.id = Device.verifyDeviceId(id);
        this.initialName = Preconditions.checkNotNull(initialName);
    }

    public String getId() {
        return id;
    }

    public String getInitialName() {
        return initialName;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id, initialName);
    }

    /**
     * Both fields are set in the constructor and never null, so Objects.equal here compares plain
     * strings.
     */
    public boolean equals(final @Nullable DeviceInfo other) {
        return other == this || (other != null && 
                Objects.equal(id, other.id) &&
                Objects.equal(initialName, other.initialName));
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof DeviceInfo && equals((DeviceInfo) other);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("initialName", initialName)
            .toString();
    }

    private String id;

    private String initialName;
}
