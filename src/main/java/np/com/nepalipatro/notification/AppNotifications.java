package np.com.nepalipatro.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import np.com.nepalipatro.App;
import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.LoadsheddingActivity;
import np.com.nepalipatro.helpers.LocaleHelper;
import np.com.nepalipatro.lsdatabase.LoadSheddingContract;
import np.com.nepalipatro.lsdatabase.LoadSheddingDbUtils;
import np.com.nepalipatro.modules.ModulesUtils;
import np.com.nepalipatro.news.NewsDetailPagerActivity;
import np.com.nepalipatro.news.entities.Configuration;
import np.com.nepalipatro.news.entities.ConfigurationDao;
import np.com.nepalipatro.news.entities.Feed;
import np.com.nepalipatro.news.entities.FeedDao;
import np.com.nepalipatro.utils.LSHelper;
import np.com.nepalipatro.utils.NepaliPatroUtils;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.UserPreferences;
import np.com.nepalipatro.utils.Utils;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The app's notifications, in the app's language: the calendar notification of today's date
 * (id 5001, sticky or normal), the sticky load-shedding notification of the chosen group (id 5007)
 * and its alert before the lights go off or come on (id 5009), and the news notification of the
 * newest unread feed (id 5008). The static flags tell whether each one is showing, so that
 * callers rebuild only those that are.
 */
public class AppNotifications {

    public static boolean isCalendarNotificationShowing = false;
    public static boolean isLsNotificationShowing = false;
    public static boolean isNewsNotificationAppShowing = false;

    public static final int CALENDAR_NOTIFICATION_ID = 5001;
    public static final int LS_NOTIFICATION_ID = 5007;
    private static final int NEWS_NOTIFICATION_ID = 5008;
    private static final int LS_ALERT_ID = 5009;

    /** How long before a change of the schedule its alert comes: isIntervalNotification's 3, 15 minutes. */
    private static final int LS_ALERT_INTERVAL = 3;

    /**
     * Channel of the notifications that may alert, and of the quiet ongoing ones (API 26+).
     */
    private static final String CHANNEL_GENERAL = "general";
    private static final String CHANNEL_STICKY = "sticky";

    private final Context context;

    public AppNotifications(Context context) {
        this.context = LocaleHelper.onAttach(context.getApplicationContext(),
                Utils.getLocale(context.getApplicationContext()));
        createChannels();
    }

    /**
     * The calendar notification as an ongoing one, coloured as listPrefStickyNotificationColor
     * says ("1" dark). A silent one does not alert (a re-show from the settings).
     */
    public void showCalendarNotificationSticky(boolean silent) {
        showCalendarNotification(true, silent);
    }

    /**
     * The calendar notification, ongoing only while checkPrefStickyNotification is on.
     */
    public void showCalendarNotificationNormal(boolean silent) {
        showCalendarNotification(PrefsUtils.getBoolean(context, "checkPrefStickyNotification", false), silent);
    }

    /**
     * Title: today's BS date, with the tithi and event below it, and the AD date aside; the BS
     * part comes from the calendar store, and while that cannot be read the AD date and the day
     * of the week stand alone.
     */
    private void showCalendarNotification(boolean sticky, boolean silent) {
        String adDate = NepaliPatroUtils.getCurrentADDate("MMMM d, yyyy", true);
        String title = adDate;
        String text = DataStore.getDow(context, Calendar.getInstance(NepaliPatroUtils.nepalTZ).get(Calendar.DAY_OF_WEEK));
        String subText = null;
        try {
            DataStore dataStore = ((App) context.getApplicationContext()).getDataStore();
            String bsDate = dataStore.formatBs(context, dataStore.getBsCurrentDate(), "DD MONTH YYYY");
            String tithi = dataStore.getCurrentTithi(context);
            String event = dataStore.getCurrentEvent(context).replaceAll("~GH", "").replaceAll("~null", "");
            title = bsDate;
            text = tithi.equals("") ? event : (event.equals("") ? tithi : tithi + " - " + event);
            subText = adDate;
        } catch (Exception e) {
        }

        String color = PrefsUtils.getString(context, "listPrefStickyNotificationColor", "0");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, sticky ? CHANNEL_STICKY : CHANNEL_GENERAL)
                .setSmallIcon(R.drawable.ic_event_note)
                .setContentTitle(title)
                .setContentText(text)
                .setSubText(subText)
                .setOngoing(sticky)
                .setAutoCancel(!sticky)
                .setOnlyAlertOnce(silent)
                .setContentIntent(activityIntent(CALENDAR_NOTIFICATION_ID, new Intent(context, MainActivity2.class)));
        if (sticky) {
            builder.setColor(ContextCompat.getColor(context, "1".equals(color) ? R.color.grey_900 : R.color.red_700));
        }
        if (!silent && !sticky) {
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        NotificationManagerCompat.from(context).notify(CALENDAR_NOTIFICATION_ID, builder.build());
        isCalendarNotificationShowing = true;
    }

