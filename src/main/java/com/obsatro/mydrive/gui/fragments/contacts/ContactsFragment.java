/*
 * Shows a list of contacts from ContactsAsyncLoader next to a touch-driven index of 'A' to 'Z'
 * plus '#'. onCreateView inflates the layout, attaches the adapter and builds the index.
 * onActivityCreated then sets the title and starts the loader, whose callbacks switch between
 * spinner and list and refill the adapter. mAlphabetFastScrollLetters holds the index labels in
 * the same order as the index views. A touch is mapped through that list to an entry, the list
 * jumps to the first matching contact, and a pin shows the label. Tapping a contact opens an
 * address lookup or a multiple-address screen, chosen by its view type.
 */
package com.obsatro.mydrive.gui.fragments.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.ActionBarController;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.components.TTFragment;
import com.obsatro.mydrive.commons.contact.Contact;
import com.obsatro.mydrive.contacts.ContactsAsyncLoader;
import com.obsatro.mydrive.contacts.ContactsListAdapter;
import com.obsatro.mydrive.gui.Navigator;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.inject.Inject;

/**
 * ContactsFragment shows list of all device contacts.
 */
@ParametersAreNonnullByDefault
public class ContactsFragment extends TTFragment implements LoaderManager.LoaderCallbacks<List<Contact>> {

    /**
     * Entry that stands for names beginning with an ASCII digit. setNumericalFastScrollIndex moves
     * it to the top or the bottom of the index.
     */
    private static final char NUMERIC_SEARCH_SYMBOL = '#';

    private static final String TAG = "Contacts";

    private static final int LOADER_ID = 1;

    /**
     * Child positions inside mViewSwitcher, so the layout must hold the list as child 0 and the
     * spinner as child 1.
     */
    private static final int LIST_INDEX = 0;

    private static final int SPINNER_INDEX = 1;

    private static final int PIN_ANIMATION_DURATION_MS = 200;

    /**
     * Converted to pixels in onCreateView. scroll() uses it to put the pin's center this far below
     * the touch point.
     */
    private static final int FINGER_TOUCH_CENTER_OFFSET_DP = 10;

    /**
     * Labels in the same order as the child views of mAlphabetFastScrollView. scroll() indexes
     * this list by touch position, so every add, move or removal of an index view must be mirrored
     * here. It is a field, so it outlives the fragment's view.
     */
    private final ArrayList<String> mAlphabetFastScrollLetters = new ArrayList<>();

    /**
     * Shared by every index letter; the weight of 1 splits the index height among the entries,
     * which is how scroll() maps a y value to an entry.
     */
    private final TableLayout.LayoutParams mTextLayoutParams = new TableLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

    @Inject
    AnalyticsManager mAnalyticsManager;

    private ViewSwitcher mViewSwitcher;

    private ListView mContactsListView;

    private ContactsListAdapter mContactsListAdapter;

    private ActionBarController mActionBarController;

    private AlphaAnimation mFadeInAnimation;

    private AlphaAnimation mFadeOutAnimation;

    private LinearLayout mAlphabetFastScrollView;

    private LinearLayout mScrollPinIndicatorView;

    private TextView mScrollPinIndicatorTextView;

    private TextView mNumericSymbolScrollTextView;

    /**
     * Pixel form of FINGER_TOUCH_CENTER_OFFSET_DP; on a display with density 2.0, 10 dp becomes 20
     * px.
     */
    private float mFingerVerticalOffSet;

