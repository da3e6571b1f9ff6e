/*
 * Builds the settings screen from R.xml.settings and reacts to each preference change through a
 * SharedPreferences listener that is registered in onCreate and removed in onDestroy. Turning on
 * the sticky calendar notification disables and clears the send-notification checkbox, then
 * reposts or cancels the calendar notification. A colour change reposts the sticky notification.
 * Language and horoscope changes set MainActivity2.reloadView, and a language change also
 * refreshes widgets and notifications. Changes to notification timing re-create the app alarms. A
 * static helper derives a randomized horoscope prefetch time that falls before the chosen
 * notification time.
 */
package np.com.nepalipatro.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Random;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.notification.AppNotifications;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.Utils;

public class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * One minute in milliseconds. It is the smallest amount the prefetch time is moved earlier.
     */
    private static final long ONE_MINUTE = 60000L;

    private SharedPreferences prefs;
    /**
     * Normally set by onAttach. onCreate falls back to getActivity when onAttach has not set it
     * yet.
     */
    private Activity context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        if (context == null) {
            context = getActivity();
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // This registration is paired with the unregister call in onDestroy. Without that pairing,
        // the listener would keep receiving changes after the fragment is gone.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        // disable checkbox notification
        CheckBoxPreference checkBoxPreferenceShowNotification = (CheckBoxPreference) findPreference("checkPrefSendNotification");
        // While the sticky notification is on, the send-notification checkbox stays unchecked and
        // disabled, so only one of the two can be active.
        boolean switchPrefStickyNotifiation = prefs.getBoolean("checkPrefStickyNotification", false);
        if (switchPrefStickyNotifiation) {
            checkBoxPreferenceShowNotification.setEnabled(false);
            checkBoxPreferenceShowNotification.setChecked(false);
        }

        GTracker gTracker = new GTracker((App) context.getApplication());
        gTracker.sendScreenName("SETTINGS");
    }

    /**
     * Reads the "H:M" notification time (default "6:0") and returns an earlier time in the same
     * unpadded "H:M" form. A value without a colon or with non-numeric parts throws before any
     * calculation.
     */
    public static String getPrefHoroscopeNotifiyPrefetchTime(Context context) {
        String time = PrefsUtils.getString(context, "customPrefNotificationTime", "6:0");
        String timeChunks[] = time.split(":");
        int hours = Integer.parseInt(timeChunks[0]);
        int minute = Integer.parseInt(timeChunks[1]);

        // The calendar keeps the current seconds and milliseconds, which can move the result by
        // less than a minute.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minute);

        // The remote config value is in seconds. For example, 600 gives a maximum of 600000 ms.
        long timeMax = ((App) context.getApplicationContext()).getRemoteConfig().getLong("INIT_PREFETCH_HOROSCOPE_BEFORE") * 1000L;

        // random offset between one minute and the configured maximum before the notification time
        Random r = new Random();
        // Throws when the configured maximum is under 60 seconds, because the random range would
        // then be empty.
        if (ONE_MINUTE > timeMax) {
            throw new IllegalArgumentException("Start cannot exceed End.");
        }
        // Picks an offset from ONE_MINUTE up to timeMax. With timeMax 600000 and nextDouble 0.5,
        // this gives (int)(540001 * 0.5) + 60000 = 330000 ms, which is 5.5 minutes.
        long timeRemove = (int) ((long) ((timeMax - ONE_MINUTE + 1L) * r.nextDouble()) + ONE_MINUTE);
        long prefetchTime = cal.getTimeInMillis() - timeRemove;

        cal.setTimeInMillis(prefetchTime);
        // Continuing the example, 6:00:00 minus 5.5 minutes is 5:54:30, returned as "5:54". A
        // result before midnight falls on the previous day, but only the hour and minute are kept.
        return cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The listener fires for every key, so each block below filters on the key it handles.
        if (key.equals("checkPrefStickyNotification")) {
            CheckBoxPreference checkBoxPreferenceShowNotification = (CheckBoxPreference) findPreference("checkPrefSendNotification");
            boolean switchPrefStickyNotifiation = this.prefs.getBoolean("checkPrefStickyNotification", false);
            if (switchPrefStickyNotifiation) {
                checkBoxPreferenceShowNotification.setEnabled(false);
                checkBoxPreferenceShowNotification.setChecked(false);
            } else {
                checkBoxPreferenceShowNotification.setEnabled(true);
                // Turning sticky off re-enables the send-notification checkbox and checks it
                // again.
                checkBoxPreferenceShowNotification.setChecked(true);
            }

            boolean checkPrefStickyNotification = PrefsUtils.getBoolean(context, "checkPrefStickyNotification", true);
            if (checkPrefStickyNotification) {
                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The calendar notification is cancelled before reposting, so the sticky and normal variants never
                // show at the same time.
                mNotifyMgr.cancel(AppNotifications.CALENDAR_NOTIFICATION_ID);
                AppNotifications appNotifications = new AppNotifications(context.getApplicationContext());
                appNotifications.showCalendarNotificationSticky(true);
            } else {
                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.cancel(AppNotifications.CALENDAR_NOTIFICATION_ID);
                AppNotifications.isCalendarNotificationShowing = false;
            }
        }

        // Only the sticky variant uses the colour, so the notification is reposted with the new
        // colour only while sticky is on.
        if (key.equals("listPrefStickyNotificationColor")) {
            boolean checkPrefStickyNotification = PrefsUtils.getBoolean(context, "checkPrefStickyNotification", true);
            if (checkPrefStickyNotification) {
                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.cancel(AppNotifications.CALENDAR_NOTIFICATION_ID);
                AppNotifications appNotifications = new AppNotifications(context.getApplicationContext());
                appNotifications.showCalendarNotificationSticky(true);
            }
        }

        if (key.equals("listPrefHoroscope")) {
            // A static flag that MainActivity2 reads; the horoscope list change needs no other
            // action here.
            MainActivity2.reloadView = true;
        }
        if (key.equals("listPrefLanguage")) {
            Utils.updateAllWidget(context.getApplicationContext());
            Utils.resetNotifications(context.getApplicationContext());
            MainActivity2.reloadView = true;
        }

        // All three keys affect when notifications fire, so the alarms are rescheduled from the
        // new values.
        if (key.equals("checkPrefHoroscopeNotifiy") ||
                (key.equals("customPrefNotificationTime")) ||
                (key.equals("listPrefNotificationTimeZone"))) {
            Utils.reinitAppAlarams(context.getApplicationContext());
        }
    }

    @Override
    public void onDestroy() {
        // Uses the prefs field that onCreate set, so this depends on onCreate having run.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Kept as an Activity, which is what onCreate's getActivity fallback also supplies.
            this.context = (Activity) context;
        }
    }
}
