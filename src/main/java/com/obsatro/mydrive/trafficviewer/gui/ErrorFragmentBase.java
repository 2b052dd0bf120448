/*
 * Base for error screens with one button, which replaces the current fragment with
 * mFragmentToLoadWhenButtonClicked through the Navigator. A MapViewModel is bound from onResume to
 * onPause, and its showMap callback navigates home. mCanUseFragmentManager is true from onCreate
 * or onResume until onSaveInstanceState, and onClick only navigates while it is true, so clicks
 * after the state is saved are dropped rather than starting a transaction. The host activity must
 * implement ActionBarController.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obsatro.mydrive.commons.ActionBarController;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.trafficviewer.MapViewModel;

import dagger.android.support.DaggerFragment;

import javax.inject.Inject;

@Log(tag = "ErrorFragment")
public abstract class ErrorFragmentBase
        extends DaggerFragment
        implements View.OnClickListener, MapViewModel.Callback {

    protected ActionBarController mActionBarController;
    /**
     * When this is null, onClick only logs a warning.
     */
    protected Fragment mFragmentToLoadWhenButtonClicked;
    protected ImageView mErrorIcon;
    protected TextView mErrorTitle;
    protected TextView mErrorMessage;

    @Inject
    Navigator navigator;
    protected MapViewModel mViewModel;

    // Guard against java.lang.IllegalStateException:
    // Can not perform this action after onSaveInstanceState
    protected boolean mCanUseFragmentManager = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        try {
            mActionBarController = (ActionBarController) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement ActionBarController");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new MapViewModel(getActivity());
        // Allow using FragmentManager until onSaveInstanceState() is called
        mCanUseFragmentManager = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Don't allow using FragmentManager after onSaveInstanceState() is called
        mCanUseFragmentManager = false;
        super.onSaveInstanceState(outState);
    }

    @CallSuper
    @Override
    public void onResume() {
        // Allow using FragmentManager from onResume() until onSaveInstanceState() is called
        mCanUseFragmentManager = true;
        super.onResume();
        mViewModel.bind(this);
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        mViewModel.unbind();
    }

    /**
     * A click while the flag is false is ignored without any log.
     */
    @Override
    public void onClick(View v) {
        if (mFragmentToLoadWhenButtonClicked != null) {
            if (mCanUseFragmentManager) {
                navigator.replaceFragment(mFragmentToLoadWhenButtonClicked);
            }
        } else {
            Logger.w("Button was clicked, but no fragment-to-load was defined -> ignoring");
        }
    }

    /**
     * MapViewModel callback, received only while bound, that returns to the home screen.
     */
    @Override
    public void showMap() {
        navigator.home();
    }

}
