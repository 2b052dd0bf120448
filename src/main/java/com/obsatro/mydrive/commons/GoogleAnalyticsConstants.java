/*
 * Gathers the string values for analytics reporting: screen names, preference keys, and the
 * category, action and label strings that together describe an event. The fields are implicitly
 * public static final compile-time constants, so the Java compiler copies their values into every
 * class that reads them, and changing a value needs those classes rebuilt. Several differently
 * named fields hold identical strings, while some similar names hold different ones, so what gets
 * recorded depends on the value, not the identifier.
 */
package com.obsatro.mydrive.commons;

public interface GoogleAnalyticsConstants {
    String NAME_ANALYTICS = "MY_DRIVE_ANALYTICS_PREFS";

    // Screen names
    String ANALYTICS_SCREEN_SETTINGS = "Settings";
    /**
     * These screen names are mixed-case words, unlike the upper-case screen constants further down
     * such as MY_ROUTES_SCREEN, so the two groups produce differently formatted names.
     */
    String ANALYTICS_SCREEN_MAP = "Map";

    // Preference keys
    String SEND_ANALYTICS = "PREFERENCE_SEND_ANALYTICS";
    /**
     * The two keys are distinct strings, so the two settings can be stored and toggled
     * independently.
     */
    String SEND_CRASHLYTICS = "PREFERENCE_SEND_CRASHLYTICS";

    /**
     * Its value matches none of the category, action or label strings, so it cannot be confused
     * with an event value when used as a key.
     */
    String ARG_ANALYTICS_LABEL = "analytics_label";

    /**
     * Holds the same string as ANALYTICS_CATEGORY_MYROUTES, so events sent under either field land
     * in one category.
     */
    String CATEGORY_MY_ROUTES = "MY_ROUTES";
    /**
     * This field and ANALYTICS_ACTION_SYNC_ROUTE both hold SYNC_TRACK, so the field name and the
     * recorded value differ.
     */
    String ACTION_SYNC_ROUTE = "SYNC_TRACK";
    String ACTION_DELETE = "DELETE";
    /**
     * Equal to ANALYTICS_ACTION_SAVE_ROUTE, so both fields record the same action.
     */
    String ACTION_SAVE_ROUTE = "SAVE_ROUTE";
    String SCREEN_MY_ROUTES = "MY_ROUTES_SCREEN";
    /**
     * Unlike the other screen values, this one is a camel-case name, and it is recorded exactly as
     * written.
     */
    String SCREEN_SAVE_MY_ROUTE = "SaveMyRoutePresenter";
    /**
     * Same string as ANALYTICS_CATEGORY_ITINERARY_DETAILS.
     */
    String CATEGORY_ITINERARY_DETAILS = "ITINERARY_DETAILS";
    /**
     * Uses hyphens where most actions use underscores; strings are compared exactly, so
     * SELECT-ITINERARY and SELECT_ITINERARY would be separate actions.
     */
    String ACTION_SELECT_ITINERARY = "SELECT-ITINERARY";
    String ACTION_VIEW_COLLECTION = "VIEW-COLLECTION";
    String SCREEN_ROUTE_PREVIEW = "ROUTE_PREVIEW_SCREEN";
    /**
     * ROAD-TRIPS differs from ANALYTICS_CATEGORY_ROADTRIPS, which has no hyphen, so the two fields
     * report into separate categories.
     */
    String CATEGORY_ROAD_TRIPS = "ROAD-TRIPS";
    String SCREEN_ROAD_TRIPS_COLLECTION_LIST = "RT_COLLECTION_LIST";
    /**
     * Same value as ANALYTICS_CATEGORY_ROUTE.
     */
    String CATEGORY_ROUTE = "ROUTE";

    /**
     * These two actions are lower-case, whereas ANALYTICS_ACTION_ENABLED and
     * ANALYTICS_ACTION_DISABLED are upper-case, so the pairs are distinct strings.
     */
    String ACTION_PUBLISH_ENABLED = "publish_enabled";
    String ACTION_PUBLISH_DISABLED = "publish_disabled";

