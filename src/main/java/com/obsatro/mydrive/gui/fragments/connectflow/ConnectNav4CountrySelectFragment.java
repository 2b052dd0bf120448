/*
 * Asks a yes/no question inside the connect flow and routes the answer by telling the flow actions
 * to jump to a fixed screen index. One click handler serves the toolbar back icon and both
 * buttons, switching on the view id. It calls the flow actions that onActivityCreated takes from
 * the host activity and that onDetach clears.
 */
package com.obsatro.mydrive.gui.fragments.connectflow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.MyDriveToolbarHelper;
import com.obsatro.mydrive.gui.presenters.ConnectFlowContract;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log(tag = "ConnectNav4CountrySelectFragment")
public class ConnectNav4CountrySelectFragment extends Fragment {

    private ConnectFlowContract.FlowActions mFlowActions;

    /**
     * Shared by the toolbar helper and both answer buttons, so the switch on view id decides which
     * of the three was pressed.
     */
    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final int id = view.getId();
            switch (id) {
                case R.id.iv_actionbar_icon: // Back
                    mFlowActions.onBack();
                    break;
                case R.id.btn_yes:
                    // Yes passes the literal index 5 and No passes 2. Where each answer lands
                    // depends on how the flow actions treat those indices.
                    mFlowActions.onJumpToScreen(5);
                    break;
                case R.id.btn_no:
                    mFlowActions.onJumpToScreen(2);
                    break;
                default:
                    // Unlike the other connect-flow handlers, this one logs the whole view instead
                    // of its id.
                    Logger.d("Unknown view clicked " + view);
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        // A host that does not provide the flow actions, or a null activity, throws a
        // RuntimeException that names it.
        if (!(activity instanceof ConnectFlowContract.FlowActionsProvider)) {
            throw new RuntimeException(activity + " must implement ConnectFlowContract.FlowActionsProvider");
        }
        final ConnectFlowContract.FlowActionsProvider flowActionsProvider = (ConnectFlowContract.FlowActionsProvider) activity;
        mFlowActions = flowActionsProvider.getFlowActions();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.connect_nav4_country_selection_screen, container, false);
        // mOnClick goes to the toolbar helper as well as to both buttons, so one switch covers all
        // three clicks.
        MyDriveToolbarHelper.initializeToolbar(
                getContext(),
                view,
                R.layout.simple_actionbar_layout,
                R.drawable.ic_arrow_left,
                mOnClick);

        final ImageView image = (ImageView) view.findViewById(R.id.iv_image);
        image.setImageResource(R.drawable.ic_prato_locale);

        // The buttons are looked up as plain View, since only a click listener is set on them.
        final View buttonYes = view.findViewById(R.id.btn_yes);
        buttonYes.setOnClickListener(mOnClick);

        final View buttonNo = view.findViewById(R.id.btn_no);
        buttonNo.setOnClickListener(mOnClick);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the flow actions on detach; onActivityCreated fetches them again when the
        // fragment is attached anew.
        mFlowActions = null;
    }

    public static ConnectNav4CountrySelectFragment newInstance() {
        return new ConnectNav4CountrySelectFragment();
    }
}
