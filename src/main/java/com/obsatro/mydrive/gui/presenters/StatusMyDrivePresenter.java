/*
 * Shows the signed-in user name as the subtext of the MyDrive row and opens the account screen
 * when the row is selected. configureFeature subscribes to the user-name stream and pushes each
 * name to the view on the main thread. onPause clears the subscription, so updates stop until
 * configureFeature is called again.
 */
package com.obsatro.mydrive.gui.presenters;

import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.gui.activities.recyclerview.ListedFeatureItem;
import com.obsatro.mydrive.gui.activities.status.StatusContract;
import com.obsatro.mydrive.gui.model.MyDriveAuthenticatorController;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class StatusMyDrivePresenter implements StatusContract.UserActionsOnItem {

    private final StatusContract.ViewActions mViewActions;
    protected final ListedFeatureItem mMyDriveFeature;
    /**
     * Holds the user-name subscription; clear in onPause disposes it and keeps the container
     * reusable.
     */
    private final CompositeDisposable mDisposableSubscriptions = new CompositeDisposable();

    public StatusMyDrivePresenter( StatusContract.ViewActions viewActions, ListedFeatureItem feature) {
        mViewActions = viewActions;
        mMyDriveFeature = feature;
    }

    @Override
    public void onPause() {
        if (mDisposableSubscriptions != null) {
            mDisposableSubscriptions.clear();
        }
    }

    @Override
    public void configureFeature() {
       // The subtext is set on the main thread and the item is pushed with updateFeaturesListItem.
       Disposable disposable = MyDriveAuthenticatorController.getUserNameObservable()
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(
               name -> {
                   // Each emitted name overwrites the previous subtext; with no feature item,
                   // names are ignored.
                   if (mMyDriveFeature != null) {
                       mMyDriveFeature.setSubText(name);
                       mViewActions.updateFeaturesListItem(mMyDriveFeature);
                   }
               },
               throwable ->  Logger.e(throwable, "Error retrieving user name")
       );
       // After an error the stream ends and is only logged, so the name stays as it was until
       // configureFeature subscribes again.
       mDisposableSubscriptions.add(disposable);
    }

    @Override
    public void onFeatureSelected() {
        mViewActions.showTomTomAccountScreen();
    }
}
