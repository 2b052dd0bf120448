/*
 * Serves AnalyticsComponent's objects as a Singleton-scoped component whose bindings come only
 * from FakeAnalyticsModule.
 */
package com.obsatro.mydrive.dagger.components;

import com.obsatro.mydrive.dagger.modules.FakeAnalyticsModule;

import dagger.Component;

import javax.inject.Singleton;

@Component(modules = FakeAnalyticsModule.class)
@Singleton
public interface FakeAnalyticsComponent extends AnalyticsComponent {}
