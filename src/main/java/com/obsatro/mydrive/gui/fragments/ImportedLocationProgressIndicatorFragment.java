/*
 * Shows a progress screen while an imported location's query text is searched, then routes the
 * user by how many results come back. The imported bundle travels in the fragment arguments and is
 * read in onCreateView. The base class takes the search text from getAddressToSearch and reports
 * back through the callback from getNKWResultCallback. A single result opens the home map centred
 * on it, with its address added when it lies near the imported coordinates. Zero or many results
 * open home on the imported coordinates if there are any, otherwise the search screen filled in
 * with the query.
 */
package com.obsatro.mydrive.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.imported.ImportedLocationBundle;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.gui.Navigator;
import com.obsatro.mydrive.trafficviewer.map.MapUtils;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Position;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.SearchResultItem;

import javax.inject.Inject;

public class ImportedLocationProgressIndicatorFragment extends NKWRequestIndicatorFragmentBase {

    @Inject Navigator navigator;
    /**
     * Set in onCreateView; the callbacks and getAddressToSearch read it without a null check, so
     * it must be set before they run.
     */
    private ImportedLocationBundle mImportedLocation;

    public static ImportedLocationProgressIndicatorFragment newInstance(ImportedLocationBundle bundle) {
        Bundle args = new Bundle();
        args.putParcelable("BUNDLE-IMPORTED-LOCATION-KEY", bundle);
        ImportedLocationProgressIndicatorFragment fragment = new ImportedLocationProgressIndicatorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mImportedLocation = getArguments().getParcelable("BUNDLE-IMPORTED-LOCATION-KEY");

        View view = inflater.inflate(R.layout.nkw_request_indicator_fragment,
                container, false);
        view.findViewById(R.id.iv_progress_msg).setVisibility(View.VISIBLE);
        return view;
    }


    private final NKWResultCallback mNKWResultCallback = new NKWResultCallback() {

        @Override
        public void onOneResult(SearchResultItem searchResultItem) {
            Position position = searchResultItem.getPosition();
            MADCoordinates location = new MADCoordinates(position.getLatitude(),
                    position.getLongitude());
            // Null when the import carries no coordinates.
            MADCoordinates importedLocationCoordinates = pickCoordinates(mImportedLocation);
            Bundle bundle = new Bundle();
            // When the found position is near the imported one, or no imported coordinates exist,
            // the result's address is passed along too; otherwise only the position goes in.
            if (isPositioningOnAddress(location, importedLocationCoordinates)) {
                bundle.putSerializable("initial.center.location", location);
                bundle.putSerializable("initial.center.location.address",
                        searchResultItem.getAddress());
            } else {
                bundle.putParcelable("initial.center.location",
                        location);
            }
            // The label is added on both branches; orNull stores null when the import has none.
            bundle.putString("initial.center.location.label",
                    mImportedLocation.mLabel.orNull());
            navigator.home(bundle);
        }

        @Override
        public void onZeroResult() {
            handleResults();
        }

        @Override
        public void onManyResults() {
            handleResults();
        }

        // Shared fallback for zero or many results. With coordinates, the search outcome is
        // ignored and home centres on the imported point. Without them, the search screen opens
        // with the query filled in and the whole import passed along.
        private void handleResults() {
            Bundle bundle = new Bundle();
            if (mImportedLocation.containCoordinates()) {
                bundle.putSerializable("initial.center.location",
                        pickCoordinates(mImportedLocation));
                bundle.putString("initial.center.location.label",
                        mImportedLocation.mLabel.orNull());
                navigator.home(bundle);
            } else {
                bundle.putString("search_bar_phrase", mImportedLocation.mQuery.orNull());
                bundle.putParcelable("BUNDLE-IMPORTED-LOCATION-KEY", mImportedLocation);
                navigator.openSearch(bundle);
            }
        }
    };


    @Override
    protected NKWResultCallback getNKWResultCallback() {
        return mNKWResultCallback;
    }

    @Override
    protected String getTitle() {
        return "";
    }


    @Override
    protected String getAddressToSearch() {
        // An import without a query searches with an empty string.
        return mImportedLocation.mQuery.or("");
    }

    private static boolean isPositioningOnAddress(MADCoordinates location,
                                                  MADCoordinates importedLocationLatLng) {
        // Distance is forced to 0 when there are no imported coordinates, so that case always
        // counts as being on the address.
        double distance = importedLocationLatLng != null ? MapUtils.getDistance(location.getLatitude(), location.getLongitude(),
                importedLocationLatLng.getLatitude(), importedLocationLatLng.getLongitude()) : 0;

        // For example, a computed distance of 99.9 returns true and 100.0 returns false.
        return distance < 100.0;
    }

    /**
     * Returns null when containCoordinates is false; otherwise builds coordinates from the stored
     * latitude and longitude.
     */
    private static MADCoordinates pickCoordinates(ImportedLocationBundle importedLocation) {
        if (importedLocation.containCoordinates()) {
            return new MADCoordinates(importedLocation.mLatitude.get(),
                    importedLocation.mLongitude.get());
        } else {
            return null;
        }
    }
}
