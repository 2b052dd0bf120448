/*
 * Supplies the base repository with an interceptor that authenticates every request and keeps the
 * server's session cookie. Before each call it sends the stored cookie if one exists, and
 * otherwise the user token as a header. After the call it stores the first Set-Cookie value, so
 * later requests use the cookie instead of the token.
 */
package com.obsatro.mydrive.ttcloud.gor

import android.content.Context
import android.text.TextUtils

import com.obsatro.mydrive.commons.utils.Preferences

import okhttp3.Interceptor

class GorRepositoryProduction : GorRepositoryBase {
    constructor(
        context: Context,
        tokenProvider: GorRepository.TokenProvider,
        appVersion: String
    ) : super(tokenProvider, appVersion, Interceptor { chain ->
        val newRequest = chain.request().newBuilder()
        // Read on every request, so a cookie saved by an earlier response applies at once.
        val cookies =
            Preferences.getStringPreference(
                context,
                "gor_cookies",
                null
            )
        // The cookie takes priority; no token header is sent while a cookie is stored.
        if (cookies != null && cookies.isNotEmpty()) {
            newRequest.addHeader("Cookie", cookies)
        } else {
            val token = tokenProvider.userToken
            if (!TextUtils.isEmpty(token)) {
                newRequest.addHeader("X_OAUTH_ACCESS_TOKEN", token)
            }
        }

        val response = chain.proceed(newRequest.build())
        // Only the first Set-Cookie value is kept, and it overwrites any earlier one.
        val cookie = response.headers("Set-Cookie")
        if (cookie.isNotEmpty()) {
            Preferences.storeStringPreference(
                context,
                "gor_cookies",
                cookie[0]
            )
        }
        response
    })
}
