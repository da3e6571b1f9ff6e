package np.com.nepalipatro.modules;

import android.app.NotificationManager;
import android.content.Context;

import np.com.nepalipatro.notification.AppNotifications;
import np.com.nepalipatro.utils.PrefsUtils;

/**
 * The add-ons switches of R.xml.modules_general ("module_switch_ls", "module_switch_news"), and
 * the load-shedding notification that follows the load-shedding switch.
 */
public class ModulesUtils {

    /**
     * A module is on until its switch is turned off.
     */
    public static boolean isModuleEnabled(Context context, String moduleSwitchKey) {
        return PrefsUtils.getBoolean(context, moduleSwitchKey, true);
    }

    /**
     * Shows the sticky load-shedding notification (callers have checked ls_sticky).
     */
    public static void enableLSSticky(Context context) {
        new AppNotifications(context).showLSNotification();
    }

    /**
     * Removes the load-shedding notification.
     */
    public static void disableLSNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(AppNotifications.LS_NOTIFICATION_ID);
        AppNotifications.isLsNotificationShowing = false;
    }
}
