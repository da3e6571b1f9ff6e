package np.com.nepalipatro.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;

import java.util.Locale;

import np.com.nepalipatro.App;
import np.com.nepalipatro.utils.ConstantAppIntents;
import np.com.nepalipatro.utils.Utils;

/**
 * Base fragment that resets the shared calendar store and calls the hooks below on system time
 * events, only while resumed.
 */
public class TimeAwareFragment extends Fragment {

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null action would throw here; switching on a String needs a non-null value.
            switch (action) {

                // If the date was changed
                case "android.intent.action.TIME_SET":
                case "android.intent.action.TIMEZONE_CHANGED":
                case "android.intent.action.DATE_CHANGED": {
                    // First reset calendar data
                    Utils.resetDataStore(context.getApplicationContext());

                    // Then we need to reload everything
                    onDateChanged();
                    break;
                }
                case "android.intent.action.TIME_TICK": {
                    String currentNepaliTime;

                    // If the time format is 24 hour
                    if (DateFormat.is24HourFormat(context)) {
                        // Formatted with Locale.ENGLISH so the digits and the literals compared
                        // below match.
                        currentNepaliTime = ((String) ((App) context.getApplicationContext()).getDataStore().getNepalDateTime(context, "HH:mm", Locale.ENGLISH));
                    }

                    // If the time format is 12 hour
                    else {
                        currentNepaliTime = ((String) ((App) context.getApplicationContext()).getDataStore().getNepalDateTime(context, "h:mm", Locale.ENGLISH));
                    }

                    // If the time has gone from 12:00 PM to 12:00 AM
                    if (currentNepaliTime.equals("00:00") || currentNepaliTime.equals("12:00 AM")) {
                        // Then reset Calendar data
                        Utils.resetDataStore(context.getApplicationContext());

                        // Then we need to reload everything
                        onDateChanged();
                        // Returns so that onTimeChanged does not also run after a full reload.
                        return;
                    }

                    // Or else just update time
                    else {
                        onTimeChanged();
                    }
                    break;
                }
                //May need to force update the calendar data here
                case "android.intent.action.SCREEN_ON": {
                    // Reset Calendar data
                    Utils.resetDataStore(context.getApplicationContext());

                    // Then we need to reload everything
                    onDateChanged();
                    break;
                }
            }
        }
    };


    /**
     * Hook for subclasses; called after the data store has been reset.
     */
    public void onDateChanged() {
    }

    public void onTimeChanged() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume; unregistering a receiver that was not
        // registered throws.
        getActivity().unregisterReceiver(timeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(timeReceiver, ConstantAppIntents.getSystemTimeIntentFilters());
    }
}
