package com.obsatro.mydrive.ttcloud.gor

import android.content.Context

import com.obsatro.mydrive.BuildConfig
import com.obsatro.mydrive.commons.utils.Preferences

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import retrofit2.HttpException

import java.net.HttpURLConnection

/**
 * Makes the itinerary and routing repositories (their address: the "mydrive.gor.url" setting).
 */
object GorRepositoriesFactory {

    /** How often one call renews the token after an authorisation failure. */
    private const val MAX_TOKEN_RENEWALS = 1

    @JvmStatic
    fun getGorRepository(context: Context): GorRepository = getGorRepository(context, null)

    /**
     * @param onRefreshToken renews the token when a call is refused with 401 or 403; null: no
     * renewal, the error passes on.
     */
    @JvmStatic
    fun getGorRepository(context: Context, onRefreshToken: OnRefreshTokenCallback?): GorRepository {
        val appContext = context.applicationContext ?: context
        return GorRepositoryProduction(appContext, ContextTokenProvider(appContext, onRefreshToken),
            BuildConfig.VERSION_NAME)
    }

    @JvmStatic
    fun getGorRoutingRepository(routingKey: String, context: Context): GorRoutingRepository =
        GorRoutingRepositoryProduction(routingKey, BuildConfig.VERSION_NAME)

    /**
     * The token is the stored NavCloud token; a renewal drops the stored session cookie and
     * stores the new token, then the call is made again.
     */
    private class ContextTokenProvider(
        private val context: Context,
        private val onRefreshToken: OnRefreshTokenCallback?
    ) : GorRepository.TokenProvider {

        override val userToken: String
            get() = Preferences.getStringPreferenceSimpleDecryption(context, "NavCloud", null) ?: ""

        override val retryFunction: Function<Observable<Throwable>, ObservableSource<*>> =
            Function { errors ->
                var renewals = 0
                errors.flatMap { error ->
                    val unauthorised = error is HttpException && (error.code() == HttpURLConnection.HTTP_UNAUTHORIZED || error.code() == HttpURLConnection.HTTP_FORBIDDEN)
                    if (onRefreshToken == null || !unauthorised || renewals >= MAX_TOKEN_RENEWALS) {
                        Observable.error<String>(error)
                    } else {
                        renewals++
                        Preferences.storeStringPreference(context, "gor_cookies", "")
                        onRefreshToken.onRefreshToken()
                    }
                }
            }
    }
}
