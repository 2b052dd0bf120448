/*
 * Supplies the single AnalyticsManager for the graph and also registers it with AnalyticsInjector,
 * so code reached statically and code reached by injection share one instance.
 */
package com.obsatro.mydrive.dagger.modules

import android.content.Context

import com.obsatro.mydrive.analytics.GoogleAnalyticsManagerImpl
import com.obsatro.mydrive.commons.analytics.AnalyticsInjector
import com.obsatro.mydrive.commons.analytics.AnalyticsManager
import com.obsatro.mydrive.commons.analytics.FakeAnalyticsManagerImpl

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AnalyticsModule {

    @Provides
    @Singleton
    fun providesAnalyticsManager(context: Context): AnalyticsManager =
            (if (isNotBetaTesting()) {
                GoogleAnalyticsManagerImpl(context).also { AnalyticsInjector.setAnalyticsManager(it) }
            } else {
                FakeAnalyticsManagerImpl().also { AnalyticsInjector.setAnalyticsManager(it) }
            })

    companion object {
        // Returns true as written, so the Google-backed manager is the one built.
        private fun isNotBetaTesting() = true
    }

}
