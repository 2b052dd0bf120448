/*
 * Immutable event carrying a connection state and, optionally, a device type string and a muid.
 * The one-argument constructor delegates to the full one with both strings null. equals and
 * hashCode consider only the state and the device type, and toString prints only those two. Two
 * events that differ only in muid therefore compare equal and hash alike.
 */
package com.obsatro.mydrive.commons.events;

public class PndSimpleConnectionState {

    private final ConnectionState mState;

    public static enum ConnectionState {
        CONNECTED,

        DISCONNECTED
    }

    private final String mConnectedPndType;
    private final String mMuid;

    /**
     * Delegates with a null device type and a null muid.
     */
    public PndSimpleConnectionState (final ConnectionState state) {
         this(state, null, null);
    }

    public PndSimpleConnectionState(final ConnectionState state, final String connectedPndType, final String muid) {
        // Calls Object's constructor, which does nothing further.
        super();
        this.mState = state;
        this.mConnectedPndType = connectedPndType;
        this.mMuid = muid;
    }

    public ConnectionState getState() {
        return mState;
    }

    public String getConnectedPndType() {
        return mConnectedPndType;
    }

    public String getMuid() {
        return mMuid;
    }

    @Override
    public String toString() {
        return "PndSimpleConnectionState [mState=" + mState + ", mConnectedPndType=" + mConnectedPndType + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // mMuid is left out here to match equals, so equal objects keep equal hash codes.
        result = prime * result + ((mConnectedPndType == null) ? 0 : mConnectedPndType.hashCode());
        result = prime * result + ((mState == null) ? 0 : mState.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        PndSimpleConnectionState other = (PndSimpleConnectionState) obj;
        if (mConnectedPndType == null) {
            if (other.mConnectedPndType != null) {
                return false;
            }
        } else if (!mConnectedPndType.equals(other.mConnectedPndType)) {
            return false;
        }

        // Enum constants are singletons, so == is enough; two null states also compare equal.
        return mState == other.mState;
    }

}
