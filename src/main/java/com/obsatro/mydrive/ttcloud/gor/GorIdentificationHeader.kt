package com.obsatro.mydrive.ttcloud.gor

import okhttp3.Interceptor

/**
 * Names the calling app and its version on every request to the itinerary and routing services.
 */
object GorIdentificationHeader {

    const val HEADER_NAME = "X-Client-Identification"
    private const val CLIENT_NAME = "MyDrive-Android"

    @JvmStatic
    fun getInterceptor(appVersion: String?): Interceptor = Interceptor { chain ->
        val value = if (appVersion.isNullOrEmpty()) CLIENT_NAME else "$CLIENT_NAME/$appVersion"
        chain.proceed(chain.request().newBuilder().header(HEADER_NAME, value).build())
    }
}
