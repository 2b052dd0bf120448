package com.obsatro.mydrive.commons.components.list;

import android.content.res.Resources;

import com.google.common.base.Preconditions;
import com.obsatro.mydrive.commons.R;

/**
 * A list row with three texts, an icon resource and an optional represented object.
 */
public class LocationListItem<T> {

    /**
     * REGULAR items take their icon from the constructor argument instead of the type.
     */
    public enum Type {
        REGULAR(-1, -1),
        ADD_HOME(R.drawable.ic_list_home, R.string.tt_mobile_add_home_button),
        ADD_WORK(R.drawable.ic_list_work, R.string.tt_mobile_add_work_button),
        ADD_CAR(R.drawable.ic_list_parkingspot, -1);

        // Resource Id
        private final int iconResId;

        // String Resource id
        private final int buttonTextId;

        Type(int iconResId, int buttonTextId) {
            this.iconResId = iconResId;
            this.buttonTextId = buttonTextId;
        }

        private int getButtonTextId() {
            return buttonTextId;
        }

        private int getIconResId() {
            return iconResId;
        }
    }

    public static final int PRIMARY_TEXT_INDEX = 0;
    public static final int SECONDARY_TEXT_INDEX = 1;
    public static final int TERTIARY_TEXT_INDEX = 2;

    private final Type mType;
    private final T mRepresentedObject;
    private final int mDrawableResId;

    /**
     * Start empty, so texts a constructor does not set stay empty rather than null; the adapter
     * hides empty secondary and tertiary views.
     */
    private final String[] mTexts = {"", "", ""};
    private OnListItemTextChangedListener mListener;

    /**
     * Constructor for regular List Items.
     * @param primaryListLabel primary text
     * @param secondaryListLabel secondary text
     * @param tertiaryListLabel tertiary text
     * @param representedObject object that can be identified
     * @param drawableResId resource id of drawable for the List Item
     */
    public LocationListItem(String primaryListLabel, String secondaryListLabel, String tertiaryListLabel, T representedObject, int drawableResId) {
        mTexts[PRIMARY_TEXT_INDEX] = primaryListLabel;
        mTexts[SECONDARY_TEXT_INDEX] = secondaryListLabel;
        mTexts[TERTIARY_TEXT_INDEX] = tertiaryListLabel;
        mRepresentedObject = representedObject;
        mDrawableResId = drawableResId;
        mType = Type.REGULAR;
    }

    /**
     * Special constructor for Special Action Types.
     * @param type type of special action List Item
     */
    public LocationListItem(final Type type, final Resources resources) {
        mType = type;
        // Special items set at most the secondary text, in bold HTML, and represent no object.
        if (type.getButtonTextId() != -1) {
            mTexts[SECONDARY_TEXT_INDEX] = "<b>" + resources.getString(type.getButtonTextId()) + "</b>";
        }
        mDrawableResId = type.getIconResId();
        mRepresentedObject = null;
    }

    public boolean isTypeOf(final Type type) {
        return mType.equals(type);
    }

    public String getText(int textIndex) {
        checkIndex(textIndex);

        return mTexts[textIndex];
    }

    /**
     * The sender is forwarded as given, not replaced with this item, and the adapter's holder
     * ignores events from any sender but the item it shows.
     */
    public void setText(final LocationListItem<?> sender, int textIndex, String text) {
        checkIndex(textIndex);
        mTexts[textIndex] = text;
        if (mListener != null) {
            mListener.onListItemTextChanged(sender, textIndex, text);
        }
    }

    /**
     * Valid indexes are 0 to 2; any other index throws IllegalArgumentException.
     */
    private void checkIndex(int index) {
        Preconditions.checkArgument(index >= PRIMARY_TEXT_INDEX && index <= TERTIARY_TEXT_INDEX,
                "min index: %s, max index: %s", PRIMARY_TEXT_INDEX, TERTIARY_TEXT_INDEX);
    }

    /**
     * @return represented object
     */
    public T getRepresentedObject() {
        return mRepresentedObject;
    }

    /**
     * @return resource id of drawable for the List Item
     */
    public int getDrawableResId() {
        return mDrawableResId;
    }

    public interface OnListItemTextChangedListener {
        void onListItemTextChanged(final LocationListItem<?> sender, int textId, String newText);
    }

    /**
     * Holds a single listener: setting another replaces it, and null removes it.
     */
    public void setOnListItemTextChangedListener(final OnListItemTextChangedListener listener) {
        mListener = listener;
    }

    @Override
    public String toString() {
        return mTexts[PRIMARY_TEXT_INDEX] + " " +
                mTexts[SECONDARY_TEXT_INDEX] + " " +
                mTexts[TERTIARY_TEXT_INDEX];
    }
}
