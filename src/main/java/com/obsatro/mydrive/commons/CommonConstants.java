/*
 * Collects string constants used as keys and names across the app, such as preference store names,
 * stored flag keys and screen labels. As interface fields they are implicitly public, static and
 * final, so any class can read them without an instance.
 */
package com.obsatro.mydrive.commons;

public interface CommonConstants {

    /**
     * Only the string values matter to anything that looks them up, so changing one makes lookups
     * under the old value miss.
     */
    String USER_SHARED_PREFS_NAME = "UserPreferences";
    String IAP_SHARED_PREFS_NAME = "InAppPurchasePersistantData";


    String WELCOME_SCREEN = "WelcomeScreenDone";
    String NEW_IN_THIS_VERSION = "NewInThisVersion";
    String SKIP_START_UP_FLOW = "SkipStartUpFlow";

    String SEARCH_BAR_PHRASE = "search_bar_phrase";

    String INITIAL_CENTER_LOCATION = "initial.center.location";
    String INITIAL_CENTER_LOCATION_LABEL = "initial.center.location.label";
    String INITIAL_CENTER_LOCATION_ADDRESS= "initial.center.location.address";

    String WHATS_NEW_SCREEN = "WhatsNewScreen";

    // Screen names used in Google Analytics.
    String PLAN_ROUTE_ANALYTICS = "PlanRouteAnalytics";
    String CONNECT_ENABLE_NOTIFICATIONS_SCREEN = "ConnectNotifications";
    String CONNECT_NO_NEED_TO_PAIR_SCREEN = "YourTomTomDevice";
    String CONNECT_PROMOTE_PND_SCREEN = "PromotePND";
    String CONNECT_NAV4_INSTRUCTIONS_SCREEN = "ConnectNav4SPPInstructions";

    //Constants for GeoIntent
    String GEO_INTENT_CONSUMED_KEY = "geo_intent_consumed";

    //To track click on create account and login buttons
    String CLICK_ON_CREATE_ACCOUNT_BUTTON = "CreateAccountButton";
    String CLICK_ON_LOGIN_BUTTON = "LoginButton";

    //Privacy policy constants
    String USERSTATE_KEY = "userstate";
    String MUID_KEY = "muid";
    String PRIVACY_AGREEMENT_KEY = "privacyAgreement";
}
