/*
 * Carries a search's result count. Nothing here assigns numResults, so a fresh Summary reports 0.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.search;

public class Summary {
    private int numResults;

    public int getNumResults() {
        return numResults;
    }

    @Override
    public String toString() {
        return "Summary{" +
                "numResults=" + numResults +
                '}';
    }
}
