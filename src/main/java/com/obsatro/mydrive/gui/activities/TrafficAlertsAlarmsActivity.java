/*
 * Shows the user's traffic alert alarms in a list whose first two rows are fixed, one for the
 * home-to-work trip and one for the work-to-home trip, followed by every other alarm. The activity
 * is the view half of a presenter pair. The presenter pushes alarm lists in through updateList and
 * asks for navigation through the open and close methods. The activity forwards lifecycle events,
 * back presses and row clicks to the presenter through mUserActions. Creating or editing an alarm
 * opens TrafficAlertsAlarmActivity, which receives UUIDs as intent extras.
 */
package com.obsatro.mydrive.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsatro.mydrive.R;
import com.obsatro.mydrive.commons.logging.Log;
import com.obsatro.mydrive.commons.utils.TomTomDateUtils;
import com.obsatro.mydrive.gui.Animations;
import com.obsatro.mydrive.gui.ToolbarActivityKt;
import com.obsatro.mydrive.gui.presenters.TrafficAlertsAlarmsContract;
import com.obsatro.mydrive.gui.presenters.TrafficAlertsAlarmsPresenter;
import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarm;
import com.obsatro.mydrive.ttcloud.navcloud.data.FavoriteWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

@Log(tag = "TrafficAlertsAlarmsActivity")
public class TrafficAlertsAlarmsActivity extends AppCompatActivity implements TrafficAlertsAlarmsContract.ViewActions {

    /**
     * Length of each weekday abbreviation shown in an alarm row.
     */
    private static final int NUMBER_OF_CHARACTERS_TO_DISPLAY = 3;

    private TrafficAlertsAlarmsAdapter mAdapter;

