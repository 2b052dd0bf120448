/*
 * Carries two string route preferences, hilliness and windingness. Gson maps them to the JSON keys
 * in the constants, and Android can pass them between components as a Parcel. The values are
 * stored exactly as given, with no check of their content.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThrillingPreferences implements Parcelable {

    private static final String HILLINESS = "hilliness";
    private static final String WINDINGNESS = "windingness";

    @SerializedName(HILLINESS)
    @Expose
    private String hilliness;

    @SerializedName(WINDINGNESS)
    @Expose
    private String windingness;

    /**
     * Gson needs no setter calls to fill this class, but code that builds it by hand must pass
     * both values here; either may be null.
     */
    public ThrillingPreferences(String hilliness, String windingness) {
        this.hilliness = hilliness;
        this.windingness = windingness;
    }

    public String getHilliness() {
        return hilliness;
    }

    public void setHilliness(String hilliness) {
        this.hilliness = hilliness;
    }

    public String getWindingness() {
        return windingness;
    }

    public void setWindingness(String windingness) {
        this.windingness = windingness;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Hilliness is written first, then windingness; the Parcel constructor reads them in this
        // same order.
        dest.writeString(hilliness);
        dest.writeString(windingness);
    }

    public static final Creator<ThrillingPreferences> CREATOR = new Creator<ThrillingPreferences>() {
        @Override
        public ThrillingPreferences createFromParcel(Parcel in) {
            return new ThrillingPreferences(in);
        }

        @Override
        public ThrillingPreferences[] newArray(int size) {
            return new ThrillingPreferences[size];
        }
    };

    /**
     * Reads the two strings back in write order; null values survive the round trip as null.
     */
    protected ThrillingPreferences(Parcel in) {
        this.hilliness = in.readString();
        this.windingness = in.readString();
    }
}
