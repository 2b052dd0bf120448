/*
 * Hosts the connect flow as fragments swapped in R.id.fragment_container and acts as the executor
 * that ConnectFlowNavigator drives. onCreate reads four boolean intent extras and picks the first
 * screen. onStart binds the navigator and then the controller with the start-up-flow flag, and
 * onStop unbinds them in reverse order. The navigator moves between screens through
 * replaceFragment, popBackStack and clearBackStack. It leaves the flow through finishWithSuccess
 * or exitFlow, and both of these hand off to StartFlowController when gotoMapAtEnd is set. Back
 * presses go to the navigator first.
 */
package com.obsatro.mydrive.gui.connectflow;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.StartFlowController;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowController;
import com.obsatro.mydrive.gui.connectflow.model.ConnectFlowNavigator;
import com.obsatro.pnd.PndController;

import dagger.android.support.DaggerAppCompatActivity;
import dagger.android.support.DaggerFragment;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.inject.Inject;

import jonathanfinerty.once.Once;

@Log(tag = "ConnectFlowActivity")
@ParametersAreNonnullByDefault
public class ConnectFlowActivity extends DaggerAppCompatActivity
    implements ConnectFlowNavigator.Executor {
  /**
   * Intent extra keys that callers use to configure the flow, all read as booleans in onCreate.
   */
  public static final String EXTRA_GOTO_MAP_AT_END = "map_at_end";
  public static final String EXTRA_IN_START_UP_FLOW = "in_start_up_flow";
  public static final String EXTRA_READY_TO_CONNECT = "ready_to_connect";
  public static final String EXTRA_ENABLE_NOTIFICATIONS = "enable_notifications";

  /**
   * With no extras, the flow counts as start-up flow, goes on to the next screen at the end, and
   * opens on the start screen.
   */
  private static final boolean DEFAULT_IS_IN_START_UP_FLOW = true;
  private static final boolean DEFAULT_GOTO_MAP_AT_END = true;
  public static final boolean DEFAULT_OPEN_READY_TO_CONNECT = false;
  public static final boolean DEFAULT_ENABLE_NOTIFICATIONS = false;

  @Inject
  ConnectFlowController mConnectFlowController;

  @Inject
  ConnectFlowNavigator navigator;

  @Inject
  PndController pndController;

  @Inject
  StartFlowController startFlowController;


  /**
   * These start at the defaults, so they keep meaningful values even when getIntent() is null and
   * no extras are read.
   */
  private boolean inStartUpFlow = DEFAULT_IS_IN_START_UP_FLOW;
  private boolean goToReadyToConnect = DEFAULT_OPEN_READY_TO_CONNECT;
  private boolean gotoMapAtEnd = DEFAULT_GOTO_MAP_AT_END;
  private boolean goToEnableNotifications = DEFAULT_ENABLE_NOTIFICATIONS;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.connect_flow_screen);


    // Store extras
    if (getIntent() != null) {
      final Intent feedIntent = getIntent();
      gotoMapAtEnd = feedIntent.getBooleanExtra(EXTRA_GOTO_MAP_AT_END, DEFAULT_GOTO_MAP_AT_END);
      inStartUpFlow = feedIntent.getBooleanExtra(EXTRA_IN_START_UP_FLOW, DEFAULT_IS_IN_START_UP_FLOW);
      goToReadyToConnect = feedIntent.getBooleanExtra(EXTRA_READY_TO_CONNECT, DEFAULT_OPEN_READY_TO_CONNECT);
      goToEnableNotifications = feedIntent.getBooleanExtra(EXTRA_ENABLE_NOTIFICATIONS,
              DEFAULT_ENABLE_NOTIFICATIONS);
    }

    // Determine which screen to open
    final DaggerFragment initialFragment;
    // Ready-to-connect takes precedence over enable notifications. For example, if both extras are
    // true, ReadyToConnectFragment opens. If neither is true, ConnectStartFragment opens.
    if (goToReadyToConnect) {
      initialFragment = ReadyToConnectFragment.Companion.newInstance();
    } else if (goToEnableNotifications) {
      initialFragment = EnableNotificationsFragment.Companion.newInstance();
    } else {
      initialFragment = ConnectStartFragment.Companion.newInstance();
    }

    // Show selected screen
    final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    Animations.applyTransitionAnimations(transaction);
    // The first screen is not added to the back stack. Its tag is the simple class name, the same
    // tag replaceFragment uses, so the duplicate check in replaceFragmentWithTag recognises it.
    transaction.replace(R.id.fragment_container, /* add incoming screen */
        initialFragment, initialFragment.getClass().getSimpleName()).commit();
  }

  @Override
  // Called before onResume
  protected void onActivityResult(final int requestCode, final int resultCode,
                                  final Intent data) {
    // Binding here as well as in onStart gives the navigator an executor while super dispatches
    // the result to fragments, which may navigate in response.
    navigator.bindExecutor(this, inStartUpFlow);
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The navigator is bound before the controller, and onStop undoes this in the opposite order.
    navigator.bindExecutor(this, inStartUpFlow);
    mConnectFlowController.bind(inStartUpFlow);
  }

  @Override
  protected void onStop() {
    mConnectFlowController.unbind();
    navigator.unbindExecutor();
    super.onStop();
  }

  @Override
  public void onBackPressed() {

    // A false result means the navigator did not handle the press, so the default behaviour (pop
    // or finish) runs.
    if (!navigator.back()) {
      super.onBackPressed();
    }
  }

  @Override
  public void showDialogFragment(final DialogFragment dialogPermissions) {

  }

  @Override
  public void clearBackStack() {
    // Popping is skipped while the activity is finishing or being recreated for a configuration
    // change.
    if (isFinishing() || isChangingConfigurations()) {
      return;
    }
    try {
      // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, which leaves only the screen
      // from onCreate, since it was never on the back stack. If state is already saved,
      // FragmentManager throws IllegalStateException, which is logged and not rethrown.
      getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    } catch (IllegalStateException ise) {
      Logger.e("Failed to popBackStackImmediate - " + ise);
    }
  }

  @Override
  public void replaceFragment(final Fragment fragment) {
    // The tag is the simple class name, so a new instance of the class already on screen counts as
    // the same screen.
    replaceFragmentWithTag(fragment, fragment.getClass().getSimpleName());
  }

  @Override
  public void replaceFragmentWithTag(final Fragment fragment, String tag) {
    Fragment existing = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    // If the shown fragment already has this tag, nothing changes. For example, replacing with a
    // ConnectStartFragment while the one from onCreate is shown is a no-op and adds no back stack
    // entry.
    if (existing != null && tag.equals(existing.getTag())) {
      return; // already there
    }
    final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    Animations.applyTransitionAnimations(transaction);
    // Each replacement is added to the back stack under its tag, so popBackStack returns to the
    // screen shown before it.
    transaction.replace(R.id.fragment_container, /* add incoming screen */
            fragment, tag).addToBackStack(tag).commit();
  }

  @Override
  public boolean popBackStack() {
    try {
      if (!isFinishing() && !isChangingConfigurations()) {
        // Returns true only when an entry was popped.
        return getSupportFragmentManager().popBackStackImmediate();
      }
    } catch (IllegalStateException e) {
      // ignore
    }
    // Also reached while the activity is finishing or changing configuration, or when the pop
    // threw, so callers see false in each of these cases.
    return false;
  }

  @Override
  public void finishWithSuccess() {

    if (gotoMapAtEnd) {
      // The extras of the launching intent are passed on unchanged to the next screen.
      startFlowController.moveToNextScreen(this, getIntent().getExtras());
    }

    Animations.nextScreenAnimation(this);
    // Success reports RESULT_OK, while exitFlow reports RESULT_CANCELED with the reverse
    // animation.
    setResult(RESULT_OK);
    finish();
  }

  @Override
  public void exitFlow() {
    // Records through the Once library that the "SkipStartUpFlow" action is done, before any
    // hand-off or finish.
    Once.markDone("SkipStartUpFlow");

    if (gotoMapAtEnd) {
      startFlowController.moveToNextScreen(this, getIntent().getExtras());
    }
    setResult(RESULT_CANCELED);
    Animations.previousScreenAnimation(this);
    finish();
  }

  @Override
  public Fragment getTopFragment() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    // A fragment that is present but not added yields null, so callers must handle a null result.
    if (fragment != null && fragment.isAdded()) {
      return fragment;
    } else {
      return null;
    }
  }
}
