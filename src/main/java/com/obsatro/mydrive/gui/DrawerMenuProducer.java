/*
 * Builds the side menu's entries from fixed actions, icons, label strings and target screen
 * classes. Each call to getDrawerMenuEntries makes a fresh array and reads every label from the
 * stored Context at that moment, so the labels follow that Context's current resources. Entries
 * that open a fragment or an activity carry the class to show, and the two DynamicDrawerMenuEntry
 * items also carry a DynamicMenuType.
 */
package com.obsatro.mydrive.gui;

import android.content.Context;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.gui.activities.TrafficAlertsAlarmsActivity;
import com.obsatro.mydrive.gui.connectflow.ConnectFlowActivity;
import com.obsatro.mydrive.gui.drawer.DrawerMenuEntry;
import com.obsatro.mydrive.gui.drawer.DynamicDrawerMenuEntry;
import com.obsatro.mydrive.gui.fragments.SettingsFragment;
import com.obsatro.mydrive.gui.fragments.YourTomTomDeviceFragment;
import com.obsatro.mydrive.gui.fragments.about.AboutThisAppFragment;
import com.obsatro.mydrive.gui.fragments.contacts.ContactsFragment;
import com.obsatro.mydrive.gui.fragments.favorites.FavoritesFragment;
import com.obsatro.mydrive.gui.fragments.roadtrips.RoadTripsFragment;
import com.obsatro.mydrive.gui.fragments.routes.RoutesFragment;

/**
 * The entries of the main screen's side menu, in the order shown. The two device entries are shown
 * only for a matching device (MainActivity.updateMenuDrawer).
 */
public class DrawerMenuProducer {

    /**
     * Used only to resolve label strings; it is held for the producer's lifetime, so whatever
     * Context is passed in stays referenced as long as the producer does.
     */
    private final Context mContext;

    public DrawerMenuProducer(final Context context) {
        mContext = context;
    }

    /**
     * Returns eleven entries, nine plain DrawerMenuEntry items and two DynamicDrawerMenuEntry
     * items; each call builds new entry objects and reads all eleven labels again.
     */
    public DrawerMenuEntry[] getDrawerMenuEntries() {
        // The two device entries sit between traffic and settings and share one icon; the map and
        // route-planner entries use the constructor without a target class.
        return new DrawerMenuEntry[]{
                new DrawerMenuEntry(DrawerMenuEntry.ACTION_HIDE_DRAWER,
                        R.drawable.ic_menu_map, text(R.string.tt_mobile_menu_map)),
                new DrawerMenuEntry(DrawerMenuEntry.ACTION_OPEN_ROUTE_PLANNER,
                        R.drawable.ic_menu_route_planner, text(R.string.tt_mobile_menu_plan_route)),
                new DrawerMenuEntry(DrawerMenuEntry.ACTION_REPLACE_FRAGMENT,
                        R.drawable.ic_menu_my_routes, text(R.string.tt_mobile_menu_my_routes), RoutesFragment.class),
                new DrawerMenuEntry(DrawerMenuEntry.ACTION_REPLACE_FRAGMENT,
                        R.drawable.ic_menu_road_trips, text(R.string.tt_mobile_menu_road_trips), RoadTripsFragment.class),
                new DrawerMenuEntry(DrawerMenuEntry.ACTION_REPLACE_FRAGMENT,
                        R.drawable.ic_menu_my_places, text(R.string.tt_mobile_menu_my_places), FavoritesFragment.class),
                new DrawerMenuEntry(DrawerMenuEntry.ACTION_REPLACE_FRAGMENT,
                        R.drawable.ic_menu_contacts, text(R.string.tt_mobile_menu_contacts), ContactsFragment.class),
                new DrawerMenuEntry(DrawerMenuEntry.ACTION_OPEN_ACTIVITY,
                        R.drawable.ic_menu_traffic, text(R.string.tt_mobile_menu_traffic_checker), TrafficAlertsAlarmsActivity.class),
                new DynamicDrawerMenuEntry(DrawerMenuEntry.ACTION_OPEN_ACTIVITY,
                        R.drawable.ic_menu_connect_device, text(R.string.tt_mobile_menu_connect_device), ConnectFlowActivity.class,
                        DynamicDrawerMenuEntry.DynamicMenuType.PND_NOT_PAIRED),
                new DynamicDrawerMenuEntry(DrawerMenuEntry.ACTION_REPLACE_FRAGMENT,
                        R.drawable.ic_menu_connect_device, text(R.string.tt_mobile_menu_your_device), YourTomTomDeviceFragment.class,
                        DynamicDrawerMenuEntry.DynamicMenuType.PND_PAIR_NOT_NEEDED),
                new DrawerMenuEntry(DrawerMenuEntry.ACTION_REPLACE_FRAGMENT,
                        R.drawable.ic_menu_settings, text(R.string.tt_mobile_menu_settings), SettingsFragment.class),
                new DrawerMenuEntry(DrawerMenuEntry.ACTION_REPLACE_FRAGMENT,
                        R.drawable.ic_menu_about, text(R.string.tt_mobile_menu_about), AboutThisAppFragment.class),
        };
    }

    /**
     * Context.getString throws Resources.NotFoundException for an id missing from the resources,
     * so one bad label id fails the whole array build.
     */
    private String text(final int resId) {
        return mContext.getString(resId);
    }
}