    /**
     * The sticky schedule notification of the chosen group for today: lights on or off now, and
     * the time left until that changes (LoadSheddingDbUtils.isLightOn, LSHelper). Without a stored
     * schedule there is nothing to show, and a showing one is removed.
     */
    public void showLSNotification() {
        showLSNotification(false);
    }

    /**
     * The load-shedding alert: the texts of the sticky notification in one that alerts, when the
     * next change of the schedule is LS_ALERT_INTERVAL away and the user chose to hear of it
     * (lights go off: ls_off_notification, come on: ls_on_notification).
     */
    public void showLSAlert() {
        showLSNotification(true);
    }

    private void showLSNotification(boolean alert) {
        int groupId = UserPreferences.getGroupId(context.getApplicationContext());
        int today = LoadSheddingDbUtils.getTodaysDay();
        Cursor cursor = context.getContentResolver().query(
                LoadSheddingContract.LsdetailsEntry.buildLatestScheduleFromGroupDay(groupId, today),
                null, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            if (!alert) {
                ModulesUtils.disableLSNotification(context);
            }
            return;
        }
        boolean isLightOn = LoadSheddingDbUtils.isLightOn(cursor);
        Date now = LoadSheddingDbUtils.getCurrentDate();
        String remaining = LSHelper.getRemainingTimeForLS(context, isLightOn, cursor, now, groupId, today);
        cursor.close();
        if (alert && !isLSAlertDue(isLightOn, now, remaining)) {
            return;
        }

        String title = context.getString(R.string.ls_group) + " "
                + Utils.getNumber(groupId, Utils.getLocale(context), false) + ": "
                + context.getString(isLightOn ? R.string.ls_lights_on : R.string.ls_lights_off);
        String text = remaining.equals("") ? ""
                : context.getString(isLightOn ? R.string.ls_goes_off_in : R.string.ls_comes_on_in, remaining);

        int id = alert ? LS_ALERT_ID : LS_NOTIFICATION_ID;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, alert ? CHANNEL_GENERAL : CHANNEL_STICKY)
                .setSmallIcon(isLightOn ? R.drawable.on : R.drawable.off)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(!alert)
                .setAutoCancel(alert)
                .setOnlyAlertOnce(!alert)
                .setContentIntent(activityIntent(id, new Intent(context, LoadsheddingActivity.class)));
        if (alert) {
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        } else {
            isLsNotificationShowing = true;
        }
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    /**
     * Whether the change of the schedule that is remaining ("HH:mm") away from now comes
     * LS_ALERT_INTERVAL from now and its alert is chosen.
     */
    private boolean isLSAlertDue(boolean isLightOn, Date now, String remaining) {
        if (remaining.equals("") || !(isLightOn ? UserPreferences.getOffNotification(context) : UserPreferences.getOnNotification(context))) {
            return false;
        }
        String[] left = remaining.split(":");
        Calendar change = LSHelper.toCalendar(now);
        change.add(Calendar.HOUR_OF_DAY, Integer.parseInt(left[0]));
        change.add(Calendar.MINUTE, Integer.parseInt(left[1]));
        Calendar current = LSHelper.toCalendar(now);
        return LSHelper.isIntervalNotification(current.get(Calendar.HOUR_OF_DAY), current.get(Calendar.MINUTE),
                change.get(Calendar.HOUR_OF_DAY), change.get(Calendar.MINUTE), LS_ALERT_INTERVAL);
    }

    /**
     * The newest unread feed of the chosen sources: its title, source and age; it opens in the
     * detail pager among the unread feeds. With no unread feed left the notification goes away.
     */
    public void showNewsNotificationApp() {
        QueryBuilder<Feed> builder = ((App) context.getApplicationContext()).getDaoSession().getFeedDao().queryBuilder()
                .where(FeedDao.Properties.Is_read.notEq(true))
                .orderDesc(FeedDao.Properties.Pub_date);
        builder.join(FeedDao.Properties.Source_id, Configuration.class, ConfigurationDao.Properties.Source_id);
        List<Feed> feeds = builder.limit(1).list();
        if (feeds.isEmpty()) {
            NotificationManagerCompat.from(context).cancel(NEWS_NOTIFICATION_ID);
            isNewsNotificationAppShowing = false;
            return;
        }
        Feed feed = feeds.get(0);

        Intent intent = new Intent(context, NewsDetailPagerActivity.class);
        intent.putExtra("feed_id", feed.getId());
        intent.putExtra("show_read", false);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_GENERAL)
                .setSmallIcon(R.drawable.ic_action_google_news)
                .setContentTitle(feed.getTitle())
                .setContentText(feed.getSourceObj() == null ? "" : feed.getSourceObj().getName())
                .setSubText(feed.getElapsedTime())
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(activityIntent(NEWS_NOTIFICATION_ID, intent));
        NotificationManagerCompat.from(context).notify(NEWS_NOTIFICATION_ID, notification.build());
        isNewsNotificationAppShowing = true;
    }

    private PendingIntent activityIntent(int requestCode, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    private void createChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_GENERAL,
                context.getString(R.string.notification_channel_general), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_STICKY,
                context.getString(R.string.notification_channel_sticky), NotificationManager.IMPORTANCE_LOW));
    }
}