    /**
     * Connection is mixed-case while the other categories are upper-case, and it is recorded
     * exactly in that form.
     */
    String ANALYTICS_CATEGORY_CONNECTION = "Connection";
    String ANALYTICS_CATEGORY_USER_ACCOUNT = "USER_ACCOUNT";
    String ANALYTICS_CATEGORY_MY_PLACES = "MY_PLACES";
    String ANALYTICS_CATEGORY_BACKEND_CALLS = "BACKEND_CALLS";

    String ANALYTICS_CATEGORY_TRAFFIC_ALERTS = "TRAFFIC_ALERTS";

    String ANALYTICS_CATEGORY_MAP_MARKER = "MAP_MARKER";
    String ANALYTICS_CATEGORY_ITINERARY_DETAILS = "ITINERARY_DETAILS";
    String ANALYTICS_CATEGORY_ROUTE = "ROUTE";
    String ANALYTICS_CATEGORY_SEARCH = "SEARCH";
    String ANALYTICS_CATEGORY_LEGAL_INFORMATION = "LEGAL_INFORMATION";
    String ANALYTICS_CATEGORY_CONTACTS = "CONTACTS";
    String ANALYTICS_CATEGORY_CONNECTION_STATUS = "CONNECTION_STATUS";
    String ANALYTICS_CATEGORY_PAIRING_FLOW = "PAIRING_FLOW";
    String ANALYTICS_CATEGORY_NEW_IN_MYDRIVE = "NEW_IN_MYDRIVE";
    String ANALYTICS_CATEGORY_ROADTRIPS = "ROADTRIPS";
    String ANALYTICS_CATEGORY_LOCATION = "LOCATION";
    String ANALYTICS_CATEGORY_UPSELLING = "UPSELLING";
    String ANALYTICS_CATEGORY_MYROUTES = "MY_ROUTES";

