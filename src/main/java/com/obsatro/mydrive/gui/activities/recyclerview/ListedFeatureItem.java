/*
 * Holds one feature row's data for FeaturesListAdapter: a fixed feature type plus an icon status,
 * a sub text and a link flag, which can all be changed. The adapter reads these through the
 * getters on each bind, so after a setter call the row changes only once the item is rebound.
 */
package com.obsatro.mydrive.gui.activities.recyclerview;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * ListedFeatureItem
 * Class for managing feature items listed in FeaturesListAdapter.
 *
 */
@ParametersAreNonnullByDefault
public class ListedFeatureItem implements DisplayableListItem {

    /**
     * List Item Types
     */
    public enum FeatureType {
        /**
         * FeaturesListAdapter uses the ordinal as the item id, so reordering these constants
         * changes the ids.
         */
        TRAFFIC,
        CAMERAS,
        MYDRIVE_ACCOUNT,
        NOTIFICATIONS,
        HANDS_FREE_CALLING
    }

    /**
     * Icon status for the feature item.
     */
    public enum IconStatus {
        ACTIVE,
        INACTIVE,
        ERROR
    }

    /**
     * Final because it selects the title and the stable id of the row.
     */
    private final FeatureType mType;
    private IconStatus mIconStatus;
    private String mSubText;
    private boolean mVisualLinkEnabled;

    /**
     * Constructor
     */
    public ListedFeatureItem(FeatureType type, IconStatus iconStatus, String subText, boolean visualLinkEnabled) {
        mType = type;
        mIconStatus = iconStatus;
        mSubText = subText;
        mVisualLinkEnabled = visualLinkEnabled;
    }

    public FeatureType getType() {
        return mType;
    }

    public IconStatus getIconStatus() {
        return mIconStatus;
    }

    public String getSubText() {
        return mSubText;
    }

    public boolean isVisualLinkEnabled() {
        return mVisualLinkEnabled;
    }

    public void setSubText(String subText) {
        mSubText = subText;
    }

    public void setIconStatus(IconStatus iconStatus) {
        mIconStatus = iconStatus;
    }

    public void setVisualLinkEnabled(boolean value) {
        mVisualLinkEnabled = value;
    }

}
