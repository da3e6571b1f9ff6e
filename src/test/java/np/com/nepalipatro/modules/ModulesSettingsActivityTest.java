/*
 * Robolectric test that the load-shedding module switch in ModulesSettingsActivity turns
 * MainActivity2's menu_ls entry and the sticky notification with id 5007 off and back on. It first
 * resets the UserPreferences singleton, stores English and ls_sticky, and fetches a schedule from
 * the backend, waiting until LULT is stored. It then opens the add-ons screen from the main
 * activity and toggles the switch twice, recreating the main activity each time to see the menu
 * entry follow. The helpers idle the looper, read the notification shadow and catch the exception
 * the switch listener ends with.
 */
package np.com.nepalipatro.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;

import np.com.nepalipatro.App;
import np.com.nepalipatro.Backend;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.R;
import np.com.nepalipatro.notification.AppNotifications;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.UserPreferences;
import np.com.nepalipatro.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ModulesSettingsActivityTest {

    @Test
    public void loadSheddingSwitchTurnsItsButtonAndStickyNotificationOffAndOn() throws Exception {
        // UserPreferences keeps the first app's preferences for the whole JVM.
        ReflectionHelpers.setStaticField(UserPreferences.class, "instance", null);
        // commit writes synchronously, so both values are in place before the fetch and the
        // notifications read them.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("listPrefLanguage", "en").putBoolean("ls_sticky", true).commit();
        Backend.start();
        ((App) app()).getDataLoader().executeLS(true);
        // Up to 600 tries of 50 ms, about 30 seconds, each sleeping and then idling the main
        // looper so the fetch's callbacks can run.
        for (int i = 0; i < 600 && !hasSchedule(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(hasSchedule());
        // The language path: the sticky notification is shown again.
        Utils.resetNotifications(app());
        assertNotNull(notification());

        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup();
        // With a stored schedule, the menu_ls entry is shown.
        assertNotEquals(View.GONE, main.get().findViewById(R.id.menu_ls).getVisibility());
        // openAddons only records the intent on the shadow; the add-ons activity is built from
        // that intent.
        main.get().openAddons();
        ModulesSettingsActivity addons = Robolectric.buildActivity(ModulesSettingsActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The fragment in R.id.list holds the module switches.
        SwitchPreference lsSwitch = (SwitchPreference) ((PreferenceFragment) addons.getFragmentManager()
                .findFragmentById(R.id.list)).findPreference("module_switch_ls");

        toggle(lsSwitch, false);
        assertNull(notification());
        assertFalse(AppNotifications.isLsNotificationShowing);
        // Recreated so the entry's visibility is set up again under the switch's new value.
        main.recreate();
        assertEquals(View.GONE, main.get().findViewById(R.id.menu_ls).getVisibility());

        // Server down, so that the fetch the switch starts leaves the stored schedule alone.
        Backend.stop();
        // Turning the switch on shows the notification again from the schedule stored earlier.
        toggle(lsSwitch, true);
        assertNotNull(notification());
        assertTrue(AppNotifications.isLsNotificationShowing);
        main.recreate();
        assertNotEquals(View.GONE, main.get().findViewById(R.id.menu_ls).getVisibility());
    }

    /** The switch's listener does its work, then stops at its hidden broadcast action. */
    private static void toggle(SwitchPreference lsSwitch, boolean on) {
        try {
            // The catch lets the test go on to check the preference write and the notification
            // change that the listener made before it threw.
            lsSwitch.setChecked(on);
        } catch (ArrayIndexOutOfBoundsException hiddenBroadcastAction) {
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The default is !on, so the assertion fails if the key was never written.
        assertEquals(on, PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("module_switch_ls", !on));
    }

    /** The fetched schedule is stored. */
    private static boolean hasSchedule() {
        // LULT defaults to 0, so any value above 0 means a fetch stored its time.
        return PrefsUtils.getLong(app(), "LULT", 0L) > 0;
    }

    private static Object notification() {
        // Null when no notification with id 5007 is posted.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5007);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
