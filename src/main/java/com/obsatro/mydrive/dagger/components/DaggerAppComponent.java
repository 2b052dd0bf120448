/*
 * Builds the application's object graph and fills the injected fields of the application object,
 * 15 activity classes, 35 fragment classes and 2 service classes. Builder.application and then
 * Builder.build create fresh modules and call initialize, which assigns every provider field in
 * dependency order. After that, a screen's exact class is looked up in a class-keyed map of
 * subcomponent factories. The subcomponent created for it copies shared instances from the
 * component's providers into that screen. One component holds one set of memoized instances, and a
 * second build yields an independent set.
 */
package com.obsatro.mydrive.dagger.components;

import com.google.common.collect.ImmutableMap;
import com.obsatro.mydrive.MyDriveApplication;
import com.obsatro.mydrive.MyDriveApplication_MembersInjector;
import com.obsatro.mydrive.applink.AppLink;
import com.obsatro.mydrive.authentication.gui.activities.CountrySelectionActivity;
import com.obsatro.mydrive.authentication.gui.activities.CreateAccountActivity;
import com.obsatro.mydrive.authentication.gui.activities.LoginActivity;
import com.obsatro.mydrive.authentication.gui.activities.LoginActivity_MembersInjector;
import com.obsatro.mydrive.authentication.gui.activities.StateSelectionActivity;
import com.obsatro.mydrive.cache.categories.CategoryCache;
import com.obsatro.mydrive.cache.roadtrips.RoadTripCache;
import com.obsatro.mydrive.cache.routes.RouteCache;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.dagger.modules.ActivityBindingModule_ContributeConnectFlowActivity;
import com.obsatro.mydrive.dagger.modules.ActivityBindingModule_ContributeCountrySelectionActivity;
import com.obsatro.mydrive.dagger.modules.ActivityBindingModule_ContributeCreateAccountActivity;
import com.obsatro.mydrive.dagger.modules.ActivityBindingModule_ContributeHowToConnectActivity;
import com.obsatro.mydrive.dagger.modules.ActivityBindingModule_ContributeLegalInformationActivity;
import com.obsatro.mydrive.dagger.modules.ActivityBindingModule_ContributeLoginActivity;
import com.obsatro.mydrive.dagger.modules.ActivityBindingModule_ContributeMainActivity;
import com.obsatro.mydrive.dagger.modules.ActivityBindingModule_ContributeNotificationsSettingsActivity;
import com.obsatro.mydrive.dagger.modules.ActivityBindingModule_ContributePairDeviceActivity;
import com.obsatro.mydrive.dagger.modules.ActivityBindingModule_ContributePrivacyAgreementActivity;
import com.obsatro.mydrive.dagger.modules.ActivityBindingModule_ContributePromotePNDActivity;
import com.obsatro.mydrive.dagger.modules.ActivityBindingModule_ContributeSplashScreenActivity;
import com.obsatro.mydrive.dagger.modules.ActivityBindingModule_ContributeStateSelectionActivity;
import com.obsatro.mydrive.dagger.modules.ActivityBindingModule_ContributeStatusActivity;
import com.obsatro.mydrive.dagger.modules.ActivityBindingModule_ContributeTomTomAccountActivity;
import com.obsatro.mydrive.dagger.modules.AnalyticsModule;
import com.obsatro.mydrive.dagger.modules.AnalyticsModule_ProvidesAnalyticsManagerFactory;
import com.obsatro.mydrive.dagger.modules.CacheModule;
import com.obsatro.mydrive.dagger.modules.CacheModule_ProvidesCategoryCacheFactory;
import com.obsatro.mydrive.dagger.modules.CacheModule_ProvidesRoadGTripCacheFactory;
import com.obsatro.mydrive.dagger.modules.CacheModule_ProvidesRouteCacheFactory;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesAboutThisAppFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesAddFavoriteFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesCategoriesFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesConnectEndFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesConnectErrorFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesConnectHelpFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesConnectHelpIdentifyDeviceFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesConnectNav4CountrySelectFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesConnectNav4SPPInstructionsFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesConnectNoNeedToPairFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesConnectNotificationsFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesConnectPairingFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesConnectReadyFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesConnectStartFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesContactMultipleFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesContactWrongAddressFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesContactsFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesErrorFragmentBase;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesFavoritesFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesImportedLocationProgressIndicatorFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesIntroWelcomeFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesIntroWhatsNewFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesMapFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesNKWRequestIndicatorFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesNKWRequestIndicatorFragmentBase;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesNoNetworkErrorFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesRequestPermissionsFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesRoadTripsFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesRoutePreviewFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesRoutesFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesSaveRouteFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesSearchFavoriteFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesSearchResultsFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesSettingsFragment;
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule_ContributesYourTomTomDeviceFragment;
import com.obsatro.mydrive.dagger.modules.ManagersModule;
import com.obsatro.mydrive.dagger.modules.ManagersModule_ProvideLocationManagerFactory;
import com.obsatro.mydrive.dagger.modules.ManagersModule_ProvidePedestrianRouteManagerFactory;
import com.obsatro.mydrive.dagger.modules.ManagersModule_ProvideRouteManagerFactory;
import com.obsatro.mydrive.dagger.modules.ManagersModule_ProvideTrafficAlertsAlarmManagerFactory;
import com.obsatro.mydrive.dagger.modules.RepositoryModule;
import com.obsatro.mydrive.dagger.modules.RepositoryModule_ProvidesGorRepositoryFactory;
import com.obsatro.mydrive.dagger.modules.ServiceBindingModule_ContributesAppLinkService;
import com.obsatro.mydrive.dagger.modules.ServiceBindingModule_ContributesNotificationServerService;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.gui.Navigator_Factory;
import com.obsatro.mydrive.gui.StartFlowController;
import com.obsatro.mydrive.gui.StartFlowController_Factory;
import com.obsatro.mydrive.gui.activities.BaseTutorialActivityWithBluetooth_MembersInjector;
import com.obsatro.mydrive.gui.activities.HowToConnectActivity;
import com.obsatro.mydrive.gui.activities.LegalInformationActivity;
import com.obsatro.mydrive.gui.activities.LegalInformationActivity_MembersInjector;
import com.obsatro.mydrive.gui.activities.MainActivity;
import com.obsatro.mydrive.gui.activities.MainActivity_MembersInjector;
import com.obsatro.mydrive.gui.activities.PrivacyAgreementActivity;
import com.obsatro.mydrive.gui.activities.PrivacyAgreementActivity_MembersInjector;
import com.obsatro.mydrive.gui.activities.PromotePNDActivity;
import com.obsatro.mydrive.gui.activities.PromotePNDActivity_MembersInjector;
import com.obsatro.mydrive.gui.activities.SplashScreenActivity;
import com.obsatro.mydrive.gui.activities.SplashScreenActivity_MembersInjector;
import com.obsatro.mydrive.gui.activities.TomTomAccountActivity;
import com.obsatro.mydrive.gui.activities.TomTomAccountActivity_MembersInjector;
import com.obsatro.mydrive.gui.activities.notifications.NotificationsSettingsActivity;
import com.obsatro.mydrive.gui.activities.notifications.NotificationsSettingsActivity_MembersInjector;
import com.obsatro.mydrive.gui.activities.status.StatusActivity;
import com.obsatro.mydrive.gui.activities.status.StatusActivity_MembersInjector;
import com.obsatro.mydrive.gui.connectflow.ConnectErrorFragment;
import com.obsatro.mydrive.gui.connectflow.ConnectErrorFragment_MembersInjector;
import com.obsatro.mydrive.gui.connectflow.ConnectFlowActivity;
import com.obsatro.mydrive.gui.connectflow.ConnectFlowActivity_MembersInjector;
import com.obsatro.mydrive.gui.connectflow.ConnectHelpFragment;
import com.obsatro.mydrive.gui.connectflow.ConnectHelpFragment_MembersInjector;
import com.obsatro.mydrive.gui.connectflow.ConnectStartFragment;
import com.obsatro.mydrive.gui.connectflow.ConnectStartFragment_MembersInjector;
import com.obsatro.mydrive.gui.connectflow.ConnectSuccessfulFragment;
import com.obsatro.mydrive.gui.connectflow.ConnectSuccessfulFragment_MembersInjector;
import com.obsatro.mydrive.gui.connectflow.EnableNotificationsFragment;
import com.obsatro.mydrive.gui.connectflow.EnableNotificationsFragment_MembersInjector;
import com.obsatro.mydrive.gui.connectflow.HelpIdentifyDeviceFragment;
import com.obsatro.mydrive.gui.connectflow.HelpIdentifyDeviceFragment_MembersInjector;
import com.obsatro.mydrive.gui.connectflow.Nav4CountrySelectFragment;
import com.obsatro.mydrive.gui.connectflow.Nav4CountrySelectFragment_MembersInjector;
import com.obsatro.mydrive.gui.connectflow.Nav4SPPInstructionsFragment;
import com.obsatro.mydrive.gui.connectflow.Nav4SPPInstructionsFragment_MembersInjector;
import com.obsatro.mydrive.gui.connectflow.NoNeedToPairFragment;
import com.obsatro.mydrive.gui.connectflow.NoNeedToPairFragment_MembersInjector;
import com.obsatro.mydrive.gui.connectflow.PairDeviceActivity;
import com.obsatro.mydrive.gui.connectflow.PairDeviceActivity_MembersInjector;
import com.obsatro.mydrive.gui.connectflow.PairingInProgressFragment;
import com.obsatro.mydrive.gui.connectflow.PairingInProgressFragment_MembersInjector;
import com.obsatro.mydrive.gui.connectflow.ReadyToConnectFragment;
import com.obsatro.mydrive.gui.connectflow.ReadyToConnectFragment_MembersInjector;
import com.obsatro.mydrive.gui.connectflow.RequestPermissionsFragment;
import com.obsatro.mydrive.gui.connectflow.RequestPermissionsFragment_MembersInjector;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController_Factory;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator_Factory;
import com.obsatro.mydrive.gui.fragments.ImportedLocationProgressIndicatorFragment;
import com.obsatro.mydrive.gui.fragments.ImportedLocationProgressIndicatorFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.IntroWelcomeFragment;
import com.obsatro.mydrive.gui.fragments.IntroWelcomeFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.IntroWhatsNewFragment;
import com.obsatro.mydrive.gui.fragments.IntroWhatsNewFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.NKWRequestIndicatorFragmentBase;
import com.obsatro.mydrive.gui.fragments.NKWRequestIndicatorFragmentBase_MembersInjector;
import com.obsatro.mydrive.gui.fragments.SettingsFragment;
import com.obsatro.mydrive.gui.fragments.SettingsFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.YourTomTomDeviceFragment;
import com.obsatro.mydrive.gui.fragments.YourTomTomDeviceFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.about.AboutThisAppFragment;
import com.obsatro.mydrive.gui.fragments.about.AboutThisAppFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.contacts.ContactMultipleFragment;
import com.obsatro.mydrive.gui.fragments.contacts.ContactMultipleFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.contacts.ContactWrongAddressFragment;
import com.obsatro.mydrive.gui.fragments.contacts.ContactWrongAddressFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.contacts.ContactsFragment;
import com.obsatro.mydrive.gui.fragments.contacts.ContactsFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.contacts.NKWRequestIndicatorFragment;
import com.obsatro.mydrive.gui.fragments.contacts.NKWRequestIndicatorFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.favorites.AddFavoriteSearchFragment;
import com.obsatro.mydrive.gui.fragments.favorites.AddFavoriteSearchFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.favorites.FavoritesFragment;
import com.obsatro.mydrive.gui.fragments.favorites.FavoritesFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.preview.RoutePreviewFragment;
import com.obsatro.mydrive.gui.fragments.preview.RoutePreviewFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.roadtrips.CategoriesFragment;
import com.obsatro.mydrive.gui.fragments.roadtrips.CategoriesFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.roadtrips.RoadTripsFragment;
import com.obsatro.mydrive.gui.fragments.roadtrips.RoadTripsFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.routes.RoutesFragment;
import com.obsatro.mydrive.gui.fragments.routes.RoutesFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.saveroute.SaveRouteFragment;
import com.obsatro.mydrive.gui.fragments.saveroute.SaveRouteFragment_MembersInjector;
import com.obsatro.mydrive.notifications.NotificationServerService;
import com.obsatro.mydrive.notifications.NotificationServerService_MembersInjector;
import com.obsatro.mydrive.notifications.NotificationsManager;
import com.obsatro.mydrive.notifications.persistence.NotificationStorage;
import com.obsatro.mydrive.services.ManagersProvider;
import com.obsatro.mydrive.services.ManagersProvider_Factory;
import com.obsatro.mydrive.services.ManagersProvider_MembersInjector;
import com.obsatro.mydrive.services.location.LocationManager;
import com.obsatro.mydrive.services.route.RouteManager;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarmManager;
import com.obsatro.mydrive.trafficviewer.gui.AddFavoriteFragment;
import com.obsatro.mydrive.trafficviewer.gui.AddFavoriteFragment_MembersInjector;
import com.obsatro.mydrive.trafficviewer.gui.ErrorFragmentBase;
import com.obsatro.mydrive.trafficviewer.gui.ErrorFragmentBase_MembersInjector;
import com.obsatro.mydrive.trafficviewer.gui.MapFragment;
import com.obsatro.mydrive.trafficviewer.gui.MapFragment_MembersInjector;
import com.obsatro.mydrive.trafficviewer.gui.NoNetworkErrorFragment;
import com.obsatro.mydrive.trafficviewer.gui.SearchResultsFragment;
import com.obsatro.mydrive.trafficviewer.gui.SearchResultsFragment_MembersInjector;
import com.obsatro.mydrive.ttcloud.gor.GorRepository;
import com.obsatro.pnd.PndController;
import com.obsatro.pnd.bluetooth.BluetoothManager;
import com.obsatro.pnd.datasharing.AppLinkManager;
import com.obsatro.pnd.datasharing.AppLinkService;
import com.obsatro.pnd.datasharing.AppLinkService_MembersInjector;
import com.obsatro.pnd.di.PndModule;
import com.obsatro.pnd.di.PndModule_ProvideAppLinkFactory;
import com.obsatro.pnd.di.PndModule_ProvideAppLinkManagerFactory;
import com.obsatro.pnd.di.PndModule_ProvideBluetoothManagerFactory;
import com.obsatro.pnd.di.PndModule_ProvideHeadsetListenerFactory;
import com.obsatro.pnd.di.PndModule_ProvideNav4SetupManagerFactory;
import com.obsatro.pnd.di.PndModule_ProvideNotificationManagerFactory;
import com.obsatro.pnd.di.PndModule_ProvideNotificationServerManagerFactory;
import com.obsatro.pnd.di.PndModule_ProvideNotificationStorageFactory;
import com.obsatro.pnd.di.PndModule_ProvidePndControllerFactory;
import com.obsatro.pnd.di.PndModule_ProvidePndInfoReaderFactory;
import com.obsatro.pnd.di.PndModule_ProvideStorageFactory;
import com.obsatro.pnd.di.PndModule_ProvideStorageImplFactory;
import com.obsatro.pnd.di.PndModule_ProvideVoiceManagerFactory;
import com.obsatro.pnd.legacy.Nav4SetupManager;
import com.obsatro.pnd.notifications.NotificationServerManager;
import com.obsatro.pnd.persistance.DeviceStorage;
import com.obsatro.pnd.persistance.StorageImpl;
import com.obsatro.pnd.pndInfo.PndInfoReader;
import com.obsatro.pnd.voice.BluetoothHeadsetListener;
import com.obsatro.pnd.voice.VoiceManager;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;
import dagger.android.support.DaggerFragment_MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

