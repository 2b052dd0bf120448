/*
 * Hosts the connect flow as a series of numbered screens, each shown as a fragment in
 * R.id.fragment_container. A ConnectFlowPresenter decides which screen comes next and calls
 * goToScreen. The activity maps that number to a fragment, and screen 11 ends the activity
 * instead. Navigation that arrives while the activity is not resumed is held in mDelayedScreen and
 * replayed in onPostResume, so fragment transactions are committed only while resumed. Back
 * presses go to the presenter, which can call backInStack; that method pops the fragment back
 * stack and reports the screen now shown by parsing the entry's name.
 */
package com.obsatro.mydrive.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.StartFlowController;
import com.obsatro.mydrive.gui.fragments.connectflow.ConnectEndFragment;
import com.obsatro.mydrive.gui.fragments.connectflow.ConnectErrorFragment;
import com.obsatro.mydrive.gui.fragments.connectflow.ConnectHelpFragment;
import com.obsatro.mydrive.gui.fragments.connectflow.ConnectHelpIdentifyDeviceFragment;
import com.obsatro.mydrive.gui.fragments.connectflow.ConnectNav4CountrySelectFragment;
import com.obsatro.mydrive.gui.fragments.connectflow.ConnectNav4SPPInstructionsFragment;
import com.obsatro.mydrive.gui.fragments.connectflow.ConnectNoNeedToPairFragment;
import com.obsatro.mydrive.gui.fragments.connectflow.ConnectNotificationsFragment;
import com.obsatro.mydrive.gui.fragments.connectflow.ConnectPairingFragment;
import com.obsatro.mydrive.gui.fragments.connectflow.ConnectReadyFragment;
import com.obsatro.mydrive.gui.fragments.connectflow.ConnectStartFragment;
import com.obsatro.mydrive.gui.presenters.ConnectFlowContract;
import com.obsatro.mydrive.gui.presenters.ConnectFlowPresenter;

