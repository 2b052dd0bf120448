/*
 * Edits one traffic alert alarm: the time set with hour and minute arrows, an AM/PM toggle shown
 * only in 12-hour mode, the days of the week it repeats on, and a save button. The activity holds
 * no alarm state itself. Each click goes to the presenter as a user action, and the presenter
 * pushes results back through the view methods below, such as the hour, minutes, AM/PM, selected
 * days, save button state, title and closing. The presenter is built last in onCreate, after every
 * view field is bound, and it receives the launching intent and any saved state.
 */
package com.obsatro.mydrive.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.logging.Logger;
import com.obsatro.mydrive.commons.ui.TextViewWithCustomizableFont;
import com.obsatro.mydrive.commons.utils.TomTomDateUtils;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.ToolbarActivityKt;
import com.obsatro.mydrive.gui.presenters.TrafficAlertsAlarmContract;
import com.obsatro.mydrive.gui.presenters.TrafficAlertsAlarmPresenter;

import java.util.Calendar;

@Log(tag = "TrafficAlertsAlarmActivity")
public class TrafficAlertsAlarmActivity extends AppCompatActivity implements TrafficAlertsAlarmContract.ViewActions {

    /**
     * Intent extra keys for the intent that launches this screen; that intent is passed as a whole
     * to the presenter.
     */
    public static final String EXTRA_TRAFFIC_ALERT_ALARM_ID = "TAA_ID";
    public static final String EXTRA_TRAFFIC_ALERT_ALARM_ORIGIN = "TAA_ORIG";
    public static final String EXTRA_TRAFFIC_ALERT_ALARM_DESTINATION = "TAA_DEST";

    private static final String TIME_DIVISION = ":";

    /**
     * Title view inside the toolbar; it is shown only when the presenter sets a title.
     */
    private TextView mActionBarTitle;

    private TextViewWithCustomizableFont mTxtHours;
    private TextViewWithCustomizableFont mTxtMinutes;
    /**
     * The AM and PM labels are bound only when the device uses 12-hour time, so they stay null in
     * 24-hour mode.
     */
    private TextViewWithCustomizableFont mTxtAm;
    private TextViewWithCustomizableFont mTxtPm;

    private ImageView mBtnMonday;
    private ImageView mBtnTuesday;
    private ImageView mBtnWednesday;
    private ImageView mBtnThursday;
    private ImageView mBtnFriday;
    private ImageView mBtnSaturday;
    private ImageView mBtnSunday;
    private Button mSaveButton;

    /**
     * Presenter that receives every user action; it is null until the end of onCreate.
     */
    private TrafficAlertsAlarmContract.UserActions mUserActions;

