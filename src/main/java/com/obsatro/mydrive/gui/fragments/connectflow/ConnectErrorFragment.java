/*
 * Shows an error screen in the connect flow whose title and message are string resources passed in
 * as fragment arguments. newInstance stores the two resource ids under fixed keys, and
 * onCreateView reads them back and sets them on the text views. The Done button forwards to a
 * ConnectErrorPresenter, which onActivityCreated builds from this fragment and the host activity's
 * flow actions.
 */
package com.obsatro.mydrive.gui.fragments.connectflow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.presenters.ConnectErrorContract;
import com.obsatro.mydrive.gui.presenters.ConnectErrorPresenter;
import com.obsatro.mydrive.gui.presenters.ConnectFlowContract;

public class ConnectErrorFragment extends Fragment implements ConnectErrorContract.ViewActions {

    /**
     * Bundle keys that newInstance writes and onCreateView reads. Both sides must use the same key
     * strings.
     */
    private static final String KEY_TITLE_RESOURCE = "title_resource";
    private static final String KEY_MESSAGE_RESOURCE = "message_resource";

    private ConnectErrorContract.UserActions mUserActions;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        // Fails fast with a RuntimeException when the host, or a null activity, does not provide
        // the flow actions.
        if (!(activity instanceof ConnectFlowContract.FlowActionsProvider)) {
            throw new RuntimeException(activity + " must implement ConnectFlowContract.FlowActionsProvider");
        }
        final ConnectFlowContract.FlowActionsProvider flowActionsProvider = (ConnectFlowContract.FlowActionsProvider) activity;
        // The presenter receives this fragment as its view and the flow actions from the host.
        mUserActions = new ConnectErrorPresenter(this, flowActionsProvider.getFlowActions());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.connect_error_screen, container, false);

        final ImageView image = (ImageView) view.findViewById(R.id.iv_image);
        image.setImageResource(R.drawable.ic_prato_error);

        final TextView title = (TextView) view.findViewById(R.id.tv_title);
        // Arguments exist only when the fragment was built through newInstance. With the bare
        // constructor getArguments() returns null and this call throws. If a key is missing from
        // the bundle, getInt yields 0.
        title.setText(getArguments().getInt(KEY_TITLE_RESOURCE));

        final TextView messageTextView = (TextView) view.findViewById(R.id.tv_error_message);
        messageTextView.setText(getArguments().getInt(KEY_MESSAGE_RESOURCE));

        final Button buttonDone = (Button) view.findViewById(R.id.btn_done);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Uses whatever presenter mUserActions holds at the moment of the press.
                mUserActions.onDonePressed();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Both ids must be string resources. They are stored as plain ints and resolved to text only
     * when the view is created. For example, calling it with a title id and a message id puts them
     * under title_resource and message_resource.
     */
    public static ConnectErrorFragment newInstance(@StringRes final int titleResource,
                                                   @StringRes final int messageResource) {
        final ConnectErrorFragment fragment = new ConnectErrorFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt(KEY_TITLE_RESOURCE, titleResource);
        arguments.putInt(KEY_MESSAGE_RESOURCE, messageResource);
        fragment.setArguments(arguments);
        return fragment;
    }
}
