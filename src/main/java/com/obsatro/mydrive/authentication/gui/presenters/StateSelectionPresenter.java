package com.obsatro.mydrive.authentication.gui.presenters;

/**
 * @desc Use to change between ViewActions and UserActions on the States Screen (US only)
 */
public class StateSelectionPresenter implements StateSelectionContract.UserActions {
    private final StateSelectionContract.ViewActions mView;

    public StateSelectionPresenter(StateSelectionContract.ViewActions view) {
        mView = view;
    }

    /**
     * The chosen state is not used here. Selecting a state only dismisses the screen.
     */
    @Override
    public void stateSelected(String state) {
        mView.dismiss();
    }

    @Override
    public void backPressed() {
        mView.goBack();
    }
}