/**
 * Implements AppComponent with 79 provider fields: one wraps the application, 52 hand out
 * subcomponent factories, and 26 are wrapped in DoubleCheck so each yields a single instance per
 * component. The nested classes come in pairs per injectable class: a Factory that rejects null,
 * and a SubcomponentImpl whose inject method sets the fields. These nested classes are inner
 * (non-static), so they read the outer component's provider fields directly and copy no state into
 * themselves.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Wraps the exact object given to Builder.application, so get() returns that same object every
   * time without needing DoubleCheck. It is assigned inside the analytics statement at the start
   * of the DoubleCheck block in initialize. Every later provider that takes the application reads
   * this field, so moving that statement below any of them would pass null into their factories.
   */
  private Provider<MyDriveApplication> applicationProvider;

  /**
   * Single analytics manager, built from the application on its first get(). Navigator and
   * ConnectFlowNavigator are both built from this provider, and the application object and most
   * screens receive this same instance.
   */
  private Provider<AnalyticsManager> providesAnalyticsManagerProvider;

  /**
   * Each factory-provider field returns a new factory object on every get(), unlike the
   * DoubleCheck fields. The factories keep no state beyond their link to this component. These
   * first 15 fields serve activities, and androidInjectorFactories maps each activity class to one
   * of them.
   */
  private Provider<ActivityBindingModule_ContributeMainActivity.MainActivitySubcomponent.Factory>
      mainActivitySubcomponentFactoryProvider;

  private Provider<ActivityBindingModule_ContributePairDeviceActivity.PairDeviceActivitySubcomponent.Factory>
      pairDeviceActivitySubcomponentFactoryProvider;

  private Provider<ActivityBindingModule_ContributePromotePNDActivity.PromotePNDActivitySubcomponent.Factory>
      promotePNDActivitySubcomponentFactoryProvider;

  private Provider<ActivityBindingModule_ContributeLoginActivity.LoginActivitySubcomponent.Factory>
      loginActivitySubcomponentFactoryProvider;

  private Provider<ActivityBindingModule_ContributeStatusActivity.StatusActivitySubcomponent.Factory>
      statusActivitySubcomponentFactoryProvider;

  private Provider<ActivityBindingModule_ContributeLegalInformationActivity.LegalInformationActivitySubcomponent.Factory>
      legalInformationActivitySubcomponentFactoryProvider;

  private Provider<ActivityBindingModule_ContributeTomTomAccountActivity.TomTomAccountActivitySubcomponent.Factory>
      tomTomAccountActivitySubcomponentFactoryProvider;

  private Provider<ActivityBindingModule_ContributeCreateAccountActivity.CreateAccountActivitySubcomponent.Factory>
      createAccountActivitySubcomponentFactoryProvider;

  private Provider<ActivityBindingModule_ContributeCountrySelectionActivity.CountrySelectionActivitySubcomponent.Factory>
      countrySelectionActivitySubcomponentFactoryProvider;

  private Provider<ActivityBindingModule_ContributeStateSelectionActivity.StateSelectionActivitySubcomponent.Factory>
      stateSelectionActivitySubcomponentFactoryProvider;

  private Provider<ActivityBindingModule_ContributeHowToConnectActivity.HowToConnectActivitySubcomponent.Factory>
      howToConnectActivitySubcomponentFactoryProvider;

  private Provider<ActivityBindingModule_ContributeNotificationsSettingsActivity.NotificationsSettingsActivitySubcomponent.Factory>
      notificationsSettingsActivitySubcomponentFactoryProvider;

  private Provider<ActivityBindingModule_ContributeConnectFlowActivity.ConnectFlowActivitySubcomponent.Factory>
      connectFlowActivitySubcomponentFactoryProvider;

  private Provider<ActivityBindingModule_ContributePrivacyAgreementActivity.PrivacyAgreementActivitySubcomponent.Factory>
      privacyAgreementActivitySubcomponentFactoryProvider;

  private Provider<ActivityBindingModule_ContributeSplashScreenActivity.SplashScreenActivitySubcomponent.Factory>
      splashScreenActivitySubcomponentFactoryProvider;

  /**
   * Fragment factory providers start here, 35 in all. Each is keyed by the fragment's own class,
   * so the base classes ErrorFragmentBase and NKWRequestIndicatorFragmentBase get entries separate
   * from their subclasses.
   */
  private Provider<FragmentBindingModule_ContributesConnectHelpIdentifyDeviceFragment.HelpIdentifyDeviceFragmentSubcomponent.Factory>
      helpIdentifyDeviceFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesConnectNotificationsFragment.EnableNotificationsFragmentSubcomponent.Factory>
      enableNotificationsFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesConnectReadyFragment.ReadyToConnectFragmentSubcomponent.Factory>
      readyToConnectFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesContactsFragment.ContactsFragmentSubcomponent.Factory>
      contactsFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesContactMultipleFragment.ContactMultipleFragmentSubcomponent.Factory>
      contactMultipleFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesFavoritesFragment.FavoritesFragmentSubcomponent.Factory>
      favoritesFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesRoutesFragment.RoutesFragmentSubcomponent.Factory>
      routesFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesCategoriesFragment.CategoriesFragmentSubcomponent.Factory>
      categoriesFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesRoadTripsFragment.RoadTripsFragmentSubcomponent.Factory>
      roadTripsFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesAboutThisAppFragment.AboutThisAppFragmentSubcomponent.Factory>
      aboutThisAppFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesRoutePreviewFragment.RoutePreviewFragmentSubcomponent.Factory>
      routePreviewFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesSearchResultsFragment.SearchResultsFragmentSubcomponent.Factory>
      searchResultsFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesSettingsFragment.SettingsFragmentSubcomponent.Factory>
      settingsFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesConnectStartFragment.ConnectStartFragmentSubcomponent.Factory>
      connectStartFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesSearchFavoriteFragment.AddFavoriteSearchFragmentSubcomponent.Factory>
      addFavoriteSearchFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesAddFavoriteFragment.AddFavoriteFragmentSubcomponent.Factory>
      addFavoriteFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesNKWRequestIndicatorFragment.NKWRequestIndicatorFragmentSubcomponent.Factory>
      nKWRequestIndicatorFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesNKWRequestIndicatorFragmentBase.NKWRequestIndicatorFragmentBaseSubcomponent.Factory>
      nKWRequestIndicatorFragmentBaseSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesImportedLocationProgressIndicatorFragment.ImportedLocationProgressIndicatorFragmentSubcomponent.Factory>
      importedLocationProgressIndicatorFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesContactWrongAddressFragment.ContactWrongAddressFragmentSubcomponent.Factory>
      contactWrongAddressFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesErrorFragmentBase.ErrorFragmentBaseSubcomponent.Factory>
      errorFragmentBaseSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesNoNetworkErrorFragment.NoNetworkErrorFragmentSubcomponent.Factory>
      noNetworkErrorFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesMapFragment.MapFragmentSubcomponent.Factory>
      mapFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesSaveRouteFragment.SaveRouteFragmentSubcomponent.Factory>
      saveRouteFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesConnectPairingFragment.PairingInProgressFragmentSubcomponent.Factory>
      pairingInProgressFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesConnectNoNeedToPairFragment.NoNeedToPairFragmentSubcomponent.Factory>
      noNeedToPairFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesYourTomTomDeviceFragment.YourTomTomDeviceFragmentSubcomponent.Factory>
      yourTomTomDeviceFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesIntroWhatsNewFragment.IntroWhatsNewFragmentSubcomponent.Factory>
      introWhatsNewFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesIntroWelcomeFragment.IntroWelcomeFragmentSubcomponent.Factory>
      introWelcomeFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesConnectEndFragment.ConnectSuccessfulFragmentSubcomponent.Factory>
      connectSuccessfulFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesConnectErrorFragment.ConnectErrorFragmentSubcomponent.Factory>
      connectErrorFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesConnectHelpFragment.ConnectHelpFragmentSubcomponent.Factory>
      connectHelpFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesConnectNav4CountrySelectFragment.Nav4CountrySelectFragmentSubcomponent.Factory>
      nav4CountrySelectFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesConnectNav4SPPInstructionsFragment.Nav4SPPInstructionsFragmentSubcomponent.Factory>
      nav4SPPInstructionsFragmentSubcomponentFactoryProvider;

  private Provider<FragmentBindingModule_ContributesRequestPermissionsFragment.RequestPermissionsFragmentSubcomponent.Factory>
      requestPermissionsFragmentSubcomponentFactoryProvider;

  /**
   * The two service factory providers. The subcomponents they lead to set only service fields and
   * never an AndroidInjector.
   */
  private Provider<ServiceBindingModule_ContributesAppLinkService.AppLinkServiceSubcomponent.Factory>
      appLinkServiceSubcomponentFactoryProvider;

  private Provider<ServiceBindingModule_ContributesNotificationServerService.NotificationServerServiceSubcomponent.Factory>
      notificationServerServiceSubcomponentFactoryProvider;

  /**
   * RouteManager is bound by two different module methods, so this field and the pedestrian field
   * below hold two separate singletons of the same type. ManagersProvider is the only consumer of
   * either in this component.
   */
  private Provider<RouteManager> provideRouteManagerProvider;

  private Provider<RouteManager> providePedestrianRouteManagerProvider;

  private Provider<LocationManager> provideLocationManagerProvider;

  /**
   * Consumed only by ManagersProvider, so it is first built when the application object is
   * injected.
   */
  private Provider<TrafficAlertsAlarmManager> provideTrafficAlertsAlarmManagerProvider;

  /**
   * BluetoothManager singleton, injected directly into ManagersProvider, the status activity and
   * ReadyToConnectFragment. It also feeds PndInfoReader, Nav4SetupManager, AppLinkManager, the
   * headset listener, VoiceManager and PndController, so all of them share this one instance.
   */
  private Provider<BluetoothManager> provideBluetoothManagerProvider;

  /**
   * DeviceStorage is produced from the StorageImpl provider, not from the application directly.
   * AppLinkService, PndInfoReader, Nav4SetupManager, AppLinkManager, NotificationServerManager and
   * VoiceManager all receive this one instance.
   */
  private Provider<DeviceStorage> provideStorageProvider;

  /**
   * One StorageImpl backs three consumers: the DeviceStorage binding, the NotificationStorage
   * binding and PndController. PndController takes StorageImpl itself rather than DeviceStorage.
   */
  private Provider<StorageImpl> provideStorageImplProvider;

  /**
   * Built from DeviceStorage and BluetoothManager; only PndController consumes it.
   */
  private Provider<PndInfoReader> providePndInfoReaderProvider;

  /**
   * AppLink singleton shared by AppLinkService and AppLinkManager, so the service and the manager
   * hold the same object.
   */
  private Provider<AppLink> provideAppLinkProvider;

  /**
   * Built from DeviceStorage and BluetoothManager. AppLinkManager is its only consumer, so
   * initialize assigns it before that manager.
   */
  private Provider<Nav4SetupManager> provideNav4SetupManagerProvider;

  /**
   * Combines the application, DeviceStorage, AppLink, BluetoothManager and Nav4SetupManager;
   * consumed only by PndController.
   */
  private Provider<AppLinkManager> provideAppLinkManagerProvider;

  /**
   * Built from StorageImpl. The notifications settings activity receives it directly and
   * NotificationsManager is built on it, so the activity and the manager share one storage object.
   */
  private Provider<NotificationStorage> provideNotificationStorageProvider;

  /**
   * NotificationsManager built from the application and NotificationStorage.
   * NotificationServerService and NotificationServerManager both receive this one instance.
   */
  private Provider<NotificationsManager> provideNotificationManagerProvider;

  /**
   * Built from the application, DeviceStorage and NotificationsManager; consumed only by
   * PndController.
   */
  private Provider<NotificationServerManager> provideNotificationServerManagerProvider;

  /**
   * Built from the application and BluetoothManager; consumed only by VoiceManager.
   */
  private Provider<BluetoothHeadsetListener> provideHeadsetListenerProvider;

  /**
   * Built from the application, DeviceStorage, BluetoothManager and the headset listener; consumed
   * only by PndController.
   */
  private Provider<VoiceManager> provideVoiceManagerProvider;

  /**
   * Top of the PndModule graph, depending directly or transitively on every other PndModule
   * binding. The first get(), from whichever injection asks first, builds all of them once.
   */
  private Provider<PndController> providePndControllerProvider;

  /**
   * CategoryCache singleton, shared by the main activity, the account activity that takes all
   * three caches, CategoriesFragment and RoadTripsFragment.
   */
  private Provider<CategoryCache> providesCategoryCacheProvider;

  /**
   * RouteCache singleton. The main activity, the account activity, RoutesFragment,
   * RoutePreviewFragment and SaveRouteFragment all get this instance, so they operate on the same
   * object.
   */
  private Provider<RouteCache> providesRouteCacheProvider;

  /**
   * Navigator for the main screens, built only from the analytics manager. It is distinct from
   * ConnectFlowNavigator, which the connect-flow screens receive instead.
   */
  private Provider<Navigator> navigatorProvider;

  /**
   * GorRepository singleton built from the application. It is injected into the main activity and
   * into the routes, categories, road-trips, route-preview and save-route fragments.
   */
  private Provider<GorRepository> providesGorRepositoryProvider;

  /**
   * RoadTripCache singleton; only the account activity and RoadTripsFragment receive it.
   */
  private Provider<RoadTripCache> providesRoadGTripCacheProvider;

  /**
   * Navigator for the connect flow, built from the analytics manager. ConnectFlowController is
   * built from this same provider, so the controller and every connect-flow screen hold one shared
   * navigator.
   */
  private Provider<ConnectFlowNavigator> connectFlowNavigatorProvider;

  /**
   * Built only from ConnectFlowNavigator. The connect-flow activity and several connect-flow
   * fragments hold this single controller.
   */
  private Provider<ConnectFlowController> connectFlowControllerProvider;

  /**
   * Built from the application alone. The splash screen, privacy agreement and connect-flow
   * activities and both intro fragments share it.
   */
  private Provider<StartFlowController> startFlowControllerProvider;

  /**
   * Private, so Builder.build is the only way to obtain a component. All wiring is delegated to
   * initialize.
   */
  private DaggerAppComponent(
      CacheModule cacheModuleParam,
      RepositoryModule repositoryModuleParam,
      ManagersModule managersModuleParam,
      PndModule pndModuleParam,
      AnalyticsModule analyticsModuleParam,
      MyDriveApplication applicationParam) {
    // Nothing is built here beyond provider wrappers: every DoubleCheck defers its module call
    // until its first get().
    initialize(
        cacheModuleParam,
        repositoryModuleParam,
        managersModuleParam,
        pndModuleParam,
        analyticsModuleParam,
        applicationParam);
  }

  /**
   * Each call returns a new Builder, so separate builds never share providers or singletons.
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Builds the class-keyed map that the dispatching injector consults. A new map is built on every
   * call, but the provider objects in it are this component's fields and so are shared.
   */
  @SuppressWarnings("unchecked")
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> androidInjectorFactories() {
    // The expected size of 52 matches the 15 activity, 35 fragment and 2 service entries below. It
    // only pre-sizes the builder, and a duplicate key would make build() throw. Each (Provider)
    // cast is raw because Provider generics are invariant and the field types name specific
    // factory interfaces rather than AndroidInjector.Factory.
    return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builderWithExpectedSize(52)
        .put(MainActivity.class, (Provider) mainActivitySubcomponentFactoryProvider)
        .put(PairDeviceActivity.class, (Provider) pairDeviceActivitySubcomponentFactoryProvider)
        .put(PromotePNDActivity.class, (Provider) promotePNDActivitySubcomponentFactoryProvider)
        .put(LoginActivity.class, (Provider) loginActivitySubcomponentFactoryProvider)
        .put(StatusActivity.class, (Provider) statusActivitySubcomponentFactoryProvider)
        .put(
            LegalInformationActivity.class,
            (Provider) legalInformationActivitySubcomponentFactoryProvider)
        .put(
            TomTomAccountActivity.class,
            (Provider) tomTomAccountActivitySubcomponentFactoryProvider)
        .put(
            CreateAccountActivity.class, (Provider) createAccountActivitySubcomponentFactoryProvider)
        .put(
            CountrySelectionActivity.class,
            (Provider) countrySelectionActivitySubcomponentFactoryProvider)
        .put(
            StateSelectionActivity.class,
            (Provider) stateSelectionActivitySubcomponentFactoryProvider)
        .put(HowToConnectActivity.class, (Provider) howToConnectActivitySubcomponentFactoryProvider)
        .put(
            NotificationsSettingsActivity.class,
            (Provider) notificationsSettingsActivitySubcomponentFactoryProvider)
        .put(ConnectFlowActivity.class, (Provider) connectFlowActivitySubcomponentFactoryProvider)
        .put(
            PrivacyAgreementActivity.class,
            (Provider) privacyAgreementActivitySubcomponentFactoryProvider)
        .put(
            SplashScreenActivity.class, (Provider) splashScreenActivitySubcomponentFactoryProvider)
        .put(
            HelpIdentifyDeviceFragment.class,
            (Provider) helpIdentifyDeviceFragmentSubcomponentFactoryProvider)
        .put(
            EnableNotificationsFragment.class,
            (Provider) enableNotificationsFragmentSubcomponentFactoryProvider)
        .put(
            ReadyToConnectFragment.class,
            (Provider) readyToConnectFragmentSubcomponentFactoryProvider)
        .put(ContactsFragment.class, (Provider) contactsFragmentSubcomponentFactoryProvider)
        .put(
            ContactMultipleFragment.class,
            (Provider) contactMultipleFragmentSubcomponentFactoryProvider)
        .put(FavoritesFragment.class, (Provider) favoritesFragmentSubcomponentFactoryProvider)
        .put(RoutesFragment.class, (Provider) routesFragmentSubcomponentFactoryProvider)
        .put(CategoriesFragment.class, (Provider) categoriesFragmentSubcomponentFactoryProvider)
        .put(RoadTripsFragment.class, (Provider) roadTripsFragmentSubcomponentFactoryProvider)
        .put(
            AboutThisAppFragment.class, (Provider) aboutThisAppFragmentSubcomponentFactoryProvider)
        .put(
            RoutePreviewFragment.class, (Provider) routePreviewFragmentSubcomponentFactoryProvider)
        .put(
            SearchResultsFragment.class,
            (Provider) searchResultsFragmentSubcomponentFactoryProvider)
        .put(SettingsFragment.class, (Provider) settingsFragmentSubcomponentFactoryProvider)
        .put(ConnectStartFragment.class, (Provider) connectStartFragmentSubcomponentFactoryProvider)
        .put(
            AddFavoriteSearchFragment.class,
            (Provider) addFavoriteSearchFragmentSubcomponentFactoryProvider)
        .put(AddFavoriteFragment.class, (Provider) addFavoriteFragmentSubcomponentFactoryProvider)
        .put(
            NKWRequestIndicatorFragment.class,
            (Provider) nKWRequestIndicatorFragmentSubcomponentFactoryProvider)
        .put(
            NKWRequestIndicatorFragmentBase.class,
            (Provider) nKWRequestIndicatorFragmentBaseSubcomponentFactoryProvider)
        .put(
            ImportedLocationProgressIndicatorFragment.class,
            (Provider) importedLocationProgressIndicatorFragmentSubcomponentFactoryProvider)
        .put(
            ContactWrongAddressFragment.class,
            (Provider) contactWrongAddressFragmentSubcomponentFactoryProvider)
        .put(ErrorFragmentBase.class, (Provider) errorFragmentBaseSubcomponentFactoryProvider)
        .put(
            NoNetworkErrorFragment.class,
            (Provider) noNetworkErrorFragmentSubcomponentFactoryProvider)
        .put(MapFragment.class, (Provider) mapFragmentSubcomponentFactoryProvider)
        .put(SaveRouteFragment.class, (Provider) saveRouteFragmentSubcomponentFactoryProvider)
        .put(
            PairingInProgressFragment.class,
            (Provider) pairingInProgressFragmentSubcomponentFactoryProvider)
        .put(
            NoNeedToPairFragment.class,
            (Provider) noNeedToPairFragmentSubcomponentFactoryProvider)
        .put(
            YourTomTomDeviceFragment.class,
            (Provider) yourTomTomDeviceFragmentSubcomponentFactoryProvider)
        .put(
            IntroWhatsNewFragment.class,
            (Provider) introWhatsNewFragmentSubcomponentFactoryProvider)
        .put(
            IntroWelcomeFragment.class,
            (Provider) introWelcomeFragmentSubcomponentFactoryProvider)
        .put(
            ConnectSuccessfulFragment.class,
            (Provider) connectSuccessfulFragmentSubcomponentFactoryProvider)
        .put(
            ConnectErrorFragment.class, (Provider) connectErrorFragmentSubcomponentFactoryProvider)
        .put(ConnectHelpFragment.class, (Provider) connectHelpFragmentSubcomponentFactoryProvider)
        .put(
            Nav4CountrySelectFragment.class,
            (Provider) nav4CountrySelectFragmentSubcomponentFactoryProvider)
        .put(
            Nav4SPPInstructionsFragment.class,
            (Provider) nav4SPPInstructionsFragmentSubcomponentFactoryProvider)
        .put(
            RequestPermissionsFragment.class,
            (Provider) requestPermissionsFragmentSubcomponentFactoryProvider)
        .put(AppLinkService.class, (Provider) appLinkServiceSubcomponentFactoryProvider)
        .put(
            NotificationServerService.class,
            (Provider) notificationServerServiceSubcomponentFactoryProvider)
        .build();
  }

  /**
   * Wraps the class map in a DispatchingAndroidInjector. It is called afresh for the application
   * and for every activity and fragment injection, so each gets its own injector object backed by
   * the same factory providers. Example: injecting a MapFragment looks up MapFragment.class, calls
   * the provider's get() for a new MapFragmentSubcomponentFactory, and create() builds a
   * subcomponent. That subcomponent's inject sets the fragment's injector and the shared
   * Navigator.
   */
  private DispatchingAndroidInjector<Object> dispatchingAndroidInjector() {
    // The second argument is the string-keyed map and is empty here, so only the class-keyed
    // entries can match. Lookup goes by the instance's exact class, so an object whose class has
    // no entry cannot be injected through this injector.
    return DispatchingAndroidInjector_Factory.newInstance(
        androidInjectorFactories(),
        ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
  }

  /**
   * Creates a ManagersProvider and then sets its five manager fields. Each injection of the
   * application object produces a new ManagersProvider, though the managers inside it are the
   * shared singletons.
   */
  private ManagersProvider managersProvider() {
    return injectManagersProvider(ManagersProvider_Factory.newInstance());
  }

  /**
   * Assigns every provider field exactly once. Order matters because several create calls receive
   * a field's value at the moment they run. A provider must therefore be assigned before any
   * statement that passes it, while the factory providers at the top depend on nothing.
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final CacheModule cacheModuleParam,
      final RepositoryModule repositoryModuleParam,
      final ManagersModule managersModuleParam,
      final PndModule pndModuleParam,
      final AnalyticsModule analyticsModuleParam,
      final MyDriveApplication applicationParam) {
    // Anonymous provider whose get() builds a new subcomponent factory each time. The factory is
    // an inner class, so it captures this component and reaches its singleton providers.
    this.mainActivitySubcomponentFactoryProvider =
        new Provider<ActivityBindingModule_ContributeMainActivity.MainActivitySubcomponent.Factory>() {
          @Override
          public ActivityBindingModule_ContributeMainActivity.MainActivitySubcomponent.Factory get() {
            // The dispatching injector calls this get() once per MainActivity injection, so every
            // injection goes through a new factory and a new subcomponent.
            return new MainActivitySubcomponentFactory();
          }
        };

    this.pairDeviceActivitySubcomponentFactoryProvider =
        new Provider<ActivityBindingModule_ContributePairDeviceActivity.PairDeviceActivitySubcomponent.Factory>() {
          @Override
          public ActivityBindingModule_ContributePairDeviceActivity.PairDeviceActivitySubcomponent.Factory
              get() {
            return new PairDeviceActivitySubcomponentFactory();
          }
        };

    this.promotePNDActivitySubcomponentFactoryProvider =
        new Provider<ActivityBindingModule_ContributePromotePNDActivity.PromotePNDActivitySubcomponent.Factory>() {
          @Override
          public ActivityBindingModule_ContributePromotePNDActivity.PromotePNDActivitySubcomponent.Factory
              get() {
            return new PromotePNDActivitySubcomponentFactory();
          }
        };

    this.loginActivitySubcomponentFactoryProvider =
        new Provider<ActivityBindingModule_ContributeLoginActivity.LoginActivitySubcomponent.Factory>() {
          @Override
          public ActivityBindingModule_ContributeLoginActivity.LoginActivitySubcomponent.Factory
              get() {
            return new LoginActivitySubcomponentFactory();
          }
        };

    this.statusActivitySubcomponentFactoryProvider =
        new Provider<ActivityBindingModule_ContributeStatusActivity.StatusActivitySubcomponent.Factory>() {
          @Override
          public ActivityBindingModule_ContributeStatusActivity.StatusActivitySubcomponent.Factory
              get() {
            return new StatusActivitySubcomponentFactory();
          }
        };

    this.legalInformationActivitySubcomponentFactoryProvider =
        new Provider<ActivityBindingModule_ContributeLegalInformationActivity.LegalInformationActivitySubcomponent.Factory>() {
          @Override
          public ActivityBindingModule_ContributeLegalInformationActivity.LegalInformationActivitySubcomponent.Factory
              get() {
            return new LegalInformationActivitySubcomponentFactory();
          }
        };

    this.tomTomAccountActivitySubcomponentFactoryProvider =
        new Provider<ActivityBindingModule_ContributeTomTomAccountActivity.TomTomAccountActivitySubcomponent.Factory>() {
          @Override
          public ActivityBindingModule_ContributeTomTomAccountActivity.TomTomAccountActivitySubcomponent.Factory
              get() {
            return new TomTomAccountActivitySubcomponentFactory();
          }
        };

    this.createAccountActivitySubcomponentFactoryProvider =
        new Provider<ActivityBindingModule_ContributeCreateAccountActivity.CreateAccountActivitySubcomponent.Factory>() {
          @Override
          public ActivityBindingModule_ContributeCreateAccountActivity.CreateAccountActivitySubcomponent.Factory
              get() {
            return new CreateAccountActivitySubcomponentFactory();
          }
        };

    this.countrySelectionActivitySubcomponentFactoryProvider =
        new Provider<ActivityBindingModule_ContributeCountrySelectionActivity.CountrySelectionActivitySubcomponent.Factory>() {
          @Override
          public ActivityBindingModule_ContributeCountrySelectionActivity.CountrySelectionActivitySubcomponent.Factory
              get() {
            return new CountrySelectionActivitySubcomponentFactory();
          }
        };

    this.stateSelectionActivitySubcomponentFactoryProvider =
        new Provider<ActivityBindingModule_ContributeStateSelectionActivity.StateSelectionActivitySubcomponent.Factory>() {
          @Override
          public ActivityBindingModule_ContributeStateSelectionActivity.StateSelectionActivitySubcomponent.Factory
              get() {
            return new StateSelectionActivitySubcomponentFactory();
          }
        };

    this.howToConnectActivitySubcomponentFactoryProvider =
        new Provider<ActivityBindingModule_ContributeHowToConnectActivity.HowToConnectActivitySubcomponent.Factory>() {
          @Override
          public ActivityBindingModule_ContributeHowToConnectActivity.HowToConnectActivitySubcomponent.Factory
              get() {
            return new HowToConnectActivitySubcomponentFactory();
          }
        };

    this.notificationsSettingsActivitySubcomponentFactoryProvider =
        new Provider<ActivityBindingModule_ContributeNotificationsSettingsActivity.NotificationsSettingsActivitySubcomponent.Factory>() {
          @Override
          public ActivityBindingModule_ContributeNotificationsSettingsActivity.NotificationsSettingsActivitySubcomponent.Factory
              get() {
            return new NotificationsSettingsActivitySubcomponentFactory();
          }
        };

    this.connectFlowActivitySubcomponentFactoryProvider =
        new Provider<ActivityBindingModule_ContributeConnectFlowActivity.ConnectFlowActivitySubcomponent.Factory>() {
          @Override
          public ActivityBindingModule_ContributeConnectFlowActivity.ConnectFlowActivitySubcomponent.Factory
              get() {
            return new ConnectFlowActivitySubcomponentFactory();
          }
        };

    this.privacyAgreementActivitySubcomponentFactoryProvider =
        new Provider<ActivityBindingModule_ContributePrivacyAgreementActivity.PrivacyAgreementActivitySubcomponent.Factory>() {
          @Override
          public ActivityBindingModule_ContributePrivacyAgreementActivity.PrivacyAgreementActivitySubcomponent.Factory
              get() {
            return new PrivacyAgreementActivitySubcomponentFactory();
          }
        };

    this.splashScreenActivitySubcomponentFactoryProvider =
        new Provider<ActivityBindingModule_ContributeSplashScreenActivity.SplashScreenActivitySubcomponent.Factory>() {
          @Override
          public ActivityBindingModule_ContributeSplashScreenActivity.SplashScreenActivitySubcomponent.Factory
              get() {
            return new SplashScreenActivitySubcomponentFactory();
          }
        };

    // From here on the factories serve fragments. Fragment subcomponents set the base injector
    // field through DaggerFragment_MembersInjector rather than the activity variant.
    this.helpIdentifyDeviceFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesConnectHelpIdentifyDeviceFragment.HelpIdentifyDeviceFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesConnectHelpIdentifyDeviceFragment.HelpIdentifyDeviceFragmentSubcomponent.Factory
              get() {
            return new HelpIdentifyDeviceFragmentSubcomponentFactory();
          }
        };

    this.enableNotificationsFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesConnectNotificationsFragment.EnableNotificationsFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesConnectNotificationsFragment.EnableNotificationsFragmentSubcomponent.Factory
              get() {
            return new EnableNotificationsFragmentSubcomponentFactory();
          }
        };

    this.readyToConnectFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesConnectReadyFragment.ReadyToConnectFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesConnectReadyFragment.ReadyToConnectFragmentSubcomponent.Factory
              get() {
            return new ReadyToConnectFragmentSubcomponentFactory();
          }
        };

    this.contactsFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesContactsFragment.ContactsFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesContactsFragment.ContactsFragmentSubcomponent.Factory
              get() {
            return new ContactsFragmentSubcomponentFactory();
          }
        };

    this.contactMultipleFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesContactMultipleFragment.ContactMultipleFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesContactMultipleFragment.ContactMultipleFragmentSubcomponent.Factory
              get() {
            return new ContactMultipleFragmentSubcomponentFactory();
          }
        };

    this.favoritesFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesFavoritesFragment.FavoritesFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesFavoritesFragment.FavoritesFragmentSubcomponent.Factory
              get() {
            return new FavoritesFragmentSubcomponentFactory();
          }
        };

    this.routesFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesRoutesFragment.RoutesFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesRoutesFragment.RoutesFragmentSubcomponent.Factory
              get() {
            return new RoutesFragmentSubcomponentFactory();
          }
        };

    this.categoriesFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesCategoriesFragment.CategoriesFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesCategoriesFragment.CategoriesFragmentSubcomponent.Factory
              get() {
            return new CategoriesFragmentSubcomponentFactory();
          }
        };

    this.roadTripsFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesRoadTripsFragment.RoadTripsFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesRoadTripsFragment.RoadTripsFragmentSubcomponent.Factory
              get() {
            return new RoadTripsFragmentSubcomponentFactory();
          }
        };

    this.aboutThisAppFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesAboutThisAppFragment.AboutThisAppFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesAboutThisAppFragment.AboutThisAppFragmentSubcomponent.Factory
              get() {
            return new AboutThisAppFragmentSubcomponentFactory();
          }
        };

    this.routePreviewFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesRoutePreviewFragment.RoutePreviewFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesRoutePreviewFragment.RoutePreviewFragmentSubcomponent.Factory
              get() {
            return new RoutePreviewFragmentSubcomponentFactory();
          }
        };

    this.searchResultsFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesSearchResultsFragment.SearchResultsFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesSearchResultsFragment.SearchResultsFragmentSubcomponent.Factory
              get() {
            return new SearchResultsFragmentSubcomponentFactory();
          }
        };

    this.settingsFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesSettingsFragment.SettingsFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesSettingsFragment.SettingsFragmentSubcomponent.Factory
              get() {
            return new SettingsFragmentSubcomponentFactory();
          }
        };

    this.connectStartFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesConnectStartFragment.ConnectStartFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesConnectStartFragment.ConnectStartFragmentSubcomponent.Factory
              get() {
            return new ConnectStartFragmentSubcomponentFactory();
          }
        };

    this.addFavoriteSearchFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesSearchFavoriteFragment.AddFavoriteSearchFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesSearchFavoriteFragment.AddFavoriteSearchFragmentSubcomponent.Factory
              get() {
            return new AddFavoriteSearchFragmentSubcomponentFactory();
          }
        };

    this.addFavoriteFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesAddFavoriteFragment.AddFavoriteFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesAddFavoriteFragment.AddFavoriteFragmentSubcomponent.Factory
              get() {
            return new AddFavoriteFragmentSubcomponentFactory();
          }
        };

    this.nKWRequestIndicatorFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesNKWRequestIndicatorFragment.NKWRequestIndicatorFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesNKWRequestIndicatorFragment.NKWRequestIndicatorFragmentSubcomponent.Factory
              get() {
            return new NKWRequestIndicatorFragmentSubcomponentFactory();
          }
        };

    this.nKWRequestIndicatorFragmentBaseSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesNKWRequestIndicatorFragmentBase.NKWRequestIndicatorFragmentBaseSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesNKWRequestIndicatorFragmentBase.NKWRequestIndicatorFragmentBaseSubcomponent.Factory
              get() {
            return new NKWRequestIndicatorFragmentBaseSubcomponentFactory();
          }
        };

    this.importedLocationProgressIndicatorFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesImportedLocationProgressIndicatorFragment.ImportedLocationProgressIndicatorFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesImportedLocationProgressIndicatorFragment.ImportedLocationProgressIndicatorFragmentSubcomponent.Factory
              get() {
            return new ImportedLocationProgressIndicatorFragmentSubcomponentFactory();
          }
        };

    this.contactWrongAddressFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesContactWrongAddressFragment.ContactWrongAddressFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesContactWrongAddressFragment.ContactWrongAddressFragmentSubcomponent.Factory
              get() {
            return new ContactWrongAddressFragmentSubcomponentFactory();
          }
        };

    this.errorFragmentBaseSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesErrorFragmentBase.ErrorFragmentBaseSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesErrorFragmentBase.ErrorFragmentBaseSubcomponent.Factory
              get() {
            return new ErrorFragmentBaseSubcomponentFactory();
          }
        };

    this.noNetworkErrorFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesNoNetworkErrorFragment.NoNetworkErrorFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesNoNetworkErrorFragment.NoNetworkErrorFragmentSubcomponent.Factory
              get() {
            return new NoNetworkErrorFragmentSubcomponentFactory();
          }
        };

    this.mapFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesMapFragment.MapFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesMapFragment.MapFragmentSubcomponent.Factory get() {
            return new MapFragmentSubcomponentFactory();
          }
        };

    this.saveRouteFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesSaveRouteFragment.SaveRouteFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesSaveRouteFragment.SaveRouteFragmentSubcomponent.Factory
              get() {
            return new SaveRouteFragmentSubcomponentFactory();
          }
        };

    this.pairingInProgressFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesConnectPairingFragment.PairingInProgressFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesConnectPairingFragment.PairingInProgressFragmentSubcomponent.Factory
              get() {
            return new PairingInProgressFragmentSubcomponentFactory();
          }
        };

    this.noNeedToPairFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesConnectNoNeedToPairFragment.NoNeedToPairFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesConnectNoNeedToPairFragment.NoNeedToPairFragmentSubcomponent.Factory
              get() {
            return new NoNeedToPairFragmentSubcomponentFactory();
          }
        };

    this.yourTomTomDeviceFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesYourTomTomDeviceFragment.YourTomTomDeviceFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesYourTomTomDeviceFragment.YourTomTomDeviceFragmentSubcomponent.Factory
              get() {
            return new YourTomTomDeviceFragmentSubcomponentFactory();
          }
        };

    this.introWhatsNewFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesIntroWhatsNewFragment.IntroWhatsNewFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesIntroWhatsNewFragment.IntroWhatsNewFragmentSubcomponent.Factory
              get() {
            return new IntroWhatsNewFragmentSubcomponentFactory();
          }
        };

    this.introWelcomeFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesIntroWelcomeFragment.IntroWelcomeFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesIntroWelcomeFragment.IntroWelcomeFragmentSubcomponent.Factory
              get() {
            return new IntroWelcomeFragmentSubcomponentFactory();
          }
        };

    this.connectSuccessfulFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesConnectEndFragment.ConnectSuccessfulFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesConnectEndFragment.ConnectSuccessfulFragmentSubcomponent.Factory
              get() {
            return new ConnectSuccessfulFragmentSubcomponentFactory();
          }
        };

    this.connectErrorFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesConnectErrorFragment.ConnectErrorFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesConnectErrorFragment.ConnectErrorFragmentSubcomponent.Factory
              get() {
            return new ConnectErrorFragmentSubcomponentFactory();
          }
        };

    this.connectHelpFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesConnectHelpFragment.ConnectHelpFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesConnectHelpFragment.ConnectHelpFragmentSubcomponent.Factory
              get() {
            return new ConnectHelpFragmentSubcomponentFactory();
          }
        };

    this.nav4CountrySelectFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesConnectNav4CountrySelectFragment.Nav4CountrySelectFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesConnectNav4CountrySelectFragment.Nav4CountrySelectFragmentSubcomponent.Factory
              get() {
            return new Nav4CountrySelectFragmentSubcomponentFactory();
          }
        };

    this.nav4SPPInstructionsFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesConnectNav4SPPInstructionsFragment.Nav4SPPInstructionsFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesConnectNav4SPPInstructionsFragment.Nav4SPPInstructionsFragmentSubcomponent.Factory
              get() {
            return new Nav4SPPInstructionsFragmentSubcomponentFactory();
          }
        };

    this.requestPermissionsFragmentSubcomponentFactoryProvider =
        new Provider<FragmentBindingModule_ContributesRequestPermissionsFragment.RequestPermissionsFragmentSubcomponent.Factory>() {
          @Override
          public FragmentBindingModule_ContributesRequestPermissionsFragment.RequestPermissionsFragmentSubcomponent.Factory
              get() {
            return new RequestPermissionsFragmentSubcomponentFactory();
          }
        };

    // Service factory providers. AppLinkService and NotificationServerService are the only service
    // classes in the map.
    this.appLinkServiceSubcomponentFactoryProvider =
        new Provider<ServiceBindingModule_ContributesAppLinkService.AppLinkServiceSubcomponent.Factory>() {
          @Override
          public ServiceBindingModule_ContributesAppLinkService.AppLinkServiceSubcomponent.Factory
              get() {
            return new AppLinkServiceSubcomponentFactory();
          }
        };

    this.notificationServerServiceSubcomponentFactoryProvider =
        new Provider<ServiceBindingModule_ContributesNotificationServerService.NotificationServerServiceSubcomponent.Factory>() {
          @Override
          public ServiceBindingModule_ContributesNotificationServerService.NotificationServerServiceSubcomponent.Factory
              get() {
            return new NotificationServerServiceSubcomponentFactory();
          }
        };

    // The application provider is assigned inside this expression, so the wrapper exists before
    // the analytics factory receives it and before every later statement reads the field.
    // InstanceFactory already holds a fixed instance, so it is not wrapped in DoubleCheck itself.
    this.providesAnalyticsManagerProvider =
        DoubleCheck.provider(
            AnalyticsModule_ProvidesAnalyticsManagerFactory.create(
                analyticsModuleParam,
                (Provider) (this.applicationProvider =
                    InstanceFactory.create(applicationParam))));

    // Each DoubleCheck wrapper calls the module method at most once and then returns the cached
    // value. It guards the first call with a lock, so concurrent first calls still yield one
    // instance.
    this.provideRouteManagerProvider =
        DoubleCheck.provider(
            ManagersModule_ProvideRouteManagerFactory.create(
                managersModuleParam, (Provider) applicationProvider));

    // A separate module method from the previous statement, so a second, independent RouteManager
    // instance is produced.
    this.providePedestrianRouteManagerProvider =
        DoubleCheck.provider(
            ManagersModule_ProvidePedestrianRouteManagerFactory.create(
                managersModuleParam, (Provider) applicationProvider));

    // LocationManager from the application; ManagersProvider is its only consumer.
    this.provideLocationManagerProvider =
        DoubleCheck.provider(
            ManagersModule_ProvideLocationManagerFactory.create(
                managersModuleParam, (Provider) applicationProvider));

    this.provideTrafficAlertsAlarmManagerProvider =
        DoubleCheck.provider(
            ManagersModule_ProvideTrafficAlertsAlarmManagerFactory.create(
                managersModuleParam, (Provider) applicationProvider));

    // Assigned before the PndInfoReader statement, because that statement passes
    // provideBluetoothManagerProvider by value as its last argument.
    this.provideBluetoothManagerProvider =
        DoubleCheck.provider(
            PndModule_ProvideBluetoothManagerFactory.create(
                pndModuleParam, (Provider) applicationProvider));

    // Two fields are assigned inline while building PndInfoReader: first StorageImpl, then
    // DeviceStorage wrapping it, then PndInfoReader from DeviceStorage and BluetoothManager. Java
    // evaluates the arguments left to right, with each nested assignment finished before its value
    // is used. Both storage fields are therefore set before the later statements that pass them
    // run.
    this.providePndInfoReaderProvider =
        DoubleCheck.provider(
            PndModule_ProvidePndInfoReaderFactory.create(
                pndModuleParam,
                this.provideStorageProvider =
                    DoubleCheck.provider(
                        PndModule_ProvideStorageFactory.create(
                            pndModuleParam,
                            this.provideStorageImplProvider =
                                DoubleCheck.provider(
                                    PndModule_ProvideStorageImplFactory.create(
                                        pndModuleParam, (Provider) applicationProvider)))),
                provideBluetoothManagerProvider));

    // AppLink depends only on the application; it is assigned before AppLinkManager, which
    // receives it.
    this.provideAppLinkProvider =
        DoubleCheck.provider(
            PndModule_ProvideAppLinkFactory.create(
                pndModuleParam, (Provider) applicationProvider));

    // Takes DeviceStorage and BluetoothManager, both assigned in the statements above.
    this.provideNav4SetupManagerProvider =
        DoubleCheck.provider(
            PndModule_ProvideNav4SetupManagerFactory.create(
                pndModuleParam, provideStorageProvider, provideBluetoothManagerProvider));

    // Needs five providers, all of which must already be assigned: the application, DeviceStorage,
    // AppLink, BluetoothManager and Nav4SetupManager.
    this.provideAppLinkManagerProvider =
        DoubleCheck.provider(
            PndModule_ProvideAppLinkManagerFactory.create(
                pndModuleParam,
                (Provider) applicationProvider,
                provideStorageProvider,
                provideAppLinkProvider,
                provideBluetoothManagerProvider,
                provideNav4SetupManagerProvider));

    // Uses StorageImpl rather than DeviceStorage, so notification storage and device storage rest
    // on one StorageImpl instance.
    this.provideNotificationStorageProvider =
        DoubleCheck.provider(
            PndModule_ProvideNotificationStorageFactory.create(
                pndModuleParam, provideStorageImplProvider));

    // NotificationsManager takes the application and NotificationStorage. It must be assigned
    // before NotificationServerManager below, which receives this field.
    this.provideNotificationManagerProvider =
        DoubleCheck.provider(
            PndModule_ProvideNotificationManagerFactory.create(
                pndModuleParam,
                (Provider) applicationProvider,
                provideNotificationStorageProvider));

    // Shares DeviceStorage with the other PndModule managers, and NotificationsManager with
    // NotificationServerService.
    this.provideNotificationServerManagerProvider =
        DoubleCheck.provider(
            PndModule_ProvideNotificationServerManagerFactory.create(
                pndModuleParam,
                (Provider) applicationProvider,
                provideStorageProvider,
                provideNotificationManagerProvider));

    // The headset listener is assigned before VoiceManager, its only consumer.
    this.provideHeadsetListenerProvider =
        DoubleCheck.provider(
            PndModule_ProvideHeadsetListenerFactory.create(
                pndModuleParam, (Provider) applicationProvider, provideBluetoothManagerProvider));

    // VoiceManager takes the headset listener, so that provider's assignment must come first.
    this.provideVoiceManagerProvider =
        DoubleCheck.provider(
            PndModule_ProvideVoiceManagerFactory.create(
                pndModuleParam,
                (Provider) applicationProvider,
                provideStorageProvider,
                provideBluetoothManagerProvider,
                provideHeadsetListenerProvider));

    // PndController takes seven providers, so it is assigned after every one of them. Its first
    // get() builds StorageImpl, BluetoothManager, DeviceStorage, PndInfoReader, AppLink,
    // Nav4SetupManager, AppLinkManager, NotificationStorage, NotificationsManager,
    // NotificationServerManager, the headset listener and VoiceManager, each exactly once.
    this.providePndControllerProvider =
        DoubleCheck.provider(
            PndModule_ProvidePndControllerFactory.create(
                pndModuleParam,
                (Provider) applicationProvider,
                provideStorageImplProvider,
                provideBluetoothManagerProvider,
                providePndInfoReaderProvider,
                provideAppLinkManagerProvider,
                provideNotificationServerManagerProvider,
                provideVoiceManagerProvider));

    // The cache bindings use only CacheModule and the application, so they depend on no provider
    // except applicationProvider.
    this.providesCategoryCacheProvider =
        DoubleCheck.provider(
            CacheModule_ProvidesCategoryCacheFactory.create(
                cacheModuleParam, (Provider) applicationProvider));

    this.providesRouteCacheProvider =
        DoubleCheck.provider(
            CacheModule_ProvidesRouteCacheFactory.create(
                cacheModuleParam, (Provider) applicationProvider));

    // Navigator reads providesAnalyticsManagerProvider, which is assigned at the start of the
    // DoubleCheck block.
    this.navigatorProvider =
        DoubleCheck.provider(Navigator_Factory.create(providesAnalyticsManagerProvider));

    // GorRepository comes from RepositoryModule and needs only the application.
    this.providesGorRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvidesGorRepositoryFactory.create(
                repositoryModuleParam, (Provider) applicationProvider));

    this.providesRoadGTripCacheProvider =
        DoubleCheck.provider(
            CacheModule_ProvidesRoadGTripCacheFactory.create(
                cacheModuleParam, (Provider) applicationProvider));

    // Built from the same analytics provider as Navigator but as a separate singleton, so the main
    // screens and the connect flow never share a navigator object.
    this.connectFlowNavigatorProvider =
        DoubleCheck.provider(
            ConnectFlowNavigator_Factory.create(providesAnalyticsManagerProvider));

    // Must follow the navigator assignment; reversing the two would pass null into the controller
    // factory.
    this.connectFlowControllerProvider =
        DoubleCheck.provider(ConnectFlowController_Factory.create(connectFlowNavigatorProvider));

    // StartFlowController needs only the application.
    this.startFlowControllerProvider =
        DoubleCheck.provider(
            StartFlowController_Factory.create((Provider) applicationProvider));
  }

  /**
   * Overload chosen when the argument's static type is the application class. It sets the
   * AndroidInjector plus the analytics manager, a ManagersProvider and PndController.
   */
  @Override
  public void inject(MyDriveApplication application) {
    injectMyDriveApplication(application);
  }

  /**
   * Java picks overloads by static type. An application object passed through a
   * DaggerApplication-typed reference therefore gets only its AndroidInjector and none of the
   * application-specific fields.
   */
  @Override
  public void inject(DaggerApplication application) {
    injectDaggerApplication(application);
  }

  /**
   * Fills the five manager fields of a ManagersProvider from the shared singletons. The first call
   * is what builds the two route managers, LocationManager and the traffic-alerts manager, since
   * nothing else requests them.
   */
  private ManagersProvider injectManagersProvider(ManagersProvider instance) {
    ManagersProvider_MembersInjector.injectMRouteManager(instance, provideRouteManagerProvider.get());
    ManagersProvider_MembersInjector.injectMPedestrianRouteManager(
        instance, providePedestrianRouteManagerProvider.get());
    ManagersProvider_MembersInjector.injectMLocationManager(
        instance, provideLocationManagerProvider.get());
    ManagersProvider_MembersInjector.injectMTrafficAlertsAlarmManager(
        instance, provideTrafficAlertsAlarmManagerProvider.get());
    ManagersProvider_MembersInjector.injectMBluetoothManager(
        instance, provideBluetoothManagerProvider.get());
    return instance;
  }

  /**
   * The AndroidInjector comes first, built from a new class map. The analytics manager, a new
   * ManagersProvider and the PndController singleton follow. Requesting PndController here builds
   * the whole PndModule graph if no screen has done so already.
   */
  private MyDriveApplication injectMyDriveApplication(MyDriveApplication instance) {
    DaggerApplication_MembersInjector.injectAndroidInjector(
        instance, dispatchingAndroidInjector());
    MyDriveApplication_MembersInjector.injectAnalyticsManager(
        instance, providesAnalyticsManagerProvider.get());
    // A new ManagersProvider per call: injecting the application twice replaces its
    // ManagersProvider with another object that holds the same managers.
    MyDriveApplication_MembersInjector.injectManagersProvider(instance, managersProvider());
    MyDriveApplication_MembersInjector.injectPndController(
        instance, providePndControllerProvider.get());
    return instance;
  }

  /**
   * Only the AndroidInjector field exists at the DaggerApplication level.
   */
  private DaggerApplication injectDaggerApplication(DaggerApplication instance) {
    DaggerApplication_MembersInjector.injectAndroidInjector(
        instance, dispatchingAndroidInjector());
    return instance;
  }

  /**
   * Keyed by MainActivity.class in the class map. It returns a new subcomponent per create call,
   * so each activity injection gets its own.
   */
  private final class MainActivitySubcomponentFactory
      implements ActivityBindingModule_ContributeMainActivity.MainActivitySubcomponent.Factory {
    @Override
    public ActivityBindingModule_ContributeMainActivity.MainActivitySubcomponent create(
        MainActivity activity) {
      // Fails fast at create time on a null activity. The impl's constructor ignores its argument,
      // and inject receives the instance again.
      if (activity == null) {
        throw new NullPointerException();
      }
      return new MainActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Reached through the PairDeviceActivity entry; throws NullPointerException on null, otherwise
   * returns a fresh pair-device subcomponent.
   */
  private final class PairDeviceActivitySubcomponentFactory
      implements ActivityBindingModule_ContributePairDeviceActivity.PairDeviceActivitySubcomponent
          .Factory {
    @Override
    public ActivityBindingModule_ContributePairDeviceActivity.PairDeviceActivitySubcomponent create(
        PairDeviceActivity activity) {
      if (activity == null) {
        throw new NullPointerException();
      }
      return new PairDeviceActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Reached through the PromotePNDActivity entry; the same null check, then a fresh subcomponent.
   */
  private final class PromotePNDActivitySubcomponentFactory
      implements ActivityBindingModule_ContributePromotePNDActivity.PromotePNDActivitySubcomponent
          .Factory {
    @Override
    public ActivityBindingModule_ContributePromotePNDActivity.PromotePNDActivitySubcomponent create(
        PromotePNDActivity activity) {
      if (activity == null) {
        throw new NullPointerException();
      }
      return new PromotePNDActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Keyed by LoginActivity.class; rejects null before building the login subcomponent.
   */
  private final class LoginActivitySubcomponentFactory
      implements ActivityBindingModule_ContributeLoginActivity.LoginActivitySubcomponent.Factory {
    @Override
    public ActivityBindingModule_ContributeLoginActivity.LoginActivitySubcomponent create(
        LoginActivity activity) {
      if (activity == null) {
        throw new NullPointerException();
      }
      return new LoginActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Keyed by StatusActivity.class. The subcomponent it builds sets four shared bindings on the
   * activity.
   */
  private final class StatusActivitySubcomponentFactory
      implements ActivityBindingModule_ContributeStatusActivity.StatusActivitySubcomponent
          .Factory {
    @Override
    public ActivityBindingModule_ContributeStatusActivity.StatusActivitySubcomponent create(
        StatusActivity activity) {
      if (activity == null) {
        throw new NullPointerException();
      }
      return new StatusActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Reached through the LegalInformationActivity entry; null is rejected with
   * NullPointerException.
   */
  private final class LegalInformationActivitySubcomponentFactory
      implements ActivityBindingModule_ContributeLegalInformationActivity
          .LegalInformationActivitySubcomponent.Factory {
    @Override
    public ActivityBindingModule_ContributeLegalInformationActivity.LegalInformationActivitySubcomponent
        create(LegalInformationActivity activity) {
      if (activity == null) {
        throw new NullPointerException();
      }
      return new LegalInformationActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Serves the account activity that receives all three caches. Null is rejected before the
   * subcomponent is built.
   */
  private final class TomTomAccountActivitySubcomponentFactory
      implements ActivityBindingModule_ContributeTomTomAccountActivity.TomTomAccountActivitySubcomponent
          .Factory {
    @Override
    public ActivityBindingModule_ContributeTomTomAccountActivity.TomTomAccountActivitySubcomponent
        create(TomTomAccountActivity activity) {
      if (activity == null) {
        throw new NullPointerException();
      }
      return new TomTomAccountActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Keyed by CreateAccountActivity.class. Its subcomponent sets only the AndroidInjector, but the
   * null check still applies.
   */
  private final class CreateAccountActivitySubcomponentFactory
      implements ActivityBindingModule_ContributeCreateAccountActivity.CreateAccountActivitySubcomponent
          .Factory {
    @Override
    public ActivityBindingModule_ContributeCreateAccountActivity.CreateAccountActivitySubcomponent
        create(CreateAccountActivity activity) {
      if (activity == null) {
        throw new NullPointerException();
      }
      return new CreateAccountActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Keyed by CountrySelectionActivity.class; the same create contract as the other activity
   * factories.
   */
  private final class CountrySelectionActivitySubcomponentFactory
      implements ActivityBindingModule_ContributeCountrySelectionActivity.CountrySelectionActivitySubcomponent
          .Factory {
    @Override
    public ActivityBindingModule_ContributeCountrySelectionActivity.CountrySelectionActivitySubcomponent
        create(CountrySelectionActivity activity) {
      if (activity == null) {
        throw new NullPointerException();
      }
      return new CountrySelectionActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Keyed by StateSelectionActivity.class; rejects null and returns a new subcomponent.
   */
  private final class StateSelectionActivitySubcomponentFactory
      implements ActivityBindingModule_ContributeStateSelectionActivity.StateSelectionActivitySubcomponent
          .Factory {
    @Override
    public ActivityBindingModule_ContributeStateSelectionActivity.StateSelectionActivitySubcomponent
        create(StateSelectionActivity activity) {
      if (activity == null) {
        throw new NullPointerException();
      }
      return new StateSelectionActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Keyed by HowToConnectActivity.class. The subcomponent fills a field declared in the activity's
   * tutorial base type.
   */
  private final class HowToConnectActivitySubcomponentFactory
      implements ActivityBindingModule_ContributeHowToConnectActivity.HowToConnectActivitySubcomponent
          .Factory {
    @Override
    public ActivityBindingModule_ContributeHowToConnectActivity.HowToConnectActivitySubcomponent
        create(HowToConnectActivity activity) {
      if (activity == null) {
        throw new NullPointerException();
      }
      return new HowToConnectActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Keyed by NotificationsSettingsActivity.class; returns a subcomponent that hands over
   * NotificationStorage.
   */
  private final class NotificationsSettingsActivitySubcomponentFactory
      implements ActivityBindingModule_ContributeNotificationsSettingsActivity
          .NotificationsSettingsActivitySubcomponent.Factory {
    @Override
    public ActivityBindingModule_ContributeNotificationsSettingsActivity.NotificationsSettingsActivitySubcomponent
        create(NotificationsSettingsActivity activity) {
      if (activity == null) {
        throw new NullPointerException();
      }
      return new NotificationsSettingsActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Keyed by ConnectFlowActivity.class. Its subcomponent sets the most connect-flow bindings of
   * any activity.
   */
  private final class ConnectFlowActivitySubcomponentFactory
      implements ActivityBindingModule_ContributeConnectFlowActivity.ConnectFlowActivitySubcomponent
          .Factory {
    @Override
    public ActivityBindingModule_ContributeConnectFlowActivity.ConnectFlowActivitySubcomponent
        create(ConnectFlowActivity activity) {
      if (activity == null) {
        throw new NullPointerException();
      }
      return new ConnectFlowActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Keyed by PrivacyAgreementActivity.class; rejects null, then returns a subcomponent that sets
   * StartFlowController.
   */
  private final class PrivacyAgreementActivitySubcomponentFactory
      implements ActivityBindingModule_ContributePrivacyAgreementActivity
          .PrivacyAgreementActivitySubcomponent.Factory {
    @Override
    public ActivityBindingModule_ContributePrivacyAgreementActivity.PrivacyAgreementActivitySubcomponent
        create(PrivacyAgreementActivity activity) {
      if (activity == null) {
        throw new NullPointerException();
      }
      return new PrivacyAgreementActivitySubcomponentImpl(activity);
    }
  }

  /**
   * Keyed by SplashScreenActivity.class; rejects null, then returns a subcomponent that sets
   * StartFlowController.
   */
  private final class SplashScreenActivitySubcomponentFactory
      implements ActivityBindingModule_ContributeSplashScreenActivity
          .SplashScreenActivitySubcomponent.Factory {
    @Override
    public ActivityBindingModule_ContributeSplashScreenActivity.SplashScreenActivitySubcomponent
        create(SplashScreenActivity activity) {
      if (activity == null) {
        throw new NullPointerException();
      }
      return new SplashScreenActivitySubcomponentImpl(activity);
    }
  }

  /**
   * The factory interface sits under ContributesConnectHelpIdentifyDeviceFragment while the map
   * key is HelpIdentifyDeviceFragment.class; androidInjectorFactories is what pairs the two.
   */
  private final class HelpIdentifyDeviceFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesConnectHelpIdentifyDeviceFragment
          .HelpIdentifyDeviceFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesConnectHelpIdentifyDeviceFragment
        .HelpIdentifyDeviceFragmentSubcomponent create(HelpIdentifyDeviceFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new HelpIdentifyDeviceFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Declared under ContributesConnectNotificationsFragment but serving
   * EnableNotificationsFragment, as the map entry shows.
   */
  private final class EnableNotificationsFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesConnectNotificationsFragment
          .EnableNotificationsFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesConnectNotificationsFragment
        .EnableNotificationsFragmentSubcomponent create(EnableNotificationsFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new EnableNotificationsFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Declared under ContributesConnectReadyFragment and serving ReadyToConnectFragment.
   */
  private final class ReadyToConnectFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesConnectReadyFragment
          .ReadyToConnectFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesConnectReadyFragment.ReadyToConnectFragmentSubcomponent
        create(ReadyToConnectFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new ReadyToConnectFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by ContactsFragment.class; rejects a null fragment.
   */
  private final class ContactsFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesContactsFragment.ContactsFragmentSubcomponent
          .Factory {
    @Override
    public FragmentBindingModule_ContributesContactsFragment.ContactsFragmentSubcomponent create(
        ContactsFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new ContactsFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by ContactMultipleFragment.class; the same null-then-create contract.
   */
  private final class ContactMultipleFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesContactMultipleFragment
          .ContactMultipleFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesContactMultipleFragment.ContactMultipleFragmentSubcomponent
        create(ContactMultipleFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new ContactMultipleFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by FavoritesFragment.class.
   */
  private final class FavoritesFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesFavoritesFragment.FavoritesFragmentSubcomponent
          .Factory {
    @Override
    public FragmentBindingModule_ContributesFavoritesFragment.FavoritesFragmentSubcomponent create(
        FavoritesFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new FavoritesFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by RoutesFragment.class; the subcomponent it creates hands over RouteCache and
   * GorRepository.
   */
  private final class RoutesFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesRoutesFragment.RoutesFragmentSubcomponent
          .Factory {
    @Override
    public FragmentBindingModule_ContributesRoutesFragment.RoutesFragmentSubcomponent create(
        RoutesFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new RoutesFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by CategoriesFragment.class.
   */
  private final class CategoriesFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesCategoriesFragment.CategoriesFragmentSubcomponent
          .Factory {
    @Override
    public FragmentBindingModule_ContributesCategoriesFragment.CategoriesFragmentSubcomponent
        create(CategoriesFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new CategoriesFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by RoadTripsFragment.class, the only fragment key whose subcomponent sets RoadTripCache.
   */
  private final class RoadTripsFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesRoadTripsFragment.RoadTripsFragmentSubcomponent
          .Factory {
    @Override
    public FragmentBindingModule_ContributesRoadTripsFragment.RoadTripsFragmentSubcomponent create(
        RoadTripsFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new RoadTripsFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by AboutThisAppFragment.class.
   */
  private final class AboutThisAppFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesAboutThisAppFragment
          .AboutThisAppFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesAboutThisAppFragment.AboutThisAppFragmentSubcomponent
        create(AboutThisAppFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new AboutThisAppFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by RoutePreviewFragment.class.
   */
  private final class RoutePreviewFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesRoutePreviewFragment
          .RoutePreviewFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesRoutePreviewFragment.RoutePreviewFragmentSubcomponent
        create(RoutePreviewFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new RoutePreviewFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by SearchResultsFragment.class.
   */
  private final class SearchResultsFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesSearchResultsFragment
          .SearchResultsFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesSearchResultsFragment.SearchResultsFragmentSubcomponent
        create(SearchResultsFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new SearchResultsFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by SettingsFragment.class.
   */
  private final class SettingsFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesSettingsFragment.SettingsFragmentSubcomponent
          .Factory {
    @Override
    public FragmentBindingModule_ContributesSettingsFragment.SettingsFragmentSubcomponent create(
        SettingsFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new SettingsFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by ConnectStartFragment.class; its subcomponent sets both connect-flow objects.
   */
  private final class ConnectStartFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesConnectStartFragment
          .ConnectStartFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesConnectStartFragment.ConnectStartFragmentSubcomponent
        create(ConnectStartFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new ConnectStartFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Declared under ContributesSearchFavoriteFragment but serving AddFavoriteSearchFragment.
   */
  private final class AddFavoriteSearchFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesSearchFavoriteFragment
          .AddFavoriteSearchFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesSearchFavoriteFragment
        .AddFavoriteSearchFragmentSubcomponent create(AddFavoriteSearchFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new AddFavoriteSearchFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by AddFavoriteFragment.class; a separate key from the search variant, so each class
   * reaches its own factory.
   */
  private final class AddFavoriteFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesAddFavoriteFragment
          .AddFavoriteFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesAddFavoriteFragment.AddFavoriteFragmentSubcomponent
        create(AddFavoriteFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new AddFavoriteFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by the subclass NKWRequestIndicatorFragment.class. An exact-class lookup means the base
   * entry below never serves this subclass.
   */
  private final class NKWRequestIndicatorFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesNKWRequestIndicatorFragment
          .NKWRequestIndicatorFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesNKWRequestIndicatorFragment
        .NKWRequestIndicatorFragmentSubcomponent create(NKWRequestIndicatorFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new NKWRequestIndicatorFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Serves instances whose exact class is NKWRequestIndicatorFragmentBase; the parameter is named
   * base, and null is still rejected.
   */
  private final class NKWRequestIndicatorFragmentBaseSubcomponentFactory
      implements FragmentBindingModule_ContributesNKWRequestIndicatorFragmentBase
          .NKWRequestIndicatorFragmentBaseSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesNKWRequestIndicatorFragmentBase
        .NKWRequestIndicatorFragmentBaseSubcomponent create(NKWRequestIndicatorFragmentBase base) {
      if (base == null) {
        throw new NullPointerException();
      }
      return new NKWRequestIndicatorFragmentBaseSubcomponentImpl(base);
    }
  }

  /**
   * Keyed by ImportedLocationProgressIndicatorFragment.class, another subtype of the NKW base.
   */
  private final class ImportedLocationProgressIndicatorFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesImportedLocationProgressIndicatorFragment
          .ImportedLocationProgressIndicatorFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesImportedLocationProgressIndicatorFragment
        .ImportedLocationProgressIndicatorFragmentSubcomponent create(
            ImportedLocationProgressIndicatorFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new ImportedLocationProgressIndicatorFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by ContactWrongAddressFragment.class.
   */
  private final class ContactWrongAddressFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesContactWrongAddressFragment
          .ContactWrongAddressFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesContactWrongAddressFragment
        .ContactWrongAddressFragmentSubcomponent create(ContactWrongAddressFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new ContactWrongAddressFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Serves instances whose exact class is ErrorFragmentBase.
   */
  private final class ErrorFragmentBaseSubcomponentFactory
      implements FragmentBindingModule_ContributesErrorFragmentBase
          .ErrorFragmentBaseSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesErrorFragmentBase.ErrorFragmentBaseSubcomponent create(
        ErrorFragmentBase base) {
      if (base == null) {
        throw new NullPointerException();
      }
      return new ErrorFragmentBaseSubcomponentImpl(base);
    }
  }

  /**
   * Keyed by NoNetworkErrorFragment.class. The exact-class lookup needs this entry even though the
   * fields come from ErrorFragmentBase.
   */
  private final class NoNetworkErrorFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesNoNetworkErrorFragment
          .NoNetworkErrorFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesNoNetworkErrorFragment
        .NoNetworkErrorFragmentSubcomponent create(NoNetworkErrorFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new NoNetworkErrorFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by MapFragment.class.
   */
  private final class MapFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesMapFragment.MapFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesMapFragment.MapFragmentSubcomponent create(
        MapFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new MapFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by SaveRouteFragment.class.
   */
  private final class SaveRouteFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesSaveRouteFragment.SaveRouteFragmentSubcomponent
          .Factory {
    @Override
    public FragmentBindingModule_ContributesSaveRouteFragment.SaveRouteFragmentSubcomponent create(
        SaveRouteFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new SaveRouteFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Declared under ContributesConnectPairingFragment but serving PairingInProgressFragment.
   */
  private final class PairingInProgressFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesConnectPairingFragment
          .PairingInProgressFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesConnectPairingFragment
        .PairingInProgressFragmentSubcomponent create(PairingInProgressFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new PairingInProgressFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Declared under ContributesConnectNoNeedToPairFragment, serving NoNeedToPairFragment.
   */
  private final class NoNeedToPairFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesConnectNoNeedToPairFragment
          .NoNeedToPairFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesConnectNoNeedToPairFragment
        .NoNeedToPairFragmentSubcomponent create(NoNeedToPairFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new NoNeedToPairFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Serves the device fragment that receives only the main Navigator.
   */
  private final class YourTomTomDeviceFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesYourTomTomDeviceFragment
          .YourTomTomDeviceFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesYourTomTomDeviceFragment
        .YourTomTomDeviceFragmentSubcomponent create(YourTomTomDeviceFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new YourTomTomDeviceFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by IntroWhatsNewFragment.class.
   */
  private final class IntroWhatsNewFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesIntroWhatsNewFragment
          .IntroWhatsNewFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesIntroWhatsNewFragment.IntroWhatsNewFragmentSubcomponent
        create(IntroWhatsNewFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new IntroWhatsNewFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by IntroWelcomeFragment.class.
   */
  private final class IntroWelcomeFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesIntroWelcomeFragment
          .IntroWelcomeFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesIntroWelcomeFragment.IntroWelcomeFragmentSubcomponent
        create(IntroWelcomeFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new IntroWelcomeFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Declared under ContributesConnectEndFragment but serving ConnectSuccessfulFragment.
   */
  private final class ConnectSuccessfulFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesConnectEndFragment
          .ConnectSuccessfulFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesConnectEndFragment
        .ConnectSuccessfulFragmentSubcomponent create(ConnectSuccessfulFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new ConnectSuccessfulFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by ConnectErrorFragment.class.
   */
  private final class ConnectErrorFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesConnectErrorFragment
          .ConnectErrorFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesConnectErrorFragment
        .ConnectErrorFragmentSubcomponent create(ConnectErrorFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new ConnectErrorFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by ConnectHelpFragment.class.
   */
  private final class ConnectHelpFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesConnectHelpFragment
          .ConnectHelpFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesConnectHelpFragment.ConnectHelpFragmentSubcomponent
        create(ConnectHelpFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new ConnectHelpFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by Nav4CountrySelectFragment.class.
   */
  private final class Nav4CountrySelectFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesConnectNav4CountrySelectFragment
          .Nav4CountrySelectFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesConnectNav4CountrySelectFragment
        .Nav4CountrySelectFragmentSubcomponent create(Nav4CountrySelectFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new Nav4CountrySelectFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by Nav4SPPInstructionsFragment.class.
   */
  private final class Nav4SPPInstructionsFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesConnectNav4SPPInstructionsFragment
          .Nav4SPPInstructionsFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesConnectNav4SPPInstructionsFragment
        .Nav4SPPInstructionsFragmentSubcomponent create(Nav4SPPInstructionsFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new Nav4SPPInstructionsFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by RequestPermissionsFragment.class, the last fragment entry in the map.
   */
  private final class RequestPermissionsFragmentSubcomponentFactory
      implements FragmentBindingModule_ContributesRequestPermissionsFragment
          .RequestPermissionsFragmentSubcomponent.Factory {
    @Override
    public FragmentBindingModule_ContributesRequestPermissionsFragment
        .RequestPermissionsFragmentSubcomponent create(RequestPermissionsFragment fragment) {
      if (fragment == null) {
        throw new NullPointerException();
      }
      return new RequestPermissionsFragmentSubcomponentImpl(fragment);
    }
  }

  /**
   * Keyed by AppLinkService.class. Services go through the same null-check-then-create contract as
   * screens.
   */
  private final class AppLinkServiceSubcomponentFactory
      implements ServiceBindingModule_ContributesAppLinkService.AppLinkServiceSubcomponent
          .Factory {
    @Override
    public ServiceBindingModule_ContributesAppLinkService.AppLinkServiceSubcomponent create(
        AppLinkService service) {
      if (service == null) {
        throw new NullPointerException();
      }
      return new AppLinkServiceSubcomponentImpl(service);
    }
  }

  /**
   * Keyed by NotificationServerService.class, the final entry of the class map.
   */
  private final class NotificationServerServiceSubcomponentFactory
      implements ServiceBindingModule_ContributesNotificationServerService
          .NotificationServerServiceSubcomponent.Factory {
    @Override
    public ServiceBindingModule_ContributesNotificationServerService
        .NotificationServerServiceSubcomponent create(NotificationServerService service) {
      if (service == null) {
        throw new NullPointerException();
      }
      return new NotificationServerServiceSubcomponentImpl(service);
    }
  }

  /**
   * Receives more singletons than any other activity: PndController, analytics, CategoryCache,
   * RouteCache, Navigator and GorRepository. Each is shared with the fragments that take the same
   * bindings.
   */
  private final class MainActivitySubcomponentImpl
      implements ActivityBindingModule_ContributeMainActivity.MainActivitySubcomponent {
    /**
     * The constructor keeps nothing, so the subcomponent holds no per-screen state; the instance
     * to fill arrives again through inject.
     */
    private MainActivitySubcomponentImpl(MainActivity activity) {}


    /**
     * Starts with a fresh DispatchingAndroidInjector, so fragments hosted by this activity can be
     * dispatched through the same class map. The activity's own six fields are set after it.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      MainActivity_MembersInjector.injectPndController(
          instance, providePndControllerProvider.get());
      MainActivity_MembersInjector.injectAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      MainActivity_MembersInjector.injectCategoryCache(
          instance, providesCategoryCacheProvider.get());
      MainActivity_MembersInjector.injectRouteCache(
          instance, providesRouteCacheProvider.get());
      MainActivity_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      MainActivity_MembersInjector.injectGorRepository(instance, providesGorRepositoryProvider.get());
      return instance;
    }

    /**
     * The public entry point discards the private method's return value; the caller already holds
     * the instance.
     */
    @Override
    public void inject(MainActivity activity) {
      injectMainActivity(activity);
    }
  }

  /**
   * Sets only the AndroidInjector and the shared analytics manager.
   */
  private final class PairDeviceActivitySubcomponentImpl
      implements ActivityBindingModule_ContributePairDeviceActivity.PairDeviceActivitySubcomponent {
    private PairDeviceActivitySubcomponentImpl(PairDeviceActivity activity) {}


    private PairDeviceActivity injectPairDeviceActivity(PairDeviceActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      PairDeviceActivity_MembersInjector.injectMAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(PairDeviceActivity activity) {
      injectPairDeviceActivity(activity);
    }
  }

  /**
   * Same two fields as the pair-device subcomponent: the AndroidInjector and the analytics
   * manager.
   */
  private final class PromotePNDActivitySubcomponentImpl
      implements ActivityBindingModule_ContributePromotePNDActivity.PromotePNDActivitySubcomponent {
    private PromotePNDActivitySubcomponentImpl(PromotePNDActivity activity) {}


    private PromotePNDActivity injectPromotePNDActivity(PromotePNDActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      PromotePNDActivity_MembersInjector.injectMAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(PromotePNDActivity activity) {
      injectPromotePNDActivity(activity);
    }
  }

  /**
   * LoginActivity gets only the AndroidInjector and the analytics manager.
   */
  private final class LoginActivitySubcomponentImpl
      implements ActivityBindingModule_ContributeLoginActivity.LoginActivitySubcomponent {
    private LoginActivitySubcomponentImpl(LoginActivity activity) {}


    private LoginActivity injectLoginActivity(LoginActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      LoginActivity_MembersInjector.injectAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(LoginActivity activity) {
      injectLoginActivity(activity);
    }
  }

  /**
   * Receives Navigator, analytics, PndController and BluetoothManager. The BluetoothManager is the
   * same object PndController was built with, so the activity and the controller hold one
   * instance.
   */
  private final class StatusActivitySubcomponentImpl
      implements ActivityBindingModule_ContributeStatusActivity.StatusActivitySubcomponent {
    private StatusActivitySubcomponentImpl(StatusActivity activity) {}


    private StatusActivity injectStatusActivity(StatusActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      StatusActivity_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      StatusActivity_MembersInjector.injectAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      StatusActivity_MembersInjector.injectPndController(
          instance, providePndControllerProvider.get());
      StatusActivity_MembersInjector.injectBluetoothManager(
          instance, provideBluetoothManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(StatusActivity activity) {
      injectStatusActivity(activity);
    }
  }

  /**
   * Sets the AndroidInjector and the analytics manager.
   */
  private final class LegalInformationActivitySubcomponentImpl
      implements ActivityBindingModule_ContributeLegalInformationActivity
          .LegalInformationActivitySubcomponent {
    private LegalInformationActivitySubcomponentImpl(LegalInformationActivity activity) {}


    private LegalInformationActivity injectLegalInformationActivity(LegalInformationActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      LegalInformationActivity_MembersInjector.injectAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(LegalInformationActivity activity) {
      injectLegalInformationActivity(activity);
    }
  }

  /**
   * Gets all three caches plus PndController and analytics. It shares CategoryCache and RouteCache
   * with the main activity, and RoadTripCache with RoadTripsFragment.
   */
  private final class TomTomAccountActivitySubcomponentImpl
      implements ActivityBindingModule_ContributeTomTomAccountActivity.TomTomAccountActivitySubcomponent {
    private TomTomAccountActivitySubcomponentImpl(TomTomAccountActivity activity) {}


    private TomTomAccountActivity injectTomTomAccountActivity(TomTomAccountActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      TomTomAccountActivity_MembersInjector.injectAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      TomTomAccountActivity_MembersInjector.injectPndController(
          instance, providePndControllerProvider.get());
      TomTomAccountActivity_MembersInjector.injectCategoryCache(
          instance, providesCategoryCacheProvider.get());
      TomTomAccountActivity_MembersInjector.injectRouteCache(
          instance, providesRouteCacheProvider.get());
      // Reads the road-trip provider under its field name as it stands; it is the same instance
      // RoadTripsFragment receives.
      TomTomAccountActivity_MembersInjector.injectRoadTripCache(
          instance, providesRoadGTripCacheProvider.get());
      return instance;
    }

    @Override
    public void inject(TomTomAccountActivity activity) {
      injectTomTomAccountActivity(activity);
    }
  }

  /**
   * Only the AndroidInjector is set; no other field of this activity is filled here.
   */
  private final class CreateAccountActivitySubcomponentImpl
      implements ActivityBindingModule_ContributeCreateAccountActivity.CreateAccountActivitySubcomponent {
    private CreateAccountActivitySubcomponentImpl(CreateAccountActivity activity) {}


    private CreateAccountActivity injectCreateAccountActivity(CreateAccountActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      return instance;
    }

    @Override
    public void inject(CreateAccountActivity activity) {
      injectCreateAccountActivity(activity);
    }
  }

  /**
   * AndroidInjector only, which lets fragments inside this activity be dispatched through the
   * shared class map.
   */
  private final class CountrySelectionActivitySubcomponentImpl
      implements ActivityBindingModule_ContributeCountrySelectionActivity.CountrySelectionActivitySubcomponent {
    private CountrySelectionActivitySubcomponentImpl(CountrySelectionActivity activity) {}


    private CountrySelectionActivity injectCountrySelectionActivity(CountrySelectionActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      return instance;
    }

    @Override
    public void inject(CountrySelectionActivity activity) {
      injectCountrySelectionActivity(activity);
    }
  }

  /**
   * AndroidInjector only, as in the country-selection subcomponent.
   */
  private final class StateSelectionActivitySubcomponentImpl
      implements ActivityBindingModule_ContributeStateSelectionActivity.StateSelectionActivitySubcomponent {
    private StateSelectionActivitySubcomponentImpl(StateSelectionActivity activity) {}


    private StateSelectionActivity injectStateSelectionActivity(StateSelectionActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      return instance;
    }

    @Override
    public void inject(StateSelectionActivity activity) {
      injectStateSelectionActivity(activity);
    }
  }

  /**
   * Gets the AndroidInjector and PndController.
   */
  private final class HowToConnectActivitySubcomponentImpl
      implements ActivityBindingModule_ContributeHowToConnectActivity.HowToConnectActivitySubcomponent {
    private HowToConnectActivitySubcomponentImpl(HowToConnectActivity activity) {}


    private HowToConnectActivity injectHowToConnectActivity(HowToConnectActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      // PndController is set through BaseTutorialActivityWithBluetooth_MembersInjector, which
      // accepts this activity. The field therefore lives in that base type.
      BaseTutorialActivityWithBluetooth_MembersInjector.injectPndController(
          instance, providePndControllerProvider.get());
      return instance;
    }

    @Override
    public void inject(HowToConnectActivity activity) {
      injectHowToConnectActivity(activity);
    }
  }

  /**
   * Gets NotificationStorage, the same object NotificationsManager was built on, so this activity
   * and the manager share one storage object.
   */
  private final class NotificationsSettingsActivitySubcomponentImpl
      implements ActivityBindingModule_ContributeNotificationsSettingsActivity
          .NotificationsSettingsActivitySubcomponent {
    private NotificationsSettingsActivitySubcomponentImpl(NotificationsSettingsActivity activity) {}


    private NotificationsSettingsActivity injectNotificationsSettingsActivity(
        NotificationsSettingsActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      NotificationsSettingsActivity_MembersInjector.injectNotificationStorage(
          instance, provideNotificationStorageProvider.get());
      return instance;
    }

    @Override
    public void inject(NotificationsSettingsActivity activity) {
      injectNotificationsSettingsActivity(activity);
    }
  }

  /**
   * Holds ConnectFlowController, StartFlowController, ConnectFlowNavigator and PndController,
   * tying the connect flow to the start flow through shared singletons.
   */
  private final class ConnectFlowActivitySubcomponentImpl
      implements ActivityBindingModule_ContributeConnectFlowActivity.ConnectFlowActivitySubcomponent {
    private ConnectFlowActivitySubcomponentImpl(ConnectFlowActivity activity) {}


    private ConnectFlowActivity injectConnectFlowActivity(ConnectFlowActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      ConnectFlowActivity_MembersInjector.injectMConnectFlowController(
          instance, connectFlowControllerProvider.get());
      ConnectFlowActivity_MembersInjector.injectStartFlowController(
          instance, startFlowControllerProvider.get());
      // This navigator field receives ConnectFlowNavigator, not the main Navigator. The activity
      // thus holds the same navigator as every connect-flow fragment and as ConnectFlowController.
      ConnectFlowActivity_MembersInjector.injectNavigator(
          instance, connectFlowNavigatorProvider.get());
      ConnectFlowActivity_MembersInjector.injectPndController(
          instance, providePndControllerProvider.get());
      return instance;
    }

    @Override
    public void inject(ConnectFlowActivity activity) {
      injectConnectFlowActivity(activity);
    }
  }

  /**
   * Gets only StartFlowController, shared with the splash screen, the connect-flow activity and
   * both intro fragments.
   */
  private final class PrivacyAgreementActivitySubcomponentImpl
      implements ActivityBindingModule_ContributePrivacyAgreementActivity
          .PrivacyAgreementActivitySubcomponent {
    private PrivacyAgreementActivitySubcomponentImpl(PrivacyAgreementActivity activity) {}


    private PrivacyAgreementActivity injectPrivacyAgreementActivity(
        PrivacyAgreementActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      PrivacyAgreementActivity_MembersInjector.injectStartFlowController(
          instance, startFlowControllerProvider.get());
      return instance;
    }

    @Override
    public void inject(PrivacyAgreementActivity activity) {
      injectPrivacyAgreementActivity(activity);
    }
  }

  /**
   * StartFlowController only. As a singleton, any state it holds persists across these start
   * screens for the component's life.
   */
  private final class SplashScreenActivitySubcomponentImpl
      implements ActivityBindingModule_ContributeSplashScreenActivity
          .SplashScreenActivitySubcomponent {
    private SplashScreenActivitySubcomponentImpl(SplashScreenActivity activity) {}


    private SplashScreenActivity injectSplashScreenActivity(SplashScreenActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      SplashScreenActivity_MembersInjector.injectStartFlowController(
          instance, startFlowControllerProvider.get());
      return instance;
    }

    @Override
    public void inject(SplashScreenActivity activity) {
      injectSplashScreenActivity(activity);
    }
  }

  /**
   * Connect-flow fragment with analytics, ConnectFlowController, PndController and
   * ConnectFlowNavigator.
   */
  private final class HelpIdentifyDeviceFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesConnectHelpIdentifyDeviceFragment
          .HelpIdentifyDeviceFragmentSubcomponent {
    private HelpIdentifyDeviceFragmentSubcomponentImpl(HelpIdentifyDeviceFragment fragment) {}


    private HelpIdentifyDeviceFragment injectHelpIdentifyDeviceFragment(
        HelpIdentifyDeviceFragment instance) {
      // Fragment subcomponents set the DaggerFragment injector field. A fresh
      // DispatchingAndroidInjector per fragment lets its child fragments be injected from the same
      // class map.
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      HelpIdentifyDeviceFragment_MembersInjector.injectMAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      HelpIdentifyDeviceFragment_MembersInjector.injectController(
          instance, connectFlowControllerProvider.get());
      HelpIdentifyDeviceFragment_MembersInjector.injectPndController(
          instance, providePndControllerProvider.get());
      HelpIdentifyDeviceFragment_MembersInjector.injectNavigator(
          instance, connectFlowNavigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(HelpIdentifyDeviceFragment fragment) {
      injectHelpIdentifyDeviceFragment(fragment);
    }
  }

  /**
   * Same four bindings as the help-identify-device fragment, set in a different order: analytics,
   * PndController, controller, navigator.
   */
  private final class EnableNotificationsFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesConnectNotificationsFragment
          .EnableNotificationsFragmentSubcomponent {
    private EnableNotificationsFragmentSubcomponentImpl(EnableNotificationsFragment fragment) {}


    private EnableNotificationsFragment injectEnableNotificationsFragment(
        EnableNotificationsFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      EnableNotificationsFragment_MembersInjector.injectAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      EnableNotificationsFragment_MembersInjector.injectPndController(
          instance, providePndControllerProvider.get());
      EnableNotificationsFragment_MembersInjector.injectConnectFlowController(
          instance, connectFlowControllerProvider.get());
      EnableNotificationsFragment_MembersInjector.injectNavigator(
          instance, connectFlowNavigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(EnableNotificationsFragment fragment) {
      injectEnableNotificationsFragment(fragment);
    }
  }

  /**
   * Adds BluetoothManager to the usual four connect-flow bindings. It is the same BluetoothManager
   * the status activity and PndController hold.
   */
  private final class ReadyToConnectFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesConnectReadyFragment
          .ReadyToConnectFragmentSubcomponent {
    private ReadyToConnectFragmentSubcomponentImpl(ReadyToConnectFragment fragment) {}


    private ReadyToConnectFragment injectReadyToConnectFragment(ReadyToConnectFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      ReadyToConnectFragment_MembersInjector.injectAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      ReadyToConnectFragment_MembersInjector.injectPndController(
          instance, providePndControllerProvider.get());
      ReadyToConnectFragment_MembersInjector.injectConnectFlowController(
          instance, connectFlowControllerProvider.get());
      ReadyToConnectFragment_MembersInjector.injectNavigator(
          instance, connectFlowNavigatorProvider.get());
      ReadyToConnectFragment_MembersInjector.injectBluetoothManager(
          instance, provideBluetoothManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(ReadyToConnectFragment fragment) {
      injectReadyToConnectFragment(fragment);
    }
  }

  /**
   * Gets analytics and the main Navigator, not the connect-flow one.
   */
  private final class ContactsFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesContactsFragment.ContactsFragmentSubcomponent {
    private ContactsFragmentSubcomponentImpl(ContactsFragment fragment) {}


    private ContactsFragment injectContactsFragment(ContactsFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      ContactsFragment_MembersInjector.injectMAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      ContactsFragment_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(ContactsFragment fragment) {
      injectContactsFragment(fragment);
    }
  }

  /**
   * Same two bindings as ContactsFragment: analytics and the main Navigator.
   */
  private final class ContactMultipleFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesContactMultipleFragment
          .ContactMultipleFragmentSubcomponent {
    private ContactMultipleFragmentSubcomponentImpl(ContactMultipleFragment fragment) {}


    private ContactMultipleFragment injectContactMultipleFragment(ContactMultipleFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      ContactMultipleFragment_MembersInjector.injectMAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      ContactMultipleFragment_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(ContactMultipleFragment fragment) {
      injectContactMultipleFragment(fragment);
    }
  }

  /**
   * Analytics and Navigator only.
   */
  private final class FavoritesFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesFavoritesFragment.FavoritesFragmentSubcomponent {
    private FavoritesFragmentSubcomponentImpl(FavoritesFragment fragment) {}


    private FavoritesFragment injectFavoritesFragment(FavoritesFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      FavoritesFragment_MembersInjector.injectMAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      FavoritesFragment_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(FavoritesFragment fragment) {
      injectFavoritesFragment(fragment);
    }
  }

  /**
   * Gets RouteCache and GorRepository along with analytics and Navigator. It shares the RouteCache
   * with the main activity, the account activity, and the route-preview and save-route fragments.
   */
  private final class RoutesFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesRoutesFragment.RoutesFragmentSubcomponent {
    private RoutesFragmentSubcomponentImpl(RoutesFragment fragment) {}


    private RoutesFragment injectRoutesFragment(RoutesFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      RoutesFragment_MembersInjector.injectAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      RoutesFragment_MembersInjector.injectRouteCache(
          instance, providesRouteCacheProvider.get());
      RoutesFragment_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      RoutesFragment_MembersInjector.injectGorRepository(
          instance, providesGorRepositoryProvider.get());
      return instance;
    }

    @Override
    public void inject(RoutesFragment fragment) {
      injectRoutesFragment(fragment);
    }
  }

  /**
   * Gets CategoryCache, analytics, Navigator and GorRepository. The category cache is the one the
   * main activity and RoadTripsFragment also hold.
   */
  private final class CategoriesFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesCategoriesFragment.CategoriesFragmentSubcomponent {
    private CategoriesFragmentSubcomponentImpl(CategoriesFragment fragment) {}


    private CategoriesFragment injectCategoriesFragment(CategoriesFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      CategoriesFragment_MembersInjector.injectCategoryCache(
          instance, providesCategoryCacheProvider.get());
      CategoriesFragment_MembersInjector.injectAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      CategoriesFragment_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      CategoriesFragment_MembersInjector.injectGorRepository(
          instance, providesGorRepositoryProvider.get());
      return instance;
    }

    @Override
    public void inject(CategoriesFragment fragment) {
      injectCategoriesFragment(fragment);
    }
  }

  /**
   * The only fragment given RoadTripCache. It also gets CategoryCache, analytics, GorRepository
   * and Navigator.
   */
  private final class RoadTripsFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesRoadTripsFragment.RoadTripsFragmentSubcomponent {
    private RoadTripsFragmentSubcomponentImpl(RoadTripsFragment fragment) {}


    private RoadTripsFragment injectRoadTripsFragment(RoadTripsFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      RoadTripsFragment_MembersInjector.injectCategoryCache(
          instance, providesCategoryCacheProvider.get());
      RoadTripsFragment_MembersInjector.injectAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      RoadTripsFragment_MembersInjector.injectRoadTripCache(
          instance, providesRoadGTripCacheProvider.get());
      RoadTripsFragment_MembersInjector.injectGorRepository(
          instance, providesGorRepositoryProvider.get());
      RoadTripsFragment_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(RoadTripsFragment fragment) {
      injectRoadTripsFragment(fragment);
    }
  }

  /**
   * Analytics manager only, besides the injector.
   */
  private final class AboutThisAppFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesAboutThisAppFragment
          .AboutThisAppFragmentSubcomponent {
    private AboutThisAppFragmentSubcomponentImpl(AboutThisAppFragment fragment) {}


    private AboutThisAppFragment injectAboutThisAppFragment(AboutThisAppFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      AboutThisAppFragment_MembersInjector.injectMAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(AboutThisAppFragment fragment) {
      injectAboutThisAppFragment(fragment);
    }
  }

  /**
   * Gets Navigator, analytics, RouteCache and GorRepository, the same set as the save-route
   * fragment in a different order.
   */
  private final class RoutePreviewFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesRoutePreviewFragment
          .RoutePreviewFragmentSubcomponent {
    private RoutePreviewFragmentSubcomponentImpl(RoutePreviewFragment fragment) {}


    private RoutePreviewFragment injectRoutePreviewFragment(RoutePreviewFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      RoutePreviewFragment_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      RoutePreviewFragment_MembersInjector.injectAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      RoutePreviewFragment_MembersInjector.injectRouteCache(
          instance, providesRouteCacheProvider.get());
      RoutePreviewFragment_MembersInjector.injectGorRepository(
          instance, providesGorRepositoryProvider.get());
      return instance;
    }

    @Override
    public void inject(RoutePreviewFragment fragment) {
      injectRoutePreviewFragment(fragment);
    }
  }

  /**
   * Analytics and Navigator.
   */
  private final class SearchResultsFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesSearchResultsFragment
          .SearchResultsFragmentSubcomponent {
    private SearchResultsFragmentSubcomponentImpl(SearchResultsFragment fragment) {}


    private SearchResultsFragment injectSearchResultsFragment(SearchResultsFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      SearchResultsFragment_MembersInjector.injectMAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      SearchResultsFragment_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(SearchResultsFragment fragment) {
      injectSearchResultsFragment(fragment);
    }
  }

  /**
   * Analytics and PndController. It is the only fragment outside the ConnectFlowNavigator group
   * that receives PndController.
   */
  private final class SettingsFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesSettingsFragment.SettingsFragmentSubcomponent {
    private SettingsFragmentSubcomponentImpl(SettingsFragment fragment) {}


    private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      SettingsFragment_MembersInjector.injectAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      SettingsFragment_MembersInjector.injectPndController(
          instance, providePndControllerProvider.get());
      return instance;
    }

    @Override
    public void inject(SettingsFragment fragment) {
      injectSettingsFragment(fragment);
    }
  }

  /**
   * Gets analytics, PndController, ConnectFlowController and ConnectFlowNavigator.
   */
  private final class ConnectStartFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesConnectStartFragment
          .ConnectStartFragmentSubcomponent {
    private ConnectStartFragmentSubcomponentImpl(ConnectStartFragment fragment) {}


    private ConnectStartFragment injectConnectStartFragment(ConnectStartFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      ConnectStartFragment_MembersInjector.injectAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      ConnectStartFragment_MembersInjector.injectPndController(
          instance, providePndControllerProvider.get());
      ConnectStartFragment_MembersInjector.injectController(
          instance, connectFlowControllerProvider.get());
      ConnectStartFragment_MembersInjector.injectNavigator(
          instance, connectFlowNavigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(ConnectStartFragment fragment) {
      injectConnectStartFragment(fragment);
    }
  }

  /**
   * Main Navigator only.
   */
  private final class AddFavoriteSearchFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesSearchFavoriteFragment
          .AddFavoriteSearchFragmentSubcomponent {
    private AddFavoriteSearchFragmentSubcomponentImpl(AddFavoriteSearchFragment fragment) {}


    private AddFavoriteSearchFragment injectAddFavoriteSearchFragment(
        AddFavoriteSearchFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      AddFavoriteSearchFragment_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(AddFavoriteSearchFragment fragment) {
      injectAddFavoriteSearchFragment(fragment);
    }
  }

  /**
   * Main Navigator only, the same singleton as the search variant above.
   */
  private final class AddFavoriteFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesAddFavoriteFragment
          .AddFavoriteFragmentSubcomponent {
    private AddFavoriteFragmentSubcomponentImpl(AddFavoriteFragment fragment) {}


    private AddFavoriteFragment injectAddFavoriteFragment(AddFavoriteFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      AddFavoriteFragment_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(AddFavoriteFragment fragment) {
      injectAddFavoriteFragment(fragment);
    }
  }

  /**
   * Navigator is set twice, once through the base-class injector and once through the subclass's
   * own. Both calls get the same memoized Navigator, so the two fields refer to one object.
   */
  private final class NKWRequestIndicatorFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesNKWRequestIndicatorFragment
          .NKWRequestIndicatorFragmentSubcomponent {
    private NKWRequestIndicatorFragmentSubcomponentImpl(NKWRequestIndicatorFragment fragment) {}


    private NKWRequestIndicatorFragment injectNKWRequestIndicatorFragment(
        NKWRequestIndicatorFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      NKWRequestIndicatorFragmentBase_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      // After the first get(), the second call just returns DoubleCheck's cached Navigator.
      NKWRequestIndicatorFragment_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(NKWRequestIndicatorFragment fragment) {
      injectNKWRequestIndicatorFragment(fragment);
    }
  }

  /**
   * The base class has its own map entry because lookup goes by exact runtime class. This
   * subcomponent fills only the base Navigator field.
   */
  private final class NKWRequestIndicatorFragmentBaseSubcomponentImpl
      implements FragmentBindingModule_ContributesNKWRequestIndicatorFragmentBase
          .NKWRequestIndicatorFragmentBaseSubcomponent {
    private NKWRequestIndicatorFragmentBaseSubcomponentImpl(NKWRequestIndicatorFragmentBase base) {}


    private NKWRequestIndicatorFragmentBase injectNKWRequestIndicatorFragmentBase(
        NKWRequestIndicatorFragmentBase instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      NKWRequestIndicatorFragmentBase_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(NKWRequestIndicatorFragmentBase base) {
      injectNKWRequestIndicatorFragmentBase(base);
    }
  }

  /**
   * Another NKWRequestIndicatorFragmentBase subtype: the base Navigator field is set first, then
   * the subclass's own, both with the same instance.
   */
  private final class ImportedLocationProgressIndicatorFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesImportedLocationProgressIndicatorFragment
          .ImportedLocationProgressIndicatorFragmentSubcomponent {
    private ImportedLocationProgressIndicatorFragmentSubcomponentImpl(
        ImportedLocationProgressIndicatorFragment fragment) {}


    private ImportedLocationProgressIndicatorFragment injectImportedLocationProgressIndicatorFragment(
        ImportedLocationProgressIndicatorFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      NKWRequestIndicatorFragmentBase_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      ImportedLocationProgressIndicatorFragment_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(ImportedLocationProgressIndicatorFragment fragment) {
      injectImportedLocationProgressIndicatorFragment(fragment);
    }
  }

  /**
   * Main Navigator only.
   */
  private final class ContactWrongAddressFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesContactWrongAddressFragment
          .ContactWrongAddressFragmentSubcomponent {
    private ContactWrongAddressFragmentSubcomponentImpl(ContactWrongAddressFragment fragment) {}


    private ContactWrongAddressFragment injectContactWrongAddressFragment(
        ContactWrongAddressFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      ContactWrongAddressFragment_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(ContactWrongAddressFragment fragment) {
      injectContactWrongAddressFragment(fragment);
    }
  }

  /**
   * Entry for instances whose exact class is ErrorFragmentBase; subclasses need their own entries,
   * as NoNetworkErrorFragment has.
   */
  private final class ErrorFragmentBaseSubcomponentImpl
      implements FragmentBindingModule_ContributesErrorFragmentBase
          .ErrorFragmentBaseSubcomponent {
    private ErrorFragmentBaseSubcomponentImpl(ErrorFragmentBase base) {}


    private ErrorFragmentBase injectErrorFragmentBase(ErrorFragmentBase instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      ErrorFragmentBase_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(ErrorFragmentBase base) {
      injectErrorFragmentBase(base);
    }
  }

  /**
   * Uses only ErrorFragmentBase_MembersInjector, so its sole injected field is the Navigator
   * declared in the base class.
   */
  private final class NoNetworkErrorFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesNoNetworkErrorFragment
          .NoNetworkErrorFragmentSubcomponent {
    private NoNetworkErrorFragmentSubcomponentImpl(NoNetworkErrorFragment fragment) {}


    private NoNetworkErrorFragment injectNoNetworkErrorFragment(NoNetworkErrorFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      ErrorFragmentBase_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(NoNetworkErrorFragment fragment) {
      injectNoNetworkErrorFragment(fragment);
    }
  }

  /**
   * Main Navigator only.
   */
  private final class MapFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesMapFragment.MapFragmentSubcomponent {
    private MapFragmentSubcomponentImpl(MapFragment fragment) {}


    private MapFragment injectMapFragment(MapFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      MapFragment_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(MapFragment fragment) {
      injectMapFragment(fragment);
    }
  }

  /**
   * Gets Navigator, analytics, RouteCache and GorRepository.
   */
  private final class SaveRouteFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesSaveRouteFragment
          .SaveRouteFragmentSubcomponent {
    private SaveRouteFragmentSubcomponentImpl(SaveRouteFragment fragment) {}


    private SaveRouteFragment injectSaveRouteFragment(SaveRouteFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      SaveRouteFragment_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      SaveRouteFragment_MembersInjector.injectAnalyticsManager(
          instance, providesAnalyticsManagerProvider.get());
      SaveRouteFragment_MembersInjector.injectRouteCache(
          instance, providesRouteCacheProvider.get());
      SaveRouteFragment_MembersInjector.injectGorRepository(
          instance, providesGorRepositoryProvider.get());
      return instance;
    }

    @Override
    public void inject(SaveRouteFragment fragment) {
      injectSaveRouteFragment(fragment);
    }
  }

  /**
   * Gets PndController and ConnectFlowNavigator, but not ConnectFlowController.
   */
  private final class PairingInProgressFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesConnectPairingFragment
          .PairingInProgressFragmentSubcomponent {
    private PairingInProgressFragmentSubcomponentImpl(PairingInProgressFragment fragment) {}


    private PairingInProgressFragment injectPairingInProgressFragment(
        PairingInProgressFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      PairingInProgressFragment_MembersInjector.injectPndController(
          instance, providePndControllerProvider.get());
      PairingInProgressFragment_MembersInjector.injectNavigator(
          instance, connectFlowNavigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(PairingInProgressFragment fragment) {
      injectPairingInProgressFragment(fragment);
    }
  }

  /**
   * Gets PndController, ConnectFlowNavigator and ConnectFlowController.
   */
  private final class NoNeedToPairFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesConnectNoNeedToPairFragment
          .NoNeedToPairFragmentSubcomponent {
    private NoNeedToPairFragmentSubcomponentImpl(NoNeedToPairFragment fragment) {}


    private NoNeedToPairFragment injectNoNeedToPairFragment(NoNeedToPairFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      NoNeedToPairFragment_MembersInjector.injectPndController(
          instance, providePndControllerProvider.get());
      NoNeedToPairFragment_MembersInjector.injectNavigator(
          instance, connectFlowNavigatorProvider.get());
      NoNeedToPairFragment_MembersInjector.injectController(
          instance, connectFlowControllerProvider.get());
      return instance;
    }

    @Override
    public void inject(NoNeedToPairFragment fragment) {
      injectNoNeedToPairFragment(fragment);
    }
  }

  /**
   * Receives the main Navigator, not the connect-flow one, and nothing else.
   */
  private final class YourTomTomDeviceFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesYourTomTomDeviceFragment
          .YourTomTomDeviceFragmentSubcomponent {
    private YourTomTomDeviceFragmentSubcomponentImpl(YourTomTomDeviceFragment fragment) {}


    private YourTomTomDeviceFragment injectYourTomTomDeviceFragment(
        YourTomTomDeviceFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      YourTomTomDeviceFragment_MembersInjector.injectNavigator(
          instance, navigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(YourTomTomDeviceFragment fragment) {
      injectYourTomTomDeviceFragment(fragment);
    }
  }

  /**
   * StartFlowController only.
   */
  private final class IntroWhatsNewFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesIntroWhatsNewFragment
          .IntroWhatsNewFragmentSubcomponent {
    private IntroWhatsNewFragmentSubcomponentImpl(IntroWhatsNewFragment fragment) {}


    private IntroWhatsNewFragment injectIntroWhatsNewFragment(IntroWhatsNewFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      IntroWhatsNewFragment_MembersInjector.injectStartFlowController(
          instance, startFlowControllerProvider.get());
      return instance;
    }

    @Override
    public void inject(IntroWhatsNewFragment fragment) {
      injectIntroWhatsNewFragment(fragment);
    }
  }

  /**
   * StartFlowController only, the same instance the what's-new fragment holds.
   */
  private final class IntroWelcomeFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesIntroWelcomeFragment
          .IntroWelcomeFragmentSubcomponent {
    private IntroWelcomeFragmentSubcomponentImpl(IntroWelcomeFragment fragment) {}


    private IntroWelcomeFragment injectIntroWelcomeFragment(IntroWelcomeFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      IntroWelcomeFragment_MembersInjector.injectStartFlowController(
          instance, startFlowControllerProvider.get());
      return instance;
    }

    @Override
    public void inject(IntroWelcomeFragment fragment) {
      injectIntroWelcomeFragment(fragment);
    }
  }

  /**
   * ConnectFlowNavigator only.
   */
  private final class ConnectSuccessfulFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesConnectEndFragment
          .ConnectSuccessfulFragmentSubcomponent {
    private ConnectSuccessfulFragmentSubcomponentImpl(ConnectSuccessfulFragment fragment) {}


    private ConnectSuccessfulFragment injectConnectSuccessfulFragment(
        ConnectSuccessfulFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      ConnectSuccessfulFragment_MembersInjector.injectNavigator(
          instance, connectFlowNavigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(ConnectSuccessfulFragment fragment) {
      injectConnectSuccessfulFragment(fragment);
    }
  }

  /**
   * ConnectFlowNavigator only, shared with the other connect-flow screens.
   */
  private final class ConnectErrorFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesConnectErrorFragment
          .ConnectErrorFragmentSubcomponent {
    private ConnectErrorFragmentSubcomponentImpl(ConnectErrorFragment fragment) {}


    private ConnectErrorFragment injectConnectErrorFragment(ConnectErrorFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      ConnectErrorFragment_MembersInjector.injectNavigator(
          instance, connectFlowNavigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(ConnectErrorFragment fragment) {
      injectConnectErrorFragment(fragment);
    }
  }

  /**
   * ConnectFlowNavigator only.
   */
  private final class ConnectHelpFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesConnectHelpFragment
          .ConnectHelpFragmentSubcomponent {
    private ConnectHelpFragmentSubcomponentImpl(ConnectHelpFragment fragment) {}


    private ConnectHelpFragment injectConnectHelpFragment(ConnectHelpFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      ConnectHelpFragment_MembersInjector.injectNavigator(
          instance, connectFlowNavigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(ConnectHelpFragment fragment) {
      injectConnectHelpFragment(fragment);
    }
  }

  /**
   * ConnectFlowNavigator only.
   */
  private final class Nav4CountrySelectFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesConnectNav4CountrySelectFragment
          .Nav4CountrySelectFragmentSubcomponent {
    private Nav4CountrySelectFragmentSubcomponentImpl(Nav4CountrySelectFragment fragment) {}


    private Nav4CountrySelectFragment injectNav4CountrySelectFragment(
        Nav4CountrySelectFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      Nav4CountrySelectFragment_MembersInjector.injectNavigator(
          instance, connectFlowNavigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(Nav4CountrySelectFragment fragment) {
      injectNav4CountrySelectFragment(fragment);
    }
  }

  /**
   * Gets ConnectFlowNavigator, ConnectFlowController and PndController.
   */
  private final class Nav4SPPInstructionsFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesConnectNav4SPPInstructionsFragment
          .Nav4SPPInstructionsFragmentSubcomponent {
    private Nav4SPPInstructionsFragmentSubcomponentImpl(Nav4SPPInstructionsFragment fragment) {}


    private Nav4SPPInstructionsFragment injectNav4SPPInstructionsFragment(
        Nav4SPPInstructionsFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      Nav4SPPInstructionsFragment_MembersInjector.injectNavigator(
          instance, connectFlowNavigatorProvider.get());
      Nav4SPPInstructionsFragment_MembersInjector.injectController(
          instance, connectFlowControllerProvider.get());
      Nav4SPPInstructionsFragment_MembersInjector.injectPndController(
          instance, providePndControllerProvider.get());
      return instance;
    }

    @Override
    public void inject(Nav4SPPInstructionsFragment fragment) {
      injectNav4SPPInstructionsFragment(fragment);
    }
  }

  /**
   * Gets PndController and ConnectFlowNavigator.
   */
  private final class RequestPermissionsFragmentSubcomponentImpl
      implements FragmentBindingModule_ContributesRequestPermissionsFragment
          .RequestPermissionsFragmentSubcomponent {
    private RequestPermissionsFragmentSubcomponentImpl(RequestPermissionsFragment fragment) {}


    private RequestPermissionsFragment injectRequestPermissionsFragment(
        RequestPermissionsFragment instance) {
      DaggerFragment_MembersInjector.injectAndroidInjector(
          instance, dispatchingAndroidInjector());
      RequestPermissionsFragment_MembersInjector.injectPndController(
          instance, providePndControllerProvider.get());
      RequestPermissionsFragment_MembersInjector.injectNavigator(
          instance, connectFlowNavigatorProvider.get());
      return instance;
    }

    @Override
    public void inject(RequestPermissionsFragment fragment) {
      injectRequestPermissionsFragment(fragment);
    }
  }

  /**
   * Services get no AndroidInjector. Only AppLink and DeviceStorage are set, the same instances
   * AppLinkManager was built with.
   */
  private final class AppLinkServiceSubcomponentImpl
      implements ServiceBindingModule_ContributesAppLinkService.AppLinkServiceSubcomponent {
    private AppLinkServiceSubcomponentImpl(AppLinkService service) {}


    private AppLinkService injectAppLinkService(AppLinkService instance) {
      AppLinkService_MembersInjector.injectAppLink(
          instance, provideAppLinkProvider.get());
      AppLinkService_MembersInjector.injectStorage(
          instance, provideStorageProvider.get());
      return instance;
    }

    @Override
    public void inject(AppLinkService service) {
      injectAppLinkService(service);
    }
  }

  /**
   * Receives the NotificationsManager singleton, the same one NotificationServerManager was built
   * with.
   */
  private final class NotificationServerServiceSubcomponentImpl
      implements ServiceBindingModule_ContributesNotificationServerService
          .NotificationServerServiceSubcomponent {
    private NotificationServerServiceSubcomponentImpl(NotificationServerService service) {}


    private NotificationServerService injectNotificationServerService(
        NotificationServerService instance) {
      NotificationServerService_MembersInjector.injectMNotificationsManager(
          instance, provideNotificationManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(NotificationServerService service) {
      injectNotificationServerService(service);
    }
  }

  /**
   * Collects the one required input, the application object. Modules are never supplied by the
   * caller and are created in build.
   */
  private static final class Builder implements AppComponent.Builder {
    /**
     * Stays null until application() is called; build checks it.
     */
    private MyDriveApplication application;

    private Builder() {}

    @Override
    public AppComponent build() {
      // A missing application yields an IllegalStateException whose message is the application
      // class's canonical name followed by " must be set".
      if (application == null) {
        throw new IllegalStateException(MyDriveApplication.class.getCanonicalName() + " must be set");
      }
      // Each build creates new module objects and a new component, so calling build twice gives
      // two graphs with separate singletons.
      return new DaggerAppComponent(
          new CacheModule(),
          new RepositoryModule(),
          new ManagersModule(),
          new PndModule(),
          new AnalyticsModule(),
          application);
    }

    /**
     * Returns this builder so the call can chain into build.
     */
    @Override
    public Builder application(MyDriveApplication application) {
      // Null is rejected here with NullPointerException, so the IllegalStateException in build
      // fires only when application() was never called.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }
  }
}
