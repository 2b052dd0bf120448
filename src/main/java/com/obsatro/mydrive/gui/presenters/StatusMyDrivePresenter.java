package com.obsatro.mydrive.gui.presenters;

import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.gui.activities.recyclerview.ListedFeatureItem;
import com.obsatro.mydrive.gui.activities.status.StatusContract;
import com.obsatro.mydrive.gui.model.MyDriveAuthenticatorController;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows the account user name on the MyDrive item; a tap always opens the account screen.
 */
@ParametersAreNonnullByDefault
public class StatusMyDrivePresenter implements StatusContract.UserActionsOnItem {

    private final StatusContract.ViewActions mViewActions;
    protected final ListedFeatureItem mMyDriveFeature;
    private final CompositeDisposable mDisposableSubscriptions = new CompositeDisposable();

    public StatusMyDrivePresenter( StatusContract.ViewActions viewActions, ListedFeatureItem feature) {
        mViewActions = viewActions;
        mMyDriveFeature = feature;
    }

    @Override
    public void onPause() {
        // clear() rather than dispose(), so configureFeature can subscribe again after resume.
        if (mDisposableSubscriptions != null) {
            mDisposableSubscriptions.clear();
        }
    }

    @Override
    public void configureFeature() {
       // No observeOn here, so the subtext is set on whatever thread the observable emits on. The
       // item is changed in place and not pushed with updateFeaturesListItem.
       Disposable disposable = MyDriveAuthenticatorController.getUserNameObservable().subscribe(
               name -> {
                   if (mMyDriveFeature != null) {
                       mMyDriveFeature.setSubText(name);
                   }
               },
               throwable ->  Logger.e(throwable, "Error retrieving user name")
       );
       mDisposableSubscriptions.add(disposable);
    }

    @Override
    public void onFeatureSelected() {
        mViewActions.showTomTomAccountScreen();
    }
}
