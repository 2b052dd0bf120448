package com.obsatro.mydrive.gui.presenters;

import android.content.Context;

import com.obsatro.mydrive.commons.data.NavigationDevice;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Presenter implementation for the Nav4 SPP instructions screen.
 * This presenter:
 * <ul>
 * <li> Starts a tutorial when help is requested.
 * <li> Stores device selection when OK is pressed.
 * </ul>
 */
@ParametersAreNonnullByDefault
public class ConnectNav4SPPInstructionsPresenter
        implements ConnectNav4SPPInstructionsContract.UserActions {

    private final ConnectNav4SPPInstructionsContract.ViewActions mViewActions;
    private final ConnectFlowContract.FlowActions mFlowActions;
    private final Context mContext;

    /**
     * Constructor.
     *
     * @param context Context.
     * @param viewActions View actions implementation.
     * @param flowActions Flow actions implementation.
     */
    public ConnectNav4SPPInstructionsPresenter(
            Context context,
            ConnectNav4SPPInstructionsContract.ViewActions viewActions,
            ConnectFlowContract.FlowActions flowActions) {
        mContext = context;
        mViewActions = viewActions;
        mFlowActions = flowActions;
    }

    @Override
    public void onBackPressed() {
        // The flow has no special case for this screen, so back pops the view's back stack.
        mFlowActions.onBack();
    }

    @Override
    public void onNeedHelpPressed() {
        mViewActions.startTutorial();
    }

    @Override
    public void onOkPressed() {
        // The selection is stored before onNext. From this screen onNext goes to SCREEN_END_FLOW,
        // which then finalizes it.
        NavigationDevice.storeFinalDeviceSelection(mContext);
        mFlowActions.onNext();
    }

    @Override
    public void onResume() {
        // Requested on every resume, not only when the screen is first shown.
        mViewActions.appLinkShouldBeEnabled();
    }
}
