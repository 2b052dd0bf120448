package com.obsatro.mydrive.gui.drawer;

/**
 * Menu entry for the navigation drawer which holds all required information to generate the proper menu.
 */
public class DrawerMenuEntry {
    /**
     * The fields are final, so an entry's content never changes after construction.
     */
    public final String mAction;
    public final int mThumbnailResource;
    public final String mTitle;
    public final Class<?> mEntryClass;
    public final int mRequestCode;

    public static final String ACTION_HIDE_DRAWER = "ACTION_HIDE_DRAWER";
    public static final String ACTION_REPLACE_FRAGMENT = "ACTION_REPLACE_FRAGMENT";
    /**
     * The value differs from the constant's name. Code that compares action strings must use the
     * constant, not its name spelled out.
     */
    public static final String ACTION_OPEN_ROUTE_PLANNER = "ACTION_SHOW_ROUTE_PLANNER";
    public static final String ACTION_OPEN_ACTIVITY = "ACTION_OPEN_ACTIVITY";
    public static final String ACTION_OPEN_ACTIVITY_FOR_RESULT =
            "ACTION_OPEN_ACTIVITY_FOR_RESULT";

    /**
     * Create new menu entry instance.
     * @param action action string to performed upon selecting the item
     * @param thumbnailResource resource ID for the drawable to be shown next to the title
     * @param title entry title string
     */
    public DrawerMenuEntry(String action, int thumbnailResource, String title) {
        // Delegates with no entry class, so mEntryClass is null and mRequestCode is -1.
        this(action, thumbnailResource, title, null);
    }

    /**
     * Create new menu entry instance.
     * @param action action string to performed upon selecting the item
     * @param thumbnailResource resource ID for the drawable to be shown next to the title
     * @param title entry title string
     * @param entryClass entry class used by the action handler
     */
    @SuppressWarnings("ConstantConditions")
    public DrawerMenuEntry(String action, int thumbnailResource, String title, Class<?> entryClass) {
        mAction = action;
        mThumbnailResource = thumbnailResource;
        mTitle = title;
        mEntryClass = entryClass;
        // -1 marks an entry without a request code. Only the five-argument constructor sets any
        // other value.
        mRequestCode = -1;
    }

    /**
     * Create new menu entry instance.
     * @param action action string to performed upon selecting the item
     * @param thumbnailResource resource ID for the drawable to be shown next to the title
     * @param title entry title string
     * @param entryClass entry class used by the action handler
     * @param requestCode request code used when starting the activity flow from the drawer
     */
    public DrawerMenuEntry(String action, int thumbnailResource, String title, Class<?> entryClass, int requestCode) {
        mAction = action;
        mThumbnailResource = thumbnailResource;
        mTitle = title;
        mEntryClass = entryClass;
        mRequestCode = requestCode;
    }

    @Override
    public String toString() {
        // Returns the title, so any string conversion of an entry shows its title.
        return mTitle;
    }

    /**
     * Plain entries are always visible. Subclasses override this to take part in the filtering in
     * DrawerAdapter.reconsiderItems.
     */
    public boolean shouldBeShown() {
        return true;
    }
}
