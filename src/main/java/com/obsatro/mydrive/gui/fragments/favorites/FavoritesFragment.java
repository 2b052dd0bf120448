/*
 * Shows the user's saved places as a list and sends taps either to navigation or to adding a
 * place. While resumed it listens for location fixes and binds to FavoritesViewModel. The view
 * model's showFavorites callback rebuilds the adapter with one row per favorite, adds placeholder
 * rows for a missing home or work, and sorts them; onPause undoes the listening and binding. The
 * latest fix is kept in mUserLocation and is read only when rows are built, for their distance
 * text. Tapping a real favorite hands it to the Navigator's home screen and logs an analytics
 * event, while tapping a placeholder or the footer opens the add-favorite search.
 */
package com.obsatro.mydrive.gui.fragments.favorites;

import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.common.base.Optional;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.ActionBarController;
import com.obsatro.mydrive.commons.analytics.AnalyticsManager;
import com.obsatro.mydrive.commons.components.list.LocationListAdapter;
import com.obsatro.mydrive.commons.components.list.LocationListItem;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.services.location.CombinedLocationListener;
import com.obsatro.mydrive.services.location.CombinedLocationProvider;
import com.obsatro.mydrive.trafficviewer.gui.AddFavoriteFragment;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;

import dagger.android.support.DaggerFragment;

import java.util.Set;

import javax.inject.Inject;

public class FavoritesFragment extends DaggerFragment implements FavoritesViewModel.Callback, CombinedLocationListener {

    private static final String TAG = "Favourites";

    /**
     * The injected fields are package-private so FavoritesFragment_MembersInjector, in this
     * package, can assign them.
     */
    @Inject
    AnalyticsManager mAnalyticsManager;

    private FavoritesViewModel mViewModel;
    private CombinedLocationProvider mLocationProvider;

    private ListView mListView;
    private View mListViewFooter;
    private LocationListAdapter<FavoriteWrapper> mAdapter;
    private Resources mResources;
    /**
     * Holds the latest known user position; it stays null until the first fix, and rows built
     * while it is null show no distance.
     */
    private Location mUserLocation;

    @Inject
    Navigator navigator;

    /**
     * Only REGULAR rows wrap a favorite, and every other row type is a placeholder that goes to
     * showSearchFavoriteFragment.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final LocationListItem<FavoriteWrapper> item = mAdapter.getItem(position);
            if (item.isTypeOf(LocationListItem.Type.REGULAR)) {
                FavoriteWrapper favorite = item.getRepresentedObject();
                Bundle navigationData = new Bundle();
                // The favorite goes to the home screen as a Serializable under FAVORITE_KEY, so
                // the receiving side must read that same key.
                navigationData.putSerializable("FAVORITE_KEY", favorite);

                navigator.home(navigationData);
                // The analytics label follows the same home, work, car precedence as the list
                // icons, with "other_fav" for every other favorite.
                if (favorite.isHome()) {
                    mAnalyticsManager.sendEventHit(TAG, "MY_PLACES", "FAVOURITE_SELECTED", "home");
                } else if (favorite.isWork()) {
                    mAnalyticsManager.sendEventHit(TAG, "MY_PLACES", "FAVOURITE_SELECTED", "work");
                } else if (favorite.isCar()) {
                    mAnalyticsManager.sendEventHit(TAG, "MY_PLACES", "FAVOURITE_SELECTED", "car");
                } else {
                    mAnalyticsManager.sendEventHit(TAG, "MY_PLACES", "FAVOURITE_SELECTED", "other_fav");
                }
            } else {
                showSearchFavoriteFragment(item);
            }
        }
    };

    /**
     * The footer below the list always adds a regular favorite, never a home or work one.
     */
    private final View.OnClickListener mOnAddNewPlaceClickListener = v -> navigator.openAddFavoriteSearch(AddFavoriteFragment.FavoriteType.REGULAR);

