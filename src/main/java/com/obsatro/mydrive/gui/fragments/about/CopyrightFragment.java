package com.obsatro.mydrive.gui.fragments.about;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.ActionBarController;
import com.obsatro.mydrive.commons.resources.RawResourceReader;

public class CopyrightFragment extends Fragment {

    private ActionBarController mActionBarController;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        try {
            mActionBarController = (ActionBarController)activity;
            // The cast failing for a host that lacks ActionBarController is turned into a
            // ClassCastException naming that activity.
            mActionBarController.setTitle(getResources().getString(R.string.tt_mobile_title_copyright));
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement ActionBarController");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.copyright_fragment, container, false);

        final TextView copyrightText = (TextView)view.findViewById(R.id.copyright_text);
        // Each raw resource is read into a string and parsed as HTML, so its markup such as links
        // and bold text renders as styled text.
        copyrightText.setText(Html
                .fromHtml(RawResourceReader.readRawResourceToString(getActivity(), R.raw.copyright)));
        final TextView mapSourceText = (TextView)view.findViewById(R.id.map_source_text);
        mapSourceText.setText(Html
                .fromHtml(RawResourceReader.readRawResourceToString(getActivity(), R.raw.map_source)));

        final TextView openSourceText = (TextView)view.findViewById(R.id.open_source_text);
        openSourceText.setText(Html
                .fromHtml(RawResourceReader.readRawResourceToString(getActivity(), R.raw.open_source)));

        return view;
    }
}
