/*
 * Lets the user pick news sources from a two-column grid, whose adapter calls back through
 * itemSelectionCallback. Each selection change recounts the Configuration rows into the header
 * label, updates the news widget and rebuilds the news notification if it is showing. Pulling to
 * refresh runs the news loader taken from App, and its completion listener stops the spinner and
 * refreshes the grid on success. The listener is attached during onCreate and detached in
 * onDestroy. Leaving by the back key or by the toolbar's close icon returns RESULT_OK.
 */
package np.com.nepalipatro.news;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.BaseActivity;
import np.com.nepalipatro.news.adapter.SourceAdapter;
import np.com.nepalipatro.news.entities.Configuration;
import np.com.nepalipatro.notification.AppNotifications;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.SpaceItemDecoration;
import np.com.nepalipatro.utils.Utils;

import org.greenrobot.greendao.query.QueryBuilder;

public class SelectSourcesActivity extends BaseActivity implements SourceAdapter.OnItemSelected {


    private DataLoaderNews mDataLoader;
    /**
     * Kept so that onDestroy can remove exactly the listener this screen added.
     */
    private DataLoaderNews.OnLoadCompleteListener mLoadCompleteListener;
    private SourceAdapter mAdapter;
    private SwipeRefreshLayout swiperefresh;




    @Override
    public void itemSelectionCallback(long id, boolean status) {
        setCount();
        Utils.updateNewsWidget(getApplicationContext());
        if (AppNotifications.isNewsNotificationAppShowing) new AppNotifications(getApplicationContext()).showNewsNotificationApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A screen size value of zero or less locks the activity to portrait.
        if (Utils.getScreenSize(this) <= 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_select_sources);

        // The order matters for the loader listener, which reads swiperefresh when a load
        // completes. initSwipeRefresh assigns that field right after setUpDataLoader.
        setUpToolbar();
        setUpRecycler();
        setUpDataLoader();
        initSwipeRefresh();
        setCount();

        GTracker tracker = new GTracker((App)getApplication());
        tracker.sendScreenName("NEWS SOURCE SELECT");
    }

    /**
     * Counts every Configuration row, with no filter. Zero gets its own string on a red background
     * with white text, and one gets the singular string. Larger counts are localized, for example
     * 5 rows become Utils.getNumber(5, locale, false) inserted into the plural format string.
     */
    private void setCount() {
        String count = null;
        long actualCount = 0;
        TextView tv = (TextView) findViewById(R.id.count);
        QueryBuilder<Configuration> queryOb = ((App)getApplicationContext()).getDaoSession().getConfigurationDao().queryBuilder();
        long sourcesEnabled = queryOb.count();
        actualCount = sourcesEnabled;
        if (sourcesEnabled == 0) {
            count = getString(R.string.news_source_enabled_count_0);
            tv.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red_500));
            tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        } else if (sourcesEnabled == 1) {
            count = getString(R.string.news_source_enabled_count_1);
            tv.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_100));
            tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_800));

        } else {
            // The long count is turned into an int through its string form before it is localized.
            count = String.format(getString(R.string.news_source_enabled_count_more), Utils.getNumber(Integer.parseInt(String.valueOf(actualCount)), Utils.getLocale(this), false));
            tv.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_100));
            tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_800));
        }
        tv.setText(count);
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Without an action bar, the title and close icon are left unset.
        if (getSupportActionBar() == null) { return; }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.news_source_select));
        // The close icon routes through onBackPressed, so it also returns RESULT_OK.
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_content_clear));
        final BaseActivity activity = this;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

    }

    private void setUpDataLoader() {
        mDataLoader = ((App)getApplicationContext()).getDataLoader().getNews();
        mLoadCompleteListener = new DataLoaderNews.OnLoadCompleteListener() {
            @Override
            public void action(HttpRequest.Status result, Bundle bundle) {
                // The spinner stops on any result, but the grid is redrawn only after a successful
                // load.
                if (swiperefresh.isRefreshing())  swiperefresh.setRefreshing(false);
                if (result == HttpRequest.Status.HTTP_SUCCESS) {
                    if (mAdapter != null) mAdapter.refresh();
                }
            }
        };
        mDataLoader.setOnLoadCompleteListener(mLoadCompleteListener);

    }



    private void initSwipeRefresh() {
        swiperefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeResources(Constants.swipeRefreshColors);
        final SelectSourcesActivity activity = this;
        swiperefresh.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    activity.updateOperation();
                }
            }
        );

    }

    private void updateOperation() {
        // setUpDataLoader also registers the listener again, so a recreated loader still reports
        // back to this screen.
        if (mDataLoader == null) { setUpDataLoader(); }
        mDataLoader.execute(true);
    }

    @Override
    protected void onDestroy() {
        // The loader is shared from App, so it lets go of this screen's listener here.
        if (mDataLoader != null) mDataLoader.removeOnLoadListener(mLoadCompleteListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before finishing, so the caller's result handler sees success on every
        // exit.
        setResult(Activity.RESULT_OK);
        this.finish();
    }

    private void setUpRecycler() {
        RecyclerView mRecycler = (RecyclerView) findViewById(R.id.recyclerview_main);
        mRecycler.setHasFixedSize(true);
        // The grid has two columns. setPadding takes raw pixels, so the 8s are not scaled by
        // screen density.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setPadding(8, 8, 8, 8);
        mRecycler.addItemDecoration(new SpaceItemDecoration(this, R.dimen.news_recycler_divider, true, true));
        mAdapter = new SourceAdapter(this);
        mRecycler.setAdapter(mAdapter);
    }
}
