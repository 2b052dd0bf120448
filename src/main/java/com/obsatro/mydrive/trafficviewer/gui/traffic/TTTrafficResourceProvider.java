/*
 * Maps traffic incidents to icon drawables and builds the balloon view shown for one incident. A
 * static table, filled once in the class initializer, is indexed by an incident's icon category
 * and traffic type. The lookup checks both indexes and falls back to a generic icon when either is
 * out of range. createTrafficView inflates the balloon layout with the Context given at
 * construction and puts that same icon in it. It then fills in the description, localized length
 * and formatted delay from the TrafficPoi, and hides the delay fields when the delay is negative.
 */
package com.obsatro.mydrive.trafficviewer.gui.traffic;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatro.lbs.sdk.traffic.TrafficPoi;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.format.TimeOffsetFormatter;
import com.obsatro.mydrive.commons.localisation.DistanceLocalizer;

public class TTTrafficResourceProvider implements TrafficResourceProvider {
    private static final String TAG = TTTrafficResourceProvider.class.getSimpleName();

    /**
     * Rows of the icon table, one per icon category. The bounds check in
     * getDetailedDrawableIdForIncident repeats this value as the literal 12, so both must change
     * together.
     */
    private static final int NR_OF_TRAFFIC_INCIDENT_CATEGORIES = 12;
    /**
     * Columns of the icon table, one per traffic type. The bounds check repeats this value as the
     * literal 5, so both must change together.
     */
    private static final int NR_OF_TRAFFIC_INCIDENT_TYPES = 5;

    /* Zoom level from which traffic icons are shown. */
    public static final int START_SHOWING_TRAFFIC_ZOOM_LEVEL = 10;

    /**
     * Used only by createTrafficView, for layout inflation, distance localization and delay
     * formatting.
     */
    private final Context context;

    /* Indexed by [icon category][traffic type]. */
    private static final int[][] DETAILED_INCIDENT_DRAWABLE_MATRIX = new int[NR_OF_TRAFFIC_INCIDENT_CATEGORIES][NR_OF_TRAFFIC_INCIDENT_TYPES];

