package com.obsatro.mydrive.commons.events;

/**
 * Carry the connectivity state of the communication with our PND over Bluetooth, if any, via event
 * driven communication.
 *
 */
public class PndConnectionState {

    /**
     * The connection state enumeration.
     */
    public static enum ConnectionState {
        /**
         * Bluetooth is disabled.
         */
        BT_DISABLED,

        /**
         * Bluetooth is enabled but no PND is connected.
         */
        BT_ENABLED_NOTCONNECTED,

        /**
         * Bluetooth is enabled and a PND is connected.
         */
        BT_ENABLED_CONNECTED
    };

    private final ConnectionState mState;

    private final String mConnectedPndType;

    private final String mMuid;

    /**
     * Construct with the given state and without PND type.
     *
     * @param state The state of the Bluetooth PND connection
     */
    public PndConnectionState(ConnectionState state) {
        // For this constructor both the PND type and the MUID are null, whatever the state.
        this(state, null, null);
    }

    /**
     * Construct with the given state, PND type and muid.
     *
     * @param state The state of the Bluetooth PND connection
     * @param pndType the type of the connected PND
     * @param muid the MUID of the connected PND
     */
    public PndConnectionState(ConnectionState state, String pndType, String muid) {
        mState = state;
        mConnectedPndType = pndType;
        mMuid = muid;
    }

    /**
     * Get the connection state.
     *
     * @return The connection state
     */
    public ConnectionState getState() {
        return mState;
    }

    /**
     * Get the connected PND type, may be null.
     *
     * @return The type of connected PND
     */
    public String getConnectedPndType() {
        return mConnectedPndType;
    }

    /**
     * Get the connected PND muid, may be null.
     *
     * @return The muid of connected PND
     */
    public String getMuid() {
        return mMuid;
    }

    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "PndConnectionState [mState=" + mState + ", mConnectedPndType=" + mConnectedPndType
                + "]";
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the PND type and the state feed the hash. The MUID is left out, to match equals.
        result = prime * result + ((mConnectedPndType == null) ? 0 : mConnectedPndType.hashCode());
        result = prime * result + ((mState == null) ? 0 : mState.hashCode());
        return result;
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes, so a subclass instance is never equal to one of this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        PndConnectionState other = (PndConnectionState) obj;
        // The MUID is not compared, so two states that differ only in MUID are equal. A null type
        // equals only another null type.
        if (mConnectedPndType == null) {
            if (other.mConnectedPndType != null) {
                return false;
            }
        } else if (!mConnectedPndType.equals(other.mConnectedPndType)) {
            return false;
        }
        // Enum values are compared by identity, which also makes a null state equal to another
        // null state.
        if (mState != other.mState) {
            return false;
        }
        return true;
    }

}
