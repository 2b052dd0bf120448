/*
 * Holds one service right period (service type, start, expiry, region, pending-registration flag)
 * and maps its service type to display resources and to the purchase product ids that cover it.
 * Two tables serve the lookups: an instance map from service type name to a string resource, and a
 * static multimap from product id to service type names that every constructor call fills.
 */
package com.obsatro.mydrive.tomtomservices.datamodel;

import android.content.Context;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;
import com.obsatro.mydrive.tomtomservices.R;

import java.util.Locale;
import java.util.Map;

public class Interval {
    public static final int LIFETIME = 5;

	public enum ServiceType {
		SPD_CU, DYNSC, NAVTRAFFIC;
	}

	private String serviceType;

	private long expiry;

	private long start;

	private String region;

    /**
     * Both camera types share one name resource; getResourceIdProductName swaps it for the France
     * variant on request.
     */
    private final Map<String, Integer> SUPPORTED_PRODUCTS = ImmutableMap.of(ServiceType.SPD_CU.name(),
			R.string.tt_mobile_service_camera, ServiceType.DYNSC.name(),
			R.string.tt_mobile_service_camera, ServiceType.NAVTRAFFIC.name(),
			R.string.tt_mobile_service_traffic);

    private boolean mPendingRegistration = false;

	private static final Multimap<String, String> sSupportedProductsIds = ArrayListMultimap.create();


	/**
	 * The multimap is static and list-backed, so each construction appends these pairs again;
	 * includes only tests membership, so repeats do not change its answer.
	 */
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
     * Precondition: isProductSupported() is true, since an unlisted type yields null, which cannot
     * unbox to int. Example: DYNSC with cameraFrance true gives the camerafrance string, while
     * NAVTRAFFIC always gives the traffic string.
     */
    public int getResourceIdProductName(boolean cameraFrance){
        if(cameraFrance && SUPPORTED_PRODUCTS.get(serviceType) == R.string.tt_mobile_service_camera ){
            return R.string.tt_mobile_service_camerafrance;
        }
        return SUPPORTED_PRODUCTS.get(serviceType);
    }

    public boolean isProductSupported(){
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
        // For NAVTRAFFIC this looks up the drawable ic_navtraffic; a null service type fails here.
        final String iconName = String.format("ic_%s",getServiceType().toLowerCase(Locale.ROOT));
        return context.getResources().getIdentifier(iconName, "drawable", context.getApplicationContext().getPackageName());
    }

	public void setRegion(String region) {
		this.region = region;
	}

    public boolean hasPendingRegistration() {
        return mPendingRegistration;
    }

    public void setPendingRegistration(boolean pendingRegistration) {
        this.mPendingRegistration = pendingRegistration;
    }

	/**
	 * An unknown product id gets an empty list, so the answer is false; the first listed id covers
	 * both SPD_CU and DYNSC.
	 */
	public boolean includes(String productId){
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
}