    static {
        // Every row keeps the same column order: types 0 and 4 take the unknown variant, and types
        // 1, 2 and 3 take orange, orangered and firebrick. Row 0 holds the generic incident icons,
        // and its type-0 entry is also the fallback drawable.
        DETAILED_INCIDENT_DRAWABLE_MATRIX[0][0] = R.drawable.ic_map_traffic_incident_unknown_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[0][1] = R.drawable.ic_map_traffic_incident_orange_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[0][2] = R.drawable.ic_map_traffic_incident_orangered_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[0][3] = R.drawable.ic_map_traffic_incident_firebrick_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[0][4] = R.drawable.ic_map_traffic_incident_unknown_small;

        DETAILED_INCIDENT_DRAWABLE_MATRIX[1][0] = R.drawable.ic_map_traffic_accident_unknown_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[1][1] = R.drawable.ic_map_traffic_accident_orange_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[1][2] = R.drawable.ic_map_traffic_accident_orangered_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[1][3] = R.drawable.ic_map_traffic_accident_firebrick_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[1][4] = R.drawable.ic_map_traffic_accident_unknown_small;

        DETAILED_INCIDENT_DRAWABLE_MATRIX[2][0] = R.drawable.ic_map_traffic_fog_unknown_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[2][1] = R.drawable.ic_map_traffic_fog_orange_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[2][2] = R.drawable.ic_map_traffic_fog_orangered_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[2][3] = R.drawable.ic_map_traffic_fog_firebrick_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[2][4] = R.drawable.ic_map_traffic_fog_unknown_small;

        DETAILED_INCIDENT_DRAWABLE_MATRIX[3][0] = R.drawable.ic_map_traffic_danger_unknown_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[3][1] = R.drawable.ic_map_traffic_danger_orange_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[3][2] = R.drawable.ic_map_traffic_danger_orangered_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[3][3] = R.drawable.ic_map_traffic_danger_firebrick_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[3][4] = R.drawable.ic_map_traffic_danger_unknown_small;

        DETAILED_INCIDENT_DRAWABLE_MATRIX[4][0] = R.drawable.ic_map_traffic_rain_unknown_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[4][1] = R.drawable.ic_map_traffic_rain_orange_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[4][2] = R.drawable.ic_map_traffic_rain_orangered_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[4][3] = R.drawable.ic_map_traffic_rain_firebrick_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[4][4] = R.drawable.ic_map_traffic_rain_unknown_small;

        DETAILED_INCIDENT_DRAWABLE_MATRIX[5][0] = R.drawable.ic_map_traffic_ice_unknown_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[5][1] = R.drawable.ic_map_traffic_ice_orange_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[5][2] = R.drawable.ic_map_traffic_ice_orangered_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[5][3] = R.drawable.ic_map_traffic_ice_firebrick_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[5][4] = R.drawable.ic_map_traffic_ice_unknown_small;

        // Category 6 repeats the generic incident icons of row 0.
        DETAILED_INCIDENT_DRAWABLE_MATRIX[6][0] = R.drawable.ic_map_traffic_incident_unknown_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[6][1] = R.drawable.ic_map_traffic_incident_orange_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[6][2] = R.drawable.ic_map_traffic_incident_orangered_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[6][3] = R.drawable.ic_map_traffic_incident_firebrick_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[6][4] = R.drawable.ic_map_traffic_incident_unknown_small;

        DETAILED_INCIDENT_DRAWABLE_MATRIX[7][0] = R.drawable.ic_map_traffic_laneclosed_unknown_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[7][1] = R.drawable.ic_map_traffic_laneclosed_orange_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[7][2] = R.drawable.ic_map_traffic_laneclosed_orangered_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[7][3] = R.drawable.ic_map_traffic_laneclosed_firebrick_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[7][4] = R.drawable.ic_map_traffic_laneclosed_unknown_small;

        // Category 8 uses one road-closed icon for every traffic type, so its icon does not change
        // with the type.
        DETAILED_INCIDENT_DRAWABLE_MATRIX[8][0] = R.drawable.ic_map_traffic_roadclosed_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[8][1] = R.drawable.ic_map_traffic_roadclosed_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[8][2] = R.drawable.ic_map_traffic_roadclosed_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[8][3] = R.drawable.ic_map_traffic_roadclosed_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[8][4] = R.drawable.ic_map_traffic_roadclosed_small;

        DETAILED_INCIDENT_DRAWABLE_MATRIX[9][0] = R.drawable.ic_map_traffic_roadwork_unknown_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[9][1] = R.drawable.ic_map_traffic_roadwork_orange_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[9][2] = R.drawable.ic_map_traffic_roadwork_orangered_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[9][3] = R.drawable.ic_map_traffic_roadwork_firebrick_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[9][4] = R.drawable.ic_map_traffic_roadwork_unknown_small;

        DETAILED_INCIDENT_DRAWABLE_MATRIX[10][0] = R.drawable.ic_map_traffic_wind_unknown_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[10][1] = R.drawable.ic_map_traffic_wind_orange_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[10][2] = R.drawable.ic_map_traffic_wind_orangered_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[10][3] = R.drawable.ic_map_traffic_wind_firebrick_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[10][4] = R.drawable.ic_map_traffic_wind_unknown_small;

        /* Only an available drawable for orange, orangered and firebrick. */
        DETAILED_INCIDENT_DRAWABLE_MATRIX[11][0] = R.drawable.ic_map_traffic_incident_unknown_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[11][1] = R.drawable.ic_map_traffic_sliproad_orange_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[11][2] = R.drawable.ic_map_traffic_sliproad_orangered_small;
        DETAILED_INCIDENT_DRAWABLE_MATRIX[11][3] = R.drawable.ic_map_traffic_sliproad_firebrick_small;
        // Types 0 and 4 in row 11 use the fallback icon.
        DETAILED_INCIDENT_DRAWABLE_MATRIX[11][4] = R.drawable.ic_map_traffic_incident_unknown_small;
    }

    /**
     * The context is kept for the provider's lifetime, and every view built by createTrafficView
     * depends on it.
     */
    public TTTrafficResourceProvider(Context context) {
        this.context = context;
    }

    @Override
    public int getDrawableForIncident(TrafficPoi poi) {
        // Goes through the bounds-checked table lookup, so callers get a table entry or the
        // fallback icon and never an index error.
        return getDetailedDrawableIdForIncident(poi);
    }

