package np.com.nepalipatro.helpers;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import np.com.nepalipatro.App;
import np.com.nepalipatro.BootReceiver;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.R;
import np.com.nepalipatro.fragment.SettingsFragment;
import np.com.nepalipatro.fragment.SuvaSaitFragment;
import np.com.nepalipatro.models.MyEventsDBHelper;
import np.com.nepalipatro.modules.ModulesUtils;
import np.com.nepalipatro.notification.AppNotifications;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.UserPreferences;
import np.com.nepalipatro.utils.Utils;

/**
 * Arms the alarm of the next my-events reminder, the daily alarms of the calendar notification
 * and the prefetch, and the load-shedding alarm of each minute, and runs the work of a fired
 * alarm. An alarm is a broadcast to BootReceiver, which re-arms the app's alarms (the
 * load-shedding alarm only itself) and hands the intent on, unchanged, to
 * TimeTickAlarmIntentService: that shows the due reminder or notification.
 */
public class AlarmHelper {

    /** Action of the my-events alarm's intent; its extras name the due event and reminder. */
    static final String ACTION_MY_EVENTS_ALARM = "np.com.nepalipatro.action.MY_EVENTS_ALARM";

    /** Action of the daily calendar notification's alarm, and of the prefetch shortly before it. */
    static final String ACTION_CALENDAR_NOTIFICATION = "np.com.nepalipatro.action.CALENDAR_NOTIFICATION";
    static final String ACTION_PREFETCH = "np.com.nepalipatro.action.PREFETCH";

    /** Action of the load-shedding alarm, each minute. */
    public static final String ACTION_LOAD_SHEDDING = "np.com.nepalipatro.action.LOAD_SHEDDING";

    private static final int MY_EVENTS_REQUEST_CODE = 1001;
    private static final int CALENDAR_REQUEST_CODE = 1003;
    private static final int PREFETCH_REQUEST_CODE = 1004;
    private static final int LOAD_SHEDDING_REQUEST_CODE = 1005;
    private static final int MY_EVENTS_NOTIFICATION_ID = 1002;
    private static final String MY_EVENTS_CHANNEL = "my_events";

