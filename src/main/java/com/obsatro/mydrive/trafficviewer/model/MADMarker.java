/*
 * Holds one map marker's position, texts, icon and a two-part type model. mInitialType is the
 * primary type, which drives the icon and the bundle, and mTypes is a concurrent set of extra
 * types on top of it. hasType looks at both parts, addTypes adds only what neither part already
 * has, and removeTypes picks a new primary type when the current one is removed. Address fields
 * are set directly or from a favorite, whose name can shape the standard address. Static helpers
 * load marker drawables through a per-resource weak cache, or stack an icon over the POI
 * background.
 */
package com.obsatro.mydrive.trafficviewer.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.google.common.base.Joiner;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.models.MADCoordinates;
import com.obsatro.mydrive.commons.models.gor.LocationInfo;
import com.obsatro.mydrive.commons.models.gor.NavCloudLocationConvertible;
import com.obsatro.mydrive.trafficviewer.map.markers.MADMarkerBundle;
import com.obsatro.mydrive.trafficviewer.map.markers.MarkerBundle;
import com.obsatro.mydrive.trafficviewer.map.markers.MarkerType;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;
import com.obsatro.mydrive.ttcloud.navkitworker.model.search.Address;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MADMarker implements NavCloudLocationConvertible {

    private static final String SEPARATOR = ",";
    private long mId = -1;
    private String mTitle;
    private MADCoordinates mInitialCoordinates;
    private MADCoordinates mCoordinates;
    private String mMarkerText;
    private Drawable mMarkerDrawable;
    private MarkerType mInitialType;
    private boolean mVisible;
    /**
     * A concurrent set, so it can be read and changed from several threads; its iteration order is
     * unspecified, which affects priority ties and getTestName.
     */
    private Set<MarkerType> mTypes = Collections.newSetFromMap(new ConcurrentHashMap<MarkerType, Boolean>());
    private String mFavoriteName;
    private String mAddress;
    private String mPlainAddress;
    private String mPossibleRouteAddress;
    private LocationInfo mLocationInfo;
    private boolean mSoftWayPoint;

    /**
     * Static cache shared by all markers and keyed by drawable resource id; weak references let
     * unused drawables be collected and reloaded later.
     */
    private static final SparseArray<WeakReference<Drawable>> mMarkerDrawablesCache = new SparseArray<>();

    public MADMarker() {
    }

    public MADMarker(final MarkerType type, final MADCoordinates coordinates) {
        mInitialCoordinates = coordinates;
        mCoordinates = coordinates;
        preSetInitialType(type);
    }

    public MADMarker(final MarkerType type, final MADCoordinates coordinates, final Drawable icon) {
        mInitialCoordinates = coordinates;
        mCoordinates = coordinates;
        mMarkerDrawable = icon;
        preSetInitialType(type);
    }

    public MADMarker(final MarkerType type, final MADCoordinates coordinates, final Drawable icon, final String markerText) {
        mInitialCoordinates = coordinates;
        mCoordinates = coordinates;
        mMarkerDrawable = icon;
        mMarkerText = markerText;
        preSetInitialType(type);
    }

    /**
     * A SELECTED marker starts as IMPORTED with SELECTED as an extra type, so unSelect can drop
     * the selection while the marker keeps a primary type. Any other type becomes the primary type
     * directly, and a null type throws NullPointerException.
     */
    private void preSetInitialType(final MarkerType type) {
        if (type.equals(MarkerType.SELECTED)) {
            mInitialType = MarkerType.IMPORTED;
            addTypes(MarkerType.SELECTED);
        } else {
            mInitialType = type;
        }
    }

    /**
     * Covers markers built as SELECTED and markers whose primary type fell back to IMPORTED in
     * removeTypes.
     */
    public boolean isTemporary() {
        return mInitialType == MarkerType.IMPORTED;
    }

    public boolean isSelected() {
        return hasType(MarkerType.SELECTED);
    }

    public boolean isChevron() {
        return hasType(MarkerType.CHEVRON);
    }

    public boolean isFavorite() {
        return hasType(MarkerType.HOME) || hasType(MarkerType.WORK) || hasType(MarkerType.FAVORITE);
    }

    public boolean isContact() {
        return hasType(MarkerType.CONTACT);
    }

    public boolean isPartOfTheRoute() {
        return hasType(MarkerType.ROUTE_START) || hasType(MarkerType.ROUTE_STOP) || hasType(MarkerType.ROUTE_END);
    }

    public void addTypes(final MarkerType... types) {
        addTypes(Arrays.asList(types));
    }

    /**
     * Skips a type that is already the primary type or already in the set, so the primary type is
     * never duplicated in mTypes and getTypeCount counts only extra types.
     */
    public void addTypes(final Collection<MarkerType> types) {
        for (final MarkerType type : types) {
            if (!hasType(type)) {
                mTypes.add(type);
            }
        }
    }

    /**
     * By operator precedence this is set membership OR (a non-null primary type equal to type).
     */
    public boolean hasType(final MarkerType type) {
        return mTypes.contains(type) || mInitialType != null && mInitialType.equals(type);
    }

    public int getTypeCount() {
        return mTypes.size();
    }

    public void removeFromRoute() {
        removeTypes(MarkerType.SELECTED, MarkerType.ROUTE_START, MarkerType.ROUTE_STOP, MarkerType.ROUTE_END);
    }

    /**
     * True only when the primary type is one of the four listed kinds and there are no extra
     * types; for example, an IMPORTED marker that also became FAVORITE returns false.
     */
    public boolean shouldConsumeBackEvent() {
        return (MarkerType.IMPORTED.equals(mInitialType) || MarkerType.SEARCH_RESULT.equals(mInitialType)
                || MarkerType.CONTACT.equals(mInitialType) || MarkerType.CHEVRON.equals(mInitialType))
                && getTypeCount() == 0;
    }

    public boolean isSoftWayPoint() {
        return mSoftWayPoint;
    }

    public void setSoftWayPoint(boolean softWayPoint) {
        this.mSoftWayPoint = softWayPoint;
    }

    /**
     * If SELECTED or CHEVRON is the primary type rather than an extra, removeTypes also picks a
     * new primary type.
     */
    public void unSelect() {
        if (isSelected()) {
            removeTypes(MarkerType.SELECTED);
        }
        if (isChevron()) {
            removeTypes(MarkerType.CHEVRON);
        }
    }

    /**
     * Order matters: the types leave the extra set first, then text and drawable are cleared if
     * any route type was named, and only if the primary type was named is a new one chosen from
     * what remains.
     */
    public void removeTypes(final MarkerType... types) {
        final List<MarkerType> removableTypes = Arrays.asList(types);
        mTypes.removeAll(removableTypes);
        if (removableTypes.contains(MarkerType.ROUTE_START) || removableTypes.contains(MarkerType.ROUTE_STOP) || removableTypes.contains(
                MarkerType.ROUTE_END)) {
            mMarkerText = null;
            mMarkerDrawable = null;
        }
        // Resetting to IMPORTED before the priority search keeps the removed type from winning and
        // makes IMPORTED the fallback; for example, removing a FAVORITE primary type with no
        // extras leaves IMPORTED. NAV_CLOUD_DESTINATION replaces an IMPORTED result and is then
        // taken out of the set, while any other type chosen from the set also stays in it.
        if (removableTypes.contains(mInitialType)) {
            mInitialType = MarkerType.IMPORTED;

            mInitialType = getTypeWithHighestPriority();
            if (mInitialType.equals(MarkerType.IMPORTED) && hasType(MarkerType.NAV_CLOUD_DESTINATION)) {
                mInitialType = MarkerType.NAV_CLOUD_DESTINATION;
                mTypes.remove(MarkerType.NAV_CLOUD_DESTINATION);
            }
        }
    }

    public void setAddresses(String standardAddress, String plainAddress) {
        setAddress(standardAddress);
        setPlainAddress(plainAddress);
        setPossibleRouteAddress(plainAddress);
    }

    /**
     * Builds the standard address from the plain one, using the favorite-name form only for types
     * whose name is shown and only when a favorite name is set. It reads mFavoriteName, so callers
     * must set that first.
     */
    private void updateAddress(String plainAddress) {
        setPlainAddress(plainAddress);
        final String favoriteName = getFavoriteName();
        if (shouldShowMarkerName() && favoriteName != null) {
            setAddress(Address.getStandardAddressForFavorite(plainAddress, favoriteName));
        } else {
            setAddress(Address.getStandardAddress(plainAddress));
        }
    }

    /**
     * An unnamed favorite uses its address as the possible route address and leaves mFavoriteName
     * unchanged. A named favorite stores its name before updateAddress runs, so the standard
     * address can include it. Addresses are rewritten only when the favorite has one.
     */
    public void setAddressesBasedOn(final FavoriteWrapper favorite) {
        final String favoriteName;
        if (TextUtils.isEmpty(favorite.getName())) {
            favoriteName = favorite.getAddress();
        } else {
            setFavoriteName(favorite.getName());
            favoriteName = favorite.getName();
        }
        setPossibleRouteAddress(favoriteName);
        if (favorite.hasAddress()) {
            updateAddress(favorite.getAddress());
        }
    }

    private boolean shouldShowMarkerName() {
        return hasType(MarkerType.FAVORITE) || hasType(MarkerType.HOME)
                || hasType(MarkerType.WORK) || hasType(MarkerType.CONTACT)
                || hasType(MarkerType.LAST_KNOWN_CAR_POSITION) || hasType(MarkerType.IMPORTED);
    }

    /**
     * Lower priority values rank higher. The lowest value in the set wins, with ties going to the
     * first seen, and the primary type replaces it only when its value is strictly lower or the
     * set is empty. For example, set values 5 and 2 against a primary value of 3 give the type
     * with 2. A SELECTED result is reported as IMPORTED.
     */
    private MarkerType getTypeWithHighestPriority() {
        MarkerType result = null;
        int priority = Integer.MAX_VALUE;
        for (final MarkerType markerType : mTypes) {
            if (markerType.getPriority() < priority) {
                priority = markerType.getPriority();
                result = markerType;
            }
        }
        if (result == null || mInitialType.getPriority() < result.getPriority()) {
            result = mInitialType;
        }
        if (result.equals(MarkerType.SELECTED)) {
            result = MarkerType.IMPORTED;
        }
        return result;
    }

    /**
     * Only the primary type goes into the bundle; extra types are not carried.
     */
    public MarkerBundle asBundle() {
        return new MADMarkerBundle(getCoordinates(), mInitialType, mAddress, mPossibleRouteAddress, mFavoriteName);
    }

    public long getId() {
        return mId;
    }

    public void setId(final long id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    public MADCoordinates getInitialCoordinates() {
        return mInitialCoordinates;
    }

    public void setInitialCoordinates(final MADCoordinates initialCoordinates) {
        mInitialCoordinates = initialCoordinates;
    }

    @Override
    public MADCoordinates getCoordinates() {
        return mCoordinates;
    }

    public void setCoordinates(final MADCoordinates coordinates) {
        mCoordinates = coordinates;
    }

    public String getMarkerText() {
        return mMarkerText;
    }

    public void setMarkerText(final String markerText) {
        mMarkerText = markerText;
    }

    public Drawable getMarkerDrawable() {
        return mMarkerDrawable;
    }

    public void setMarkerDrawable(final Drawable markerDrawable) {
        mMarkerDrawable = markerDrawable;
    }

    public MarkerType getInitialType() {
        return mInitialType;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(final boolean visible) {
        mVisible = visible;
    }

    public Set<MarkerType> getTypes() {
        return mTypes;
    }

    public String getFavoriteName() {
        return mFavoriteName;
    }

    public void setFavoriteName(String favoriteName) {
        mFavoriteName = favoriteName;
    }

    @Override
    public String getAddress() {
        return mAddress;
    }

    public void setAddress(final String address) {
        mAddress = address;
    }

    @Override
    public String getPlainAddress() {
        return mPlainAddress;
    }

    public void setPlainAddress(final String plainAddress) {
        mPlainAddress = plainAddress;
    }

    public String getPossibleRouteAddress() {
        return mPossibleRouteAddress;
    }

    public void setPossibleRouteAddress(String possibleRouteAddress) {
        mPossibleRouteAddress = possibleRouteAddress;
    }

    /**
     * Lists only the extra types, comma-joined in the set's iteration order, then appends the
     * favorite name when one is set.
     */
    public String getTestName() {
        String postfix = (mFavoriteName != null) ? " - " + mFavoriteName : "";
        return Joiner.on(SEPARATOR).join(mTypes) + postfix;
    }

    public LocationInfo getLocationInfo() {
        return mLocationInfo;
    }

    public void setLocationInfo(final LocationInfo locationInfo) {
        mLocationInfo = locationInfo;
    }

    @Override
    public String toString() {
        return "MADMarker{" +
                "mId=" + mId +
                ", mTypes=" + mTypes +
                '}';
    }

    /**
     * Labels the marker by getTypeWithHighestPriority. SEARCH_RESULT leaves the label null, and
     * any type without its own case is labelled as chevron.
     */
    public String getAnalyticsLabel() {
        MarkerType highestPriorityMarkerType = getTypeWithHighestPriority();
        String analyticsLabel = null;
        if (highestPriorityMarkerType != null) {
            switch (highestPriorityMarkerType) {
                case HOME:
                    analyticsLabel = "home";
                    break;
                case WORK:
                    analyticsLabel = "work";
                    break;
                case FAVORITE:
                    analyticsLabel = "other_fav";
                    break;
                case CONTACT:
                    analyticsLabel = "contact";
                    break;
                case ROUTE_START:
                    analyticsLabel = "route_origin";
                    break;
                case ROUTE_END:
                    analyticsLabel = "route_destination";
                    break;
                case NAV_CLOUD_DESTINATION:
                    analyticsLabel = "active_destination";
                    break;
                case IMPORTED:
                    analyticsLabel = "imported_location";
                    break;
                case LAST_KNOWN_CAR_POSITION:
                    analyticsLabel = "car";
                    break;
                case SEARCH_RESULT:
                    break;
                case SELECTED:
                    analyticsLabel = "dropped_pin";
                    break;
                case CHEVRON:
                    // Fall-through.
                default:
                    analyticsLabel = "chevron";
                    break;
            }
        }
        return analyticsLabel;
    }

    /**
     * While a cached instance is still reachable it is returned, so callers with the same resource
     * id share one Drawable and its state. A missing or cleared entry loads a fresh drawable and
     * replaces the cache entry.
     */
    public static Drawable getMarkerDrawable(final Context context, final int drawableId) {
        Drawable drawable;
        final WeakReference<Drawable> drawableReference = mMarkerDrawablesCache.get(drawableId);
        if (drawableReference == null) {
            drawable = ContextCompat.getDrawable(context, drawableId);
            mMarkerDrawablesCache.put(drawableId, new WeakReference<>(drawable));
        } else {
            drawable = drawableReference.get();
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(context, drawableId);
                mMarkerDrawablesCache.put(drawableId, new WeakReference<>(drawable));
            }
        }
        return drawable;
    }

    /**
     * Builds a new two-layer drawable on every call, with the POI background below and the given
     * icon above, and does not use the cache.
     */
    public static Drawable obtainFinalIcon(final Context context, final int drawableId) {
        final Drawable[] layers = new Drawable[2];
        final Drawable poiDrawable = ContextCompat.getDrawable(context, R.drawable.ic_map_marker_poi);
        final Drawable iconDrawable = ContextCompat.getDrawable(context, drawableId);

        layers[0] = poiDrawable;
        layers[1] = iconDrawable;

        final LayerDrawable layerDrawable = new LayerDrawable(layers);

        // Per-layer height needs API 23; there each layer keeps its intrinsic height, except for
        // the default search flag, which keeps LayerDrawable's default sizing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && drawableId !=
                R.drawable.ic_search_mapflag_default) {
            layerDrawable.setLayerHeight(0, poiDrawable.getIntrinsicHeight());
            layerDrawable.setLayerHeight(1, iconDrawable.getIntrinsicHeight());
        }

        return layerDrawable;
    }

}
