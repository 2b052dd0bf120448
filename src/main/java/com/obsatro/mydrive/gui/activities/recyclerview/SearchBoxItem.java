package com.obsatro.mydrive.gui.activities.recyclerview;

import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.gor.NavCloudLocationConvertible;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * SearchBoxItem
 * <p>
 * Class used to generalize the content displayed in the search box.
 * The content can be a {@link String} address if no MADCoordinates was provided a that time, or a
 * combination of {@link String} address and MADCoordinates.
 * <p>
 * Note: If a SearchBoxItem has no {@link MADCoordinates}, then SearchBoxItem is
 * considered empty and {@link SearchBoxItem#isEmpty()} returns true.
 */
@ParametersAreNonnullByDefault
public class SearchBoxItem implements NavCloudLocationConvertible {

    /**
     * New items start as START; the copy constructor keeps the source's flag.
     */
    public static enum RoutePlannerFlagState {
        START,
        SINGLE_STOP,
        NUMERIC,
        END,
    }

    private String mName;
    private boolean mIsPoi;
    /**
     * New items start enabled, unable to be set to current location, and with no delete icon.
     */
    private boolean mIsEnabled = true;
    private boolean mCanBeSetToCurrentLocation = false;
    private boolean mIsDeleteIconShown = false;
    private RoutePlannerFlagState mFlagState = RoutePlannerFlagState.START;
    private String mAddress;

    private MADCoordinates mCoordinates;

    /**
     * Creates a search box item without address.
     *
     * @param coordinates The coordinates for this search box item.
     */
    public SearchBoxItem(MADCoordinates coordinates) {
        mCoordinates = coordinates;
    }

    /**
     * Creates a copy of the given search box item.
     *
     * @param searchBoxItem The seach box item to copy.
     */
    public SearchBoxItem(SearchBoxItem searchBoxItem) {
        mAddress = searchBoxItem.getAddress();
        // The coordinates object is shared with the source item, not cloned.
        mCoordinates = searchBoxItem.getCoordinates();
        mIsEnabled = searchBoxItem.mIsEnabled;
        mCanBeSetToCurrentLocation = searchBoxItem.mCanBeSetToCurrentLocation;
        mIsDeleteIconShown = searchBoxItem.mIsDeleteIconShown;
        mFlagState = searchBoxItem.mFlagState;
        mName = searchBoxItem.mName;
        mIsPoi = searchBoxItem.mIsPoi;
    }

    /**
     * Creates a search box item with address and coordinates.
     *
     * @param address     The address of the search box item.
     * @param coordinates The coordinates of the search box item.
     */
    public SearchBoxItem(String address, MADCoordinates coordinates) {
        mAddress = address;
        mCoordinates = coordinates;
    }

    @Override
    public String getAddress() {
        return mAddress;
    }

    @Override
    public String getPlainAddress() {
        return getAddress();
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public MADCoordinates getCoordinates() {
        return mCoordinates;
    }

    public void setCoordinates(MADCoordinates coords) {
        mCoordinates = coords;
    }

    public boolean isPoi() {
        return mIsPoi;
    }

    public void setIsPoi(boolean isPoi) {
        mIsPoi = isPoi;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
    }

    public boolean canBeSetToCurrentLocation() {
        return mCanBeSetToCurrentLocation;
    }

    public void setCanBeSetToCurrentLocation(boolean canBeSetToCurrentLocation) {
        mCanBeSetToCurrentLocation = canBeSetToCurrentLocation;
    }

    public boolean isDeleteIconShown() {
        return mIsDeleteIconShown;
    }

    public void setIsDeleteIconShown(boolean isDeleteIconShown) {
        mIsDeleteIconShown = isDeleteIconShown;
    }

    public RoutePlannerFlagState getFlagState() {
        return mFlagState;
    }

    public void setFlagState(RoutePlannerFlagState flagState) {
        mFlagState = flagState;
    }

    /**
     * A search box item is considered empty if it does not contain coordinates.
     * Even if the address is not empty but the corresponding coordinates are missing.
     *
     * @return true if the coordinate is null.
     */
    public boolean isEmpty() {
        return null == mCoordinates;
    }

    @Override
    public boolean equals(Object searchBoxItem) {
        if (this == searchBoxItem)
            return true;

        if (searchBoxItem == null || getClass() != searchBoxItem.getClass())
            return false;

        SearchBoxItem that = (SearchBoxItem) searchBoxItem;

        // Null-safe comparisons: two nulls count as equal, one null does not.
        boolean coordinateAreEqual = ((null != mCoordinates) && (mCoordinates.equals(that.getCoordinates())))
                || ((null == mCoordinates) && (null == that.getCoordinates()));

        boolean addressAreEqual = ((null != mAddress) && mAddress.equals(that.getAddress()))
                || ((null == mAddress) && (null == that.getAddress()));

        // Exact match on coordinates and address, or the same non-null address with coordinates
        // that differ by less than the tolerance.
        return (coordinateAreEqual && addressAreEqual) || bothAreSameLocation(this, that);
    }

    /**
     * Checks if the 2 given items has the same coordinates (considering a margin of error below 0.0001) and the same address.
     *
     * @param firstItem  The first item to compare.
     * @param secondItem The second item to compare.
     * @return true if they're both the same place/item.
     */
    private boolean bothAreSameLocation(SearchBoxItem firstItem, SearchBoxItem secondItem) {
        boolean sameLocation = false;
        // All four values must be non-null, so items without an address or coordinates are never
        // matched by tolerance.
        if (null != firstItem.getCoordinates() && null != secondItem.getCoordinates()
                && null != firstItem.getAddress() && null != secondItem.getAddress()) {
            final double latitudeError = Math.abs(firstItem.getCoordinates().getLatitude() - secondItem.getCoordinates().getLatitude());
            final double longitudeError = Math.abs(firstItem.getCoordinates().getLongitude() - secondItem.getCoordinates().getLongitude());
            // Just under 0.0001 and compared strictly: latitudes 10.00000 and 10.00005 count as
            // the same place, 10.0000 and 10.0002 do not.
            final double tolerance = 9.999999999999999e-05;
            sameLocation = firstItem.getAddress().equals(secondItem.getAddress())
                    && latitudeError < tolerance
                    && longitudeError < tolerance ? true : false;
        }
        return sameLocation;
    }

    @Override
    public int hashCode() {
        int result;

        // Only the address is hashed, because items with the same address may be equal within the
        // coordinate tolerance; an item without an address hashes to 31.
        if (null != mAddress) {
            result = mAddress.hashCode();
        } else {
            return 31;
        }

        return 31 * result;
    }
}
