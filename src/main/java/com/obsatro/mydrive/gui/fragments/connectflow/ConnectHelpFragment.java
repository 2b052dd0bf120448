/*
 * Shows a help screen for the connect flow with an optional back toolbar, an image, and two text
 * views of clickable HTML links, one for a video and one for an FAQ page. The host activity must
 * provide ConnectFlowContract flow actions, which are fetched in onActivityCreated and dropped in
 * onDetach. The toolbar's back icon reaches them through the shared mOnClick handler.
 */
package com.obsatro.mydrive.gui.fragments.connectflow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.utils.LinksUtils;
import com.obsatro.mydrive.gui.MyDriveToolbarHelper;
import com.obsatro.mydrive.gui.presenters.ConnectFlowContract;

import javax.annotation.ParametersAreNonnullByDefault;

import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;

@Log(tag = "ConnectHelpFragment")
@ParametersAreNonnullByDefault
public class ConnectHelpFragment extends Fragment {

    private ConnectFlowContract.FlowActions mFlowActions;

    /**
     * Click handler given to the toolbar helper. It handles only the action-bar icon id and logs
     * any other id at debug level.
     */
    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final int id = view.getId();
            switch (id) {
                case R.id.iv_actionbar_icon: // Back
                    mFlowActions.onBack();
                    break;
                default:
                    Logger.d("Unknown view clicked id=" + id);
                    break;
            }
        }
    };


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        // Any host that does not provide the flow actions, or a null activity, stops here with a
        // RuntimeException.
        if (!(activity instanceof ConnectFlowContract.FlowActionsProvider)) {
            throw new RuntimeException(activity + " must implement ConnectFlowContract.FlowActionsProvider");
        }
        final ConnectFlowContract.FlowActionsProvider flowActionsProvider = (ConnectFlowContract.FlowActionsProvider) activity;
        mFlowActions = flowActionsProvider.getFlowActions();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.connect_help_screen, container, false);

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout. Without it no back icon is set up and mOnClick is
        // never attached to anything.
        if (toolbar != null) {
            MyDriveToolbarHelper.initializeToolbar(
                    getContext(),
                    toolbar,
                    R.layout.simple_actionbar_layout,
                    R.drawable.ic_arrow_left,
                    mOnClick);
        }

        final ImageView image = (ImageView) view.findViewById(R.id.iv_image);
        image.setImageResource(R.drawable.ic_prato_connect);

        final TextView tvVideo = (TextView) view.findViewById(R.id.tv_video);
        // LinkMovementMethod makes the anchors parsed by Html.fromHtml respond to taps; without it
        // the links would show but not open.
        tvVideo.setMovementMethod(LinkMovementMethod.getInstance());
        // The link label resource is substituted into the HTML template as a getString format
        // argument, and only the finished string is parsed as markup.
        tvVideo.setText(Html.fromHtml(
                getString(
                        R.string.tt_pairing_instruction_help_video_link,
                        getString(R.string.tt_pairing_instruction_help_video_link_text)))
        );
        final TextView tvFaqs = (TextView) view.findViewById(R.id.tv_faqs);
        tvFaqs.setMovementMethod(LinkMovementMethod.getInstance());
        // The FAQ template takes two format arguments in order: the URL that LinksUtils builds
        // from the partial-link resource, then the visible link text.
        tvFaqs.setText(Html.fromHtml(
                getString(
                        R.string.tt_pairing_instruction_help_faq_link_partial_http,
                        LinksUtils.getFAQLinkForConnectFlow(
                                getString(R.string.tt_pairing_instruction_help_faq_link_partial_link)),
                        getString(R.string.tt_pairing_instruction_help_faq_link_text)
                ))
        );

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host's flow actions once detached. onActivityCreated fetches them again on
        // the next attach.
        mFlowActions = null;
    }

    public static ConnectHelpFragment newInstance() {
        return new ConnectHelpFragment();
    }
}
