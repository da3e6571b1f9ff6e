package np.com.nepalipatro.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.SwitchPreference;

import java.util.Calendar;
import java.util.TimeZone;

import np.com.nepalipatro.BootReceiver;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.fragment.SettingsFragment;
import np.com.nepalipatro.fragment.SettingsFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CalendarNotificationTest {

    private static Notification shown() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5001);
    }

    @Test
    public void theAlarmGoingOffShowsTodaysDateAndArmsAgain() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity2.class).setup();
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        Intent fired = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (AlarmHelper.ACTION_CALENDAR_NOTIFICATION.equals(intent.getAction())) {
                fired = intent;
            }
        }
        assertNull(shown());

        // the broadcast reaches BootReceiver, which re-arms and hands the intent to the alarm service
        shadowOf(alarmManager).getScheduledAlarms().clear();
        new BootReceiver().onReceive(app, fired);
        assertEquals(6, SettingsFragmentTest.calendarAlarm(TimeZone.getTimeZone("Asia/Kathmandu")).get(Calendar.HOUR_OF_DAY));
        Robolectric.buildService(AlarmHelper.TimeTickAlarmIntentService.class).create().get().onHandleWork(fired);

        Notification notification = shown();
        // the BS date stops at the calendar store's hidden reader: the AD date stands alone
        String year = String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("Asia/Kathmandu")).get(Calendar.YEAR));
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).endsWith(year));
        assertEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void theStickySwitchShowsAndRemovesTheOngoingNotification() {
        SettingsFragment settings = SettingsFragmentTest.openSettings(Robolectric.buildActivity(MainActivity2.class).setup().get());
        SwitchPreference sticky = (SwitchPreference) settings.findPreference("checkPrefStickyNotification");

        sticky.setChecked(true);
        assertTrue((shown().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertFalse(settings.findPreference("checkPrefSendNotification").isEnabled());

        sticky.setChecked(false);
        assertNull(shown());
    }
}