    String ANALYTICS_ACTION_QUERY_MADE = "QUERY_MADE";
    String ANALYTICS_ACTION_RESULT_SELECTED = "RESULT_SELECTED";
    String ANALYTICS_ACTION_HELP_IMPROVE = "HELP_IMPROVE";
    String ANALYTICS_ACTION_ADDRESS_UPDATED = "ADDRESS_UPDATED";
    String ANALYTICS_ACTION_ADDRESS_RESOLVED = "ADDRESS_RESOLVED ";
    String ANALYTICS_ACTION_SKIPPED = "SKIPPED ";
    String ANALYTICS_ACTION_ADDED_TO_MYPLACES = "ADDED_TO_MYPLACES";
    String ANALYTICS_ACTION_REMOVED_FROM_MYPLACES = "REMOVED_FROM_MYPLACES";
    String ANALYTICS_ACTION_FAVOURITE_ADDED = "FAVOURITE_ADDED";
    String ANALYTICS_ACTION_FAVOURITE_SELECTED = "FAVOURITE_SELECTED";
    /**
     * The recorded value is FAVOURITE_REMOVED, not the word order of the field name, so search
     * recorded data by value.
     */
    String ANALYTICS_ACTION_REMOVED_FROM_FAVOURITES = "FAVOURITE_REMOVED";
    String ANALYTICS_ACTION_ADDED_AS_HOME = "ADDED_AS_HOME";
    String ANALYTICS_ACTION_ADDED_AS_WORK = "ADDED_AS_WORK";
    String ANALYTICS_ACTION_ADDED_AS_CAR = "ADDED_AS_CAR";
    String ANALYTICS_ACTION_PLANNED = "PLANNED";
    String ANALYTICS_ACTION_LINK_OPENED = "LINK_OPENED";
    String ANALYTICS_ACTION_ROUTE_PLANNED = "ROUTE_PLANNED";
    String ANALYTICS_ACTION_SAVE_ROUTE = "SAVE_ROUTE";
    String ANALYTICS_ACTION_SET_AS_DESTINATION = "SET_AS_DESTINATION";
    String ANALYTICS_ACTION_SET_AS_START = "SET_AS_START";
    String ANALYTICS_ACTION_INTERACTED = "INTERACTED_WITH";
    String ANALYTICS_ACTION_DESTINATION_CLEARED = "DESTINATION_CLEARED";
    String ANALYTICS_ACTION_DESTINATION_SENT_TO_DEVICE = "DESTINATION_SENT_TO_DEVICE";
    String ANALYTICS_ACTION_CANCELED = "CANCELED";
    String ANALYTICS_ACTION_COMPLETED = "COMPLETED";
    String ANALYTICS_ACTION_TAPPED = "TAPPED";
    String ANALYTICS_ACTION_EDIT = "EDIT";
    String ANALYTICS_ACTION_SERVICERIGHTS = "SERVICERIGHTS";
    String ANALYTICS_ACTION_NOTIFICATIONS_ENABLED = "NOTIFICATIONS_ENABLED";
    /**
     * Despite its short name, this field holds NOTIFICATIONS_NOT_ENABLED, the negative counterpart
     * of NOTIFICATIONS_ENABLED above.
     */
    String ANALYTICS_ACTION_NOT_ENABLED = "NOTIFICATIONS_NOT_ENABLED";
    String ANALYTICS_ACTION_SYNC_ROUTE = "SYNC_TRACK";
    String ANALYTICS_ACTION_PLANNING_FAILED = "PLANNING_FAILED";
    String ANALYTICS_ACTION_SELECTED = "SELECTED";
    String ANALYTICS_ACTION_ENABLED = "ENABLED";
    String ANALYTICS_ACTION_DISABLED = "DISABLED";
    String ANALYTICS_ACTION_NO_DEVICE_SELECTED = "NO_DEVICE_SELECTED";
    /**
     * Records only REVERSED, so the category sent alongside it has to supply the context.
     */
    String ANALYTICS_ACTION_DEPARTURE_DESTINATION_REVERSED = "REVERSED";
    String ANALYTICS_ACTION_REMOVED_FROM_ROUTE = "REMOVED_FROM_ROUTE";
    String ANALYTICS_ACTIONS_ADDED_TO_ROUTE = "ADDED_TO_ROUTE";
    String ANALYTICS_ACTIONS_STOP_REORDERED = "STOP_REORDERED";
    String ANALYTICS_ACTIONS_STOP_CHANGED = "STOP_CHANGED";
    String ANALYTICS_ACTIONS_STOP_ADDED = "STOP_ADDED";
    String ANALYTICS_ACTIONS_STOP_REMOVED = "STOP_REMOVED";
    String ANALYTICS_ACTION_LOGGED_IN = "LOGGED_IN";
    String ANALYTICS_ACTION_LOGGED_OUT = "LOGGED_OUT";
    String ANALYTICS_ACTION_LIST_ACCESSED = "LIST_ACCESSED";
    /**
     * ACCESSED is shared by this field and by the WHATS_NEW and STATUS variants below, so only the
     * category tells those events apart.
     */
    String ANALYTICS_ACTION_ACCESSED = "ACCESSED";
    String ANALYTICS_ACTION_SELECT = "SELECT";
    /**
     * Holds SEND_ROUTE_TO_DEVICE, which differs from its field name.
     */
    String ANALYTICS_ACTIONS_SENT_TO_DEVICE = "SEND_ROUTE_TO_DEVICE";
    /**
     * Mixed-case Bluetooth, unlike the upper-case actions around it.
     */
    String ANALYTICS_ACTIONS_BLUETOOTH = "Bluetooth";
    String ANALYTICS_ACTIONS_PLANER_COLLAPSED = "PLANER_COLLAPSED";
    String ANALYTICS_ACTIONS_PLANER_EXPANDED = "PLANER_EXPANDED";
    String ANALYTICS_ACTIONS_ROUTE_ALTERNATIVES_DISABLED = "ALTERNATIVES_DISABLED";
    String ANALYTICS_ACTIONS_ROUTE_ALTERNATIVES_ENABLED = "ALTERNATIVES_ENABLED";
    String ANALYTICS_ACTIONS_ROUTE_SUMMARY_COLLAPSED = "SUMMARY_COLLAPSED";
    String ANALYTICS_ACTIONS_ROUTE_SUMMARY_EXPANDED = "SUMMARY_EXPANDED";
    String ANALYTICS_ACTIONS_ROUTE_SELECTED_FROM_SUMMARY = "SELECTED_FROM_SUMMARY";
    String ANALYTICS_ACTIONS_ROUTE_SELECTED_FROM_MAP = "SELECTED_FROM_MAP";
    String ANALYTICS_ACTIONS_WHATS_NEW_ACCESSED = "ACCESSED";
    /**
     * The share actions are lower-case with underscores and differ only in the service suffix.
     */
    String ANALYTICS_ACTIONS_SHARE_WHATSAPP = "share_whatsapp";
    String ANALYTICS_ACTIONS_SHARE_EMAIL = "share_email";
    String ANALYTICS_ACTIONS_SHARE_TWITTER = "share_twitter";
    String ANALYTICS_ACTIONS_SHARE_FACEBOOK = "share_facebook";
    String ANALYTICS_ACTION_STATUS_ACCESSED = "ACCESSED";

