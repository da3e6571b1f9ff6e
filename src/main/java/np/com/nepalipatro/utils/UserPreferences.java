/*
 * Caches the load-shedding settings from the app's default SharedPreferences in a lazily created
 * singleton and keeps that cache current by registering the singleton as a change listener. Each
 * static getter first calls ensureInstance. On first use it reads every ls_ key with its default,
 * then registers the listener, and later calls just return the cached field. Keys and defaults are
 * written out in both the constructor and onSharedPreferenceChanged, so a change to one must be
 * made in the other too.
 */
package np.com.nepalipatro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserPreferences implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Created once and never reset, so the context from the first call decides which preferences
     * are read. Being static, it also keeps the listener strongly reachable, which matters because
     * SharedPreferences holds listeners weakly.
     */
    private static UserPreferences instance = null;
    private static Context appContext;

    // Private values
    private int groupId;
    private boolean notificationEnabled;
    private boolean onNotificationEnabled;
    private boolean offNotificationEnabled;
    private boolean stickyEnabled;

    private UserPreferences(Context context)
    {
        UserPreferences.appContext = context;

        // Default user preferences
        SharedPreferences userPref = PreferenceManager.getDefaultSharedPreferences(UserPreferences.appContext);

        // ls_group is stored as a string and parsed here. A missing key gives 1, and a non-numeric
        // value throws NumberFormatException out of the first getter call.
        groupId = Integer.parseInt(userPref.getString("ls_group", "1"));
        notificationEnabled = userPref.getBoolean("ls_notification", true);
        onNotificationEnabled = userPref.getBoolean("ls_on_notification", true);
        offNotificationEnabled = userPref.getBoolean("ls_off_notification", true);
        stickyEnabled = userPref.getBoolean("ls_sticky", false);
    }

    /**
     * The context is used only while no instance exists. After that it is ignored, so a null
     * context is rejected only on the first call.
     */
    private static void ensureInstance(Context context)
    {
        if(null == instance) {
            if(context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }

            if(null == instance) {
                // The listener is registered after construction, so the fields already hold the
                // starting values when the first change arrives.
                instance = new UserPreferences(context);

                // Handle changes to preferences
                PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .registerOnSharedPreferenceChangeListener(instance);
            }
        }
    }

    /**
     * Get Group Id based on User Preferences
     */
    public static int getGroupId(Context context)
    {
        ensureInstance(context);
        return instance.groupId;
    }

    /**
     * Get the Default status of On Notification on User Preferences
     */
    public static boolean getOnNotification(Context context)
    {
        ensureInstance(context);
        return instance.onNotificationEnabled;
    }

    /**
     * Get the Default status of Off Notification on User Preferences
     */
    public static boolean getOffNotification(Context context)
    {
        ensureInstance(context);
        return instance.offNotificationEnabled;
    }

    /**
     * Get the status of the main switch of the notifications on User Preferences
     */
    public static boolean getNotification(Context context)
    {
        ensureInstance(context);
        return instance.notificationEnabled;
    }

    /***
     *  Action based on the Update on Preferences Changes
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only the five ls_ keys update a field, and any other key leaves the cache unchanged.
        // Each case rereads its value with the same default as the constructor.
        switch (key) {

			/*
             * Load Shedding
			 */
            case "ls_group":
                // Parsed just as in the constructor, so changing ls_group to "3" sets groupId to
                // 3.
                groupId = Integer.parseInt(sharedPreferences.getString("ls_group", "1"));
                break;

            case "ls_notification":
                notificationEnabled = sharedPreferences.getBoolean("ls_notification", true);
                break;

            case "ls_on_notification":
                onNotificationEnabled = sharedPreferences.getBoolean("ls_on_notification", true);
                break;

            case "ls_off_notification":
                offNotificationEnabled = sharedPreferences.getBoolean("ls_off_notification", true);
                break;

            case "ls_sticky":
                stickyEnabled = sharedPreferences.getBoolean("ls_sticky", false);
                break;
        }
    }
}
