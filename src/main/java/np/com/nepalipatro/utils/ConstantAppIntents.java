package np.com.nepalipatro.utils;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * Intent filters for system broadcasts the app listens to.
 */
public class ConstantAppIntents {

    /**
     * The clock and date broadcasts TimeAwareFragment reacts to: every minute's tick, a changed
     * time, date or time zone, and the screen turning on.
     */
    public static IntentFilter getSystemTimeIntentFilters() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        return filter;
    }
}
