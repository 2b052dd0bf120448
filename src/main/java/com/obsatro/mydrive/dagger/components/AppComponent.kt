/*
 * Defines the application-wide Dagger graph: the listed modules supply singletons such as caches,
 * managers and repositories, plus per-screen injectors for activities, fragments and services. The
 * application builds it once through Builder, passing in itself, and then injects itself, which
 * fills its injector maps.
 */
package com.obsatro.mydrive.dagger.components

import com.obsatro.mydrive.MyDriveApplication
import com.obsatro.mydrive.dagger.modules.ActivityBindingModule
import com.obsatro.mydrive.dagger.modules.AnalyticsModule
import com.obsatro.mydrive.dagger.modules.ApplicationModule
import com.obsatro.mydrive.dagger.modules.CacheModule
import com.obsatro.mydrive.dagger.modules.FragmentBindingModule
import com.obsatro.mydrive.dagger.modules.ManagersModule
import com.obsatro.mydrive.dagger.modules.RepositoryModule
import com.obsatro.mydrive.dagger.modules.ServiceBindingModule
import com.obsatro.pnd.di.PndModule

import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication
import dagger.android.support.AndroidSupportInjectionModule

import javax.inject.Singleton

@Singleton
@Component(
    modules = arrayOf(
        AndroidInjectionModule::class,
        AndroidSupportInjectionModule::class,
        ApplicationModule::class,
        CacheModule::class,
        RepositoryModule::class,
        ActivityBindingModule::class,
        FragmentBindingModule::class,
        ServiceBindingModule::class,
        ManagersModule::class,
        PndModule::class,
        AnalyticsModule::class
    )
)
interface AppComponent : AndroidInjector<DaggerApplication> {

    /**
     * Dagger generates this builder; application() must be called before build(), because the
     * generated code checks that the bound instance was set.
     */
    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: MyDriveApplication): Builder

        fun build(): AppComponent
    }

    /**
     * Injects the concrete application type; the inherited inject method accepts only
     * DaggerApplication.
     */
    fun inject(application: MyDriveApplication)
}
