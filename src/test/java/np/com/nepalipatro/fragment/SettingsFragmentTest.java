/*
 * Checks the settings screen opened from the main activity: a language change rebuilds the main
 * screen in that language, a destroyed settings screen stops reacting to preference writes, and
 * the notification time and zone settings rearm the calendar alarm. openSettings and calendarAlarm
 * are public so other tests can reuse them, and calendarAlarm finds the alarm through
 * AlarmHelperTest.scheduledAlarm.
 */
package np.com.nepalipatro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.SettingsActivity;
import np.com.nepalipatro.helpers.AlarmHelperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** The settings screen as the drawer's position 10 opens it. */
    public static SettingsFragment openSettings(MainActivity2 main) {
        // Position 10 starts SettingsActivity instead of swapping a fragment, so the started
        // intent is checked and the activity is built from it.
        main.selectNavigationItem(10);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** When and to what the calendar notification's alarm goes off, in the zone. */
    public static Calendar calendarAlarm(TimeZone zone) {
        Calendar at = Calendar.getInstance(zone);
        // The trigger is an instant; the zone only decides how its hour and minute read.
        at.setTimeInMillis(AlarmHelperTest.scheduledAlarm("np.com.nepalipatro.action.CALENDAR_NOTIFICATION").getTriggerAtMs());
        return at;
    }

    @Test
    public void languageRebuildsTheMainScreenInIt() {
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        SettingsFragment settings = openSettings(controller.get());
        // The main screen is stopped while the language is set, as when settings is on top, and
        // then restarted.
        controller.pause().stop();
        ((ListPreference) settings.findPreference("listPrefLanguage")).setValue("en");
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // By the time the main screen is back, the reload request has been handled and cleared.
        assertFalse(MainActivity2.reloadView);
        ListView drawer = (ListView) controller.get().findViewById(R.id.navigation_drawer);
        // Drawer item 10 now reads in English.
        assertEquals("Settings", ((TextView) drawer.getAdapter().getView(10, null, drawer)).getText().toString());
        // a screen opened now takes English with its region
        SettingsActivity english = Robolectric.buildActivity(SettingsActivity.class).create().get();
        // A newly built screen takes the US English locale.
        assertEquals(Locale.US, english.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void aClosedSettingsScreenNoLongerActsOnChanges() {
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsFragment settings = (SettingsFragment) screen.get().getFragmentManager().findFragmentById(R.id.settings_container);
        screen.pause().stop().destroy();
        // Cleared first, so any listener still acting on the write would show by setting it again.
        MainActivity2.reloadView = false;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("listPrefHoroscope", "1").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity2.reloadView);
        assertFalse(settings.isAdded());
    }

    @Test
    public void notificationTimeAndZoneRearmTheCalendarAlarm() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        TimeZone nepal = TimeZone.getTimeZone("Asia/Kathmandu");
        // Before any setting, the alarm is at 6 o'clock Nepal time.
        assertEquals(6, calendarAlarm(nepal).get(Calendar.HOUR_OF_DAY));

        SettingsFragment settings = openSettings(main);
        // what TimePreference stores when its dialog is closed with 7:30
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("customPrefNotificationTime", "7:30").commit();
        Calendar at = calendarAlarm(nepal);
        // Writing the preference alone rearms the alarm while the settings screen is open, here to
        // 7:30.
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        TimeZone saved = TimeZone.getDefault();
        TimeZone device = TimeZone.getTimeZone("America/New_York");
        // The device zone is switched so the hour can be read in it; finally puts the old zone
        // back for later tests.
        TimeZone.setDefault(device);
        try {
            ((ListPreference) settings.findPreference("listPrefNotificationTimeZone")).setValue("1");
            // With the zone preference at "1", the 7:30 is taken in the device's own zone, so the
            // hour reads 7 in New York time.
            assertEquals(7, calendarAlarm(device).get(Calendar.HOUR_OF_DAY));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
