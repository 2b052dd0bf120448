package com.obsatro.mydrive.gui.presenters;

import android.support.annotation.NonNull;

/**
 * Presenter for the error screen of the connect flow.
 * This presenter:
 * <ul>
 * <li> Moves on in the flow using flow actions.
 * </ul>
 */
public class ConnectErrorPresenter implements ConnectErrorContract.UserActions {

    private final ConnectErrorContract.ViewActions mViewActions;
    private final ConnectFlowContract.FlowActions mFlowActions;

    /**
     * Constructor
     *
     * @param viewActions View actions implementation
     * @param flowActions Flow actions implementation
     */
    public ConnectErrorPresenter(@NonNull ConnectErrorContract.ViewActions viewActions,
                          @NonNull ConnectFlowContract.FlowActions flowActions) {
        mViewActions = viewActions;
        mFlowActions = flowActions;
    }

    @Override
    public void onDonePressed() {
        // On SCREEN_QR_ERROR the flow's onNext pops the back stack, returning to the screen shown
        // before the error.
        mFlowActions.onNext();
    }

}
