package np.com.nepalipatro.utils;

import android.util.Log;

import np.com.nepalipatro.App;

/**
 * Usage tracking of screens and actions. The analytics service is not part of this build: each
 * call is only written to the log under the tag "GTracker".
 */
public class GTracker {

    private static final String TAG = "GTracker";

    public GTracker(App app) {
    }

    public void sendScreenName(String screenName) {
        Log.d(TAG, "screen " + screenName);
    }

    public void sendEvent(String category, String action, String label) {
        Log.d(TAG, "event " + category + " / " + action + " / " + label);
    }

    public void trackCalendarSeek(String label) {
        sendEvent("CALENDAR", "SEEK", label);
    }

    public void trackCalendarSlider(String label) {
        sendEvent("CALENDAR", "SLIDER", label);
    }

    public void trackConversion(String label) {
        sendEvent("CONVERSION", "CONVERT", label);
    }

    public void trackFab(String label) {
        sendEvent("FAB", "CLICK", label);
    }

    public void trackSearch(String query) {
        sendEvent("SEARCH", "QUERY", query);
    }

    public void trackImpEvent(String screen, String label) {
        sendEvent(screen, "IMPORTANT EVENT", label);
    }

    /**
     * A click in a dialog opened by a push message: the button, the kind of link and its target.
     */
    public void trackFCMDialogClick(String button, String type, String target) {
        sendEvent("FCM DIALOG - " + type, button, target);
    }
}
