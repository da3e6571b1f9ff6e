/*
 * Keeps the load-shedding notification preferences consistent with one another and reacts when
 * they change. The preference screen is inflated from the resource id passed in the arguments. The
 * fragment then listens to the default shared preferences. Each changed key is routed to a rule
 * that toggles related checkboxes, shows or cancels the notification, flags the load-shedding
 * screen for refresh, or picks a broadcast action. Only the sticky and group keys can pick an
 * action, which is sent as a broadcast after the dispatch. Every step uses the activity captured
 * on attach or creation.
 */
package np.com.nepalipatro.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import java.util.Arrays;

import np.com.nepalipatro.activity.LoadsheddingActivity;
import np.com.nepalipatro.notification.AppNotifications;
import np.com.nepalipatro.preference.PreferenceFragment;
import np.com.nepalipatro.utils.Debug;
import np.com.nepalipatro.utils.PrefsUtils;

public class LoadSheddingSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set from onAttach when the context is an Activity, otherwise from getActivity in onCreate.
     * It is used for preference reads, system services and broadcasts.
     */
    private Activity activity;
    private SwitchPreference lsNotificationSwitch;
    private CheckBoxPreference onNotificationPref;
    private CheckBoxPreference offNotificationPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps an activity already stored by onAttach and only falls back to getActivity when
        // none was set.
        if (this.activity == null) {
            this.activity = getActivity();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments nothing is inflated and the listener is never registered, so the null
        // preference fields below are never reached through the callback.
        if (getArguments() != null) {
            addPreferencesFromResource(getArguments().getInt("layout"));
            this.lsNotificationSwitch = (SwitchPreference) findPreference("ls_notification");
            this.onNotificationPref = (CheckBoxPreference) findPreference("ls_on_notification");
            this.offNotificationPref = (CheckBoxPreference) findPreference("ls_off_notification");
            // Registering last guarantees the three preference fields are assigned before any
            // change callback can use them.
            PreferenceManager.getDefaultSharedPreferences(this.activity).registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String broadcastAction = "";
        int keyIndex = -1;
        // The hash only narrows the choice and equals confirms it. Any key not listed leaves
        // keyIndex at -1 and ends in the default return.
        switch (key.hashCode()) {
            case -2004542317:
                if (key.equals("ls_on_notification")) {
                    keyIndex = 0;
                }
                break;
            case -1555616863:
                if (key.equals("ls_sticky")) {
                    keyIndex = 1;
                }
                break;
            case 88889507:
                if (key.equals("ls_notification")) {
                    keyIndex = 2;
                }
                break;
            case 1047061959:
                if (key.equals("ls_group")) {
                    keyIndex = 3;
                }
                break;
            case 1083639155:
                if (key.equals("ls_off_notification")) {
                    keyIndex = 4;
                }
                break;
            case 1399665152:
                if (key.equals("lsListPrefLanguage")) {
                    keyIndex = 5;
                }
                break;
            default:
                break;
        }
        switch (keyIndex) {
            case 0:
                // turning off both on/off notifications disables the main switch
                if (!PrefsUtils.getBoolean(this.activity, "ls_on_notification", true)
                        && !PrefsUtils.getBoolean(this.activity, "ls_off_notification", true)) {
                    // setChecked persists the value, so the listener fires again for
                    // ls_notification. Case 2 then sees the switch off and does nothing, so the
                    // updates cannot loop.
                    this.lsNotificationSwitch.setChecked(false);
                }
                return;
            case 1:
                NotificationManager notificationManager;
                AppNotifications mAppNotification;
                // When sticky is on, any existing notification is cancelled before a fresh one is
                // shown. When it is off, the notification is cancelled and the static showing flag
                // is cleared to match.
                if (PrefsUtils.getBoolean(this.activity, "ls_sticky", false)) {
                    broadcastAction = decodeString(24, new char[]{}, 43).intern();
                    notificationManager = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(AppNotifications.LS_NOTIFICATION_ID);
                    mAppNotification = new AppNotifications(this.activity.getApplicationContext());
                    mAppNotification.showLSNotification();
                } else {
                    broadcastAction = decodeBroadcastAction().intern();
                    notificationManager = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(AppNotifications.LS_NOTIFICATION_ID);
                    AppNotifications.isLsNotificationShowing = false;
                }
                break;
            case 2:
                // enabling the main switch with both notifications off turns both back on
                if (PrefsUtils.getBoolean(this.activity, "ls_notification", true)
                        && !PrefsUtils.getBoolean(this.activity, "ls_on_notification", true)
                        && !PrefsUtils.getBoolean(this.activity, "ls_off_notification", true)) {
                    // Each setChecked here re-enters the listener under cases 0 and 4. Those see
                    // ls_on_notification now true and leave the main switch alone.
                    this.onNotificationPref.setChecked(true);
                    this.offNotificationPref.setChecked(true);
                }
                return;
            case 3:
                if (PrefsUtils.getBoolean(this.activity, "ls_sticky", false)) {
                    // A group change only yields an action while sticky is enabled. Otherwise
                    // broadcastAction stays empty and no broadcast is sent.
                    broadcastAction = decodeString(28, new char[]{}, 47).intern();
                }
                break;
            case 4:
                if (!PrefsUtils.getBoolean(this.activity, "ls_on_notification", true)
                        && !PrefsUtils.getBoolean(this.activity, "ls_off_notification", true)) {
                    this.lsNotificationSwitch.setChecked(false);
                }
                return;
            case 5:
                // Only sets the static refresh flag on LoadsheddingActivity; no broadcast follows.
                LoadsheddingActivity.refresh = true;
                return;
            default:
                return;
        }
        // An empty action means nothing to send. Any exception from building or sending the intent
        // is caught and dropped, and both branches end the method.
        if (!broadcastAction.equals("")) {
            try {
                Intent localIntent = new Intent(broadcastAction);
                this.activity.sendBroadcast(localIntent);
            } catch (Exception e) {
                if (Debug.DEBUG) {
                    return;
                }
            }
        }
    }
    private static int decodeOffset = 21;
    private static int decodeBase = 1101014182;
    private static int decodeSalt = 71;
    private static int decodeIndexBase = 661319680;
    private static byte[] encodedData = new byte[] {};

    /**
     * Adds 121 minus decodeOffset (100 with offset 21) to each character, then rotates the result
     * left by shift. For example, shift 2 on "abcde" gives "cdeab". Requires encoded to hold at
     * least length entries and shift to be no more than length.
     */
    private static String decodeString(int shift, char[] encoded, int length) {
        char[] decoded = new char[length];
        for (int index = 0; index < length; index++) {
            decoded[index] = (char) (encoded[index] + 121);
            decoded[index] -= decodeOffset;
        }

        // rotate the decoded characters left by shift
        if (shift > 0) {
            char[] head = Arrays.copyOfRange(decoded, 0, shift);
            char[] tail = Arrays.copyOfRange(decoded, shift, length);
            int tailLength = length - shift;
            System.arraycopy(tail, 0, decoded, 0, tailLength);
            System.arraycopy(head, 0, decoded, tailLength, shift);
        }
        return new String(decoded);
    }

    // Builds the string from a start character and running deltas read backwards from encodedData.
    private static String decodeBroadcastAction() {
        StringBuilder sb = new StringBuilder();
        // With decodeSalt at 71 this is -1, so the length is read from encodedData at index
        // decodeIndexBase minus 661319680 (that is, 0), plus decodeSalt.
        int length = decodeSalt - 72;
        boolean lengthFromData = length == -1;
        if (lengthFromData) {
            if (encodedData != null) {
                length = (byte) (encodedData[decodeIndexBase - 661319680] + decodeSalt);
            } else {
                length = (short) (((short[]) null)[decodeIndexBase - 661319680] + decodeSalt);
            }
        }
        // A length of zero or below skips the loop and returns an empty string.
        if (length > 0) {
            // When the length came from the data, index starts at length-1. The loop then reads
            // length-1 deltas from length-1 down to 1, never reusing the length byte. For example,
            // length 4 reads indices 3, 2, 1.
            int index = -661319680 + length - 2 + decodeIndexBase;
            index += lengthFromData ? 1 : 0;
            char c = (char) (decodeBase - 1101014072);
            sb.append(c);
            for (int count = 1; count < length; count++) {
                if (encodedData != null) {
                    // The delta is sign-extended from a byte, so a negative value steps the
                    // character down from the previous one.
                    c = (char) ((byte) encodedData[index--] + c);
                } else {
                    c = (char) ((short) ((short[]) null)[index--] + c);
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
