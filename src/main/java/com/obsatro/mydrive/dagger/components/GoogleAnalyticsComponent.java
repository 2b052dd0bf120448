/*
 * Serves AnalyticsComponent's objects as a Singleton-scoped component whose bindings come only
 * from GoogleAnalyticsModule.
 */
package com.obsatro.mydrive.dagger.components;

import com.obsatro.mydrive.dagger.modules.GoogleAnalyticsModule;

import dagger.Component;

import javax.inject.Singleton;

@Component(modules = GoogleAnalyticsModule.class)
@Singleton
public interface GoogleAnalyticsComponent extends AnalyticsComponent {}