    private TrafficAlertsAlarmsContract.UserActions mUserActions;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic_alerts_alarms_activity);

        // The toolbar's back arrow goes to the presenter's clickBack, just like the hardware back
        // key. The lambda reads mUserActions when clicked, so the presenter assigned further down
        // is already set by then.
        ToolbarActivityKt.initializeToolbar(this, (Toolbar) findViewById(R.id.toolbar), v -> mUserActions.clickBack(), R.string.tt_mobile_menu_traffic_checker);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManagerForRecyclerView = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManagerForRecyclerView);

        mAdapter = new TrafficAlertsAlarmsAdapter();
        recyclerView.setAdapter(mAdapter);

        // The presenter is created last, after mAdapter is assigned, so an updateList call from
        // the presenter finds the adapter in place.
        mUserActions = new TrafficAlertsAlarmsPresenter(this, this);
    }

    @Override
    protected void onPause() {
        // The presenter pauses before the activity does and resumes after it, so its active span
        // stays inside the activity's resumed span.
        this.mUserActions.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mUserActions.resume();
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the activity finishes its own destruction.
        this.mUserActions.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen by itself; the presenter decides
        // and closes it through closeView.
        mUserActions.clickBack();
    }

    @Override
    public void openCreateAlarm(final UUID fromId, final UUID toId) {
        Intent intent = new Intent(this, TrafficAlertsAlarmActivity.class);
        // A new alarm is described only by its origin and destination UUIDs, such as the home and
        // work ids from an add row.
        intent.putExtra("TAA_ORIG", fromId);
        intent.putExtra("TAA_DEST", toId);
        startActivity(intent);
        Animations.nextScreenAnimation(this);
    }

    @Override
    public void openEditAlarm(final TrafficAlertsAlarm alarm) {
        Intent intent = new Intent(this, TrafficAlertsAlarmActivity.class);
        // Editing passes only the alarm's id, unlike creation, which passes the origin and
        // destination pair.
        intent.putExtra("TAA_ID", alarm.getId());
        startActivity(intent);
        Animations.nextScreenAnimation(this);
    }

    @Override
    public void updateList(final List<TrafficAlertsAlarm> trafficAlertsAlarmList) {
        mAdapter.setData(trafficAlertsAlarmList);
    }

    @Override
    public void startNextView(final Class<? extends Activity> nextActivityClass) {
        final Intent intent = new Intent(this, nextActivityClass);
        startActivity(intent);
        Animations.nextScreenAnimation(this);
    }

    @Override
    public void closeView(final boolean forward) {
        // The bool picks the transition direction: true plays the forward animation, false the
        // backward one.
        finish();
        if (forward) {
            Animations.nextScreenAnimation(this);
        } else {
            Animations.previousScreenAnimation(this);
        }
    }

    /**
     * Row layout: position 0 is home-to-work and position 1 is work-to-home, each drawn as an add
     * row if no such alarm exists and as an alarm row otherwise. Position 2 and beyond map to list
     * index position minus 2.
     */
    public class TrafficAlertsAlarmsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<TrafficAlertsAlarm> mTrafficAlertsAlarmsList;
        private TrafficAlertsAlarm mTrafficAlertsAlarmHomeToWork;
        private TrafficAlertsAlarm mTrafficAlertsAlarmWorkToHome;

        private final String mArriveAtString;
        private final String mHomeToWorkString;
        private final String mWorkToHomeString;

        private static final int TYPE_ADD_ALARM = 0;
        /**
         * View type ids; the two only have to differ.
         */
        private static final int TYPE_ALARM = 99;

        /**
         * The labels are read once through the enclosing activity's getString, which is why the
         * adapter is an inner class.
         */
        TrafficAlertsAlarmsAdapter() {
            this.mArriveAtString = getString(R.string.tt_mobile_traffic_alerts_alarm_arrive_at);
            this.mHomeToWorkString = getString(R.string.tt_mobile_traffic_alerts_alarm_home_to_work_lower);
            this.mWorkToHomeString = getString(R.string.tt_mobile_traffic_alerts_alarm_work_to_home_lower);
        }

        @Override
        public int getItemViewType(final int position) {
            switch (position) {
                case 0:
                    // The fixed rows switch type with their alarm, so one setData call can turn an
                    // add row into an alarm row.
                    return mTrafficAlertsAlarmHomeToWork == null ? TYPE_ADD_ALARM : TYPE_ALARM;

                case 1:
                    return mTrafficAlertsAlarmWorkToHome == null ? TYPE_ADD_ALARM : TYPE_ALARM;

                default:
                    // Rows from 2 on are always alarm rows, which lets onBindViewHolder cast their
                    // holder without a check.
                    return TYPE_ALARM;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            if (viewType == TYPE_ADD_ALARM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.traffic_alerts_alarms_list_add_alarm_item, parent, false);
                return new ViewHolderAddAlarm(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.traffic_alerts_alarms_list_alarm_item, parent, false);
                return new ViewHolderAlarm(view);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            switch (position) {
                // Adding from this row creates an alarm from HOME_ID to WORK_ID.
                case 0: { //HOME-WORK
                    if (holder instanceof ViewHolderAddAlarm) {
                        ((ViewHolderAddAlarm) holder).bind(
                            R.drawable.ic_list_work,
                            getString(R.string.tt_mobile_traffic_alerts_add_home_to_work),
                            FavoriteWrapper.HOME_ID,
                            FavoriteWrapper.WORK_ID);
                    } else if (holder instanceof ViewHolderAlarm) {
                        ((ViewHolderAlarm) holder).bind(R.drawable.ic_list_work, mTrafficAlertsAlarmHomeToWork);
                    }
                    break;
                }
                // The ids are swapped compared with row 0: origin WORK_ID, destination HOME_ID.
                case 1: { //WORK-HOME
                    if (holder instanceof ViewHolderAddAlarm) {
                        ((ViewHolderAddAlarm) holder).bind(
                            R.drawable.ic_list_home,
                            getString(R.string.tt_mobile_traffic_alerts_add_work_to_home),
                            FavoriteWrapper.WORK_ID,
                            FavoriteWrapper.HOME_ID);
                    } else if (holder instanceof ViewHolderAlarm) {
                        ((ViewHolderAlarm) holder).bind(R.drawable.ic_list_home, mTrafficAlertsAlarmWorkToHome);
                    }
                    break;
                }
                default: {
                    // Example: with three remaining alarms, positions 2, 3 and 4 bind list entries
                    // 0, 1 and 2.
                    if (mTrafficAlertsAlarmsList != null) {
                        ((ViewHolderAlarm) holder).bind(R.drawable.ic_list_home, mTrafficAlertsAlarmsList.get(position - 2));
                    }
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // No rows until the first setData with a list; after that there are always the two
            // fixed rows. Example: 5 alarms that include both home/work trips leave 3 in the list,
            // giving 5 rows; an empty list gives the 2 add rows.
            return this.mTrafficAlertsAlarmsList != null ? this.mTrafficAlertsAlarmsList.size() + 2 : 0;
        }

        /**
         * Clears everything first, so a null argument empties the list entirely, fixed rows
         * included.
         */
        public void setData(final List<TrafficAlertsAlarm> trafficAlertsAlarmsList) {
            this.mTrafficAlertsAlarmsList = null;
            this.mTrafficAlertsAlarmHomeToWork = null;
            this.mTrafficAlertsAlarmWorkToHome = null;

            if (trafficAlertsAlarmsList != null) {
                // The copy is what gets shortened below, so the caller's list is not altered.
                this.mTrafficAlertsAlarmsList = new ArrayList<>(trafficAlertsAlarmsList);

                // If several alarms match the same trip, the last one seen becomes the fixed row.
                for (TrafficAlertsAlarm taa : trafficAlertsAlarmsList) {
                    if (FavoriteWrapper.HOME_ID.equals(taa.getFavoriteOrigin()) && FavoriteWrapper.WORK_ID.equals(taa.getFavoriteDestination())) {
                        mTrafficAlertsAlarmHomeToWork = taa;
                    } else if (FavoriteWrapper.WORK_ID.equals(taa.getFavoriteOrigin()) && FavoriteWrapper.HOME_ID.equals(taa.getFavoriteDestination())) {
                        mTrafficAlertsAlarmWorkToHome = taa;
                    }
                }

                // The fixed-row alarms are taken out of the general list so they are not shown a
                // second time under position 2 and beyond.
                this.mTrafficAlertsAlarmsList.remove(mTrafficAlertsAlarmHomeToWork);
                this.mTrafficAlertsAlarmsList.remove(mTrafficAlertsAlarmWorkToHome);
            }

            // A full refresh is needed because the row count and the fixed rows' view types may
            // both have changed.
            notifyDataSetChanged();
        }

        public class ViewHolderAlarm extends RecyclerView.ViewHolder {
            final ImageView mIcon;
            final TextView mTextViewOne;
            final TextView mTextViewTwo;
            final TextView mTextViewThree;
            final CheckedTextView mCheckedTextView;
            final View mItemView;

            public ViewHolderAlarm(final View itemView) {
                super(itemView);
                this.mItemView = itemView;
                this.mIcon = itemView.findViewById(R.id.taa_icon);
                this.mTextViewOne = itemView.findViewById(R.id.taa_text_one);
                this.mTextViewTwo = itemView.findViewById(R.id.taa_text_two);
                this.mTextViewThree = itemView.findViewById(R.id.taa_text_three);
                this.mCheckedTextView = itemView.findViewById(R.id.taa_toggle);
            }

            public void bind(final int iconResource, final TrafficAlertsAlarm trafficAlertsAlarm) {
                mIcon.setImageResource(iconResource);

                // Only the origin is checked: a HOME_ID origin gets the home-to-work label and
                // every other origin gets work-to-home, the general list rows included.
                if (FavoriteWrapper.HOME_ID.equals(trafficAlertsAlarm.getFavoriteOrigin())) {
                    mTextViewOne.setText(mHomeToWorkString);
                } else {
                    mTextViewOne.setText(mWorkToHomeString);
                }

                // When the days are null, the text view keeps whatever text it already had. The
                // days are handed on as a copy, so reordering them leaves the alarm's own list as is.
                if (trafficAlertsAlarm.getDaysOfTheWeek() != null) {
                    mTextViewTwo.setText(getDaysOfTheWeekString(new ArrayList<>(trafficAlertsAlarm.getDaysOfTheWeek())));
                }

                mTextViewThree.setText(getArriveAtTimeString(trafficAlertsAlarm.getArrivalHour(), trafficAlertsAlarm.getArrivalMinutes()));

                // Listeners are set again on every bind, so a recycled holder reports the alarm it
                // currently shows.
                mItemView.setOnClickListener(view -> {
                    mUserActions.editAlarm(trafficAlertsAlarm);
                });

                // The state is set before the listener is attached. A click asks the presenter for
                // the opposite of the state currently shown, and the toggle is not changed here.
                mCheckedTextView.setChecked(trafficAlertsAlarm.isEnabled());
                mCheckedTextView.setOnClickListener(v -> {
                    mUserActions.enableAlarm(trafficAlertsAlarm, !mCheckedTextView.isChecked());
                });
            }

            private String getDaysOfTheWeekString(final List<Integer> daysOfTheWeeks) {
                // Boxed, so the add below inserts the Sunday value at index 0.
                Integer sunday = Calendar.SUNDAY;
                // Modifies the order of the days in the list only if the week starts on Sunday
                if (Calendar.getInstance().getFirstDayOfWeek() == Calendar.SUNDAY) {
                    if (daysOfTheWeeks.contains(sunday)) {
                        // Inserting Sunday at the front and dropping the last entry moves Sunday
                        // from last to first. This only holds when Sunday is the last entry.
                        daysOfTheWeeks.add(0, sunday);
                        // size() - 1 is an int, so this removes by index, the last entry. Example:
                        // [2, 3, 1] becomes [1, 2, 3, 1] and then [1, 2, 3].
                        daysOfTheWeeks.remove(daysOfTheWeeks.size() - 1);
                    }
                }

                // 21 is only the starting capacity; the builder grows as needed.
                StringBuilder stringBuilder = new StringBuilder(21);

                for (Integer i : daysOfTheWeeks) {
                    if (daysOfTheWeeks.contains(i)) {
                        stringBuilder.append(updateDaysOfWeekString(i));
                    }
                }

                String result = stringBuilder.toString();
                // Removes the trailing ", " left by the last day, e.g. "Mon, Tue, " becomes "Mon,
                // Tue". An empty days list skips this and returns "".
                if (!result.isEmpty()) {
                    result = result.substring(0, result.length() - 2);
                }
                return result;
            }

            private String updateDaysOfWeekString(final int value) {
                String daysOfTheWeek = TomTomDateUtils.dayTextToDisplay(value, NUMBER_OF_CHARACTERS_TO_DISPLAY);
                // Capitalises the first letter, lowercases the rest and adds a separator, so a day
                // text such as "MON" becomes "Mon, ".
                return daysOfTheWeek.substring(0, 1).toUpperCase() + daysOfTheWeek.substring(1).toLowerCase() + ", ";
            }

            private String getArriveAtTimeString(final int arrivalHour, final int arrivalMinute) {
                String hourString;
                // Only the hour and minute are set; the rest of the current date and time stays,
                // but the patterns below print only hour and minute (and AM/PM).
                Calendar calendar = Calendar.getInstance();

                calendar.set(Calendar.HOUR_OF_DAY, arrivalHour);
                calendar.set(Calendar.MINUTE, arrivalMinute);

                // Follows the device's 24-hour setting. Example: 17:05 prints as "17:05", or as
                // "05:05 PM" in 12-hour mode.
                if (DateFormat.is24HourFormat(getApplicationContext())) {
                    hourString = new SimpleDateFormat("HH:mm").format(calendar.getTime());
                } else {
                    hourString = new SimpleDateFormat("hh:mm aa").format(calendar.getTime());
                }

                // The arrive-at label and the formatted time, joined by a space.
                return mArriveAtString + " " + hourString;
            }
        }

        public class ViewHolderAddAlarm extends RecyclerView.ViewHolder {
            final ImageView mIcon;
            final TextView mTextViewOne;
            final View mItemView;

            public ViewHolderAddAlarm(final View itemView) {
                super(itemView);
                this.mItemView = itemView;
                this.mIcon = itemView.findViewById(R.id.taa_icon);
                this.mTextViewOne = itemView.findViewById(R.id.taa_text_one);
            }

            public void bind(final int iconResource, final String textViewString, final UUID fromId, final UUID toId) {
                mIcon.setImageResource(iconResource);
                mTextViewOne.setText(textViewString);

                mItemView.setOnClickListener(view -> {
                    // The row's fixed origin and destination ids go to the presenter, which may
                    // then call openCreateAlarm.
                    mUserActions.addAlarm(fromId, toId);
                });
            }
        }
    }
}
