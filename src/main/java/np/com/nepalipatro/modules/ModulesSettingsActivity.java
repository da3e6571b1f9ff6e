/*
 * Shows the add-on module settings: the activity builds a toolbar-based screen and hosts a
 * preference fragment in its list container. The fragment inflates preferences from XML and
 * listens to the default SharedPreferences between onActivityCreated and onDestroy. When the
 * "module_switch_ls" key changes, it either starts the LS load and enables the sticky
 * notification, or disables the LS notification, then sends a broadcast. The broadcast action
 * comes from decode. Other keys, including "module_switch_news", cause no action.
 */
package np.com.nepalipatro.modules;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.utils.Debug;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.Utils;

public class ModulesSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modules_activity);

        // The orientation is locked to portrait only when the screen size value is zero or below.
        if (Utils.getScreenSize(this) <= 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.addons));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // On recreation onCreate runs again, and replace swaps out any restored fragment instead
        // of stacking a second copy on top of it.
        getFragmentManager().beginTransaction().replace(R.id.list, new GeneralPreferenceFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen and returns to the caller; all other items go to the
            // default handling.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * XORed into every payload character in decode, along with index times seed.
         */
        private static long decodeKey = 1990600307272791695L;
        /**
         * Held so the listener callbacks have a context. It is set in onAttach, or in onCreate
         * when onAttach(Context) has not supplied it.
         */
        private Activity activity;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.modules_general);
            if (activity == null)
                activity = getActivity();
            // Required for this fragment to receive onOptionsItemSelected calls.
            setHasOptionsMenu(true);
        }

        // Decodes an obfuscated string: the first char is the seed, the next 33 chars are the payload
        private static String decode(char[] encoded) {
            char seed = encoded[0];
            char[] decoded = new char[33];
            // Index i runs from 1 to 33, and output slot i-1 gets encoded[i] XOR (i*seed) XOR
            // decodeKey, narrowed to a char. For example, slot 4 comes from encoded[5] XORed with
            // 5*seed. The input therefore needs at least 34 chars, and any chars past index 33 are
            // ignored.
            for (int i = 1; i < 34; i++) {
                decoded[i - 1] = (char) (int) (encoded[i] ^ i * seed ^ decodeKey);
            }
            return new String(decoded);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Registered once the activity is known. onDestroy unregisters the same listener from
            // the same default preferences, so callbacks stop when the fragment goes away.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            preferences.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(activity, ModulesSettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            switch (key) {
                case "module_switch_ls":
                    // Reads the stored module state through ModulesUtils rather than the
                    // sharedPreferences argument.
                    if (ModulesUtils.isModuleEnabled(activity.getApplicationContext(), "module_switch_ls")) {
                        if (PrefsUtils.getBoolean(activity, "ls_sticky", false)) {
                            // Any exception from executeLS is caught, so the sticky notification
                            // is still enabled when loading fails.
                            try {
                                ((App) activity.getApplicationContext()).getDataLoader().executeLS(true);
                            } catch (Exception e) {
                                if (Debug.DEBUG) {
                                }
                            }
                            ModulesUtils.enableLSSticky(activity);
                        }
                    } else
                        ModulesUtils.disableLSNotification(activity);
                    // Sent in both branches, so receivers hear about every change to the LS
                    // switch.
                    activity.sendBroadcast(new Intent(decode(new char[]{}).intern()));
                    break;
                case "module_switch_news":
                    break;
            }
        }
    }
}