    /**
     * Maps a placeholder type to an add-favorite kind. Only ADD_HOME and ADD_WORK are mapped, and
     * any other non-regular type throws IllegalStateException; showFavorites adds only those two
     * placeholders.
     */
    private void showSearchFavoriteFragment(LocationListItem<FavoriteWrapper> item) {
        AddFavoriteFragment.FavoriteType type;
        if (item.isTypeOf(LocationListItem.Type.ADD_HOME)) {
            type = AddFavoriteFragment.FavoriteType.HOME;
        } else if (item.isTypeOf(LocationListItem.Type.ADD_WORK)) {
            type = AddFavoriteFragment.FavoriteType.WORK;
        } else {
            throw new IllegalStateException("Invalid LocationListsItem type");
        }

        navigator.openAddFavoriteSearch(type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both objects are created once per fragment instance, and onResume and onPause bind and
        // unbind them repeatedly.
        mViewModel = new FavoritesViewModel(getActivity());
        mLocationProvider = new CombinedLocationProvider(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.favorites_fragment, container, false);
        // The adapter is recreated with each view, so showFavorites checks that it is non-null
        // before using it.
        mAdapter = new LocationListAdapter<>(getActivity(), R.layout.list_control_favorites);
        mResources = getResources();

        mListView = (ListView) root.findViewById(R.id.lv_favorites);
        mListViewFooter = root.findViewById(R.id.vg_favorites_footer);
        mListViewFooter.setOnClickListener(mOnAddNewPlaceClickListener);

        mListView.setVisibility(View.VISIBLE);
        mListViewFooter.setVisibility(View.VISIBLE);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ActionBarController) getActivity()).setTitle(mResources.getString(R.string.tt_mobile_menu_myplaces));
        // The listener is added before start so no early fix is lost; any rows built before a fix
        // arrives carry no distance.
        mLocationProvider.addListener(this);
        mLocationProvider.start();
        mViewModel.bind(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mLocationProvider.removeListener(this);
        mLocationProvider.stop();
        mViewModel.unbind();
    }

    @Override
    public void onLocationChanged(CombinedLocationProvider.LocationEvent locationEvent) {
        // Events without a location are ignored so the previous fix is kept, and storing a fix
        // does not rebuild the list.
        Optional<Location> location = locationEvent.getLocation();
        if (location.isPresent()) {
            mUserLocation = location.get();
        }
    }

    @Override
    public void showFavorites(Set<FavoriteWrapper> favorites) {
        // These flags decide which placeholders to add: a missing home or work gets an add row,
        // and no add-car row is ever added here.
        boolean isHomeAvailable = false;
        boolean isWorkAvailable = false;
        // With a null adapter or a null set the list is left as it is, but the analytics hit below
        // is still sent.
        if (mAdapter != null && favorites != null) {
            mAdapter.clear();
            for (FavoriteWrapper favorite : favorites) {
                mAdapter.add(FavoriteLocationListItem.favoriteToListItem(favorite, mUserLocation, mResources, getActivity().getApplicationContext()));
                isHomeAvailable = isHomeAvailable || favorite.isHome();
                isWorkAvailable = isWorkAvailable || favorite.isWork();
            }
            if (!isHomeAvailable) {
                mAdapter.add(FavoriteLocationListItem.addHomeListItem(mResources));
            }
            if (!isWorkAvailable) {
                mAdapter.add(FavoriteLocationListItem.addWorkListItem(mResources));
            }
            // Sorting after the placeholders are added puts an add-home row where a home favorite
            // would sit, ahead of work.
            mAdapter.sort(new FavoriteLocationListItem.FavoriteLocationListItemComparator());
        }
        mAnalyticsManager.sendEventHit(TAG, "MY_PLACES", "LIST_ACCESSED", null);
    }

    /**
     * There is nothing to do on binding, because the list fills when showFavorites is called.
     */
    @Override
    public void onBound() {
    }
}
