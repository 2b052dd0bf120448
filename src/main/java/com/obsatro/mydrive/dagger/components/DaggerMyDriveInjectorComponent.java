/*
 * Implements MyDriveInjectorComponent by holding one members injector per injectable type. Each
 * injector is built once during construction and then reused by the matching inject overload. A
 * caller first obtains a Builder, must hand it a non-null AnalyticsComponent, and then calls
 * build. The private constructor runs initialize, which wires every injector to its own
 * AnalyticsManagerProvider over that one AnalyticsComponent. Whenever a provider is asked for an
 * AnalyticsManager, it fetches one from the AnalyticsComponent and rejects a null result.
 * ConnectEndPresenter is the one type served by a shared no-op injector instead of a field.
 */
package com.obsatro.mydrive.dagger.components;

import com.obsatro.mydrive.MyDriveApplication;
import com.obsatro.mydrive.MyDriveApplication_MembersInjector;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.gui.activities.PairDeviceActivity;
import com.obsatro.mydrive.gui.activities.PairDeviceActivity_MembersInjector;
import com.obsatro.mydrive.gui.activities.PromotePNDActivity;
import com.obsatro.mydrive.gui.activities.PromotePNDActivity_MembersInjector;
import com.obsatro.mydrive.gui.activities.reactNative.ReactNativeBaseActivity;
import com.obsatro.mydrive.gui.activities.reactNative.ReactNativeBaseActivity_MembersInjector;
import com.obsatro.mydrive.gui.activities.views.PedestrianRouteView;
import com.obsatro.mydrive.gui.activities.views.PedestrianRouteView_MembersInjector;
import com.obsatro.mydrive.gui.activities.views.RoutePlannerView;
import com.obsatro.mydrive.gui.activities.views.RoutePlannerView_MembersInjector;
import com.obsatro.mydrive.gui.fragments.about.AboutThisAppFragment;
import com.obsatro.mydrive.gui.fragments.about.AboutThisAppFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.connectflow.ConnectHelpIdentifyDeviceFragment;
import com.obsatro.mydrive.gui.fragments.connectflow.ConnectHelpIdentifyDeviceFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.contacts.ContactMultipleFragment;
import com.obsatro.mydrive.gui.fragments.contacts.ContactMultipleFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.contacts.ContactsFragment;
import com.obsatro.mydrive.gui.fragments.contacts.ContactsFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.favorites.FavoritesFragment;
import com.obsatro.mydrive.gui.fragments.favorites.FavoritesFragment_MembersInjector;
import com.obsatro.mydrive.gui.fragments.reactNative.ReactNativeBaseFragment;
import com.obsatro.mydrive.gui.fragments.reactNative.ReactNativeBaseFragment_MembersInjector;
import com.obsatro.mydrive.gui.model.ServicesStatusModel;
import com.obsatro.mydrive.gui.model.ServicesStatusModel_MembersInjector;
import com.obsatro.mydrive.gui.presenters.ConnectEndPresenter;
import com.obsatro.mydrive.gui.presenters.ConnectNotificationsPresenter;
import com.obsatro.mydrive.gui.presenters.ConnectNotificationsPresenter_MembersInjector;
import com.obsatro.mydrive.gui.presenters.ConnectReadyPresenter;
import com.obsatro.mydrive.gui.presenters.ConnectReadyPresenter_MembersInjector;
import com.obsatro.mydrive.gui.presenters.ConnectStartPresenter;
import com.obsatro.mydrive.gui.presenters.ConnectStartPresenter_MembersInjector;
import com.obsatro.mydrive.gui.presenters.LegalInformationPresenter;
import com.obsatro.mydrive.gui.presenters.LegalInformationPresenter_MembersInjector;
import com.obsatro.mydrive.gui.presenters.MainActivityPresenter;
import com.obsatro.mydrive.gui.presenters.MainActivityPresenter_MembersInjector;
import com.obsatro.mydrive.gui.presenters.PedestrianRoutePresenter;
import com.obsatro.mydrive.gui.presenters.PedestrianRoutePresenter_MembersInjector;
import com.obsatro.mydrive.gui.presenters.RoutePlannerPresenter;
import com.obsatro.mydrive.gui.presenters.RoutePlannerPresenter_MembersInjector;
import com.obsatro.mydrive.gui.presenters.SettingsPresenter;
import com.obsatro.mydrive.gui.presenters.SettingsPresenter_MembersInjector;
import com.obsatro.mydrive.gui.presenters.TomTomAccountPresenter;
import com.obsatro.mydrive.gui.presenters.TomTomAccountPresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The class is final and its constructor private, so the only way to get an instance is builder()
 * followed by Builder.build, which ensures initialize has run with a non-null AnalyticsComponent
 * before any inject call.
 */
public final class DaggerMyDriveInjectorComponent implements MyDriveInjectorComponent {
  /**
   * Like every injector field below, this is written only by initialize during construction and
   * read only by its one inject overload; nothing here reassigns it later, so the object built at
   * construction serves every call.
   */
  private MembersInjector<MyDriveApplication> myDriveApplicationMembersInjector;

