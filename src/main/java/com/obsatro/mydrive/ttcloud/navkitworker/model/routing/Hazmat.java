/*
 * Records which hazardous-material classes a vehicle carries, as nine numbered classes and three
 * other categories, and turns the set flags into request parameters under one key. Gson maps each
 * flag to the JSON name in its SerializedName annotation, and the Parcelable methods copy all
 * twelve flags as bytes for passing between Android components. toQuery and getQueryParameters
 * check the flags in the same order but give different results when several are set: the string
 * repeats the key, while the map keeps one value.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class Hazmat implements Parcelable {

    /**
     * The JSON names here are the same strings that toQuery emits as values; for example, this
     * flag appears as USHazmatClass1.
     */
    @SerializedName("USHazmatClass1")
    private boolean mClass1;

    @SerializedName("USHazmatClass2")
    private boolean mClass2;

    @SerializedName("USHazmatClass3")
    private boolean mClass3;

    @SerializedName("USHazmatClass4")
    private boolean mClass4;

    @SerializedName("USHazmatClass5")
    private boolean mClass5;

    @SerializedName("USHazmatClass6")
    private boolean mClass6;

    @SerializedName("USHazmatClass7")
    private boolean mClass7;

    @SerializedName("USHazmatClass8")
    private boolean mClass8;

    @SerializedName("USHazmatClass9")
    private boolean mClass9;

    /**
     * The same holds for the three other categories: their JSON names equal the PARAM_VALUE_
     * constants below.
     */
    @SerializedName("otherHazmatExplosive")
    private boolean mExplosiveMaterials;

    @SerializedName("otherHazmatGeneral")
    private boolean mGeneralHazardousMaterials;

    @SerializedName("otherHazmatHarmfulToWater")
    private boolean mGoodsHarmfulToWater;

    /**
     * A single query key shared by every flag; the value says which class or category is carried.
     */
    private static final String PARAM_KEY = "vehicleLoadType";

    /**
     * Numbered classes append their digit to this prefix, so class 9 becomes USHazmatClass9.
     */
    private static final String PARAM_CLASS = "USHazmatClass";

    private static final String PARAM_VALUE_EXPLOSIVE = "otherHazmatExplosive";

    private static final String PARAM_VALUE_GENERAL = "otherHazmatGeneral";

    private static final String PARAM_VALUE_HARMFUL_TO_WATER = "otherHazmatHarmfulToWater";

    /**
     * Leaves all twelve flags false, for which toQuery returns an empty string and
     * getQueryParameters returns an empty map.
     */
    public Hazmat() {
    }

    /**
     * The parameters put the three other categories before classes 1 to 9, which differs from the
     * field order, so callers must pass arguments in this order.
     */
    public Hazmat(boolean explosiveMaterials, boolean generalHazardousMaterials, boolean goodsHarmfulToWater,
                  boolean class1, boolean class2, boolean class3, boolean class4, boolean class5,
                  boolean class6, boolean class7, boolean class8, boolean class9) {
        mExplosiveMaterials = explosiveMaterials;
        mGeneralHazardousMaterials = generalHazardousMaterials;
        mGoodsHarmfulToWater = goodsHarmfulToWater;
        mClass1 = class1;
        mClass2 = class2;
        mClass3 = class3;
        mClass4 = class4;
        mClass5 = class5;
        mClass6 = class6;
        mClass7 = class7;
        mClass8 = class8;
        mClass9 = class9;
    }

    /**
     * Reads twelve bytes in the order explosive, general, harmful to water, then classes 1 to 9;
     * non-zero means true. This follows writeToParcel, not the field declarations.
     */
    protected Hazmat(Parcel in) {
        mExplosiveMaterials = in.readByte() != 0;
        mGeneralHazardousMaterials = in.readByte() != 0;
        mGoodsHarmfulToWater = in.readByte() != 0;
        mClass1 = in.readByte() != 0;
        mClass2 = in.readByte() != 0;
        mClass3 = in.readByte() != 0;
        mClass4 = in.readByte() != 0;
        mClass5 = in.readByte() != 0;
        mClass6 = in.readByte() != 0;
        mClass7 = in.readByte() != 0;
        mClass8 = in.readByte() != 0;
        mClass9 = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild Hazmat objects from a Parcel.
     */
    public static final Creator<Hazmat> CREATOR = new Creator<Hazmat>() {
        @Override
        public Hazmat createFromParcel(Parcel in) {
            return new Hazmat(in);
        }

        @Override
        public Hazmat[] newArray(int size) {
            return new Hazmat[size];
        }
    };

    /**
     * Zero, because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay identical to the Parcel constructor; inserting or moving a flag in
        // only one of them shifts every later value.
        dest.writeByte((byte) (mExplosiveMaterials ? 1 : 0));
        dest.writeByte((byte) (mGeneralHazardousMaterials ? 1 : 0));
        dest.writeByte((byte) (mGoodsHarmfulToWater ? 1 : 0));
        dest.writeByte((byte) (mClass1 ? 1 : 0));
        dest.writeByte((byte) (mClass2 ? 1 : 0));
        dest.writeByte((byte) (mClass3 ? 1 : 0));
        dest.writeByte((byte) (mClass4 ? 1 : 0));
        dest.writeByte((byte) (mClass5 ? 1 : 0));
        dest.writeByte((byte) (mClass6 ? 1 : 0));
        dest.writeByte((byte) (mClass7 ? 1 : 0));
        dest.writeByte((byte) (mClass8 ? 1 : 0));
        dest.writeByte((byte) (mClass9 ? 1 : 0));
    }

    public boolean isExplosiveMaterials() {
        return mExplosiveMaterials;
    }

    public void setExplosiveMaterials(boolean explosiveMaterials) {
        mExplosiveMaterials = explosiveMaterials;
    }

    public boolean isGeneralHazardousMaterials() {
        return mGeneralHazardousMaterials;
    }

    public void setGeneralHazardousMaterials(boolean generalHazardousMaterials) {
        mGeneralHazardousMaterials = generalHazardousMaterials;
    }

    public boolean isGoodsHarmfulToWater() {
        return mGoodsHarmfulToWater;
    }

    public void setGoodsHarmfulToWater(boolean goodsHarmfulToWater) {
        mGoodsHarmfulToWater = goodsHarmfulToWater;
    }

    public boolean isClass1() {
        return mClass1;
    }

    public void setClass1(boolean class1) {
        mClass1 = class1;
    }

    public boolean isClass2() {
        return mClass2;
    }

    public void setClass2(boolean class2) {
        mClass2 = class2;
    }

    public boolean isClass3() {
        return mClass3;
    }

    public void setClass3(boolean class3) {
        mClass3 = class3;
    }

    public boolean isClass4() {
        return mClass4;
    }

    public void setClass4(boolean class4) {
        mClass4 = class4;
    }

    public boolean isClass5() {
        return mClass5;
    }

    public void setClass5(boolean class5) {
        mClass5 = class5;
    }

    public boolean isClass6() {
        return mClass6;
    }

    public void setClass6(boolean class6) {
        mClass6 = class6;
    }

    public boolean isClass7() {
        return mClass7;
    }

    public void setClass7(boolean class7) {
        mClass7 = class7;
    }

    public boolean isClass8() {
        return mClass8;
    }

    public void setClass8(boolean class8) {
        mClass8 = class8;
    }

    public boolean isClass9() {
        return mClass9;
    }

    public void setClass9(boolean class9) {
        mClass9 = class9;
    }

    /**
     * Each set flag adds '&vehicleLoadType=' plus its value, with classes 1 to 9 first, then
     * explosive, general and harmful to water. Every piece starts with '&', including the first,
     * so the text joins onto a query that already has a parameter. With class 3 and explosive set,
     * the result is &vehicleLoadType=USHazmatClass3&vehicleLoadType=otherHazmatExplosive; with no
     * flag set, it is empty.
     */
    public String toQuery() {
        StringBuilder builder = new StringBuilder();
        if (mClass1) {
            builder.append('&').append(PARAM_KEY).append('=').append(PARAM_CLASS).append(1);
        }
        if (mClass2) {
            builder.append('&').append(PARAM_KEY).append('=').append(PARAM_CLASS).append(2);
        }
        if (mClass3) {
            builder.append('&').append(PARAM_KEY).append('=').append(PARAM_CLASS).append(3);
        }
        if (mClass4) {
            builder.append('&').append(PARAM_KEY).append('=').append(PARAM_CLASS).append(4);
        }
        if (mClass5) {
            builder.append('&').append(PARAM_KEY).append('=').append(PARAM_CLASS).append(5);
        }
        if (mClass6) {
            builder.append('&').append(PARAM_KEY).append('=').append(PARAM_CLASS).append(6);
        }
        if (mClass7) {
            builder.append('&').append(PARAM_KEY).append('=').append(PARAM_CLASS).append(7);
        }
        if (mClass8) {
            builder.append('&').append(PARAM_KEY).append('=').append(PARAM_CLASS).append(8);
        }
        if (mClass9) {
            builder.append('&').append(PARAM_KEY).append('=').append(PARAM_CLASS).append(9);
        }
        if (mExplosiveMaterials) {
            builder.append('&').append(PARAM_KEY).append('=').append(PARAM_VALUE_EXPLOSIVE);
        }
        if (mGeneralHazardousMaterials) {
            builder.append('&').append(PARAM_KEY).append('=').append(PARAM_VALUE_GENERAL);
        }
        if (mGoodsHarmfulToWater) {
            builder.append('&').append(PARAM_KEY).append('=').append(PARAM_VALUE_HARMFUL_TO_WATER);
        }
        return builder.toString();
    }

    /**
     * Every flag uses the same key, so each put replaces the previous value and the map holds at
     * most one entry: the last set flag in the order classes 1 to 9, explosive, general, harmful
     * to water. With class 3 and explosive set, the map is {vehicleLoadType=otherHazmatExplosive},
     * whereas toQuery keeps both.
     */
    public Map<String, Object> getQueryParameters() {
        Map<String, Object> queryParams = new HashMap<>();
        if (mClass1) {
            queryParams.put(PARAM_KEY, PARAM_CLASS + 1);
        }
        if (mClass2) {
            queryParams.put(PARAM_KEY, PARAM_CLASS + 2);
        }
        if (mClass3) {
            queryParams.put(PARAM_KEY, PARAM_CLASS + 3);
        }
        if (mClass4) {
            queryParams.put(PARAM_KEY, PARAM_CLASS + 4);
        }
        if (mClass5) {
            queryParams.put(PARAM_KEY, PARAM_CLASS + 5);
        }
        if (mClass6) {
            queryParams.put(PARAM_KEY, PARAM_CLASS + 6);
        }
        if (mClass7) {
            queryParams.put(PARAM_KEY, PARAM_CLASS + 7);
        }
        if (mClass8) {
            queryParams.put(PARAM_KEY, PARAM_CLASS + 8);
        }
        if (mClass9) {
            queryParams.put(PARAM_KEY, PARAM_CLASS + 9);
        }
        // The three other categories are checked after the numbered classes, so any of them
        // overrides a class value.
        if (mExplosiveMaterials) {
            queryParams.put(PARAM_KEY, PARAM_VALUE_EXPLOSIVE);
        }
        if (mGeneralHazardousMaterials) {
            queryParams.put(PARAM_KEY, PARAM_VALUE_GENERAL);
        }
        if (mGoodsHarmfulToWater) {
            queryParams.put(PARAM_KEY, PARAM_VALUE_HARMFUL_TO_WATER);
        }
        return queryParams;
    }
}
