/*
 * Presenter that holds or releases a reference to its map box view: bind stores the view and
 * unBind clears it.
 */
package com.obsatro.mydrive.trafficviewer.presenters;

import com.obsatro.mydrive.trafficviewer.presenters.interactors.MarkersInteractor;
import com.obsatro.mydrive.trafficviewer.presenters.interactors.MarkersInteractorIml;

public class MapBoxPresenter implements MapBoxContract.UserActions {

    private MapBoxContract.ViewActions mView;
    private MarkersInteractor mMarkersInteractor = new MarkersInteractorIml();

    @Override
    public void bind(MapBoxContract.ViewActions viewActions) {
        mView = viewActions;
    }
    @Override
    public void unBind() {
        // After unBind the view reference is null until bind is called again.
        mView = null;
    }
}
