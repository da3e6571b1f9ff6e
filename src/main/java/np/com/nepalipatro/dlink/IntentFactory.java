package np.com.nepalipatro.dlink;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import np.com.nepalipatro.App;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.activity.DayDetailsActivity;

/**
 * Builds the intents a deep link resolves to: the main screen carrying the "data" map that
 * ActivityMainIntentHandler reads, or the day details of a date.
 */
public class IntentFactory {

    /**
     * The main screen with data {type, link}; ActivityMainIntentHandler opens the module named by
     * link (type "module").
     */
    public static Intent moduleIntent(Activity activity, String type, String link) {
        HashMap<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("link", link);
        Intent intent = new Intent(activity, MainActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("data", data);
        return intent;
    }

    /**
     * DayDetailsActivity on the date in value: a BS date as it is, an AD date (type "ad") turned
     * into BS by the calendar store.
     */
    public static Intent dayDetailsIntent(Activity activity, String type, String value) {
        String bsDate = value;
        if ("ad".equals(type)) {
            bsDate = ((App) activity.getApplicationContext()).getDataStore().getBsByAd(value);
        }
        Intent intent = new Intent(activity, DayDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bsdate", bsDate);
        return intent;
    }
}
