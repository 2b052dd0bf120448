package com.obsatro.mydrive.gui.activities.recyclerview;

/**
 * DisplayableListItem
 *
 * Marker interface for items displayed in a list.
 */
public interface DisplayableListItem {

}