    @Inject
    Navigator navigator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFingerVerticalOffSet = TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, FINGER_TOUCH_CENTER_OFFSET_DP, getResources()
                .getDisplayMetrics());
        View view = inflater.inflate(R.layout.contacts_fragment, container, false);
        mViewSwitcher = view.findViewById(R.id.vs_contacts_layout);
        mContactsListView = view.findViewById(R.id.lv_contacts);
        View emptyView = view.findViewById(R.id.rl_empty_contacts_list_layout);
        // The list shows this layout by itself whenever the adapter has no items, so
        // onLoadFinished only needs to hide the index.
        mContactsListView.setEmptyView(emptyView);
        mContactsListAdapter = new ContactsListAdapter(getActivity());
        mContactsListView.setAdapter(mContactsListAdapter);
        mContactsListView.setOnItemClickListener(new OnContactClickListener());
        // Must run here, before any load finishes, because onLoadFinished uses
        // mAlphabetFastScrollView and the '#' view.
        createAlphabetFastScrollView(view);
        return view;
    }

    @ParametersAreNonnullByDefault
    private class OnContactClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            fragmentEntitySelected(position);
        }

        private void fragmentEntitySelected(int position) {
            Contact contactEntity = mContactsListAdapter.getItem(position);
            // The view type decides where a tap goes. Any other type does nothing.
            int contactType = mContactsListAdapter.getItemViewType(position);
            // A single-address contact goes to the lookup screen and logs an analytics event. A
            // multi-address contact goes to ContactMultipleFragment with the contact under the
            // "Contact" key, and no event is logged.
            if (contactType == ContactsListAdapter.CONTACT_SINGLE_ADDRESS) {
                NKWRequestIndicatorFragment fragment = NKWRequestIndicatorFragment.newInstance(contactEntity);
                navigator.replaceFragment(fragment);

                mAnalyticsManager.sendEventHit(TAG, "CONTACTS", "SELECTED", "single_address");
            } else if (contactType == ContactsListAdapter.CONTACT_MULTIPLE_ADDRESSES) {
                Bundle arguments = new Bundle();
                arguments.putParcelable("Contact", contactEntity);
                ContactMultipleFragment fragment = new ContactMultipleFragment();
                fragment.setArguments(arguments);
                navigator.replaceFragment(fragment);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        try {
            // An activity that does not implement ActionBarController fails this cast, and the
            // exception is thrown again with a message naming the activity.
            mActionBarController = (ActionBarController) activity;
            mActionBarController
                .setTitle(getResources().getString(R.string.tt_mobile_menu_contacts));
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement ActionBarController");
        }
        // Reuses a running loader with this id, as after a configuration change, or else calls
        // onCreateLoader; results arrive in onLoadFinished.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<List<Contact>> onCreateLoader(int id, Bundle bundle) {
        if (LOADER_ID == id) {

            // The spinner stays up until onLoadFinished switches back to the list; any other
            // loader id gets null.
            mViewSwitcher.setDisplayedChild(SPINNER_INDEX);
            return new ContactsAsyncLoader(getActivity().getApplicationContext());
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<Contact>> loader, List<Contact> items) {
        // Only this loader's results touch the views, but the analytics event below is sent for
        // every finished load.
        if (LOADER_ID == loader.getId()) {
            mViewSwitcher.setDisplayedChild(LIST_INDEX);
            mContactsListAdapter.setData(items);

            if (items.isEmpty()) {
                mAlphabetFastScrollView.setVisibility(View.GONE);
            } else {
                mAlphabetFastScrollView.setVisibility(View.VISIBLE);
                // Only called with a non-empty list, so the first contact decides where '#' goes.
                setNumericalFastScrollIndex(items);
            }
        }
        mAnalyticsManager.sendEventHit(TAG, "CONTACTS", "LIST_ACCESSED", null);
    }

    /**
     * For example, a first display name of "3M Service" puts '#' at the top, while "Anna" or an
     * empty name puts it at the bottom.
     */
    private void setNumericalFastScrollIndex(List<Contact> contactsList) {
        if (!contactsList.isEmpty() && null != mAlphabetFastScrollView) {
            String firstItemValue = TextUtils.isEmpty(contactsList.get(0).getDisplayName()) ? ""
                : contactsList.get(0).getDisplayName();
            String numericSymbolString = Character.toString(NUMERIC_SEARCH_SYMBOL);
            if (startsWithDigit(firstItemValue)) {
                // The view and its label are removed before being added again, because a view that
                // already has a parent cannot be added a second time. Removing both keeps the list
                // and the views in step.
                mAlphabetFastScrollView.removeView(mNumericSymbolScrollTextView);
                mAlphabetFastScrollLetters.remove(numericSymbolString);
                mAlphabetFastScrollView.addView(mNumericSymbolScrollTextView, 0);
                mAlphabetFastScrollLetters.add(0, numericSymbolString);
            } else {
                mAlphabetFastScrollView.removeView(mNumericSymbolScrollTextView);
                mAlphabetFastScrollLetters.remove(numericSymbolString);
                mAlphabetFastScrollView.addView(mNumericSymbolScrollTextView);
                mAlphabetFastScrollLetters.add(numericSymbolString);
            }
        }
    }

    @SuppressWarnings("BooleanExpressionComplexity")
    private static boolean startsWithDigit(String dataString) {
        // Counts only the ASCII characters '0' to '9'; an empty string gives false.
        return !dataString.isEmpty() && (dataString.charAt(0) >= '0' && dataString.charAt(0) <= '9');
    }

    @Override
    public void onLoaderReset(Loader<List<Contact>> loader) {
        // Empties the adapter when the loader is reset, so the list no longer shows the old
        // results.
        mContactsListAdapter.setData(Collections.<Contact>emptyList());
    }

    private void createAlphabetFastScrollView(View rootView) {
        mAlphabetFastScrollView = rootView.findViewById(R.id.ll_alphabetical_fast_scroll_index);
        // One listener on the whole index, instead of clicks on each letter, lets a single drag
        // pass across several entries.
        mAlphabetFastScrollView.setOnTouchListener(mAlphabetIndexClickListener);
        // Cleared because the list is a field: a recreated view would otherwise append a second
        // set of 27 labels.
        mAlphabetFastScrollLetters.clear();
        for (char letter = 'A'; letter <= 'Z'; letter = (char) (letter + 1)) {
            addCharacterToFastScrollIndex(letter, mAlphabetFastScrollView);
        }
        // '#' starts as the 27th entry; its view is kept so setNumericalFastScrollIndex can move
        // it.
        mNumericSymbolScrollTextView = addCharacterToFastScrollIndex(NUMERIC_SEARCH_SYMBOL, mAlphabetFastScrollView);

        mScrollPinIndicatorView = rootView.findViewById(R.id.ll_letter_selection_indicator);
        mScrollPinIndicatorTextView = rootView.findViewById(R.id.tv_letter_selection_indicator);

        mFadeInAnimation = new AlphaAnimation(0, 1);
        mFadeInAnimation.setDuration(PIN_ANIMATION_DURATION_MS);
        // setFillAfter keeps the final alpha once the animation ends, so the pin stays shown
        // during a drag and hidden after it.
        mFadeInAnimation.setFillAfter(true);
        mFadeOutAnimation = new AlphaAnimation(1, 0);
        mFadeOutAnimation.setDuration(PIN_ANIMATION_DURATION_MS);
        mFadeOutAnimation.setFillAfter(true);
    }

    private TextView addCharacterToFastScrollIndex(char character, LinearLayout alphabetFastScrollView) {
        String alphabetCharacter = String.valueOf(character);
        TextView alphabetTextView = (TextView) View.inflate(getContext(), R.layout.index_letter, null);
        alphabetTextView.setLayoutParams(mTextLayoutParams);
        alphabetTextView.setText(alphabetCharacter);
        alphabetFastScrollView.addView(alphabetTextView);
        mAlphabetFastScrollLetters.add(alphabetCharacter);
        return alphabetTextView;
    }

    private final View.OnTouchListener mAlphabetIndexClickListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View alphabetIndexView, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mScrollPinIndicatorView.startAnimation(mFadeOutAnimation);
                    return true;
                // DOWN fades the pin in and then falls through to MOVE, so the first touch already
                // scrolls.
                case MotionEvent.ACTION_DOWN:
                    mScrollPinIndicatorView.startAnimation(mFadeInAnimation);
                    // no break here on purpose
                case MotionEvent.ACTION_MOVE:
                    // Find the corresponding view in our data set and select it
                    float touch = event.getY();
                    // Touches below the bottom of the index are ignored; values above the top pass
                    // through and are clamped in scroll().
                    if (touch <= mAlphabetFastScrollView.getHeight()) {
                        scroll(touch);
                    }
                    return true;

                default:
                    // Do nothing
                    break;
            }
            // Other actions are not consumed.
            return false;
        }
    };

    private void scroll(float touch) {
        int countOfLetters = mAlphabetFastScrollLetters.size();
        // The index is split into equal bands, one per entry. With a height of 540 and 27 entries,
        // each band is 20 px. A touch at 90 gives 90/540*27 = 4.5, and ceil(3.5) = 4 selects the
        // fifth entry, 'E' while '#' is last.
        int position = (int) Math.ceil((touch / mAlphabetFastScrollView.getHeight() * countOfLetters) - 1);
        // A touch at 0 or above the top gives -1 or less and is raised to 0; a result past the end
        // is lowered to the last entry.
        if (position < 0) {
            position = 0;
        } else if (position >= countOfLetters) {
            position = countOfLetters - 1;
        }
        mContactsListView.setSelection(getFirstContactPosition(position));

        // With a pin 100 px high and a 20 px offset, the half size is 30. A touch at 10 places the
        // pin's top at -20, and a touch at -50 would give -80, which is held at -30.
        float indicatorHalfSize = mScrollPinIndicatorView.getHeight() / 2f - mFingerVerticalOffSet;
        float indicatorMoveY = touch - indicatorHalfSize;
        mScrollPinIndicatorView.setY(indicatorMoveY < -indicatorHalfSize ? -indicatorHalfSize : indicatorMoveY);
        // The pin shows the chosen entry even when no contact starts with it.
        mScrollPinIndicatorTextView.setText(mAlphabetFastScrollLetters.get(position));
    }

    /**
     * Returns the first contact whose leading character is at or above the chosen entry; for '#',
     * the first digit-leading contact. If none is, returns the last one below it, or 0. Digit-leading
     * names count as '#', which is below
     * 'A'. NFD splits accents off, so 'É' compares as 'E'. The comparison uses char codes.
     * Contacts with empty names are skipped.
     */
    private int getFirstContactPosition(int position) {
        String pinIndicatorSymbol = mAlphabetFastScrollLetters.get(position).toUpperCase();
        int foundPosition = 0;
        char pinIndicatorTitleLetter = pinIndicatorSymbol.charAt(0);
        int contactsCount = mContactsListAdapter.getCount();
        for (int i = 0; i < contactsCount; i++) {
            String title = mContactsListAdapter.getItem(i).getDisplayName();
            if (!TextUtils.isEmpty(title)) {
                char titleFirstLetter;
                if (startsWithDigit(title)) {
                    titleFirstLetter = NUMERIC_SEARCH_SYMBOL;
                } else if (pinIndicatorTitleLetter == NUMERIC_SEARCH_SYMBOL) {
                    foundPosition = i;
                    continue;
                } else {
                    titleFirstLetter = Normalizer.normalize(title.substring(0, 1).toUpperCase(), Normalizer.Form.NFD)
                        .charAt(0);
                }
                // For 'C' over Anna, Bob, Carl, positions 0 and 1 update foundPosition and 2 is
                // returned. Over Anna, Dave, position 1 is returned, because 'D' is above 'C'.
                if (titleFirstLetter < pinIndicatorTitleLetter) {
                    foundPosition = i;
                } else if (titleFirstLetter >= pinIndicatorTitleLetter) {
                    return i;
                }
            }
        }
        return foundPosition;
    }
}