    /**
     * One listener for all clickable views, dispatched by view id; day buttons pass the Calendar
     * day constants, the same values the presenter later hands back to enableDayOfTheWeek.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_monday:
                    mUserActions.clickDayOfTheWeek(Calendar.MONDAY);
                    break;
                case R.id.btn_tuesday:
                    mUserActions.clickDayOfTheWeek(Calendar.TUESDAY);
                    break;
                case R.id.btn_wednesday:
                    mUserActions.clickDayOfTheWeek(Calendar.WEDNESDAY);
                    break;
                case R.id.btn_thursday:
                    mUserActions.clickDayOfTheWeek(Calendar.THURSDAY);
                    break;
                case R.id.btn_friday:
                    mUserActions.clickDayOfTheWeek(Calendar.FRIDAY);
                    break;
                case R.id.btn_saturday:
                    mUserActions.clickDayOfTheWeek(Calendar.SATURDAY);
                    break;
                case R.id.btn_sunday:
                    mUserActions.clickDayOfTheWeek(Calendar.SUNDAY);
                    break;
                case R.id.btn_arrow_up_minutes:
                    mUserActions.clickMinutesUp();
                    break;
                case R.id.btn_arrow_down_minutes:
                    mUserActions.clickMinutesDown();
                    break;
                case R.id.btn_arrow_up_hours:
                    mUserActions.clickHoursUp();
                    break;
                case R.id.btn_arrow_down_hours:
                    mUserActions.clickHoursDown();
                    break;
                case R.id.btn_confirm_save:
                    mUserActions.clickSave();
                    break;
                case R.id.scheduler_traffic_alerts_alarm_am_pm:
                    mUserActions.toggleAmPm();
                    break;
                // Only the views registered in onCreate use this listener, so this branch is just
                // logged.
                default:
                    Logger.d("Received click event from unknown view -> ignoring");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.traffic_alerts_alarm_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's back arrow goes to the presenter, the same as the system back key.
        ToolbarActivityKt.initializeToolbar(this, toolbar, v -> mUserActions.clickBack());

        mActionBarTitle = toolbar.findViewById(R.id.tv_actionbar_title);

        findViewById(R.id.btn_arrow_up_hours).setOnClickListener(mClickListener);
        findViewById(R.id.btn_arrow_down_hours).setOnClickListener(mClickListener);

        findViewById(R.id.btn_arrow_up_minutes).setOnClickListener(mClickListener);
        findViewById(R.id.btn_arrow_down_minutes).setOnClickListener(mClickListener);

        mTxtHours = findViewById(R.id.txt_hours);

        final TextViewWithCustomizableFont txtTimeDivision = findViewById(R.id.txt_time_division);
        txtTimeDivision.setText(TIME_DIVISION);

        mTxtMinutes = findViewById(R.id.txt_minutes);

        // The AM/PM toggle stays in its layout default state unless the device uses 12-hour time;
        // only then is it made visible, bound and clickable.
        if (!DateFormat.is24HourFormat(this)) {
            LinearLayout amPmLayout = findViewById(R.id.scheduler_traffic_alerts_alarm_am_pm);

            amPmLayout.setVisibility(View.VISIBLE);

            mTxtAm = findViewById(R.id.txt_am);
            mTxtPm = findViewById(R.id.txt_pm);
            amPmLayout.setOnClickListener(mClickListener);
        }

        mBtnMonday = findViewById(R.id.btn_monday);
        final TextView lblMonday = findViewById(R.id.btn_monday_text);
        // Each day button is labelled with its upper-cased day name from the date utility.
        lblMonday.setText(TomTomDateUtils.dayTextToDisplay(Calendar.MONDAY, 1).toUpperCase());
        mBtnMonday.setOnClickListener(mClickListener);

        mBtnTuesday = findViewById(R.id.btn_tuesday);
        final TextView lblTuesday = findViewById(R.id.btn_tuesday_text);
        lblTuesday.setText(TomTomDateUtils.dayTextToDisplay(Calendar.TUESDAY, 1).toUpperCase());
        mBtnTuesday.setOnClickListener(mClickListener);

        mBtnWednesday = findViewById(R.id.btn_wednesday);
        final TextView lblWednesday = findViewById(R.id.btn_wednesday_text);
        mBtnWednesday.setOnClickListener(mClickListener);
        lblWednesday.setText(TomTomDateUtils.dayTextToDisplay(Calendar.WEDNESDAY, 1).toUpperCase());

        mBtnThursday = findViewById(R.id.btn_thursday);
        final TextView lblThursday = findViewById(R.id.btn_thursday_text);
        mBtnThursday.setOnClickListener(mClickListener);
        lblThursday.setText(TomTomDateUtils.dayTextToDisplay(Calendar.THURSDAY, 1).toUpperCase());

        mBtnFriday = findViewById(R.id.btn_friday);
        final TextView lblFriday = findViewById(R.id.btn_friday_text);
        mBtnFriday.setOnClickListener(mClickListener);
        lblFriday.setText(TomTomDateUtils.dayTextToDisplay(Calendar.FRIDAY, 1).toUpperCase());

        mBtnSaturday = findViewById(R.id.btn_saturday);
        final TextView lblSaturday = findViewById(R.id.btn_saturday_text);
        mBtnSaturday.setOnClickListener(mClickListener);
        lblSaturday.setText(TomTomDateUtils.dayTextToDisplay(Calendar.SATURDAY, 1).toUpperCase());

        mBtnSunday = findViewById(R.id.btn_sunday);
        final TextView lblSunday = findViewById(R.id.btn_sunday_text);
        mBtnSunday.setOnClickListener(mClickListener);
        lblSunday.setText(TomTomDateUtils.dayTextToDisplay(Calendar.SUNDAY, 1).toUpperCase());

        // The day buttons keep their layout order unless the locale's week starts on Sunday, in
        // which case the Sunday cell is moved to the front of the picker row.
        final Calendar cal = Calendar.getInstance();
        final int startDayOfWeek = cal.getFirstDayOfWeek();
        if (startDayOfWeek == Calendar.SUNDAY) {
            final LinearLayout layout = findViewById(R.id.scheduler_traffic_alerts_alarm_day_picker);
            final FrameLayout sunday = findViewById(R.id.day_picker_sunday_layout);

            // A view must be removed from its parent before it can be added again, so the order is
            // remove first, then insert at index 0.
            layout.removeView(sunday);
            layout.addView(sunday, 0);
        }

        mSaveButton = findViewById(R.id.btn_confirm_save);
        mSaveButton.setOnClickListener(mClickListener);

        // Built after every view is bound so that any view method the presenter calls from here on
        // finds its fields set.
        mUserActions = new TrafficAlertsAlarmPresenter(this, getIntent(), savedInstanceState, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results such as the one from the Play services error dialog started in
        // showErrorDialogFragment come back here with its request code and are handed to the
        // presenter.
        mUserActions.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The presenter writes its state into the bundle before the framework saves, and it gets
        // that bundle back through savedInstanceState in onCreate.
        mUserActions.onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen only closes when the presenter calls closeView.
        mUserActions.clickBack();
    }

    //region TrafficAlertsAlarmContracts' interface methods.
    @Override
    public void closeView() {
        finish();
        // Plays the backward screen transition after finishing.
        Animations.previousScreenAnimation(this);
    }

    @Override
    public void setTitle(final String title) {
        mActionBarTitle.setVisibility(View.VISIBLE);
        mActionBarTitle.setText(title);
    }

    /**
     * The hour arrives in 0 to 23 form and is converted for 12-hour display, then zero-padded; for
     * example 13 becomes 1 and shows as "01".
     */
    @Override
    public void setHour(int hour) {
        mTxtHours.setText(formatHoursOrMinutes(getHourValue(hour)));
    }