  private MembersInjector<PromotePNDActivity> promotePNDActivityMembersInjector;

  private MembersInjector<ReactNativeBaseActivity> reactNativeBaseActivityMembersInjector;

  private MembersInjector<ConnectReadyPresenter> connectReadyPresenterMembersInjector;

  private MembersInjector<ConnectNotificationsPresenter> connectNotificationsPresenterMembersInjector;

  private MembersInjector<ConnectStartPresenter> connectStartPresenterMembersInjector;

  private MembersInjector<MainActivityPresenter> mainActivityPresenterMembersInjector;

  private MembersInjector<RoutePlannerPresenter> routePlannerPresenterMembersInjector;

  private MembersInjector<PedestrianRoutePresenter> pedestrianRoutePresenterMembersInjector;

  private MembersInjector<SettingsPresenter> settingsPresenterMembersInjector;

  private MembersInjector<LegalInformationPresenter> legalInformationPresenterMembersInjector;

  private MembersInjector<TomTomAccountPresenter> tomTomAccountPresenterMembersInjector;

  private MembersInjector<ConnectHelpIdentifyDeviceFragment> connectHelpIdentifyDeviceFragmentMembersInjector;

  private MembersInjector<ServicesStatusModel> servicesStatusModelMembersInjector;

  private MembersInjector<AboutThisAppFragment> aboutThisAppFragmentMembersInjector;

  private MembersInjector<FavoritesFragment> favoritesFragmentMembersInjector;

  private MembersInjector<ContactsFragment> contactsFragmentMembersInjector;

  private MembersInjector<ContactMultipleFragment> contactMultipleFragmentMembersInjector;

  private MembersInjector<ReactNativeBaseFragment> reactNativeBaseFragmentMembersInjector;

  private MembersInjector<PairDeviceActivity> pairDeviceActivityMembersInjector;

  private MembersInjector<PedestrianRouteView> pedestrianRouteViewMembersInjector;

  private MembersInjector<RoutePlannerView> routePlannerViewMembersInjector;

