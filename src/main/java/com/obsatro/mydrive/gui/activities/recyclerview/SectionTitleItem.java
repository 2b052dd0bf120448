package com.obsatro.mydrive.gui.activities.recyclerview;

/**
 * A section header in a list: a title with a description under it.
 */
public class SectionTitleItem implements DisplayableListItem {

    private final String mTitle;
    private final String mDescription;

    public SectionTitleItem(final String title, final String description) {
        mTitle = title;
        mDescription = description;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
