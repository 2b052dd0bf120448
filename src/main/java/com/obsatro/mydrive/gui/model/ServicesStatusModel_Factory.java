/*
 * Builds ServicesStatusModel objects for Dagger. The factory stores three providers, and each
 * get() call reads one value from each of them and passes the three to the constructor through
 * newInstance.
 */
package com.obsatro.mydrive.gui.model;

import android.content.Context;

import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.pnd.PndController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServicesStatusModel_Factory implements Factory<ServicesStatusModel> {
  private final Provider<Context> contextProvider;

  private final Provider<AnalyticsManager> analyTicsManagerProvider;

  private final Provider<PndController> pndControllerProvider;

  public ServicesStatusModel_Factory(Provider<Context> contextProvider,
      Provider<AnalyticsManager> analyTicsManagerProvider,
      Provider<PndController> pndControllerProvider) {
    this.contextProvider = contextProvider;
    this.analyTicsManagerProvider = analyTicsManagerProvider;
    this.pndControllerProvider = pndControllerProvider;
  }

  @Override
  public ServicesStatusModel get() {
    // The providers are asked again on every call, so whether callers share dependency objects
    // depends on how each provider is bound, not on this factory.
    return newInstance(contextProvider.get(), analyTicsManagerProvider.get(), pndControllerProvider.get());
  }

  /**
   * Only wraps the providers. Nothing is resolved until get() runs.
   */
  public static ServicesStatusModel_Factory create(Provider<Context> contextProvider,
      Provider<AnalyticsManager> analyTicsManagerProvider,
      Provider<PndController> pndControllerProvider) {
    return new ServicesStatusModel_Factory(contextProvider, analyTicsManagerProvider, pndControllerProvider);
  }

  /**
   * Lets code that already holds the three dependencies build the model without going through
   * providers.
   */
  public static ServicesStatusModel newInstance(Context context, AnalyticsManager analyticsManager,
      PndController pndController) {
    return new ServicesStatusModel(context, analyticsManager, pndController);
  }
}
