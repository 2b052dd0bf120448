/*
 * Registers the fragments of the connect flow, traffic viewer, contacts, favorites, routes, road
 * trips, settings and intro screens for Dagger's support-library injection. Each abstract method
 * makes the annotation processor generate a child subcomponent of AppComponent. It also adds that
 * subcomponent's factory, keyed by the returned class, to the fragment injector map from
 * AndroidSupportInjectionModule. When a fragment calls AndroidSupportInjection.inject, the map is
 * searched by the fragment's runtime class, and the matching subcomponent fills its @Inject fields
 * from the app graph.
 */
package com.obsatro.mydrive.dagger.modules

import com.obsatro.mydrive.gui.connectflow.ConnectErrorFragment
import com.obsatro.mydrive.gui.connectflow.ConnectHelpFragment
import com.obsatro.mydrive.gui.connectflow.ConnectStartFragment
import com.obsatro.mydrive.gui.connectflow.ConnectSuccessfulFragment
import com.obsatro.mydrive.gui.connectflow.EnableNotificationsFragment
import com.obsatro.mydrive.gui.connectflow.HelpIdentifyDeviceFragment
import com.obsatro.mydrive.gui.connectflow.Nav4CountrySelectFragment
import com.obsatro.mydrive.gui.connectflow.Nav4SPPInstructionsFragment
import com.obsatro.mydrive.gui.connectflow.NoNeedToPairFragment
import com.obsatro.mydrive.gui.connectflow.PairingInProgressFragment
import com.obsatro.mydrive.gui.connectflow.ReadyToConnectFragment
import com.obsatro.mydrive.gui.connectflow.RequestPermissionsFragment
import com.obsatro.mydrive.gui.fragments.ImportedLocationProgressIndicatorFragment
import com.obsatro.mydrive.gui.fragments.IntroWelcomeFragment
import com.obsatro.mydrive.gui.fragments.IntroWhatsNewFragment
import com.obsatro.mydrive.gui.fragments.NKWRequestIndicatorFragmentBase
import com.obsatro.mydrive.gui.fragments.SettingsFragment
import com.obsatro.mydrive.gui.fragments.YourTomTomDeviceFragment
import com.obsatro.mydrive.gui.fragments.about.AboutThisAppFragment
import com.obsatro.mydrive.gui.fragments.contacts.ContactMultipleFragment
import com.obsatro.mydrive.gui.fragments.contacts.ContactWrongAddressFragment
import com.obsatro.mydrive.gui.fragments.contacts.ContactsFragment
import com.obsatro.mydrive.gui.fragments.contacts.NKWRequestIndicatorFragment
import com.obsatro.mydrive.gui.fragments.favorites.AddFavoriteSearchFragment
import com.obsatro.mydrive.gui.fragments.favorites.FavoritesFragment
import com.obsatro.mydrive.gui.fragments.preview.RoutePreviewFragment
import com.obsatro.mydrive.gui.fragments.roadtrips.CategoriesFragment
import com.obsatro.mydrive.gui.fragments.roadtrips.RoadTripsFragment
import com.obsatro.mydrive.gui.fragments.routes.RoutesFragment
import com.obsatro.mydrive.gui.fragments.saveroute.SaveRouteFragment
import com.obsatro.mydrive.trafficviewer.gui.AddFavoriteFragment
import com.obsatro.mydrive.trafficviewer.gui.ErrorFragmentBase
import com.obsatro.mydrive.trafficviewer.gui.MapFragment
import com.obsatro.mydrive.trafficviewer.gui.NoNetworkErrorFragment
import com.obsatro.mydrive.trafficviewer.gui.SearchResultsFragment

import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * The suppression hides warnings for methods that only the annotation processor reads.
 */
@Module
@Suppress("unused")
abstract class FragmentBindingModule {

    @ContributesAndroidInjector
    abstract fun contributesYourTomTomDeviceFragment(): YourTomTomDeviceFragment

    @ContributesAndroidInjector
    abstract fun contributesImportedLocationProgressIndicatorFragment(): ImportedLocationProgressIndicatorFragment

    /**
     * NKWRequestIndicatorFragment and NKWRequestIndicatorFragmentBase are separate keys. Lookup
     * uses the exact runtime class, so a subclass is never served by its parent's entry.
     */
    @ContributesAndroidInjector
    abstract fun contributesNKWRequestIndicatorFragment(): NKWRequestIndicatorFragment

    @ContributesAndroidInjector
    abstract fun contributesConnectReadyFragment(): ReadyToConnectFragment

