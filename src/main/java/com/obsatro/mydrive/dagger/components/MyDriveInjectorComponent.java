/*
 * Declares one member-injection method per injectable type, from the application through
 * activities, views, presenters, fragments and a model. It requires an AnalyticsComponent as its
 * only dependency, so whoever builds the component must supply one. DaggerMyDriveInjectorComponent
 * implements every method here, filling each object's injected members with objects obtained from
 * that dependency. Adding a type means adding a method here and its counterpart there.
 */
package com.obsatro.mydrive.dagger.components;

import com.obsatro.mydrive.MyDriveApplication;
import com.obsatro.mydrive.gui.activities.PairDeviceActivity;
import com.obsatro.mydrive.gui.activities.PromotePNDActivity;
import com.obsatro.mydrive.gui.activities.reactNative.ReactNativeBaseActivity;
import com.obsatro.mydrive.gui.activities.views.PedestrianRouteView;
import com.obsatro.mydrive.gui.activities.views.RoutePlannerView;
import com.obsatro.mydrive.gui.fragments.about.AboutThisAppFragment;
import com.obsatro.mydrive.gui.fragments.connectflow.ConnectHelpIdentifyDeviceFragment;
import com.obsatro.mydrive.gui.fragments.contacts.ContactMultipleFragment;
import com.obsatro.mydrive.gui.fragments.contacts.ContactsFragment;
import com.obsatro.mydrive.gui.fragments.favorites.FavoritesFragment;
import com.obsatro.mydrive.gui.fragments.reactNative.ReactNativeBaseFragment;
import com.obsatro.mydrive.gui.model.ServicesStatusModel;
import com.obsatro.mydrive.gui.presenters.ConnectEndPresenter;
import com.obsatro.mydrive.gui.presenters.ConnectNotificationsPresenter;
import com.obsatro.mydrive.gui.presenters.ConnectReadyPresenter;
import com.obsatro.mydrive.gui.presenters.ConnectStartPresenter;
import com.obsatro.mydrive.gui.presenters.LegalInformationPresenter;
import com.obsatro.mydrive.gui.presenters.MainActivityPresenter;
import com.obsatro.mydrive.gui.presenters.PedestrianRoutePresenter;
import com.obsatro.mydrive.gui.presenters.RoutePlannerPresenter;
import com.obsatro.mydrive.gui.presenters.SettingsPresenter;
import com.obsatro.mydrive.gui.presenters.TomTomAccountPresenter;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Interface which is used by dagger to perform field injection.
 * Each component is registered as an injectable type here and dagger will generate
 * the appropriate code for getting dependencies which are available from the
 * modules provided by the application.
 */
@Singleton
@Component(dependencies = AnalyticsComponent.class)
public interface MyDriveInjectorComponent {

  // Application
  void inject(MyDriveApplication application);

  // Activities
  void inject(PromotePNDActivity promotePNDActivity);
  /**
   * A subclass instance passed under this declared type gets only the members known to
   * ReactNativeBaseActivity's injector, because the overload is picked by the argument's static
   * type.
   */
  void inject(ReactNativeBaseActivity reactNativeBaseActivity);
  void inject(PairDeviceActivity activity);

  // Views
  void inject(PedestrianRouteView pedestrianRouteView);
  void inject(RoutePlannerView routePlannerView);

  // Presenters
  void inject(ConnectEndPresenter connectEndPresenter);
  /**
   * The ConnectEndPresenter method above is declared even though its implementation injects
   * nothing, so callers can treat every presenter the same way.
   */
  void inject(ConnectReadyPresenter connectReadyPresenter);
  void inject(ConnectNotificationsPresenter connectNotificationsPresenter);
  void inject(ConnectStartPresenter connectStartPresenter);
  void inject(MainActivityPresenter mainActivityPresenter);
  void inject(RoutePlannerPresenter routePlannerPresenter);
  void inject(PedestrianRoutePresenter pedestrianRoutePresenter);
  void inject(SettingsPresenter settingsPresenter);
  void inject(LegalInformationPresenter legalInformationPresenter);
  void inject(TomTomAccountPresenter tomTomAccountPresenter);

  //Fragments
  void inject(ConnectHelpIdentifyDeviceFragment connectHelpIdentifyDeviceFragment);
  void inject(AboutThisAppFragment aboutThisAppFragment);
  void inject(FavoritesFragment favoritesFragment);
  void inject(ContactsFragment contactsFragment);
  void inject(ContactMultipleFragment contactMultipleFragment);
  /**
   * This mirrors the activity base overload: a fragment subclass passed under this type is filled
   * according to ReactNativeBaseFragment's members only.
   */
  void inject(ReactNativeBaseFragment reactNativeBaseFragment);

  //Models
  void inject(ServicesStatusModel servicesStatusModel);
}
