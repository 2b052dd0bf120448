/*
 * Contract for the map box screen: the presenter binds to a view that supplies a Context and can
 * hide or show the user-position marker.
 */
package com.obsatro.mydrive.trafficviewer.presenters;

import android.content.Context;

import com.obsatro.mydrive.commons.base.BasePresenter;
import com.obsatro.mydrive.commons.base.BaseView;

public class MapBoxContract {

    public interface UserActions extends BasePresenter<ViewActions> {
    }

    public interface ViewActions extends BaseView {
        Context getContext();

        void hideUserPositionMarker();

        void showUserPositionMarker();
    }
}
