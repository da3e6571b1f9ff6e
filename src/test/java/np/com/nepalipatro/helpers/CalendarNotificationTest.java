/*
 * Robolectric tests for the daily calendar notification. One test fires the scheduled calendar
 * alarm by hand and checks that the receiver re-arms it for hour 6 in Kathmandu time and queues
 * job 1000. It then runs the alarm service's work directly and inspects notification 5001. The
 * other test drives the sticky-notification switch in settings. Teardown clears JobIntentService's
 * static enqueuer map and the static showing flag, so the next test starts with a fresh scheduler
 * and a false flag.
 */
package np.com.nepalipatro.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;
import android.preference.SwitchPreference;
import android.support.v4.app.JobIntentService;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.fragment.SettingsFragment;
import np.com.nepalipatro.fragment.SettingsFragmentTest;
import np.com.nepalipatro.notification.AppNotifications;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CalendarNotificationTest {

    @After
    public void tearDown() {
        // JobIntentService keeps its enqueuer, with this test's job scheduler, in a static map.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        // AppNotifications keeps this flag in a static field that outlives the test, so it is set
        // back to false for the next one.
        AppNotifications.isCalendarNotificationShowing = false;
    }

    /**
     * Returns the notification posted under id 5001, or null when none is posted;
     * assertNull(shown()) relies on that null.
     */
    private static Notification shown() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5001);
    }

    @Test
    public void theAlarmGoingOffShowsTodaysDateAndArmsAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Setting up the main activity schedules the calendar alarm that
        // AlarmHelperTest.scheduledAlarm then finds by its action; operation is the PendingIntent
        // that alarm fires.
        Robolectric.buildActivity(MainActivity2.class).setup();
        PendingIntent alarm = AlarmHelperTest.scheduledAlarm(AlarmHelper.ACTION_CALENDAR_NOTIFICATION).operation;
        assertNull(shown());

        // the broadcast reaches BootReceiver, which arms the next one and queues the alarm service's work
        ShadowAlarmManager.reset();
        alarm.send();
        // Idling the main looper delivers the broadcast that the PendingIntent sent.
        shadowOf(Looper.getMainLooper()).idle();
        // Read after ShadowAlarmManager.reset(), the alarm found here can only be the one the
        // receiver armed again, and it must fall at hour 6 in Asia/Kathmandu.
        assertEquals(6, SettingsFragmentTest.calendarAlarm(TimeZone.getTimeZone("Asia/Kathmandu")).get(Calendar.HOUR_OF_DAY));
        // 1000 is the job id under which the work was queued with JobScheduler.
        assertNotNull(shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(1000));
        // The test scheduler does not run the queued job, so the service's onHandleWork is called
        // directly with the intent the alarm carried.
        Robolectric.buildService(AlarmHelper.TimeTickAlarmIntentService.class).create().get()
                .onHandleWork(shadowOf(alarm).getSavedIntent());

        Notification notification = shown();
        // the BS date stops at the calendar store's hidden reader: the AD date stands alone
        String year = String.valueOf(Calendar.getInstance(TimeZone.getTimeZone("Asia/Kathmandu")).get(Calendar.YEAR));
        // The year is taken in the Kathmandu zone, the zone the title is expected to use.
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).endsWith(year));
        // The notification from the alarm is a plain one, so the ongoing flag must be clear.
        assertEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void theStickySwitchShowsAndRemovesTheOngoingNotification() {
        SettingsFragment settings = SettingsFragmentTest.openSettings(Robolectric.buildActivity(MainActivity2.class).setup().get());
        SwitchPreference sticky = (SwitchPreference) settings.findPreference("checkPrefStickyNotification");

        // Checking the switch runs its change listener at once, so the ongoing notification is
        // posted before the next assertion.
        sticky.setChecked(true);
        assertTrue((shown().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // While sticky is on, the plain send-notification preference is disabled.
        assertFalse(settings.findPreference("checkPrefSendNotification").isEnabled());

        sticky.setChecked(false);
        // Unchecking cancels notification 5001 instead of posting a non-ongoing one.
        assertNull(shown());
    }
}
