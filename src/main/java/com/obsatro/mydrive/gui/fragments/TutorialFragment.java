/*
 * Shows one tutorial page. newInstance copies a page's title, body, image and layout resource ids
 * into the arguments Bundle. onCreateView reads them back to inflate that layout and fill its
 * title, body and icon views. Keeping the ids in the arguments lets the framework rebuild the page
 * after recreation.
 */
package com.obsatro.mydrive.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.activities.BaseTutorialActivity;

public class TutorialFragment extends Fragment {

	private static final String TITLE_KEY = "title";

	private static final String BODY_KEY = "body";

	private static final String IMAGE_KEY = "img";

	/**
	 * Selects the layout to inflate. It must contain the title, body and icon views, or
	 * onCreateView throws on the null lookup.
	 */
	private static final String LAYOUT_KEY = "layout";

	/**
	 * Every field of the page is read, so page must be non-null.
	 */
	public static TutorialFragment newInstance(BaseTutorialActivity.TutorialPage page) {
		TutorialFragment tutorialFragment = new TutorialFragment();
		Bundle args = new Bundle();
		args.putInt(TITLE_KEY, page.titleResourceId);
		args.putInt(BODY_KEY, page.bodyResourceId);
		args.putInt(IMAGE_KEY, page.imageResourceId);
		args.putInt(LAYOUT_KEY, page.layoutResourceId);
		tutorialFragment.setArguments(args);
		return tutorialFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(
				getArguments().getInt(LAYOUT_KEY), container, false);

		// Header
		((TextView) view.findViewById(R.id.tt_tutorial_page_title))
				.setText(getArguments().getInt(TITLE_KEY));

		// Body
		((TextView) view.findViewById(R.id.tt_tutorial_page_body))
				.setText(getArguments().getInt(BODY_KEY));

		// Image
		((ImageView) view.findViewById(R.id.tt_tutorial_page_icon))
				.setImageResource(getArguments().getInt(IMAGE_KEY));

		return view;
	}
}