    /**
     * Labels are mostly lower-case with underscores, though a few break the pattern, such as
     * Success and token-error.
     */
    String ANALYTICS_LABEL_DESTINATION_UNDEFINED = "dest_undefined";
    String ANALYTICS_LABEL_OTHER_REASON = "other_reason";
    String ANALYTICS_LABEL_NO_DEVICE = "no_device";
    String ANALYTICS_LABEL_CAR_AUTO = "car_auto";
    String ANALYTICS_LABEL_CAR_MANUAL = "car_manual";
    String ANALYTICS_LABEL_ADDED_CAR = "car_manual";
    String ANALYTICS_LABEL_HOME = "home";
    String ANALYTICS_LABEL_WORK = "work";
    String ANALYTICS_LABEL_CAR = "car";
    String ANALYTICS_LABEL_POI = "poi";
    String ANALYTICS_LABEL_ADDRESS = "address";
    String ANALYTICS_LABEL_CONTACT = "contact";
    String ANALYTICS_LABEL_POI_SEARCH_RESULT = "poi_search_result";
    String ANALYTICS_LABEL_ADDRESS_SEARCH_RESULT = "address_search_result";
    String ANALYTICS_LABEL_MY_CAR = "my_car";
    String ANALYTICS_LABEL_HANDSFREE_CALLING = "handsfree_calling";
    String ANALYTICS_LABEL_SMARTPHONE_NOTIFICATIONS = "smartphone_notifications";
    String ANALYTICS_LABEL_CHEVRON = "chevron";
    String ANALYTICS_LABEL_DESTINATION = "destination";
    String ANALYTICS_LABEL_WAYPOINT = "waypoint";
    String ANALYTICS_LABEL_ORIGIN = "origin";
    String ANALYTICS_LABEL_CURRENT = "current";
    String ANALYTICS_LABEL_ALL_STOPS = "all_stops";
    String ANALYTICS_LABEL_SINGLE_ADDRESS = "single_address";
    /**
     * enabled and disabled differ from the upper-case ENABLED and DISABLED actions only by case,
     * which exact comparison treats as different strings.
     */
    String ANALYTICS_LABEL_ENABLED = "enabled";
    String ANALYTICS_LABEL_DISABLED = "disabled";
    String ANALYTICS_LABEL_CHECK_ROUTE = "check_route";
    String ANALYTICS_LABEL_DESTINATION_ONLY = "destination_only";
    String ANALYTICS_LABEL_EMPTY_END_POINT = "empty_end_point";
    String ANALYTICS_LABEL_EMPTY_START_POINT = "empty_start_point";
    /**
     * home_work and work_home are two distinct strings that differ only in word order.
     */
    String ANALYTICS_LABEL_HOME_WORK = "home_work";
    String ANALYTICS_LABEL_WORK_HOME = "work_home";
    String ANALYTICS_LABEL_FASTEST = "fastest";
    /**
     * The BIKE fields record motorcycle, not bike, in their values.
     */
    String ANALYTICS_LABEL_FASTEST_BIKE = "fastest_motorcycle";
    String ANALYTICS_LABEL_FASTEST_TRUCK = "fastest_truck";
    String ANALYTICS_LABEL_THRILL = "thrill";
    String ANALYTICS_LABEL_THRILL_BIKE = "thrill_motorcycle";
    String ANALYTICS_LABEL_OTHER_FAV = "other_fav";
    String ANALYTICS_LABEL_IMPORTED_LOCATION = "imported_location";

