package com.obsatro.mydrive.gui.presenters;

import android.support.annotation.NonNull;

/**
 * Presenter for the end screen of the connect flow.
 * This presenter:
 * <ul>
 * <li> Moves on to the next screen using flow actions.
 * </ul>
 */
public class ConnectEndPresenter implements ConnectEndContract.UserActions {

    private final ConnectEndContract.ViewActions mViewActions;
    private final ConnectFlowContract.FlowActions mFlowActions;

    public ConnectEndPresenter(@NonNull ConnectEndContract.ViewActions viewActions,
                        @NonNull ConnectFlowContract.FlowActions flowActions) {
        mViewActions = viewActions;
        mFlowActions = flowActions;
    }

    @Override
    public void onDonePressed() {
        // Done only advances the flow. The flow presenter picks the next screen from its own
        // current screen, not this one.
        mFlowActions.onNext();
    }

}
