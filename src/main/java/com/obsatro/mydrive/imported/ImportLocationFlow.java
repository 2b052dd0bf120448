/*
 * Decides once, at construction, whether the launch extras ask for a location import, then splits
 * the work across two lifecycle hooks. onResume passes a center-coordinates bundle to the callback
 * when coordinates arrive without a search address. onPostResume brings the map forward, starts
 * the address flow with a progress fragment when a search address is present, reports a
 * wrong-location marker, and then clears the flag so later resumes do nothing. Every decision
 * reads the same extras bundle through containsKey checks, and the host supplies the actions
 * through ImportLocationCallback.
 */
package com.obsatro.mydrive.imported;

import android.os.Bundle;

import com.obsatro.mydrive.commons.imported.ImportedLocationBundle;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.gui.fragments.ImportedLocationProgressIndicatorFragment;

/**
 * Flow for importing a location either by coordinates or passed-in address
 */
public class ImportLocationFlow {
    private final Bundle mExtras;
    private final ImportLocationCallback mImportedLocationCallback;
    private boolean mIsImportFlow;

    /**
     * The basic initializer using supplied bundle with data and a callback for importing the locations
     */
    public ImportLocationFlow(boolean restoredState, Bundle extras, ImportLocationCallback callback) {
        mExtras = extras;
        mImportedLocationCallback = callback;
        // A restored state never imports, so a re-created screen does not replay the flow; only
        // the presence of the marker key matters, not its value, and null extras give false, which
        // keeps every later mExtras access behind a non-null bundle.
        mIsImportFlow = !restoredState && extras != null && extras.containsKey("import_location_flow");
    }

    /**
     * Any code that needs to run on resume should be placed here
     */
    public void onResume() {
        // Because onResume runs before onPostResume, the coordinates flow starts before the map is
        // moved to the foreground.
        if (mIsImportFlow) {
            handleCoordinates();
        }
    }

    /**
     * Any code that needs to run post-resume should be placed here
     */
    public void onPostResume() {
        if (mIsImportFlow) {
            moveMapToForeground();

            handleAddress();

            handleWrongIntent();

            // Clearing the flag here makes the import one-shot; onResume calls before this point
            // still see true.
            mIsImportFlow = false;
        }
    }

    /**
     * Coordinates to center location extra are handled here
     */
    private void handleCoordinates() {
        // When both keys are present this does nothing, and handleAddress instead folds the
        // coordinates into its ImportedLocationBundle; for example, extras holding
        // EXTRA_CENTER_LOCATION and "search" give an address flow carrying that latitude and
        // longitude.
        if (hasCoordinates() && !hasAddress()) {
            MADCoordinates coordinates = getCoordinates();

            Bundle b = new Bundle();
            b.putParcelable("initial.center.location", coordinates);

            if (hasLabel()) {
                // The label is copied only when its key exists, so the receiver can treat a
                // missing label key as having no label.
                b.putString("initial.center.location.label", mExtras.getString("center_location_label"));
            }
            mImportedLocationCallback.runCoordinatesFlow(b);
        }
    }

    private void moveMapToForeground() {
        mImportedLocationCallback.moveMapToForeground();
    }

    /**
     * Address to center location extra are handled here
     */
    private void handleAddress() {
        if (hasAddress()) {
            // Both values are read even if their keys are absent, so label can be null and is
            // passed on unchanged to either constructor.
            String label = mExtras.getString("center_location_label");
            String name = mExtras.getString("search");

            ImportedLocationBundle importedLocationBundle;
            if (hasCoordinates()) {
                MADCoordinates coordinates = getCoordinates();
                importedLocationBundle = new ImportedLocationBundle(coordinates.getLatitude(), coordinates.getLongitude(), name, label);
            }
            else {
                importedLocationBundle = new ImportedLocationBundle(name, label);
            }

            ImportedLocationProgressIndicatorFragment fragment = ImportedLocationProgressIndicatorFragment.newInstance(importedLocationBundle);

            mImportedLocationCallback.runAddressFlow(fragment);
        }
    }

    private void handleWrongIntent() {
        // This check is independent of the address and coordinates checks, so it can run in the
        // same pass as the address flow.
        if (mExtras.containsKey("wrong_center_location")) {
            mImportedLocationCallback.runWrongIntentFlow();
        }
    }

    private boolean hasCoordinates() {
        return mExtras.containsKey("com.obsatro.mydrive.EXTRA_CENTER_LOCATION");
    }

    private boolean hasLabel() {
        return mExtras.containsKey("center_location_label");
    }

    private boolean hasAddress() {
        return mExtras.containsKey("search");
    }

    private MADCoordinates getCoordinates() {
        return mExtras.getParcelable("com.obsatro.mydrive.EXTRA_CENTER_LOCATION");
    }

    /**
     * Implemented by the host screen, which performs each of the four actions this flow triggers.
     */
    public interface ImportLocationCallback {

        void runCoordinatesFlow(Bundle center);

        void runAddressFlow(
                ImportedLocationProgressIndicatorFragment fragment);

        void runWrongIntentFlow();

        void moveMapToForeground();
    }

}
