/*
 * Holds one service-rights period (service type, start, expiry, region) read from XML and maps its
 * service type to display resources. A static multimap links product ids to the service types they
 * grant, which includes() checks against this interval's type. A fixed map links supported types
 * to name strings, which isProductSupported and getResourceIdProductName read. The static product
 * map is filled by the constructor, so includes() only sees entries once at least one Interval has
 * been created.
 */
package com.obsatro.mydrive.tomtomservices.model;

import android.content.Context;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;
import com.obsatro.mydrive.tomtomservices.R;

import java.util.Locale;
import java.util.Map;

public class Interval {

    /**
     * Keyed by product id; one id can grant several types, e.g. the 15130 id grants both SPD_CU
     * and DYNSC.
     */
    private static final Multimap<String, String> sSupportedProductsIds = ArrayListMultimap.create();
    public static final int LIFETIME = 5;
    /**
     * Both camera types share one name string, so the France check below applies to SPD_CU and
     * DYNSC alike.
     */
    private final Map<String, Integer> SUPPORTED_PRODUCTS = ImmutableMap.of(
            ServiceType.SPD_CU.name(), R.string.tt_mobile_service_camera,
            ServiceType.DYNSC.name(), R.string.tt_mobile_service_camera,
            ServiceType.NAVTRAFFIC.name(), R.string.tt_mobile_service_traffic
    );
    private String serviceType;
    private long expiry;
    private long start;
    private String region;

    private boolean mPendingRegistration = false;

    public Interval() {
        sSupportedProductsIds.put("com.obsatro.mydrive.android_15130", ServiceType.SPD_CU.name());
        sSupportedProductsIds.put("com.obsatro.mydrive.android_15130", ServiceType.DYNSC.name());

        sSupportedProductsIds.put("com.obsatro.mydrive.android_15170", ServiceType.NAVTRAFFIC.name());
        sSupportedProductsIds.put("com.obsatro.mydrive.android_15172", ServiceType.NAVTRAFFIC.name());
        sSupportedProductsIds.put("MockedPurchase", ServiceType.NAVTRAFFIC.name());

    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * Call only when isProductSupported is true: for any other type the lookup yields null and
     * unboxing it throws NullPointerException.
     */
    public int getResourceIdProductName(boolean inFrance) {
        if (inFrance && SUPPORTED_PRODUCTS.get(serviceType) == R.string.tt_mobile_service_camera) {
            return R.string.tt_mobile_service_camerafrance;
        } else {
            return SUPPORTED_PRODUCTS.get(serviceType);
        }
    }

    public boolean isProductSupported() {
        return SUPPORTED_PRODUCTS.containsKey(serviceType);
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public String getRegion() {
        return region;
    }

    public int getIconResource(Context context) {
        // Builds the drawable name from the lower-cased type, e.g. NAVTRAFFIC gives
        // "ic_navtraffic"; getIdentifier returns 0 when no such drawable exists, and a null
        // serviceType throws here.
        String drawableName = String.format("ic_%s", getServiceType().toLowerCase(Locale.ROOT));
        return context.getResources().getIdentifier(drawableName, "drawable", context.getApplicationContext().getPackageName());
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public boolean hasPendingRegistration() {
        return mPendingRegistration;
    }

    public void setPendingRegistration(boolean pendingRegistration) {
        mPendingRegistration = pendingRegistration;
    }

    /**
     * Multimap.get returns an empty collection for an unknown id, so unlisted products give false
     * rather than throwing.
     */
    public boolean includes(final String productId) {
        return sSupportedProductsIds.get(productId).contains(serviceType);
    }

    @Override
    public String toString() {
        return "Interval{" +
               "serviceType='" + serviceType + '\'' +
               ", expiry=" + expiry +
               ", start=" + start +
               ", region=" + region +
               '}';
    }

    public enum ServiceType {
        SPD_CU,
        DYNSC,
        NAVTRAFFIC;
    }
}
