/*
 * Builds StartFlowController objects for Dagger. get() asks the stored provider for the
 * Application each time and hands it to newInstance, which calls the constructor directly. create
 * wraps a provider in a new factory.
 */
package com.obsatro.mydrive.gui;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StartFlowController_Factory implements Factory<StartFlowController> {
  private final Provider<Application> applicationProvider;

  public StartFlowController_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public StartFlowController get() {
    return newInstance(applicationProvider.get());
  }

  public static StartFlowController_Factory create(Provider<Application> applicationProvider) {
    return new StartFlowController_Factory(applicationProvider);
  }

  public static StartFlowController newInstance(Application application) {
    return new StartFlowController(application);
  }
}
