/*
 * Chains bindings so MyDriveApplication serves wherever Application or Context is injected, making
 * every Context in the graph the application.
 */
package com.obsatro.mydrive.dagger.modules

import android.app.Application
import android.content.Context

import com.obsatro.mydrive.MyDriveApplication

import dagger.Binds
import dagger.Module

@Module
interface ApplicationModule {

    @Binds
    fun bindApplication(app: MyDriveApplication): Application

    @Binds
    fun bindContext(app: Application): Context
}