    /**
     * Arms one alarm at the next reminder that getUpcomingEvents gives: its reminderdate days from
     * today at its actualTime (HHmm). With nothing upcoming no alarm is set. Arming enables the
     * boot receiver, so the alarm is armed again after a restart.
     */
    public static void setMyEventsAlarm(Context context) {
        MyEventsDBHelper db = new MyEventsDBHelper(context);
        Cursor c = db.getUpcomingEvents(context);
        if (c.moveToFirst()) {
            int actualTime = c.getInt(c.getColumnIndex("actualTime"));
            Calendar at = Calendar.getInstance();
            at.add(Calendar.DATE, c.getInt(c.getColumnIndex("reminderdate")));
            at.set(Calendar.HOUR_OF_DAY, actualTime / 100);
            at.set(Calendar.MINUTE, actualTime % 100);
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);

            Intent intent = myEventsIntent(context);
            intent.putExtra("eventId", c.getInt(c.getColumnIndex("id")));
            intent.putExtra("reminderId", c.getInt(c.getColumnIndex("reminderId")));
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), PendingIntent.getBroadcast(context,
                    MY_EVENTS_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            BootReceiver.bootReceiverEnable(context);
        }
        c.close();
        db.close();
    }

    public static void cancelMyEventsAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(context, MY_EVENTS_REQUEST_CODE, myEventsIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Arms the daily calendar notification at customPrefNotificationTime ("H:M", default "6:0"),
     * Nepal time or, when listPrefNotificationTimeZone is "1", device time: the next such moment.
     * While checkPrefHoroscopeNotifiy is on, the prefetch of rashifal and suva sait goes off a
     * little before it (SettingsFragment.getPrefHoroscopeNotifiyPrefetchTime, in the same zone).
     */
    public static void setCalendarNotificationAlarm(Context context) {
        TimeZone zone = "1".equals(PrefsUtils.getString(context, "listPrefNotificationTimeZone", "0"))
                ? TimeZone.getDefault() : Constants.nepalTZ;
        setDailyAlarm(context, CALENDAR_REQUEST_CODE, ACTION_CALENDAR_NOTIFICATION,
                PrefsUtils.getString(context, "customPrefNotificationTime", "6:0"), zone);
        if (PrefsUtils.getBoolean(context, "checkPrefHoroscopeNotifiy", true)) {
            setDailyAlarm(context, PREFETCH_REQUEST_CODE, ACTION_PREFETCH,
                    SettingsFragment.getPrefHoroscopeNotifiyPrefetchTime(context), zone);
        } else {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent(context, PREFETCH_REQUEST_CODE, ACTION_PREFETCH));
        }
        BootReceiver.bootReceiverEnable(context);
    }

    /**
     * Arms the load-shedding alarm at the start of the next minute while the add-on is on and its
     * alerts (ls_notification) or its sticky notification (ls_sticky) are; otherwise it is
     * cancelled.
     */
    public static void setLoadSheddingAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = alarmIntent(context, LOAD_SHEDDING_REQUEST_CODE, ACTION_LOAD_SHEDDING);
        if (ModulesUtils.isModuleEnabled(context, "module_switch_ls")
                && (UserPreferences.getNotification(context) || PrefsUtils.getBoolean(context, "ls_sticky", false))) {
            Calendar at = Calendar.getInstance();
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);
            at.add(Calendar.MINUTE, 1);
            alarmManager.set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), operation);
            BootReceiver.bootReceiverEnable(context);
        } else {
            alarmManager.cancel(operation);
        }
    }

    /** One alarm, to BootReceiver with the action, at the next "H:M" of the zone. */
    private static void setDailyAlarm(Context context, int requestCode, String action, String time, TimeZone zone) {
        String[] hm = time.split(":");
        Calendar at = Calendar.getInstance(zone);
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DATE, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), alarmIntent(context, requestCode, action));
    }

    /** The broadcast of an alarm, to BootReceiver with the action. */
    private static PendingIntent alarmIntent(Context context, int requestCode, String action) {
        return PendingIntent.getBroadcast(context, requestCode, new Intent(context, BootReceiver.class).setAction(action),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The calendar notification of a fired alarm: the sticky one is renewed quietly (a new day),
     * the normal one is shown while checkPrefSendNotification is on.
     */
    static void showCalendarNotification(Context context) {
        AppNotifications appNotifications = new AppNotifications(context);
        if (PrefsUtils.getBoolean(context, "checkPrefStickyNotification", false)) {
            appNotifications.showCalendarNotificationSticky(true);
        } else if (PrefsUtils.getBoolean(context, "checkPrefSendNotification", true)) {
            appNotifications.showCalendarNotificationNormal(false);
        }
    }

    /**
     * The load-shedding work of the minute alarm while the add-on is on: the sticky notification
     * is renewed, so its time left stays current, and while the alerts are on one is shown when
     * the next change of the schedule is due.
     */
    static void showLoadSheddingNotifications(Context context) {
        if (!ModulesUtils.isModuleEnabled(context, "module_switch_ls")) {
            return;
        }
        AppNotifications appNotifications = new AppNotifications(context);
        if (PrefsUtils.getBoolean(context, "ls_sticky", false)) {
            appNotifications.showLSNotification();
        }
        if (UserPreferences.getNotification(context)) {
            appNotifications.showLSAlert();
        }
    }

    /** The alarm's intent without extras: the extras do not tell two pending intents apart. */
    private static Intent myEventsIntent(Context context) {
        return new Intent(context, BootReceiver.class).setAction(ACTION_MY_EVENTS_ALARM);
    }

    /**
     * The notification of a due reminder: the event's name, and the reminder's note, or else how
     * far off the event is ("today" for the event itself, reminderId 0). Tapping it opens my
     * events. A deleted event shows nothing.
     */
    static void showMyEventsNotification(Context context, int eventId, int reminderId) {
        MyEventsDBHelper db = new MyEventsDBHelper(context);
        Cursor event = db.getEvents(eventId);
        if (eventId <= 0 || !event.moveToFirst()) {
            event.close();
            db.close();
            return;
        }
        String title = event.getString(event.getColumnIndex("myevent"));
        event.close();
        Locale locale = Utils.getLocale(context);
        String text = Utils.getString(context, locale, R.string.today);
        if (reminderId > 0) {
            Cursor reminder = db.getReminder(eventId, reminderId);
            if (reminder.moveToFirst()) {
                int days = reminder.getInt(reminder.getColumnIndex("days"));
                String note = reminder.getString(reminder.getColumnIndex("note"));
                if (note != null && note.trim().length() > 0) {
                    text = note;
                } else if (days == 1) {
                    text = Utils.getString(context, locale, R.string.tomorrow);
                } else {
                    text = Utils.getNumber(days, locale, false) + " "
                            + Utils.getString(context, locale, R.string.days_left);
                }
            }
            reminder.close();
        }
        db.close();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(MY_EVENTS_CHANNEL,
                    Utils.getString(context, locale, R.string.label_my_events),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The main screen opens my events from a "module" data intent (ActivityMainIntentHandler).
        HashMap<String, String> data = new HashMap<>();
        data.put("type", "module");
        data.put("link", "my_events");
        Intent open = new Intent(context, MainActivity2.class);
        open.putExtra("data", data);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, MY_EVENTS_CHANNEL)
                .setSmallIcon(R.drawable.my_events)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, MY_EVENTS_NOTIFICATION_ID, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        notificationManager.notify(MY_EVENTS_NOTIFICATION_ID, builder.build());
    }

    /**
     * The work that BootReceiver enqueues (job id 1000) for every intent it receives, after it has
     * armed the next reminder: a my-events alarm shows its reminder, the calendar alarm its
     * notification, the prefetch alarm fetches, the load-shedding alarm renews and alerts.
     */
    public static class TimeTickAlarmIntentService extends JobIntentService {

        @Override
        protected void onHandleWork(@NonNull Intent intent) {
            if (ACTION_MY_EVENTS_ALARM.equals(intent.getAction())) {
                showMyEventsNotification(this, intent.getIntExtra("eventId", 0), intent.getIntExtra("reminderId", 0));
            } else if (ACTION_CALENDAR_NOTIFICATION.equals(intent.getAction())) {
                showCalendarNotification(this);
            } else if (ACTION_PREFETCH.equals(intent.getAction())) {
                ((App) getApplicationContext()).getDataLoader().executeRashifal(true);
                SuvaSaitFragment.downloadSilent(this);
            } else if (ACTION_LOAD_SHEDDING.equals(intent.getAction())) {
                showLoadSheddingNotifications(this);
            }
        }
    }
}