    @ContributesAndroidInjector
    abstract fun contributesConnectNoNeedToPairFragment(): NoNeedToPairFragment

    @ContributesAndroidInjector
    abstract fun contributesConnectPairingFragment(): PairingInProgressFragment

    @ContributesAndroidInjector
    abstract fun contributesConnectNav4CountrySelectFragment(): Nav4CountrySelectFragment

    @ContributesAndroidInjector
    abstract fun contributesConnectNav4SPPInstructionsFragment(): Nav4SPPInstructionsFragment

    /**
     * The connect-flow fragments share one package, but each still needs its own method; the
     * listing order has no effect on injection.
     */
    @ContributesAndroidInjector
    abstract fun contributesConnectErrorFragment(): ConnectErrorFragment

    @ContributesAndroidInjector
    abstract fun contributesConnectHelpFragment(): ConnectHelpFragment

    @ContributesAndroidInjector
    abstract fun contributesConnectHelpIdentifyDeviceFragment(): HelpIdentifyDeviceFragment

    @ContributesAndroidInjector
    abstract fun contributesNKWRequestIndicatorFragmentBase(): NKWRequestIndicatorFragmentBase

    @ContributesAndroidInjector
    abstract fun contributesRoutesFragment(): RoutesFragment

    @ContributesAndroidInjector
    abstract fun contributesContactsFragment(): ContactsFragment

    @ContributesAndroidInjector
    abstract fun contributesContactWrongAddressFragment(): ContactWrongAddressFragment

    @ContributesAndroidInjector
    abstract fun contributesContactMultipleFragment(): ContactMultipleFragment

    /**
     * As with the indicator pair, NoNetworkErrorFragment and ErrorFragmentBase are matched
     * separately, so any further subclass of ErrorFragmentBase needs its own method here.
     */
    @ContributesAndroidInjector
    abstract fun contributesNoNetworkErrorFragment(): NoNetworkErrorFragment

    @ContributesAndroidInjector
    abstract fun contributesErrorFragmentBase(): ErrorFragmentBase

    @ContributesAndroidInjector
    abstract fun contributesAddFavoriteFragment(): AddFavoriteFragment

    @ContributesAndroidInjector
    abstract fun contributesFavoritesFragment(): FavoritesFragment

    /**
     * The method name mentions a search favorite, but the key is the return type,
     * AddFavoriteSearchFragment; Dagger ignores the name.
     */
    @ContributesAndroidInjector
    abstract fun contributesSearchFavoriteFragment(): AddFavoriteSearchFragment

    /**
     * A missing entry shows up only at runtime, as an IllegalArgumentException from inject naming
     * the fragment class, not at compile time.
     */
    @ContributesAndroidInjector
    abstract fun contributesMapFragment(): MapFragment

    @ContributesAndroidInjector
    abstract fun contributesAboutThisAppFragment(): AboutThisAppFragment

    @ContributesAndroidInjector
    abstract fun contributesSearchResultsFragment(): SearchResultsFragment

    @ContributesAndroidInjector
    abstract fun contributesSaveRouteFragment(): SaveRouteFragment

    /**
     * contributesConnectEndFragment binds ConnectSuccessfulFragment; as above, only the return
     * type matters.
     */
    @ContributesAndroidInjector
    abstract fun contributesConnectEndFragment(): ConnectSuccessfulFragment

    @ContributesAndroidInjector
    abstract fun contributesConnectNotificationsFragment(): EnableNotificationsFragment

    @ContributesAndroidInjector
    abstract fun contributesRequestPermissionsFragment(): RequestPermissionsFragment

    @ContributesAndroidInjector
    abstract fun contributesConnectStartFragment(): ConnectStartFragment

    @ContributesAndroidInjector
    abstract fun contributesCategoriesFragment(): CategoriesFragment

    @ContributesAndroidInjector
    abstract fun contributesRoadTripsFragment(): RoadTripsFragment

    /**
     * If two methods here returned the same type, Dagger would reject the graph at compile time
     * with a duplicate map key.
     */
    @ContributesAndroidInjector
    abstract fun contributesSettingsFragment(): SettingsFragment

    @ContributesAndroidInjector
    abstract fun contributesRoutePreviewFragment(): RoutePreviewFragment

    @ContributesAndroidInjector
    abstract fun contributesIntroWelcomeFragment(): IntroWelcomeFragment

    /**
     * IntroWelcomeFragment and IntroWhatsNewFragment are distinct keys, so each intro page must be
     * listed.
     */
    @ContributesAndroidInjector
    abstract fun contributesIntroWhatsNewFragment(): IntroWhatsNewFragment
}
