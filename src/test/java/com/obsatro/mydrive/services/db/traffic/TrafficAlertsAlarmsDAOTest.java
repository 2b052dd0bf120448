package com.obsatro.mydrive.services.db.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.obsatro.mydrive.services.traffic.TrafficAlertsAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

/**
 * Traffic alert alarms in the app's database: an alarm is stored with its home and work favourites,
 * arrival time and days, read back (positions to the micro-degree), changed, switched off and
 * removed; one without its favourites or days is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrafficAlertsAlarmsDAOTest {

    private static TrafficAlertsAlarm homeToWork() {
        TrafficAlertsAlarm alarm = new TrafficAlertsAlarm();
        alarm.setFavoriteOrigin(UUID.randomUUID());
        alarm.setFavoriteDestination(UUID.randomUUID());
        alarm.setFavoriteOriginLatitude(52.3731234);
        alarm.setFavoriteOriginLongitude(4.8922);
        alarm.setFavoriteDestinationLatitude(52.0907);
        alarm.setFavoriteDestinationLongitude(5.1214);
        alarm.setArrivalHour(9);
        alarm.setArrivalMinutes(15);
        alarm.setDaysOfTheWeek(Arrays.asList(Calendar.MONDAY, Calendar.FRIDAY));
        return alarm;
    }

    @Test
    public void anAlarmIsStoredChangedSwitchedOffAndRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        TrafficAlertsAlarm alarm = homeToWork();
        long id = TrafficAlertsAlarmsDAO.insertTrafficAlertsAlarm(context, alarm);
        assertTrue(id > 0);
        alarm.setId(id);

        TrafficAlertsAlarm stored = TrafficAlertsAlarmsDAO.getTrafficAlertsAlarm(context, id);
        assertEquals(alarm.getFavoriteOrigin(), stored.getFavoriteOrigin());
        assertEquals(52.373123, stored.getFavoriteOriginLatitude(), 1e-9);
        assertEquals(9, stored.getArrivalHour());
        assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.FRIDAY), stored.getDaysOfTheWeek());
        assertTrue(stored.isEnabled());

        stored.setArrivalHour(8);
        assertEquals(1, TrafficAlertsAlarmsDAO.updateTrafficAlertsAlarm(context, stored));
        assertEquals(8, TrafficAlertsAlarmsDAO.getTrafficAlertsAlarm(context, id).getArrivalHour());

        assertEquals(1, TrafficAlertsAlarmsDAO.enableTrafficAlertsAlarm(context, stored, false));
        assertFalse(TrafficAlertsAlarmsDAO.getTrafficAlertsAlarm(context, id).isEnabled());
        assertEquals(1, TrafficAlertsAlarmsDAO.getTrafficAlertsAlarms(context).size());

        assertEquals(1, TrafficAlertsAlarmsDAO.removeTrafficAlertsAlarm(context, stored));
        assertNull(TrafficAlertsAlarmsDAO.getTrafficAlertsAlarm(context, id));
    }

    @Test
    public void anAlarmWithoutFavouritesOrDaysIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        TrafficAlertsAlarm noDays = homeToWork();
        noDays.setDaysOfTheWeek(Arrays.asList());
        TrafficAlertsAlarm noDestination = homeToWork();
        noDestination.setFavoriteDestination(null);
        for (TrafficAlertsAlarm alarm : Arrays.asList(noDays, noDestination)) {
            try {
                TrafficAlertsAlarmsDAO.insertTrafficAlertsAlarm(context, alarm);
                fail("stored an incomplete alarm");
            } catch (IllegalArgumentException expected) {
                // The DAO checks its parameters before writing.
            }
        }
        assertTrue(TrafficAlertsAlarmsDAO.getTrafficAlertsAlarms(context).isEmpty());
    }
}