    @Override
    public View createTrafficView(TrafficPoi poi) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so the caller decides where the returned view is
        // attached.
        View containerView = layoutInflater.inflate(R.layout.traffic_incident_balloon, null);

        ImageView icon = (ImageView) containerView.findViewById(R.id.iv_traffic_incident_balloon_icon);
        // Uses the same lookup as getDrawableForIncident, so the balloon icon matches the icon the
        // provider gives for the map.
        icon.setImageResource(getDrawableForIncident(poi));

        /* Set description */
        if (poi.incidentDescription != null && poi.incidentDescription.length() > 0) {
            // This field is only set for a non-empty description. Otherwise it keeps the layout's
            // text, unless the cluster step below replaces it.
            TextView description = (TextView) containerView.findViewById(R.id.tv_traffic_incident_balloon_cause);
            description.setText(poi.incidentDescription);
        }

        /* Set distance based on the current device's locale settings. */
        final DistanceLocalizer.LocalizedDistance localizedDistance = DistanceLocalizer.localize(context, poi.incidentLength);
        // A null distance or unit becomes an empty string. The unit gets a leading space only when
        // it is present, so distance "1.2" and unit "km" show as "1.2" and " km" in the two
        // adjacent views.
        String distance = localizedDistance.distance == null ? "" : localizedDistance.distance;
        String distanceUnit = localizedDistance.unitOfDistance == null ? "" : " " + localizedDistance.unitOfDistance;

        TextView distanceTextView = (TextView) containerView.findViewById(R.id.tv_traffic_incident_balloon_distance);
        distanceTextView.setText(distance);

        TextView distanceUnitTextView = (TextView) containerView.findViewById(R.id.tv_traffic_incident_balloon_distance_unit);
        distanceUnitTextView.setText(distanceUnit);

        /* Set delay */
        final TimeOffsetFormatter.FormattedTimeOffset timeOffset = TimeOffsetFormatter.formatTimeOffset(context,
                poi.incidentDelay);
        // A delay of 0 or more is shown. A negative delay, such as -1, hides both delay views,
        // even though the formatter above has already run for it.
        if (poi.incidentDelay >= 0) {
            TextView delay = (TextView) containerView.findViewById(R.id.tv_traffic_incident_balloon_delay);
            delay.setText(timeOffset.getTime());

            TextView delayUnit = (TextView) containerView.findViewById(R.id.tv_traffic_incident_balloon_delay_unit);
            // The space separates the unit from the number, because they sit in separate views.
            delayUnit.setText(" " + timeOffset.getUnits());
        } else {
            containerView.findViewById(R.id.tv_traffic_incident_balloon_delay).setVisibility(View.GONE);
            containerView.findViewById(R.id.tv_traffic_incident_balloon_delay_unit).setVisibility(View.GONE);
        }

        // A cluster without a description of its own gets the generic cluster text in the cause
        // field. A non-empty description set earlier is never overwritten here.
        if (poi.isCluster() && (poi.incidentDescription == null || poi.incidentDescription.length() == 0)) {
            TextView textView = (TextView) containerView.findViewById(R.id.tv_traffic_incident_balloon_cause);
            textView.setText(R.string.tt_trafficviewer_incidentcluster_default_description);
        }

        return containerView;
    }

    private int getDetailedDrawableIdForIncident(TrafficPoi poi) {
        // Both indexes are checked against the table dimensions. For example, category 7 with type
        // 2 returns the lane-closed orangered icon, while category 12 or type -1 goes to the else
        // branch.
        if (poi.trafficType >= 0 && poi.trafficType < 5 && poi.iconCategory >= 0 && poi.iconCategory < 12) {
            return DETAILED_INCIDENT_DRAWABLE_MATRIX[poi.iconCategory][poi.trafficType];
        } else {
            // Out-of-range type or category: fall back to the default icon.
            Log.w(TAG, String.format("Error getting drawable for incident: %s -> default icon will be shown", poi.incidentDescription));
            // This is the same drawable as the table's row 0, type 0 entry.
            return R.drawable.ic_map_traffic_incident_unknown_small;
        }
    }

}
