/*
 * Extends the tutorial screen so that it closes itself with the next-screen transition as soon as
 * the device controller reports CONNECTED.
 */
package com.obsatro.mydrive.gui.activities;

import android.os.Bundle;

import com.obsatro.mydrive.gui.Animations;
import com.obsatro.pnd.PndController;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

public abstract class BaseTutorialActivityWithBluetooth extends BaseTutorialActivity {
    @Inject
    PndController pndController;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pndController is already set here because the base onCreate performs injection. Statuses
        // are moved to the main thread before finish is called.
        compositeDisposable.add(pndController.getStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    if (status == PndController.Status.CONNECTED) {
                        finish();
                        Animations.nextScreenAnimation(this);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Disposes the status subscription as the activity is destroyed.
        compositeDisposable.clear();
        super.onDestroy();
    }
}