import javax.annotation.ParametersAreNonnullByDefault;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@SuppressWarnings("checkstyle:JavadocMethod")
@Log(tag = "ConnectFlowActivity")
@ParametersAreNonnullByDefault
public class ConnectFlowActivity extends AppCompatActivity implements ConnectFlowContract.ViewActions,
        ConnectFlowContract.FlowActionsProvider {

    /**
     * Intent extras: the screen number to open first, whether to continue to the next start-flow
     * screen after the last connect screen, and whether this run is part of the start-up flow.
     */
    public static final String EXTRA_START_SCREEN = "start_screen";
    public static final String EXTRA_GOTO_MAP_AT_END = "map_at_end";

    public static final String EXTRA_IN_START_UP_FLOW = "in_start_up_flow";
    private static final boolean DEFAULT_IS_IN_START_UP_FLOW = true;

    private static final boolean DEFAULT_GOTO_MAP_AT_END = true;
    private boolean mGotoMapAtEnd = DEFAULT_GOTO_MAP_AT_END;
    /**
     * Marks "no screen". backInStack also returns -1 when it finishes the activity or cannot work
     * out the current screen.
     */
    private static final int NO_SCREEN = -1;
    private boolean mIsResumed = false;
    /**
     * Only one pending screen is kept, so the last request wins; goToScreen(3) then goToScreen(5)
     * while paused shows only screen 5 on resume.
     */
    private int mDelayedScreen = NO_SCREEN;
    @NonNull
    private ConnectFlowPresenter mConnectFlowPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_flow_screen);

        // Screen 0 is the start screen, used when the intent has no start screen extra.
        int nextScreen = 0;
        boolean inStartUpFlow = DEFAULT_IS_IN_START_UP_FLOW;
        if (getIntent() != null) {
            nextScreen = getIntent().getIntExtra(EXTRA_START_SCREEN, 0);
            mGotoMapAtEnd = getIntent().getBooleanExtra(EXTRA_GOTO_MAP_AT_END, DEFAULT_GOTO_MAP_AT_END);
            inStartUpFlow = getIntent().getBooleanExtra(EXTRA_IN_START_UP_FLOW, DEFAULT_IS_IN_START_UP_FLOW);
        }

        mConnectFlowPresenter = new ConnectFlowPresenter(this, this, inStartUpFlow);

        // After recreation the presenter restores its saved state and ignores the intent's start
        // screen.
        if (savedInstanceState != null) {
            mConnectFlowPresenter.restoreInstanceState(savedInstanceState);
        } else {
            mConnectFlowPresenter.setInitialScreen(nextScreen);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // onPostResume runs after onResume has set mIsResumed, so this goToScreen call commits the
        // fragment at once instead of deferring it again.
        if (mDelayedScreen != NO_SCREEN) {
            goToScreen(mDelayedScreen);
            mDelayedScreen = NO_SCREEN;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The presenter's state is written before super so it is part of the same saved bundle.
        mConnectFlowPresenter.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default finish-on-back does not happen; the presenter
        // decides what back does.
        mConnectFlowPresenter.onBackPressed();
    }

    @Override
    public void exitStartUpFlow(boolean connected) {
        finish();
        if (connected) {
            Animations.nextScreenAnimation(this);
        } else {
            Animations.previousScreenAnimation(this);
        }
    }

    @Override
    public void goToScreen(int screen) {

        // While paused, the screen is only recorded and is shown later by onPostResume.
        if (!mIsResumed) {
            mDelayedScreen = screen;
            return;
        }

        switch (screen) {
        case 0:
            setFragment(ConnectStartFragment.newInstance(), screen);
            break;
        case 1:
            setFragment(ConnectReadyFragment.newInstance(), screen);
            break;
        case 2:
            setFragment(ConnectNoNeedToPairFragment.newInstance(), screen);
            break;
        case 3:
            setFragment(ConnectHelpIdentifyDeviceFragment.newInstance(), screen);
            break;
        case 4:
            setFragment(ConnectNav4CountrySelectFragment.newInstance(), screen);
            break;
        case 5:
            setFragment(ConnectNav4SPPInstructionsFragment.newInstance(), screen);
            break;
        case 6:
            setFragment(ConnectReadyFragment.newInstance(), screen);
            break;
        case 7:
            setFragment(ConnectHelpFragment.newInstance(), screen);
            break;
        case 8:
            setFragment(ConnectPairingFragment.newInstance(), screen);
            break;
        case 9:
            setFragment(ConnectNotificationsFragment.newInstance(), screen);
            break;
        case 10:
            setFragment(ConnectEndFragment.newInstance(), screen);
            break;
        // Screen 11 is not a fragment: it optionally starts the next start-flow screen with this
        // intent's extras, then finishes with RESULT_OK.
        case 11:
            if (mGotoMapAtEnd) {
                StartFlowController.moveToNextScreen(this, getIntent().getExtras());
            }
            Animations.nextScreenAnimation(this);
            setResult(RESULT_OK);
            finish();
            break;
        case 12:
            setFragment(ConnectErrorFragment.newInstance(R.string.tt_connect_qr_error_title,
                    R.string.tt_connect_qr_error_text), screen);
            break;
        default:
            Logger.e("onBack: Error, unknown screen " + screen);
        }
    }

    @Override
    public int backInStack() {
        int currentScreen;
        FragmentManager fm = getSupportFragmentManager();

        // One back stack entry or fewer means the first screen is showing, so back cancels and
        // closes the flow.
        if (fm.getBackStackEntryCount() <= 1) {
            setResult(RESULT_CANCELED);
            Animations.previousScreenAnimation(this);
            finish();
            currentScreen = NO_SCREEN;
        } else {
            try {
                fm.popBackStackImmediate();
                // After the pop, the top entry's name is the screen now visible; for a stack named
                // "0", "1", "8", popping leaves "1", and 1 is returned.
                String fragmentTag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
                try {
                    currentScreen = Integer.parseInt(fragmentTag);
                } catch (NumberFormatException e) {
                    currentScreen = -1;
                    Logger.e("Error converting fragment name \"" + fragmentTag + "\" to integer");
                }
            } catch (IllegalStateException e) {
                currentScreen = -1;
                Logger.e("Error popBackStack in ConnectFlowActivity");
            }
        }
        return currentScreen;
    }

    @Override
    public ConnectFlowContract.FlowActions getFlowActions() {
        return mConnectFlowPresenter;
    }

    private void setFragment(Fragment fragment, int screen) {
        Fragment prevFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Nothing is committed when the requested screen is already in the container, so repeated
        // requests add no duplicate back stack entries.
        if ((prevFragment == null) || !prevFragment.getTag().equals(String.valueOf(screen))) {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Animations.applyTransitionAnimations(fragmentTransaction);
            // The screen number is used both as the fragment tag and as the back stack name;
            // setFragment compares the tag and backInStack parses the name.
            fragmentTransaction.replace(R.id.fragment_container, fragment, String.valueOf(screen))
                    .addToBackStack(String.valueOf(screen)).commit();
        }
    }
}
