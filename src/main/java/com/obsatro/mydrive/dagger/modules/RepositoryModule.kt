/*
 * Builds the single GorRepository through its factory and gives it a callback that obtains a new
 * token through MyDriveAuthenticatorController whenever the repository asks for one.
 */
package com.obsatro.mydrive.dagger.modules

import android.content.Context
import android.util.Log

import com.obsatro.mydrive.gui.model.MyDriveAuthenticatorController
import com.obsatro.mydrive.ttcloud.gor.GorRepositoriesFactory
import com.obsatro.mydrive.ttcloud.gor.GorRepository
import com.obsatro.mydrive.ttcloud.gor.OnRefreshTokenCallback

import dagger.Module
import dagger.Provides

import io.reactivex.Observable

import javax.inject.Singleton

@Module
class RepositoryModule {

    @Provides
    @Singleton
    fun providesGorRepository(context: Context): GorRepository {
        return GorRepositoriesFactory.getGorRepository(context, object : OnRefreshTokenCallback {
            override fun onRefreshToken(): Observable<String> {
                Log.w(RepositoryModule::class.java.simpleName, "onRefreshToken: calling getNewNavcloudTokenViaLogin()")
                // The login call runs as soon as onRefreshToken is invoked, on the caller's
                // thread, not on subscription. A null result at any step yields an empty
                // identifier.
                val identifier = MyDriveAuthenticatorController.getNewNavcloudTokenViaLogin(context)?.token?.identifier.orEmpty()
                return Observable.just(identifier)
            }
        })
    }

}
