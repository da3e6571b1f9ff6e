package np.com.nepalipatro.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import np.com.nepalipatro.App;
import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.Singleton;
import np.com.nepalipatro.helpers.AlarmHelper;
import np.com.nepalipatro.helpers.LinkActions;
import np.com.nepalipatro.helpers.LocaleHelper;
import np.com.nepalipatro.modules.ModulesUtils;
import np.com.nepalipatro.notification.AppNotifications;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Static helpers shared by the screens: the chosen language and its locale and digits, the current
 * date in Nepal, calendar data store resets, files and assets, network state, screen metrics,
 * widgets and the Play Store.
 */
public class Utils {

    /**
     * Preference of the app language (settings ListPreference): "en" is English, any other value
     * Nepali; Nepali when nothing is stored.
     */
    private static final String PREF_LANGUAGE = "listPrefLanguage";
    /**
     * Preference of the load-shedding language, same values; it follows the app language until it
     * is set.
     */
    private static final String PREF_LS_LANGUAGE = "lsListPrefLanguage";
    private static final String LANGUAGE_ENGLISH = "en";
    private static final String LANGUAGE_NEPALI = "ne";

    public static Constants.Languages getLanguage(Context context) {
        return toLanguage(PrefsUtils.getString(context, PREF_LANGUAGE, LANGUAGE_NEPALI));
    }

    public static Constants.Languages getLSLanguage(Context context) {
        return toLanguage(PrefsUtils.getString(context, PREF_LS_LANGUAGE,
                PrefsUtils.getString(context, PREF_LANGUAGE, LANGUAGE_NEPALI)));
    }

    private static Constants.Languages toLanguage(String value) {
        return LANGUAGE_ENGLISH.equals(value) ? Constants.Languages.ENGLISH : Constants.Languages.NEPALI;
    }

    public static Locale getLocale(Context context) {
        return getLocaleByLanguage(context, getLanguage(context));
    }

    public static Locale getLocaleByLanguage(Context context, Constants.Languages language) {
        return new Locale(language == Constants.Languages.ENGLISH ? LANGUAGE_ENGLISH : LANGUAGE_NEPALI);
    }

    /**
     * The resource string in the given locale, whatever the locale of the context.
     */
    public static String getString(Context context, Locale locale, int resId) {
        return LocaleHelper.onAttach(context, locale).getResources().getString(resId);
    }

