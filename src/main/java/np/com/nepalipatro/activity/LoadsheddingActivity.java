package np.com.nepalipatro.activity;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.fragment.LoadSheddingSettingsFragment;
import np.com.nepalipatro.fragment.LoadsheddingFragment;
import np.com.nepalipatro.helpers.AlarmHelper;
import np.com.nepalipatro.lsdatabase.LoadSheddingContract;
import np.com.nepalipatro.lsdatabase.LoadSheddingDbUtils;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.UserPreferences;

/**
 * The load-shedding module's screen: today's header of the chosen group (lights on or off, hours
 * without power, effective date, today's periods) over the group's week schedule
 * (LoadsheddingFragment); the settings item shows LoadSheddingSettingsFragment over
 * R.xml.loadshedding_settings. The schedule is fetched through the app's DataLoader, and the
 * screen is built again when a new schedule is stored, when the settings close (which also arm
 * or cancel the load-shedding alarm as they now say), and on resume when the group changed or
 * refresh is set.
 */
public class LoadsheddingActivity extends BaseActivity {

    /**
     * Set by the settings when the screen must be built again; read on resume.
     */
    public static boolean refresh = false;

    private int groupId;
    private ContentObserver scheduleObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loadshedding);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.label_load_shedding));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean settingsShown = getSupportFragmentManager().getBackStackEntryCount() > 0;
                findViewById(R.id.frameLayoutLsSettings).setVisibility(settingsShown ? View.VISIBLE : View.GONE);
                if (!settingsShown) {
                    showSchedule();
                    AlarmHelper.setLoadSheddingAlarm(LoadsheddingActivity.this);
                }
            }
        });

        // A newly stored schedule ends with the bulk insert of its periods.
        scheduleObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                showSchedule();
            }
        };
        getContentResolver().registerContentObserver(LoadSheddingContract.LsdetailsEntry.CONTENT_URI, true, scheduleObserver);

        refresh = false;
        showSchedule();
        ((App) getApplicationContext()).getDataLoader().executeLS(false);
        new GTracker((App) getApplicationContext()).sendScreenName("LOAD SHEDDING");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refresh || groupId != UserPreferences.getGroupId(this)) {
            refresh = false;
            showSchedule();
        }
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(scheduleObserver);
        super.onDestroy();
    }

    /**
     * Today's header and the week schedule of the chosen group; without a stored schedule the
     * header gives way to the empty text.
     */
    private void showSchedule() {
        groupId = UserPreferences.getGroupId(this);
        TableLayout todayTable = (TableLayout) findViewById(R.id.tableLayoutLsToday);
        todayTable.removeAllViews();
        boolean hasSchedule = LoadSheddingDbUtils.setUpHeader(this, groupId, null, todayTable,
                (TextView) findViewById(R.id.textViewLsTotal),
                (ImageView) findViewById(R.id.imageViewLsStatus),
                (TextView) findViewById(R.id.textViewLsGroup),
                (TextView) findViewById(R.id.textViewLsEffectiveDate));
        findViewById(R.id.linearLayoutLsHeader).setVisibility(hasSchedule ? View.VISIBLE : View.GONE);
        findViewById(R.id.textViewLsEmpty).setVisibility(hasSchedule ? View.GONE : View.VISIBLE);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayoutLsSchedule,
                        LoadsheddingFragment.newInstance(Constants.LOADSHEDDING_FRAGMENT.values()[groupId - 1]))
                .commitAllowingStateLoss();
    }

    private void showSettings() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            return;
        }
        LoadSheddingSettingsFragment fragment = new LoadSheddingSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("layout", R.xml.loadshedding_settings);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayoutLsSettings, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.loadshedding, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.action_ls_settings) {
            showSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