  /**
   * Delegates all wiring to initialize, so every injector field is set before the constructor
   * returns and before build hands the component to its caller.
   */
  private DaggerMyDriveInjectorComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Returns a fresh Builder with no AnalyticsComponent set; calling build on it straight away
   * throws IllegalStateException.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Creates a separate AnalyticsManagerProvider for each injector, but all of them wrap the same
   * builder.analyticsComponent, so every injected type draws its AnalyticsManager from one source.
   * Creating a provider only stores the reference and does not call analyticsManager(), so
   * building the component does not yet touch the analytics side. Supporting a new injectable type
   * takes a field, an entry here and a matching inject override; without the override the
   * interface method stays unimplemented and the class does not compile.
   */
  private void initialize(final Builder builder) {

    // The order of these assignments carries no meaning: each one reads only the builder, and none
    // reads another field.
    this.myDriveApplicationMembersInjector =
        MyDriveApplication_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.promotePNDActivityMembersInjector =
        PromotePNDActivity_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.reactNativeBaseActivityMembersInjector =
        ReactNativeBaseActivity_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.connectReadyPresenterMembersInjector =
        ConnectReadyPresenter_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.connectNotificationsPresenterMembersInjector =
        ConnectNotificationsPresenter_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.connectStartPresenterMembersInjector =
        ConnectStartPresenter_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.mainActivityPresenterMembersInjector =
        MainActivityPresenter_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.routePlannerPresenterMembersInjector =
        RoutePlannerPresenter_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.pedestrianRoutePresenterMembersInjector =
        PedestrianRoutePresenter_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.settingsPresenterMembersInjector =
        SettingsPresenter_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.legalInformationPresenterMembersInjector =
        LegalInformationPresenter_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.tomTomAccountPresenterMembersInjector =
        TomTomAccountPresenter_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.connectHelpIdentifyDeviceFragmentMembersInjector =
        ConnectHelpIdentifyDeviceFragment_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.servicesStatusModelMembersInjector =
        ServicesStatusModel_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.aboutThisAppFragmentMembersInjector =
        AboutThisAppFragment_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.favoritesFragmentMembersInjector =
        FavoritesFragment_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.contactsFragmentMembersInjector =
        ContactsFragment_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.contactMultipleFragmentMembersInjector =
        ContactMultipleFragment_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.reactNativeBaseFragmentMembersInjector =
        ReactNativeBaseFragment_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.pairDeviceActivityMembersInjector =
        PairDeviceActivity_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    this.pedestrianRouteViewMembersInjector =
        PedestrianRouteView_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));

    // This is the last assignment; after it every field read by the inject overloads below is
    // non-null, which those overloads rely on since none of them checks its field.
    this.routePlannerViewMembersInjector =
        RoutePlannerView_MembersInjector.create(
            new AnalyticsManagerProvider(builder.analyticsComponent));
  }

  /**
   * Each overload is chosen by the declared type of the argument at the call site, not by its
   * runtime class, so the injector that runs is the one stored for that declared type.
   */
  @Override
  public void inject(MyDriveApplication application) {
    myDriveApplicationMembersInjector.injectMembers(application);
  }

  @Override
  public void inject(PromotePNDActivity activity) {
    promotePNDActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(ReactNativeBaseActivity activity) {
    // An activity whose class extends ReactNativeBaseActivity but is passed under this declared
    // type is handled by the base type's injector, so only the members that injector knows about
    // are filled.
    reactNativeBaseActivityMembersInjector.injectMembers(activity);
  }

  /**
   * This overload has no field and no entry in initialize; the shared no-op injector returns
   * without touching the presenter, so nothing from the AnalyticsComponent reaches it.
   */
  @Override
  public void inject(ConnectEndPresenter presenter) {
    // ConnectEndPresenter has no injected members
    MembersInjectors.noOp().injectMembers(presenter);
  }

  @Override
  public void inject(ConnectReadyPresenter presenter) {
    connectReadyPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(ConnectNotificationsPresenter presenter) {
    connectNotificationsPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(ConnectStartPresenter presenter) {
    connectStartPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(MainActivityPresenter presenter) {
    mainActivityPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(RoutePlannerPresenter presenter) {
    routePlannerPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(PedestrianRoutePresenter presenter) {
    pedestrianRoutePresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(SettingsPresenter presenter) {
    settingsPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(LegalInformationPresenter presenter) {
    legalInformationPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(TomTomAccountPresenter presenter) {
    tomTomAccountPresenterMembersInjector.injectMembers(presenter);
  }

  @Override
  public void inject(ConnectHelpIdentifyDeviceFragment fragment) {
    connectHelpIdentifyDeviceFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ServicesStatusModel model) {
    servicesStatusModelMembersInjector.injectMembers(model);
  }

  @Override
  public void inject(AboutThisAppFragment fragment) {
    aboutThisAppFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FavoritesFragment fragment) {
    favoritesFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ContactsFragment fragment) {
    contactsFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ContactMultipleFragment fragment) {
    contactMultipleFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ReactNativeBaseFragment fragment) {
    // The same rule as for the activity base applies: a fragment subclass passed as
    // ReactNativeBaseFragment gets only what this base type's injector sets.
    reactNativeBaseFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(PairDeviceActivity activity) {
    pairDeviceActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(PedestrianRouteView view) {
    pedestrianRouteViewMembersInjector.injectMembers(view);
  }

  @Override
  public void inject(RoutePlannerView view) {
    // Together with the ConnectEndPresenter case, these overloads cover all 23 methods declared by
    // MyDriveInjectorComponent.
    routePlannerViewMembersInjector.injectMembers(view);
  }

  /**
   * Collects the single dependency the component needs; the component keeps no reference to the
   * Builder after initialize has read it during construction.
   */
  public static final class Builder {
    /**
     * Stays null until analyticsComponent(...) is called; a second call replaces the earlier
     * value, so the last one set is the one wired into every provider.
     */
    private AnalyticsComponent analyticsComponent;

    /**
     * Private, so that instances come only from DaggerMyDriveInjectorComponent.builder().
     */
    private Builder() {}

    /**
     * Checks the one required dependency before constructing. With no analyticsComponent set, it
     * throws IllegalStateException whose message is the canonical AnalyticsComponent class name
     * followed by " must be set". The same Builder can be built more than once, each time yielding
     * a new component with new injectors over the same AnalyticsComponent.
     */
    public MyDriveInjectorComponent build() {
      if (analyticsComponent == null) {
        throw new IllegalStateException(
            AnalyticsComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerMyDriveInjectorComponent(this);
    }

    /**
     * Rejects null at once through Preconditions.checkNotNull, which throws NullPointerException,
     * so a missing dependency is reported at this call rather than later. Returns the same Builder
     * for chaining with build().
     */
    public Builder analyticsComponent(AnalyticsComponent analyticsComponent) {
      this.analyticsComponent = Preconditions.checkNotNull(analyticsComponent);
      return this;
    }
  }

  /**
   * Adapts AnalyticsComponent to the Provider<AnalyticsManager> that each members injector takes;
   * it holds no AnalyticsManager itself, so each get call goes back to the component.
   */
  private static class AnalyticsManagerProvider implements Provider<AnalyticsManager> {
    private final AnalyticsComponent analyticsComponent;

    AnalyticsManagerProvider(AnalyticsComponent analyticsComponent) {
      this.analyticsComponent = analyticsComponent;
    }

    /**
     * Asks the component on every call rather than caching, so whether repeated calls yield the
     * same manager depends on the AnalyticsComponent in use. A null result throws
     * NullPointerException with the message shown, so no null is ever handed on from here.
     */
    @Override
    public AnalyticsManager get() {
      return Preconditions.checkNotNull(
          analyticsComponent.analyticsManager(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