    /**
     * The number written with Nepali digits for a Nepali locale and with ASCII digits otherwise;
     * pad gives single digits a leading zero (5 becomes "05"). The sign, if any, is kept.
     */
    public static String getNumber(int number, Locale locale, boolean pad) {
        String digits = (pad && number >= 0) ? DataStore.pad(number) : String.valueOf(number);
        if (!LANGUAGE_NEPALI.equals(locale.getLanguage())) {
            return digits;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(Constants._nep_num[c - '0']);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Today's AD date in Nepal time, in the given SimpleDateFormat pattern; an empty pattern gives
     * yyyyMMdd, e.g. 20240131.
     */
    public static String getCurrentADDate(String format) {
        return NepaliPatroUtils.getCurrentADDate(format, true);
    }

    /**
     * Arms the app's alarms again from the stored events and settings, e.g. after a boot or a
     * change of the notification time: the next my-events reminder (and, beside it, the alarm of
     * the daily calendar notification and the load-shedding alarm of the next minute).
     */
    public static void reinitAppAlarams(Context context) {
        AlarmHelper.cancelMyEventsAlarm(context);
        AlarmHelper.setMyEventsAlarm(context);
        AlarmHelper.setCalendarNotificationAlarm(context);
        AlarmHelper.setLoadSheddingAlarm(context);
    }

    /**
     * Rebuilds the calendar data store of the App, at most once a second (see Singleton).
     */
    public static void resetDataStore(Context context) {
        getAppSingleton(context).resetDataStore();
    }

    /**
     * Rebuilds the calendar data store of the App at once, e.g. after a new data file was copied.
     */
    public static void resetDataStoreNoWait(Context context) {
        getAppSingleton(context).resetDataStoreNoWait();
    }

    /**
     * The Singleton that App.getDataStore reads, for the same data file path.
     */
    private static Singleton getAppSingleton(Context context) {
        App app = (App) context.getApplicationContext();
        return Singleton.getInstance(app.getApplicationInfo().dataDir + "/.caldb.bin");
    }

    /**
     * Downloads url into the file at path, on the calling thread (never the UI thread), with the
     * same client settings as HttpRequest. Returns 0 when the file was written, 1 on any failure.
     */
    public static int download(String url, String path) {
        try {
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(20, TimeUnit.SECONDS);
            client.setReadTimeout(20, TimeUnit.SECONDS);
            Request request = new Request.Builder().url(url).cacheControl(CacheControl.FORCE_NETWORK).build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                return 1;
            }
            writeFile(response.body().source(), path);
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    public static boolean isFileExsist(String path) {
        return new File(path).exists();
    }

    /**
     * The calendar data file, named relative to the app data directory, is usable when it is a
     * non-empty file.
     */
    public static boolean isValidCalDbFile(Context context, String fileName) {
        File file = new File(context.getApplicationInfo().dataDir, fileName);
        return file.isFile() && file.length() > 0;
    }

    public static boolean assetExists(Context context, String assetPath) {
        try {
            context.getAssets().open(assetPath).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the asset over the file at destPath; false when it could not be copied.
     */
    public static boolean copyAsset(AssetManager assetManager, String assetPath, String destPath) {
        try {
            writeFile(Okio.source(assetManager.open(assetPath)), destPath);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes all that the source gives over the file at path, then closes the source.
     */
    private static void writeFile(Source source, String path) throws IOException {
        try {
            BufferedSink sink = Okio.buffer(Okio.sink(new File(path)));
            try {
                sink.writeAll(source);
            } finally {
                sink.close();
            }
        } finally {
            source.close();
        }
    }

    /**
     * Opens this app's page in the Play Store app, or on the web when there is none.
     */
    public static void openPlayStore(Activity activity, String packageName) {
        LinkActions.openMarket(activity, packageName);
    }

    /**
     * Number of app sessions counted so far, kept in the "sessionCounter" preference.
     */
    public static long getSessionCounter(Activity activity) {
        return PrefsUtils.getLong(activity, "sessionCounter", 0L);
    }

    /**
     * Screen size class from the configuration: 0 small, 1 normal, 2 large or extra large, -1
     * undefined.
     */
    public static int getScreenSize(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (size) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return 0;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return 1;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return 2;
            default:
                return -1;
        }
    }

    public static int dpToPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Pixels for the given dp, unrounded.
     */
    public static float convertPxFromDp(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getConnectivityType(context) != Constants.ConnectivityType.NONE;
    }

    public static Constants.ConnectivityType getConnectivityType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return Constants.ConnectivityType.NONE;
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return Constants.ConnectivityType.WIFI;
        }
        return Constants.ConnectivityType.MOBILE;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Decodes base64 text into a UTF-8 string; throws IllegalArgumentException on bad input.
     */
    public static String base64Decode(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), Charset.forName("UTF-8"));
    }

    /**
     * Layout of the news screen (news settings ListPreference "news_view_position"): 0 a flat list,
     * 1 recent news and categories.
     */
    public static int getNewsViewPosition(Context context) {
        return Integer.parseInt(PrefsUtils.getString(context, "news_view_position", "0"));
    }

    /**
     * True when the news source is on the remote list of sources that always open in the in-app
     * detail view: INIT_NP_NEWS_EXCEPTION_LIST, source ids separated by commas.
     */
    public static boolean sourceOnExceptionList(Activity activity, Long sourceId) {
        String list = ((App) activity.getApplicationContext()).getRemoteConfig().getString("INIT_NP_NEWS_EXCEPTION_LIST");
        if (list == null) {
            return false;
        }
        for (String id : list.split(",")) {
            if (id.trim().equals(String.valueOf(sourceId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks every home screen widget of this app to redraw, e.g. after the language changed.
     */
    public static void updateAllWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager == null) {
            return;
        }
        for (AppWidgetProviderInfo info : appWidgetManager.getInstalledProviders()) {
            if (!context.getPackageName().equals(info.provider.getPackageName())) {
                continue;
            }
            int[] ids = appWidgetManager.getAppWidgetIds(info.provider);
            if (ids.length == 0) {
                continue;
            }
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setComponent(info.provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Redraws the news widget after the news sources changed. The app's widgets are refreshed
     * together, so this is the same update as updateAllWidget.
     */
    public static void updateNewsWidget(Context context) {
        updateAllWidget(context);
    }

    /**
     * Shows the calendar and load-shedding notifications again (e.g. in a new language) or
     * cancels them, as their settings say: the calendar one sticky while
     * checkPrefStickyNotification is on, the normal one only while it is showing and
     * checkPrefSendNotification is on; the load-shedding one while module_switch_ls and ls_sticky
     * are on.
     */
    public static void resetNotifications(Context context) {
        AppNotifications appNotifications = new AppNotifications(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (PrefsUtils.getBoolean(context, "checkPrefStickyNotification", false)) {
            appNotifications.showCalendarNotificationSticky(true);
        } else if (AppNotifications.isCalendarNotificationShowing
                && PrefsUtils.getBoolean(context, "checkPrefSendNotification", true)) {
            appNotifications.showCalendarNotificationNormal(true);
        } else {
            notificationManager.cancel(AppNotifications.CALENDAR_NOTIFICATION_ID);
            AppNotifications.isCalendarNotificationShowing = false;
        }
        if (ModulesUtils.isModuleEnabled(context, "module_switch_ls")
                && PrefsUtils.getBoolean(context, "ls_sticky", false)) {
            ModulesUtils.enableLSSticky(context);
        } else {
            ModulesUtils.disableLSNotification(context);
        }
    }
}
