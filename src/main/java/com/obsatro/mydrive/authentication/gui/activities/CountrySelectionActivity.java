/*
 * Lets the user pick one country from a list built from two parallel string-array resources, names
 * and locales, and returns the choice to the caller. The presenter is created last in onCreate and
 * is seeded with any locale passed in the starting intent. It then decides when to preselect,
 * scroll, dismiss or go back, and the activity carries out those view actions. The selected
 * country is shared between the click listener, the presenter callbacks, the adapter's row
 * rendering and the result built in dismiss.
 */
package com.obsatro.mydrive.authentication.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatro.mydrive.authentication.R;
import com.obsatro.mydrive.authentication.gui.presenters.CountrySelectionContract;
import com.obsatro.mydrive.authentication.gui.presenters.CountrySelectionPresenter;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectionActivity extends ToolbarActivity implements CountrySelectionContract.ViewActions {
    public static final String KEY_COUNTRY_NAME = "country_name";
    public static final String KEY_COUNTRY_LOCALE = "country_locale";

    private CountrySelectionContract.UserActions mPresenter;
    private CountryAdapter mCountriesAdapter;
    private ListView mCountries;

    /**
     * Current choice, or null until a row is clicked or selectLocale finds a match; getView
     * compares its mPosition to draw the check mark, and dismiss returns a result only when it is
     * set.
     */
    Country mSelectedCountry;

    private final Handler mHandler = new Handler();

    /**
     * One list row; mPosition is its index in both resource arrays and in the adapter, so it
     * doubles as the ListView position used for scrolling and the check mark.
     */
    static final class Country {
        final String mName;
        final String mCode;
        final String mLocale;
        final int mPosition;

        Country(final String name, final String code, final String locale, final int position) {
            mName = name;
            mCode = code;
            mLocale = locale;
            mPosition = position;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.country_selection_layout);

        setupToolbar(R.drawable.ic_arrow_left, view -> mPresenter.backPressed());

        View header = findViewById(R.id.incl_selection_header);
        TextView headerText = header.findViewById(R.id.tv_item);
        headerText.setText(R.string.tt_mobile_countrylist_warning);

        mCountries = findViewById(R.id.lv_selection);
        // The clicked row becomes the selection before the presenter is told, so a later dismiss
        // returns this country.
        mCountries.setOnItemClickListener((parent, view, position, id) -> {
            mSelectedCountry = mCountriesAdapter.getItem(position);
            mPresenter.countrySelected();
        });

        String[] countryNames = getResources().
            getStringArray(R.array.tt_country_names_array);
        String[] countryLocales = getResources().
            getStringArray(R.array.locales_array);
        List<Country> countries = new ArrayList<>();
        // The locale array bounds the loop, so entry i of the name array must pair with locale i;
        // a shorter name array throws ArrayIndexOutOfBoundsException.
        for (int index = 0; index < countryLocales.length; index++) {
            countries.add(new Country(countryNames[index],
                                      parseCodeFromLocale(countryLocales[index]),
                                      countryLocales[index], index));
        }

        // Resource id 0 is unused because getView inflates its own row layout.
        mCountriesAdapter = new CountryAdapter(this, 0, countries);
        mCountries.setAdapter(mCountriesAdapter);

        String countryLocale = null;
        if (getIntent().hasExtra(KEY_COUNTRY_LOCALE)) {
            countryLocale = getIntent().getStringExtra(KEY_COUNTRY_LOCALE);
        }

        // Built last so the views and adapter exist before the presenter can call back;
        // countryLocale stays null when the caller passed none.
        mPresenter = new CountrySelectionPresenter(this, countryLocale);
    }

    /**
     * Looks up the country whose full locale string equals locale, and a miss replaces the
     * previous selection with null. The scroll is posted through mHandler, bound to the UI
     * thread's looper, so it runs in a later message rather than inside this call.
     */
    @Override
    public void selectLocale(final String locale) {
        mSelectedCountry = mCountriesAdapter.findLocale(locale);
        if (mSelectedCountry != null) {
            mHandler.post(() -> {
                mCountries.setSelection(mSelectedCountry.mPosition);
            });
        }
    }

    /**
     * Without a selection no result is set, so the caller receives RESULT_CANCELED with null data,
     * which CreateAccountActivity ignores.
     */
    @Override
    public void dismiss() {
        if (mSelectedCountry != null) {
            Intent resultIntent = new Intent();

            resultIntent.putExtra(KEY_COUNTRY_NAME, mSelectedCountry.mName);
            resultIntent.putExtra(KEY_COUNTRY_LOCALE, mSelectedCountry.mLocale);

            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    /**
     * Only scrolls; unlike selectLocale it leaves mSelectedCountry untouched, and the argument is
     * matched against the full locale string.
     */
    @Override
    public void ensureVisible(final String countryCode) {
        final Country selectedCountry = mCountriesAdapter.findLocale(countryCode);
        if (selectedCountry != null) {
            mHandler.post(() -> {
                mCountries.setSelection(selectedCountry.mPosition);
            });
        }
    }

    /**
     * Calls the superclass directly, because this class's onBackPressed forwards to the presenter
     * and would loop back here.
     */
    @Override
    public void goBack() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        mPresenter.backPressed();
    }

    /**
     * Returns everything after the third character; a string shorter than three characters makes
     * substring throw StringIndexOutOfBoundsException.
     */
    private static String parseCodeFromLocale(final String locale) {
        return locale.substring(3);
    }

    private class CountryAdapter extends ArrayAdapter<Country> {
        public CountryAdapter(Context context, int resource, List<Country> list) {
            super(context, resource, list);
        }

        /**
         * Linear scan by exact, case-sensitive equality that returns the first match or null; a
         * null argument never matches.
         */
        public Country findLocale(final String locale) {
            final int count = getCount();
            for (int index = 0; index < count; ++index) {
                final Country country = getItem(index);
                if (country.mLocale.equals(locale)) {
                    return country;
                }
            }
            return null;
        }

        /**
         * Reuses recycled rows through the ViewHolder kept in the tag. The check mark is shown
         * only on the row whose position equals the selection's mPosition. It is set to GONE
         * everywhere else, which also clears it from a recycled row that was previously selected.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.list_control_no_icon_with_checkbox, parent, false);

                holder = new ViewHolder();
                holder.text = convertView.findViewById(R.id.tv_item);
                holder.checkbox = convertView.findViewById(R.id.iv_checkbox);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Country country = getItem(position);
            holder.text.setText(country.mName);

            if (mSelectedCountry != null && position == mSelectedCountry.mPosition) {
                holder.checkbox.setVisibility(View.VISIBLE);

            } else {
                holder.checkbox.setVisibility(View.GONE);
            }

            return convertView;
        }

        public class ViewHolder {
            public TextView text;
            public View checkbox;
        }
    }
}