    @Override
    public void setMinutes(int minutes) {
        mTxtMinutes.setText(formatHoursOrMinutes(minutes));
    }

    @Override
    public void setAM() {
        // The AM/PM labels exist only in 12-hour mode, so the format is checked again before they
        // are used; the selected half is shown dark grey and the other half in the unselected
        // colour.
        if (!DateFormat.is24HourFormat(this)) {
            mTxtAm.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
            mTxtPm.setTextColor(ContextCompat.getColor(this, R.color.unselected));
        }
    }

    @Override
    public void setPM() {
        if (!DateFormat.is24HourFormat(this)) {
            mTxtPm.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
            mTxtAm.setTextColor(ContextCompat.getColor(this, R.color.unselected));
        }
    }

    /**
     * Shows the selected or unselected drawable on the button for a Calendar day constant. Values
     * outside Calendar.SUNDAY to Calendar.SATURDAY change nothing, and a null day throws when it
     * is unboxed in the switch.
     */
    @Override
    public void enableDayOfTheWeek(Integer dayOfTheWeek, boolean enabled) {
        int selectedBackground = R.drawable.btn_day_selected;
        final int unselectedBackground = R.drawable.btn_day_unselected;
        if (!enabled) {
            selectedBackground = unselectedBackground;
        }

        switch (dayOfTheWeek) {
            case Calendar.MONDAY:
                mBtnMonday.setImageResource(selectedBackground);
                break;
            case Calendar.TUESDAY:
                mBtnTuesday.setImageResource(selectedBackground);
                break;
            case Calendar.WEDNESDAY:
                mBtnWednesday.setImageResource(selectedBackground);
                break;
            case Calendar.THURSDAY:
                mBtnThursday.setImageResource(selectedBackground);
                break;
            case Calendar.FRIDAY:
                mBtnFriday.setImageResource(selectedBackground);
                break;
            case Calendar.SATURDAY:
                mBtnSaturday.setImageResource(selectedBackground);
                break;
            case Calendar.SUNDAY:
                mBtnSunday.setImageResource(selectedBackground);
                break;
            default:
        }
    }

    @Override
    public void showErrorDialogFragment(int errorCode, int requestCode) {
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        googleApiAvailability.showErrorDialogFragment(this, errorCode, requestCode);
    }

    @Override
    public void enableSaveButton(boolean enabled) {
        mSaveButton.setEnabled(enabled);
    }
    //endregion

    //region Helper methods
    private static String formatHoursOrMinutes(final int valueToFormat) {
        // Pads single digits to two characters: 7 gives "07", while 45 stays "45".
        return valueToFormat < 10 ? "0" + Integer.toString(valueToFormat) : Integer.toString(valueToFormat);
    }

    /**
     * In 12-hour mode, 13 to 23 become 1 to 11, and 0 (midnight) becomes 12. Noon, 12, passes
     * through unchanged, as does every hour in 24-hour mode.
     */
    private int getHourValue(int hour) {
        if (!DateFormat.is24HourFormat(this) && (hour > 12)) {
            return hour - 12;
        } else if (!DateFormat.is24HourFormat(this) && (hour == 0)) {
            return 12;
        } else {
            return hour;
        }
    }
    //endregion
}