    String ANALYTICS_LABEL_SUCCESS = "Success";
    String ANALYTICS_LABEL_NO_ROUTE_POSSIBLE = "no_route_possible";
    String ANALYTICS_LABEL_TOKEN_ERROR = "token-error";
    /**
     * Last-mile labels pair a target, dest or car, with an outcome: route, no_location,
     * distance_short or distance_long; dest also has last_mile_dest_man and last_mile_dest_auto,
     * and car has a bare last_mile_car.
     */
    String ANALYTICS_LABEL_LAST_MILE_DEST_MANUAL = "last_mile_dest_man";
    String ANALYTICS_LABEL_LAST_MILE_DEST_AUTO = "last_mile_dest_auto";
    String ANALYTICS_LABEL_LAST_MILE_DEST_ROUTE = "last_mile_dest_route";
    String ANALYTICS_LABEL_LAST_MILE_DEST_NO_LOCATION = "last_mile_dest_no_location";
    String ANALYTICS_LABEL_LAST_MILE_DEST_DISTANCE_SHORT = "last_mile_dest_distance_short";
    String ANALYTICS_LABEL_LAST_MILE_DEST_DISTANCE_LONG = "last_mile_dest_distance_long";
    String ANALYTICS_LABEL_LAST_MILE_CAR = "last_mile_car";
    String ANALYTICS_LABEL_LAST_MILE_CAR_ROUTE = "last_mile_car_route";
    String ANALYTICS_LABEL_LAST_MILE_CAR_NO_LOCATION = "last_mile_car_no_location";
    String ANALYTICS_LABEL_LAST_MILE_CAR_DISTANCE_SHORT = "last_mile_car_distance_short";
    String ANALYTICS_LABEL_LAST_MILE_CAR_DISTANCE_LONG = "last_mile_car_distance_long";

    /**
     * Only two numbered alternative labels exist, so a third index has no constant here.
     */
    String ANALYTICS_LABEL_ALTERNATIVE_1 = "alternative_1";
    String ANALYTICS_LABEL_ALTERNATIVE_2 = "alternative_2";

    String ANALYTICS_LABEL_PRIMARY_ROUTE = "primary_route";
    String ANALYTICS_LABEL_ROUTE_ORIGIN = "route_origin";
    String ANALYTICS_LABEL_ROUTE_DESTINATION = "route_destination";
    String ANALYTICS_LABEL_DROPPED_PIN = "dropped_pin";
    String ANALYTICS_LABEL_EXISTING_ACCOUNT = "existing_account";
    String ANALYTICS_LABEL_NEW_ACCOUNT = "new_account";
    /**
     * Car and camper variants of fastest and thrill sit here, while the plain, motorcycle and
     * truck variants are defined above.
     */
    String ANALYTICS_LABEL_FASTEST_CAR = "fastest_car";
    String ANALYTICS_LABEL_FASTEST_CAMPER = "fastest_camper";
    String ANALYTICS_LABEL_THRILL_CAR = "thrill_car";
    String ANALYTICS_LABEL_THRILL_CAMPER = "thrill_camper";
    String ANALYTICS_LABEL_FASTEST_WAYPOINTS = "fastest_waypoints";
    String ANALYTICS_LABEL_ACTIVE_DESTINATION = "active_destination";
    String ANALYTICS_LABEL_READ_ONLY_CONTACT = "read_only_contact";

    /**
     * Defined apart from SINGLE_ADDRESS above, yet the two hold the single and multiple address
     * values.
     */
    String ANALYTICS_LABEL_MULTIPLE_ADDRESSES = "multiple_addresses";
}
