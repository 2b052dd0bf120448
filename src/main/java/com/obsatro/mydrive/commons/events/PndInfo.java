/*
 * Parcelable, immutable snapshot of a device's muid, model name and MAC address, plus three
 * tri-state feature flags. In each Boolean flag, null means the feature is unsupported, and a
 * non-null value means it is supported and gives its enabled state; the supports* and is*Enabled
 * pairs decode that. Instances come from Builder.build(), which refuses to build when both muid
 * and model name are null, or from a parcel through CREATOR. Builder.copyFrom seeds a builder from
 * an existing instance so selected fields can be changed. sEmptyPndInfo is an instance with every
 * field null.
 */
package com.obsatro.mydrive.commons.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PndInfo implements Parcelable {

    public static final String INTENT_ACTION = "com.obsatro.mydrive.commons.events.PndInfo";

    public static final String INTENT_KEY =  "key_pndinfo";
    /**
     * Built by the private constructor, so every getter returns null and every supports* method
     * returns false.
     */
    public static PndInfo sEmptyPndInfo = new PndInfo();

    private final String mMuid;
    private final String mModelName;
    private final String mMacAddress;
    private final Boolean mConnectivity;
    private final Boolean mNotifications;
    private final Boolean mHandsFreeCalling;

    private PndInfo() {
        mMuid = null;
        mConnectivity = null;
        mNotifications = null;
        mHandsFreeCalling = null;
        mModelName = null;
        mMacAddress = null;
    }

    /**
     * Copies the builder's fields without checks; the null test lives in Builder.build().
     */
    PndInfo(final Builder builder) {
        this.mMuid = builder.getMuid();
        this.mConnectivity = builder.getConnectivity();
        this.mNotifications = builder.getNotifications();
        this.mHandsFreeCalling = builder.getHandsFreeCalling();
        this.mModelName = builder.getModelName();
        this.mMacAddress = builder.getMacAddress();
    }

    @Nullable
    public String getMuid() {
        return mMuid;
    }

    @Nullable
    public String getModelName() {
        return mModelName;
    }

    @Nullable
    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * Any non-null value, including FALSE, counts as supported.
     */
    public boolean supportsBYOCConnectivity() {
        return mConnectivity != null;
    }

    public boolean isBYOCConnectivityEnabled() {
        // The null check comes first so that unboxing a null Boolean cannot throw. Example: null
        // gives supported=false, enabled=false; FALSE gives true, false; TRUE gives true, true.
        return mConnectivity != null && mConnectivity;
    }

    public boolean supportsNotifications() {
        return mNotifications != null;
    }

    public boolean areNotificationsEnabled() {
        return mNotifications != null && mNotifications;
    }

    public boolean supportsHandsFreeCalling() {
        return mHandsFreeCalling != null;
    }

    public boolean isHandsFreeCallingEnabled() {
        return mHandsFreeCalling != null && mHandsFreeCalling;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PndInfo: ");
        sb.append("MUID: ");
        sb.append(mMuid);
        sb.append(", ");
        sb.append("ModelName: ");
        sb.append(mModelName);
        sb.append(", ");
        sb.append("MacAddress: ");
        sb.append(mMacAddress);
        sb.append(", ");
        sb.append("BYOC: ");
        sb.append(supportsBYOCConnectivity() ? "Supported" : "Not supported");
        // The enabled state is appended only for a supported feature, for example "BYOC:
        // Supported, disabled" versus "BYOC: Not supported".
        if (supportsBYOCConnectivity()) {
            sb.append(isBYOCConnectivityEnabled() ? ", enabled" : ", disabled");
        }
        sb.append(", ");
        sb.append("Notifications: ");
        sb.append(supportsNotifications() ? "Supported" : "Not supported");
        if (supportsNotifications()) {
            sb.append(areNotificationsEnabled() ? ", enabled" : ", disabled");
        }
        sb.append(", ");
        sb.append("HandsFreeCalling: ");
        sb.append(supportsHandsFreeCalling() ? "Supported" : "Not supported");
        if (supportsHandsFreeCalling()) {
            sb.append(isHandsFreeCallingEnabled() ? ", enabled" : ", disabled");
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Reads must follow the order writeToParcel writes them: three strings, then the three flags.
     */
    protected PndInfo(Parcel in) {
        mMuid = in.readString();
        mModelName = in.readString();
        mMacAddress = in.readString();
        // readValue restores either null or a Boolean, so the tri-state survives the round trip.
        mConnectivity = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mNotifications = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mHandsFreeCalling = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMuid);
        dest.writeString(mModelName);
        dest.writeString(mMacAddress);
        // writeValue is used rather than a primitive boolean write so that null, meaning
        // unsupported, is kept.
        dest.writeValue(mConnectivity);
        dest.writeValue(mNotifications);
        dest.writeValue(mHandsFreeCalling);
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<PndInfo> CREATOR = new Parcelable.Creator<PndInfo>() {
        @Override
        public PndInfo createFromParcel(Parcel in) {
            return new PndInfo(in);
        }

        @Override
        public PndInfo[] newArray(int size) {
            return new PndInfo[size];
        }
    };

    /**
     * Mutable accumulator for PndInfo; each setter returns this so calls can be chained.
     */
    public static class Builder {

        private String mMuid;
        private Boolean mConnectivity;
        private Boolean mNotifications;
        private Boolean mHandsFreeCalling;
        private String mModelName;
        private String mMacAddress;

        public Builder setMuid(final String muid) {
            this.mMuid = muid;
            return this;
        }

        public Builder setConnectivity(@Nullable final Boolean connectivity) {
            this.mConnectivity = connectivity;
            return this;
        }

        @Nullable
        public Boolean getConnectivity() {
            return mConnectivity;
        }

        public Builder setNotifications(@Nullable final Boolean notifications) {
            this.mNotifications = notifications;
            return this;
        }

        @Nullable
        public Boolean getNotifications() {
            return mNotifications;
        }

        public Builder setHandsFreeCalling(@Nullable final Boolean handsFreeCalling) {
            this.mHandsFreeCalling = handsFreeCalling;
            return this;
        }

        @Nullable
        public Boolean getHandsFreeCalling() {
            return mHandsFreeCalling;
        }

        public Builder setModelName(final String modelName) {
            this.mModelName = modelName;
            return this;
        }

        public Builder setMacAddress(final String macAddress) {
            this.mMacAddress = macAddress;
            return this;
        }

        @Nullable
        public String getMacAddress() {
            return mMacAddress;
        }

        @Nullable
        public String getModelName() {
            return mModelName;
        }

        @Nullable
        public String getMuid() {
            return mMuid;
        }

        @Nullable
        public PndInfo build() {
            // Example: a builder with only a MAC address set returns null, and one with a muid set
            // returns an instance, so callers must check the result.
            if (mMuid == null && mModelName == null) {
                return null;
            } else {
                return new PndInfo(this);
            }
        }

        /**
         * Reads the outer class's private fields directly and copies nulls as they are, so
         * unsupported flags stay unsupported.
         */
        public Builder copyFrom(PndInfo that) {
            mMuid = that.mMuid;
            mConnectivity = that.mConnectivity;
            mNotifications = that.mNotifications;
            mHandsFreeCalling = that.mHandsFreeCalling;
            mModelName = that.mModelName;
            mMacAddress = that.mMacAddress;
            return this;
        }
    }
}
