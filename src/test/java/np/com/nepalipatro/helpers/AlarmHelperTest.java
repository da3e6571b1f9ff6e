/*
 * Tests the alarms AlarmHelper arms, through Robolectric's alarm, job and notification shadows:
 * the my-events reminder and its notification, re-arming at boot, the prefetch before the calendar
 * notification, and the load-shedding alerts with the sticky notification. Tests arm alarms
 * through AlarmHelper, find them by action with scheduledAlarm, fire them, and run
 * TimeTickAlarmIntentService.onHandleWork with the intent the alarm carried. setUp sets the
 * default zone to Nepal, some tests change it further, and tearDown restores the zone saved first.
 */
package np.com.nepalipatro.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;

import java.util.Calendar;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import np.com.nepalipatro.BootReceiver;
import np.com.nepalipatro.MyEventsFixture;
import np.com.nepalipatro.activity.LoadsheddingActivityTest;
import np.com.nepalipatro.lsdatabase.LoadSheddingDbUtils;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.UserPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmHelperTest {

    private Context app;
    /**
     * Shadow of the app's AlarmManager, used to fire armed alarms.
     */
    private ShadowAlarmManager alarms;
    /**
     * The default zone from before the test, restored in tearDown.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The event days are counted in Nepal time, as on the phones the app is made for.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(Constants.nepalTZ);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // JobIntentService keeps its enqueuer, with the job scheduler of this test, in a static map.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    @Test
    public void nextReminderIsArmedAndShownWhenItFires() {
        // Reminders at 00:01, earlier than now on most runs, still count on later days.
        MyEventsFixture.addEvent(app, "Birthday", 5, 1, 1, 3, 1);
        // Taking the fourth number as the reminder's days before and the fifth as its time, as the
        // column checks in MyEventsFragmentTest show: Rent at 3 days with 2 before falls tomorrow
        // at 00:01, Birthday at 5 with 3 before the day after.
        MyEventsFixture.addEvent(app, "Rent", 3, 2, 1, 2, 1);
        MyEventsFixture.addEvent(app, "Trip", 1, 0, 0);

        AlarmHelper.setMyEventsAlarm(app);

        ShadowAlarmManager.ScheduledAlarm alarm = scheduledAlarm(AlarmHelper.ACTION_MY_EVENTS_ALARM);
        // Expected trigger: tomorrow at 00:01:00.000 in the default zone, Nepal.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 1);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTimeInMillis(), alarm.triggerAtTime);

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Firing enqueues job 1000; the work is then run by hand with the alarm's intent.
        assertNotNull(shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(1000));
        Robolectric.buildService(AlarmHelper.TimeTickAlarmIntentService.class).create().get()
                .onHandleWork(shadowOf(alarm.operation).getSavedIntent());

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Rent", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Rent note", shown.extras.getString(Notification.EXTRA_TEXT));
        // After showing Rent, the alarm is armed again.
        assertNotNull(scheduledAlarm(AlarmHelper.ACTION_MY_EVENTS_ALARM));
    }

    @Test
    public void bootReArmsTheAlarmOnceTheReceiverIsEnabled() {
        ComponentName receiver = new ComponentName(app, BootReceiver.class);
        MyEventsFixture.addEvent(app, "Meeting", -2, 0, 1, 1, 900);
        AlarmHelper.setMyEventsAlarm(app);
        // A past event alone arms nothing and leaves the boot receiver at its default state.
        assertNull(scheduledAlarm(AlarmHelper.ACTION_MY_EVENTS_ALARM));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.getPackageManager().getComponentEnabledSetting(receiver));

        MyEventsFixture.addEvent(app, "Birthday", 5, 1, 1, 3, 800);
        AlarmHelper.setMyEventsAlarm(app);
        // Arming a coming reminder also enables the boot receiver.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));

        // All alarms are cleared, so only the boot broadcast can arm one again.
        ShadowAlarmManager.reset();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(scheduledAlarm(AlarmHelper.ACTION_MY_EVENTS_ALARM));
        assertNotNull(shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(1000));
    }

    @Test
    public void thePrefetchIsArmedBeforeTheCalendarNotificationWithTheDeviceOnUtc() {
        // The device is on UTC while the notification time is set in Nepal time, so the two zones
        // must not be mixed.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The notification three hours from now, Nepal time.
        Calendar nepal = Calendar.getInstance(Constants.nepalTZ);
        nepal.add(Calendar.HOUR_OF_DAY, 3);
        // Stored as hour:minute without padding, for example 9:5.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("customPrefNotificationTime", nepal.get(Calendar.HOUR_OF_DAY) + ":" + nepal.get(Calendar.MINUTE)).commit();

        AlarmHelper.setCalendarNotificationAlarm(app);
        // Gap between the two triggers in milliseconds; 3600000 is one hour.
        long before = scheduledAlarm(AlarmHelper.ACTION_CALENDAR_NOTIFICATION).triggerAtTime - scheduledAlarm(AlarmHelper.ACTION_PREFETCH).triggerAtTime;
        // INIT_PREFETCH_HOROSCOPE_BEFORE: up to an hour before.
        assertTrue(String.valueOf(before), before > 0 && before <= 3600000L);
    }

    @Test
    public void theLoadSheddingAlarmAlertsBeforeTheLightsGoOffOrComeOnAndRenewsTheStickyNotification() {
        // Clears the cached UserPreferences so it rereads the preferences written next.
        ReflectionHelpers.setStaticField(UserPreferences.class, "instance", null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("listPrefLanguage", "en").putBoolean("ls_sticky", true).commit();
        // Group 1, every day: lights off from 12:30 to 14:00.
        LoadSheddingDbUtils.inserToDbFromJson(LoadsheddingActivityTest.scheduleJson("1230-1400"), app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        // At 12:15, fifteen minutes before the cut, both the alert 5009 and the sticky 5007 show.
        fireLoadSheddingAlarmAt(12, 15);
        // Fired, it arms itself again and leaves the other alarms alone.
        assertNotNull(scheduledAlarm(AlarmHelper.ACTION_LOAD_SHEDDING));
        assertNull(scheduledAlarm(AlarmHelper.ACTION_CALENDAR_NOTIFICATION));
        assertEquals("Group 1: lights on / Lights go off in 00:15", texts(notifications.getNotification(5009)));
        assertEquals("Group 1: lights on / Lights go off in 00:15", texts(notifications.getNotification(5007)));
        manager.cancelAll();
        // With all cleared, one minute later only the sticky one is renewed, now at 00:14.
        fireLoadSheddingAlarmAt(12, 16);
        assertNull(notifications.getNotification(5009));
        assertEquals("Group 1: lights on / Lights go off in 00:14", texts(notifications.getNotification(5007)));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ls_off_notification", false).commit();
        // With off alerts turned off, 12:15 alerts nothing, while 15 minutes before the lights
        // come back still does.
        fireLoadSheddingAlarmAt(12, 15);
        assertNull(notifications.getNotification(5009));
        fireLoadSheddingAlarmAt(13, 45);
        assertEquals("Group 1: lights off / Lights come on in 00:15", texts(notifications.getNotification(5009)));

        // Neither alerts nor the sticky notification: no alarm.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ls_notification", false).putBoolean("ls_sticky", false).commit();
        AlarmHelper.setLoadSheddingAlarm(app);
        assertNull(scheduledAlarm(AlarmHelper.ACTION_LOAD_SHEDDING));
    }

    /** Arms the load-shedding alarm with the local time at hour:minute, fires it and runs its work. */
    private void fireLoadSheddingAlarmAt(int hour, int minute) {
        // An offset that makes local time now exactly hour:minute: currentTimeMillis % 86400000 is
        // the time since UTC midnight, so at 06:30 UTC a target of 12:15 gives an offset of 5 h 45
        // min.
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute) * 60000L - System.currentTimeMillis() % 86400000L), "local"));
        AlarmHelper.setLoadSheddingAlarm(app);
        ShadowAlarmManager.ScheduledAlarm alarm = scheduledAlarm(AlarmHelper.ACTION_LOAD_SHEDDING);
        // The alarm must fall within the next minute of that local time.
        long wait = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= 60000);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the alarm's work directly, as the job would.
        Robolectric.buildService(AlarmHelper.TimeTickAlarmIntentService.class).create().get()
                .onHandleWork(shadowOf(alarm.operation).getSavedIntent());
    }

    private static String texts(Notification notification) {
        // Title and text of a notification, joined by " / ".
        return notification.extras.getString(Notification.EXTRA_TITLE) + " / " + notification.extras.getString(Notification.EXTRA_TEXT);
    }

    /** The app's armed alarm with that action, among its other alarms, or null. */
    public static ShadowAlarmManager.ScheduledAlarm scheduledAlarm(String action) {
        AlarmManager manager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            // Matches on the action of the intent saved in each alarm's PendingIntent; the first
            // match is returned.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }
}
