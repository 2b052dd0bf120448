/*
 * Builds the rows of the favorites list from FavoriteWrapper objects and puts them in order.
 * favoriteToListItem turns one favorite into a row with an icon, a distance from the user, and
 * either its stored address or its raw coordinates. In the coordinates case the row registers
 * itself for a geocode reply and swaps in the address text when onAddressDataReceived fires. The
 * add-home, add-work and add-car factories make placeholder rows that carry only a Type. The
 * nested comparator sorts home first, then work, then car, then the rest by name, and treats each
 * placeholder like the kind of favorite it stands for.
 */
package com.obsatro.mydrive.gui.fragments.favorites;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.UnitFormatHelper;
import com.obsatro.mydrive.commons.components.list.LocationListItem;
import com.obsatro.mydrive.trafficviewer.map.MapUtils;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Address;

import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.Locale;

class FavoriteLocationListItem extends LocationListItem<FavoriteWrapper> implements
        FavoriteWrapper.OnAddressReceivedListener {

    private final static String sCountryCode = Locale.getDefault().getISO3Country();

    private FavoriteLocationListItem(String target, String destination, String eta,
                                     FavoriteWrapper favorite, int imageResourceId) {

        super(target, destination, eta, favorite, imageResourceId);
    }

    private FavoriteLocationListItem(Type type, Resources resources) {
        super(type, resources);
    }

    static FavoriteLocationListItem favoriteToListItem(FavoriteWrapper favorite,
                                                       Location userLocation,
                                                       Resources resources,
                                                       Context context) {

        FavoriteLocationListItem listItem;
        // The location is held in integer millionths of a degree, so dividing by 1E6 gives
        // degrees; for example, 52370216 becomes 52.370216.
        double latitude = (favorite.getLocation().getLatitudeE6() / 1E6);
        double longitude = (favorite.getLocation().getLongitudeE6() / 1E6);
        final String distanceString = getDistanceString(latitude, longitude, userLocation, context);
        final int imageResourceId = getIconResId(favorite);
        if (!favorite.hasAddress()) {
            // The pattern always shows five decimals, so 52.370216 prints as 52.37022, and the
            // decimal separator follows the default locale's symbols.
            DecimalFormat decimalFormatter = new DecimalFormat("#.00000");
            final String latitudeString = decimalFormatter.format(latitude) + resources.getString(R.string.tt_trafficviever_popup_degree_north);
            final String longitudeString = decimalFormatter.format(longitude)+ resources.getString(R.string.tt_trafficviever_popup_degree_east);
            listItem = new FavoriteLocationListItem(favorite.getName(),
                    latitudeString + ", " + longitudeString,
                    distanceString, favorite, imageResourceId);
            // The row itself is the listener, so a later geocode reply rewrites this row's
            // secondary text through onAddressDataReceived instead of rebuilding the list.
            favorite.requestGeocodeAddress(listItem);
        } else {
            // A null primary text leaves the name only in the secondary line, which joins it with
            // the address.
            listItem = new FavoriteLocationListItem(null,
                    determineFavoriteItemString(favorite), distanceString, favorite, imageResourceId);
        }
        return listItem;
    }

    static FavoriteLocationListItem addHomeListItem(Resources resources) {
        return new FavoriteLocationListItem(Type.ADD_HOME, resources);
    }

    static FavoriteLocationListItem addWorkListItem(Resources resources) {
        return new FavoriteLocationListItem(Type.ADD_WORK, resources);
    }

    static FavoriteLocationListItem addCarListItem(Resources resources) {
        return new FavoriteLocationListItem(Type.ADD_CAR, resources);
    }

    /**
     * Joins the inner favorite's name and the address with a comma, then normalizes the result
     * through Address.getStandardAddress. Both the creation path and the geocode reply use it, so
     * both show the same text.
     */
    private static String determineFavoriteItemString(FavoriteWrapper favorite) {
        StringBuilder sb = new StringBuilder();
        sb.append(favorite.getFavorite().getName());
        sb.append(",");
        sb.append(favorite.getAddress());
        return Address.getStandardAddress(sb.toString());
    }

    /**
     * The checks run home, work, car in that order, so a favorite flagged as more than one kind
     * gets the first matching icon; anything else gets the generic favorite icon.
     */
    static int getIconResId(FavoriteWrapper favorite) {
        if (favorite.isHome()) {
            return R.drawable.ic_list_home;
        } else if (favorite.isWork()) {
            return R.drawable.ic_list_work;
        } else if (favorite.isCar()) {
            return R.drawable.ic_list_parkingspot;
        } else {
            return R.drawable.ic_list_fav;
        }
    }

    @Override
    public void onAddressDataReceived() {
        // Replaces the secondary text with name plus address. That slot held the coordinate string
        // passed as destination at creation.
        setText(this, SECONDARY_TEXT_INDEX, determineFavoriteItemString(getRepresentedObject()));
    }

    /**
     * Returns an empty string when there is no user fix yet, so the row shows no distance. The
     * value from MapUtils is truncated to an int before locale formatting; for example, 1234.9
     * becomes 1234.
     */
    static String getDistanceString(double latitude, double longitude, Location userLocation, Context context) {
        if (userLocation == null) {
            return "";
        } else {
            int intDistance = (int) MapUtils.getDistance(latitude, longitude, userLocation.getLatitude(), userLocation.getLongitude());
            return UnitFormatHelper.getDistanceForLocale(intDistance, context);
        }
    }

    /**
     * Ranks rows as home, then work, then car, then the rest, and two rows of the same one of
     * those three kinds compare equal. Example: a work favorite as lhs against a regular favorite
     * named "Zoo" passes both home checks, hits isWork(lhs) with isWork(rhs) false, and returns
     * -1.
     */
    static class FavoriteLocationListItemComparator implements Comparator<LocationListItem<FavoriteWrapper>> {

        private static final int LHS_LESS = -1;
        private static final int RHS_LESS = 1;


        @Override
        public int compare(LocationListItem<FavoriteWrapper> lhs, LocationListItem<FavoriteWrapper> rhs) {
            if (isHome(lhs)) {
                return isHome(rhs) ? 0 : LHS_LESS;
            } else if (isHome(rhs)) {
                return RHS_LESS;
            } else if (isWork(lhs)) {
                return isWork(rhs) ? 0 : LHS_LESS;
            } else if (isWork(rhs)) {
                return RHS_LESS;
            } else if (isCar(lhs)) {
                return isCar(rhs) ? 0 : LHS_LESS;
            } else if (isCar(rhs)) {
                return RHS_LESS;
            } else {
                // This is reached only when neither row counts as home, work or car; names are
                // lowercased in the default locale so letter case does not affect the order.
                return lhs.getRepresentedObject().getName().toLowerCase(Locale.getDefault()).compareTo(rhs.getRepresentedObject().getName().toLowerCase(Locale.getDefault()));
            }
        }

        /**
         * A row counts as home if it is the add-home placeholder or wraps a favorite flagged as
         * home; the null check covers rows that hold no favorite.
         */
        public boolean isHome(LocationListItem<FavoriteWrapper> item) {
            if (item.isTypeOf(Type.ADD_HOME)) {
                return true;
            }
            final FavoriteWrapper favorite = item.getRepresentedObject();
            if (favorite != null && favorite.isHome()) {
                return true;
            }
            return false;
        }

        /**
         * Uses the same rule as isHome, applied to the add-work placeholder and work favorites.
         */
        public boolean isWork(LocationListItem<FavoriteWrapper> item) {
            if (item.isTypeOf(Type.ADD_WORK)) {
                return true;
            }
            final FavoriteWrapper favorite = item.getRepresentedObject();
            if (favorite != null && favorite.isWork()) {
                return true;
            }
            return false;
        }

        /**
         * Uses the same rule as isHome, applied to the add-car placeholder and car favorites.
         */
        public boolean isCar(LocationListItem<FavoriteWrapper> item) {
            if (item.isTypeOf(Type.ADD_CAR)) {
                return true;
            }
            final FavoriteWrapper favorite = item.getRepresentedObject();
            if (favorite != null && favorite.isCar()) {
                return true;
            }
            return false;
        }
    }
}
