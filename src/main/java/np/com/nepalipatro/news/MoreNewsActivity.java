/*
 * Shows the stored news feeds of one category as a vertical list. The feeds are read through the
 * application's greenDAO session and handed to a NewsCategoryAdapter, which calls back into this
 * activity for clicks, long presses and row redraws. onCreate fills sourceId and categoryId from
 * the intent before the first loadData, because the query depends on both. loadData is the only
 * place the list contents are rebuilt. Bookmark toggles and read marks are written straight to the
 * FEED table and only redraw single rows, without re-querying.
 */
package np.com.nepalipatro.news;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.BaseActivity;
import np.com.nepalipatro.models.DaoSession;
import np.com.nepalipatro.news.adapter.NewsAdapter;
import np.com.nepalipatro.news.adapter.NewsCategoryAdapter;
import np.com.nepalipatro.news.entities.Configuration;
import np.com.nepalipatro.news.entities.ConfigurationDao;
import np.com.nepalipatro.news.entities.Feed;
import np.com.nepalipatro.news.entities.FeedDao;
import np.com.nepalipatro.news.interfaces.NewsFeedCallback;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.Utils;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The "more" page of a category in the grouped news list: every stored feed of the category
 * (extras category_id, category_title) from the source filter it was opened with (source_id, or
 * NewsAdapter.ALL_NEWS / SAVED_NEWS), newest first.
 */
public class MoreNewsActivity extends BaseActivity implements NewsCategoryAdapter.OnItemClickListener, NewsFeedCallback {

    private DaoSession daoSession;
    private NewsCategoryAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private int sourceId;
    private long categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Utils.getScreenSize reporting zero or less locks the screen to portrait; larger values
        // leave the orientation free.
        if (Utils.getScreenSize(this) <= 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_more_news);
        // All reads and writes on this page go through this one session taken from the App object.
        daoSession = ((App) getApplicationContext()).getDaoSession();
        // A missing extra defaults to ALL_NEWS, which in loadData adds no source condition at all.
        sourceId = getIntent().getIntExtra("source_id", NewsAdapter.ALL_NEWS);
        // The extra is read as an int and widened to long; without it, the query looks for
        // category id -1.
        categoryId = getIntent().getIntExtra("category_id", -1);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("category_title"));
        }

        // The list is the one the category pages use, without their pull to refresh.
        ((SwipeRefreshLayout) findViewById(R.id.swipelayout_fragment_categorizednews)).setEnabled(false);
        emptyText = (TextView) findViewById(R.id.loading_news_category);
        recyclerView = (RecyclerView) findViewById(R.id.rv_categorized_news);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        // The adapter starts with an empty list; loadData fills it.
        adapter = new NewsCategoryAdapter(this, new ArrayList<Feed>(), this, this);
        recyclerView.setAdapter(adapter);
        // loadData needs the adapter, list and empty-text views, so it must run after they are set
        // up above.
        loadData();

        new GTracker((App) getApplication()).sendScreenName("NEWS MORE");
    }

    /**
     * The same query as a category page: feeds of chosen sources only, bookmarked ones for
     * SAVED_NEWS, unread ones when read news are hidden.
     */
    private void loadData() {
        QueryBuilder<Feed> query = daoSession.getFeedDao().queryBuilder()
                .where(FeedDao.Properties.Category_id.eq(categoryId))
                .orderDesc(FeedDao.Properties.Pub_date);
        // The join keeps a feed only if its SOURCE_ID matches the SOURCE_ID of some CONFIGURATION
        // row, so feeds from sources without such a row never appear.
        query.join(FeedDao.Properties.Source_id, Configuration.class, ConfigurationDao.Properties.Source_id);
        // Example: SAVED_NEWS keeps bookmarked feeds from any joined source, ALL_NEWS keeps every
        // joined feed, and any other value such as 5 keeps only feeds with SOURCE_ID 5.
        if (sourceId == NewsAdapter.SAVED_NEWS) query.where(FeedDao.Properties.Is_bookmarked.eq(true));
        else if (sourceId != NewsAdapter.ALL_NEWS) query.where(FeedDao.Properties.Source_id.eq(sourceId));
        // The preference defaults to true, so read feeds are listed unless it has been switched
        // off.
        if (!PrefsUtils.getBoolean(this, "pref_news_show_read", true)) query.where(FeedDao.Properties.Is_read.eq(false));
        List<Feed> feeds = query.list();
        adapter.Refresh(feeds);
        // With no rows the list is hidden and the empty view shows the news_all_news_read text.
        if (feeds.size() > 0) {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyText.setText(getString(R.string.news_all_news_read));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // loadData rebuilds the list from the database, so anything stored while the other screen
        // was open shows up here.
        if (requestCode == 1993 && resultCode == Activity.RESULT_OK) loadData();
    }

    @Override
    public void onNewsItemClick(Feed newsFeedItem, int position, boolean categoryOnly, NewsFeedCallback fUpdate) {
        // Position -1 skips the redraw; otherwise the given callback redraws that row before the
        // feed opens.
        if (fUpdate != null && position != -1) fUpdate.refreshItemChange(position);
        // The page's sourceId is passed on with the feed, not the feed's own source.
        MainActivity.openFeed(this, newsFeedItem, categoryOnly, sourceId);
    }

    /**
     * A long press or the bookmark icon turns the feed's bookmark over.
     */
    @Override
    public void onNewsLongItemClick(Feed newsFeedItem, int position, boolean categoryOnly, NewsFeedCallback fUpdate) {
        // The flipped flag is saved at once, but the list is not re-queried, so on a SAVED_NEWS
        // page an un-bookmarked feed stays listed until loadData runs again.
        boolean mark = !newsFeedItem.getIs_bookmarked();
        newsFeedItem.setIs_bookmarked(mark);
        daoSession.getFeedDao().update(newsFeedItem);
        adapter.notifyItemChanged(position);
        Snackbar.make(recyclerView, mark ? getString(R.string.news_bookmarked_text) : getString(R.string.news_bookmark_removed), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onNewsBookMarkItemClicked(Feed newsFeedItem, int position, boolean bookmark) {
    }

    @Override
    public void onMoreItemClick(int sourceId, int categoryId, String categoryTitle) {
    }

    @Override
    public void refreshItemChange(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void markFeedAsRead(Feed feed) {
        // Only the stored flag changes; the row stays in the list even when read feeds are hidden,
        // until the next loadData.
        feed.setIs_read(true);
        daoSession.getFeedDao().update(feed);
    }

    @Override
    public long getNewsSourceId() {
        // The int sourceId, including ALL_NEWS or SAVED_NEWS, is widened to long.
        return sourceId;
    }
}
