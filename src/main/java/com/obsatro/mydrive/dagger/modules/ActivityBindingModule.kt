/*
 * Registers each listed activity with Dagger's Android injection. For every abstract method, the
 * annotation processor generates a subcomponent and puts its factory into the activity injector
 * map that AndroidInjectionModule declares. At runtime, AndroidInjection.inject looks an activity
 * up by its exact class. An activity that injects itself but is missing here fails with an
 * IllegalArgumentException.
 */
package com.obsatro.mydrive.dagger.modules

import com.obsatro.mydrive.authentication.gui.activities.CountrySelectionActivity
import com.obsatro.mydrive.authentication.gui.activities.CreateAccountActivity
import com.obsatro.mydrive.authentication.gui.activities.LoginActivity
import com.obsatro.mydrive.authentication.gui.activities.StateSelectionActivity
import com.obsatro.mydrive.gui.activities.HowToConnectActivity
import com.obsatro.mydrive.gui.activities.LegalInformationActivity
import com.obsatro.mydrive.gui.activities.MainActivity
import com.obsatro.mydrive.gui.activities.PrivacyAgreementActivity
import com.obsatro.mydrive.gui.activities.PromotePNDActivity
import com.obsatro.mydrive.gui.activities.SplashScreenActivity
import com.obsatro.mydrive.gui.activities.TomTomAccountActivity
import com.obsatro.mydrive.gui.activities.notifications.NotificationsSettingsActivity
import com.obsatro.mydrive.gui.activities.status.StatusActivity
import com.obsatro.mydrive.gui.connectflow.ConnectFlowActivity
import com.obsatro.mydrive.gui.connectflow.PairDeviceActivity

import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * App code never calls these methods; only the annotation processor reads them, so the unused
 * warning is suppressed.
 */
@Suppress("unused")
@Module
abstract class ActivityBindingModule {

    /**
     * No modules or scope are given, so each generated subcomponent adds no bindings of its own
     * and sees only what AppComponent provides.
     */
    @ContributesAndroidInjector
    abstract fun contributeMainActivity(): MainActivity

    @ContributesAndroidInjector
    abstract fun contributeSplashScreenActivity(): SplashScreenActivity

    @ContributesAndroidInjector
    abstract fun contributePrivacyAgreementActivity(): PrivacyAgreementActivity

    @ContributesAndroidInjector
    abstract fun contributeLegalInformationActivity(): LegalInformationActivity

    @ContributesAndroidInjector
    abstract fun contributePairDeviceActivity(): PairDeviceActivity

    @ContributesAndroidInjector
    abstract fun contributeNotificationsSettingsActivity(): NotificationsSettingsActivity

    @ContributesAndroidInjector
    abstract fun contributeStatusActivity(): StatusActivity

    @ContributesAndroidInjector
    abstract fun contributePromotePNDActivity(): PromotePNDActivity

    @ContributesAndroidInjector
    abstract fun contributeTomTomAccountActivity(): TomTomAccountActivity

    /**
     * Adding a screen means adding one method like these; the return type is the key, and the
     * method name has no effect.
     */
    @ContributesAndroidInjector
    abstract fun contributeLoginActivity(): LoginActivity

    @ContributesAndroidInjector
    abstract fun contributeCountrySelectionActivity(): CountrySelectionActivity

    @ContributesAndroidInjector
    abstract fun contributeStateSelectionActivity(): StateSelectionActivity

    @ContributesAndroidInjector
    abstract fun contributeCreateAccountActivity(): CreateAccountActivity

    @ContributesAndroidInjector
    abstract fun contributeConnectFlowActivity(): ConnectFlowActivity

    @ContributesAndroidInjector
    abstract fun contributeHowToConnectActivity(): HowToConnectActivity

}
