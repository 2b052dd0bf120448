/*
 * Binds an already inflated route-information panel to a presenter. The constructor looks up the
 * summary views once, and the presenter, set through setUserActions, then pushes in travel time,
 * traffic delay, distance and arrival time, and switches expansion, highlighting and visibility.
 * Clicks on the summary or the expanded panel, and each layout pass of the travel-time container,
 * are forwarded to the presenter's user actions, which may answer with enlargeTravelTimeTextSize.
 * The expanded panel is inflated lazily on the first expandView, so distance and arrival values
 * set before then are dropped. Styled text is built as small HTML fragments and turned into spans
 * with Html.fromHtml.
 */
package com.obsatro.mydrive.trafficviewer.gui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.common.base.Splitter;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.format.TimeOffsetFormatter;
import com.obsatro.mydrive.trafficviewer.presenters.RouteInformationContract;

import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class RouteInformationView implements RouteInformationContract.ViewActions, View.OnClickListener {
    /**
     * Markup tags used to build spans: big and bold wrap the delay number, and bold wraps the
     * leading value of distance and arrival strings.
     */
    private static final String HTML_BIG_TAG_START   = "<big>";
    private static final String HTML_BIG_TAG_END   = "</big>";
    private static final String HTML_BOLD_TAG_START   = "<b>";
    private static final String HTML_BOLD_TAG_END   = "</b>";

    /**
     * Presenter callbacks, assigned after construction through setUserActions and read by the
     * click, layout-change and add-to-my-routes listeners.
     */
    @Nullable
    RouteInformationContract.UserActions mUserActions;

    private final LinearLayout mRouteInformation;
    private final LinearLayout mRouteSummary;
    private final ImageView mHighlighted;
    private final View mHorizontalDivider;
    private final TextView mTravelTimeTextView;
    private final TextView mTravelTimeUnitsTextView;
    private final RelativeLayout mTravelTimeTextContainer;
    private final TextView mTrafficTextView;
    private final ImageView mExpandRouteInfoToggle;
    /**
     * Stays null until createRouteExpandedInformationPanel finds the inflated panel, which first
     * happens on expandView.
     */
    @Nullable
    private LinearLayout mRouteExpandedInformation;
    /**
     * Format string that receives the assembled delay markup as its single argument in
     * setTrafficOnRouteText.
     */
    private final String mTrafficDelayStringResource;
    /**
     * Emphasis colour as an HTML "#RRGGBB" value for the font tag that wraps the delay text.
     */
    private final String mTrafficDelayColorEmphasisResource;

    /**
     * Both text views live inside the expanded panel, so they stay null until it is inflated, and
     * their setters skip the update while they are null.
     */
    @Nullable
    private TextView mTravelDistanceTextView;
    @Nullable
    private TextView mArrivalTimeTextView;

    RouteInformationView(LinearLayout routeInformation) {
        mRouteInformation = routeInformation;

        // The summary row is optional: the click listener and the faster transition are only
        // applied when it exists.
        mRouteSummary = (LinearLayout) mRouteInformation.findViewById(R.id.ll_route_summary);
        if (mRouteSummary != null) {
            mRouteSummary.setOnClickListener(this);

            final LayoutTransition transition = mRouteSummary.getLayoutTransition();
            if (transition != null) {
                // Shortens the summary's layout-transition animations to the configured quick
                // duration.
                int length = mRouteSummary.getResources()
                        .getInteger(R.integer.tt_quick_animation_small_items_duration_in_ms);
                transition.setDuration(length);
            }
        }

        mHighlighted = (ImageView) mRouteInformation.findViewById(R.id.iv_highlighted);
        mHorizontalDivider = mRouteInformation.findViewById(R.id.v_horizontalDivider);
        mTravelTimeTextView = (TextView) mRouteInformation.findViewById(R.id.tv_travel_time);
        mTravelTimeUnitsTextView = (TextView) mRouteInformation.findViewById(R.id.tv_travel_time_units);
        mTravelTimeTextContainer = (RelativeLayout) mRouteInformation.findViewById(R.id.rl_travel_time_container);
        // Every layout pass reports the container's current width to the presenter, which may call
        // enlargeTravelTimeTextSize in response; setNewTravelTimeTextSize keeps this loop from
        // repeating.
        mTravelTimeTextContainer.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight,
                    oldBottom) -> mUserActions.travelTimeTextSizeChanged(view.getWidth()));
        mTrafficTextView = (TextView) mRouteInformation.findViewById(R.id.tv_traffic_time_text);
        mExpandRouteInfoToggle = (ImageView) mRouteInformation.findViewById(R.id.iv_expand_route_information);
        // Starts as a static down arrow; updateToggleButton later replaces it with an animated
        // drawable.
        mExpandRouteInfoToggle.setImageDrawable(ContextCompat.getDrawable(mRouteInformation.getContext(),
                R.drawable.ic_arrow_down));
        mTrafficDelayStringResource = mRouteInformation.getResources()
                .getString(R.string.tt_mobile_plan_route_traffic_delay);
        // Masking with 0xFFFFFF drops the alpha byte so the value fits the six-digit form:
        // 0xFF336699 becomes "#336699", and %06X pads small values, as in 0x0000FF giving
        // "#0000FF".
        mTrafficDelayColorEmphasisResource = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(
                    mRouteInformation.getContext(),
                    R.color.text_emphasis)));
    }

    public void setUserActions(RouteInformationContract.UserActions userActions) {
        mUserActions = userActions;
    }

    /**
     * Inflates the expanded layout without attaching it, adds it to ll_route_information, then
     * looks it up by id and gives it full width and content height. expandView only calls this
     * while the panel field is null.
     */
    private void createRouteExpandedInformationPanel() {
        final Context context = mRouteInformation.getContext();
        final LinearLayout routeInformation = (LinearLayout) mRouteInformation.findViewById(R.id.ll_route_information);
        final LayoutInflater inflater = LayoutInflater.from(context);
        routeInformation.addView(inflater.inflate(R.layout.route_expanded_information,
                routeInformation, false));
        mRouteExpandedInformation = (LinearLayout) routeInformation.findViewById(R.id.ll_route_expanded_information);

        if (mRouteExpandedInformation != null) {
            // Clicks on the expanded area reach the same onClick as the summary, so either area
            // toggles the panel.
            mRouteExpandedInformation.setOnClickListener(this);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mRouteExpandedInformation.setLayoutParams(layoutParams);

            mTravelDistanceTextView = (TextView) mRouteExpandedInformation.findViewById(R.id.tv_travel_distance);
            mArrivalTimeTextView = (TextView) mRouteExpandedInformation.findViewById(R.id.tv_arrival_time);

            final View addToMyRoutesButton = mRouteExpandedInformation
                    .findViewById(R.id.btn_add_to_my_routes);
            addToMyRoutesButton.setOnClickListener(v -> mUserActions.addToMyRouteClicked());
        }
    }

    /**
     * Splits on spaces, dropping empty pieces. With exactly two pieces, only the first is bold;
     * otherwise the whole text is bold. For example, "12 km" gives "<b>12</b> km", " 12   km "
     * also gives "<b>12</b> km", and "1 h 5 min" has four pieces and is bolded entirely.
     */
    private static Spanned boldTextSplitBySpace(String text) {
        List<String> textSplitBySpace = Splitter.on(' ')
                .omitEmptyStrings()
                .trimResults()
                .splitToList(text);

        return textSplitBySpace.size() == 2
                ? Html.fromHtml(HTML_BOLD_TAG_START + textSplitBySpace.get(0) + HTML_BOLD_TAG_END + " "
                        + textSplitBySpace.get(1)) : Html.fromHtml(HTML_BOLD_TAG_START + text + HTML_BOLD_TAG_END);
    }

    @Override
    public void setTravelTimeText(Integer travelTime) {
        TimeOffsetFormatter.FormattedTimeOffset formattedTime = getFormattedTimeOffset(
                mTravelTimeTextView.getContext(), travelTime);

        String timeString = formattedTime.getTime() + " ";
        mTravelTimeTextView.setText(timeString);
        mTravelTimeUnitsTextView.setText(formattedTime.getUnits());
    }

    @Override
    public void setTrafficOnRouteText(boolean hasTraffic, int delayTime) {
        if (!hasTraffic) {
            mTrafficTextView.setText(R.string.tt_mobile_plan_route_zero_traffic_delay);
        } else {
            TimeOffsetFormatter.FormattedTimeOffset formattedTime = getFormattedTimeOffset(
                    mTrafficTextView.getContext(), delayTime);
            if (formattedTime.getTime() != null && formattedTime.getUnits() != null) {

                String trafficDelayString = HTML_BIG_TAG_START + HTML_BOLD_TAG_START + formattedTime.getTime()
                        + HTML_BOLD_TAG_END + HTML_BIG_TAG_END + " " + formattedTime.getUnits();
                trafficDelayString = "<font color=" + mTrafficDelayColorEmphasisResource + ">"
                        + String.format(mTrafficDelayStringResource, trafficDelayString) + "</font>";
                Spanned trafficDelayTextSpanned = Html.fromHtml(trafficDelayString);

                mTrafficTextView.setText(trafficDelayTextSpanned);
                mTrafficTextView.setVisibility(View.VISIBLE);
            } else {
                mTrafficTextView.setText(R.string.tt_mobile_plan_route_zero_traffic_delay);
            }
        }
    }

    @Override
    public void setTravelDistance(String travelDistance) {
        Spanned distanceTextSpanned = boldTextSplitBySpace(travelDistance);

        if (mTravelDistanceTextView != null) {
            mTravelDistanceTextView.setText(distanceTextSpanned);
        }
    }

    @Override
    public void setArrivalTime(String arrivalTime) {
        Spanned arrivalTimeTextSpanned = boldTextSplitBySpace(arrivalTime);

        if (mArrivalTimeTextView != null) {
            mArrivalTimeTextView.setText(arrivalTimeTextSpanned);
        }
    }

    @Override
    public void enlargeTravelTimeTextSize(int newSize) {
        mTravelTimeTextContainer.post(() -> {
            setNewTravelTimeTextSize(newSize);
        });
    }

    @Override
    public void onClick(View v) {
        mUserActions.onClick();
    }

    @Override
    public void expandView() {
        if (mRouteExpandedInformation == null) {
            createRouteExpandedInformationPanel();
        }

        if (mRouteExpandedInformation != null) {
            mRouteExpandedInformation.setVisibility(View.VISIBLE);

        }

        updateToggleButton(true);
    }

    @Override
    public void contractView() {
        if (mRouteExpandedInformation != null) {
            mRouteExpandedInformation.setVisibility(View.GONE);
        }

        updateToggleButton(false);
    }

    @Override
    public void show() {
        if (mRouteInformation.getVisibility() == View.GONE) {
            mRouteInformation.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (mRouteInformation.getVisibility() == View.VISIBLE) {
            mRouteInformation.setVisibility(View.GONE);
        }
    }

    @Override
    public void enableExpanding(boolean enable) {
        mExpandRouteInfoToggle.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        // INVISIBLE keeps the marker's and the toggle's space, so the row does not shift when the
        // highlight changes.
        final int visibility = highlighted ? View.VISIBLE : View.INVISIBLE;
        mHighlighted.setVisibility(visibility);
        mExpandRouteInfoToggle.setVisibility(visibility);

        Context context = mRouteInformation.getContext();
        final int backgroundColorResource = highlighted ? R.color.white : R.color.light;
        mRouteInformation.setBackgroundColor(ContextCompat.getColor(context, backgroundColorResource));
    }

    @Override
    public void showHorizontalDivider(boolean show) {
        mHorizontalDivider.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNoTrafficOnRoute(boolean show) {
        // INVISIBLE rather than GONE keeps the row height when the traffic text is hidden.
        mTrafficTextView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Widens the container's footprint by adding a right margin equal to the shortfall. For
     * example, width 120 and newSize 150 give rightMargin 30. Nothing changes before the first
     * layout, when the width is 0, or when newSize is not larger, and any existing margin is kept.
     */
    public void setNewTravelTimeTextSize(int newSize) {
        final int oldSize = mTravelTimeTextContainer.getWidth();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTravelTimeTextContainer
                .getLayoutParams();
        // The margin is set only when it changes: setting it lays the container out again, and
        // its layout listener asks for this size again (the width does not grow by the margin).
        if (oldSize > 0 && newSize > oldSize && params.rightMargin != newSize - oldSize) {
            params.setMargins(params.leftMargin, params.topMargin, newSize - oldSize, params.bottomMargin);
            mTravelTimeTextContainer.setLayoutParams(params);
        }
    }


    /**
     * Expanding shows the triangle-to-flat drawable and contracting shows the reverse; if the
     * drawable is Animatable, it is started at once so the icon morphs.
     */
    private void updateToggleButton(boolean expand) {
        final Drawable drawableRes;
        if (expand) {
            drawableRes = ContextCompat.getDrawable(mRouteInformation.getContext(),
                    R.drawable.triangular_line_to_flat_line);
        } else {
            drawableRes = ContextCompat.getDrawable(mRouteInformation.getContext(),
                    R.drawable.flat_line_to_triangular_line);
        }

        mExpandRouteInfoToggle.setImageDrawable(drawableRes);

        if (drawableRes instanceof Animatable) {
            ((Animatable)drawableRes).start();
        }
    }

    /**
     * Passes the value through to TimeOffsetFormatter, whose time and unit strings both text
     * setters read.
     */
    private static TimeOffsetFormatter.FormattedTimeOffset getFormattedTimeOffset(Context context, int millis) {
        return TimeOffsetFormatter.formatTimeOffset(context, millis);
    }
}
