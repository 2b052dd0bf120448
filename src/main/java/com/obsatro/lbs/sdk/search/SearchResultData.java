/*
 * Plain holder of one search response; each getter returns whatever its setter stored, and nothing
 * is checked or copied. Fields that are never set stay null or 0.
 */
package com.obsatro.lbs.sdk.search;

import com.obsatro.lbs.sdk.util.Coordinates;

import java.util.List;

/**
 * A search response: its header values and the places found.
 */
public class SearchResultData {
    private Coordinates whereLatLon;
    private int noOfResult;
    private int totalNumberOfResults;
    private long seed;
    private int start;
    private String searchId;
    /**
     * The list given to setPlaceList is kept as that same object, so later changes to it show
     * through getPlaceList.
     */
    private List<PlaceData> placeList;

    public Coordinates getWhereLatLon() { return whereLatLon; }
    public void setWhereLatLon(Coordinates whereLatLon) { this.whereLatLon = whereLatLon; }
    public int getNoOfResult() { return noOfResult; }
    public void setNoOfResult(int noOfResult) { this.noOfResult = noOfResult; }
    public int getTotalNumberOfResults() { return totalNumberOfResults; }
    public void setTotalNumberOfResults(int total) { this.totalNumberOfResults = total; }
    public long getSeed() { return seed; }
    public void setSeed(long seed) { this.seed = seed; }
    public int getStart() { return start; }
    public void setStart(int start) { this.start = start; }
    public String getSearchId() { return searchId; }
    public void setSearchId(String searchId) { this.searchId = searchId; }
    public List<PlaceData> getPlaceList() { return placeList; }
    public void setPlaceList(List<PlaceData> placeList) { this.placeList = placeList; }
}
