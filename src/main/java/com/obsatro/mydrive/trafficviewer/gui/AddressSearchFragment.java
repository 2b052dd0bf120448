/*
 * Gives address-search fragments a test-only entry to their search. performTestSearch throws
 * IllegalStateException unless a subclass overrides isTestBuildType to return true, and only then
 * calls the abstract performSearch.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import com.obsatro.mydrive.commons.components.TTFragment;

/**
 * Base fragment handling address search.
 */
public abstract class AddressSearchFragment extends TTFragment {

    public void performTestSearch() {
        if (!isTestBuildType()) {
            throw new IllegalStateException("This method can be called only from espresso build but it was called from build: release");
        }

        performSearch();
    }

    protected boolean isTestBuildType() {
        return false;
    }

    protected abstract void performSearch();

}
