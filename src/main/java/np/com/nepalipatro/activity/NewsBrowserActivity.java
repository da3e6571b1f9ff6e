/*
 * Shows locally stored news items one per page in a ViewPager, starting at the item whose id came
 * with the launching intent, and lists unread items in a horizontal scroller footer. The pages and
 * the scroller come from near-identical feed queries: newest first, joined to source
 * configuration, optionally limited to the requested item's source or category. The page list
 * drops read items unless show_read is set, while the scroller always drops them. Paging to an
 * item removes it from the scroller and sends a view count, page load progress marks it read, and
 * scroll positions slide the footer down and back.
 */
package np.com.nepalipatro.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.models.DaoSession;
import np.com.nepalipatro.news.adapter.NewsScrollerAdapter;
import np.com.nepalipatro.news.entities.Configuration;
import np.com.nepalipatro.news.entities.ConfigurationDao;
import np.com.nepalipatro.news.entities.Feed;
import np.com.nepalipatro.news.entities.FeedDao;
import np.com.nepalipatro.news.fragments.NewsBrowserFragment;
import np.com.nepalipatro.objects.Ads;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.StringUtils;
import np.com.nepalipatro.utils.Utils;
import np.com.nepalipatro.views.FooterBarLayout;

import org.greenrobot.greendao.query.QueryBuilder;

public class NewsBrowserActivity extends BaseActivity implements NewsScrollerAdapter.onScrollerItemClickListener {
    /**
     * These keys name both the launching intent extras and the arguments each page fragment
     * receives.
     */
    public static final String NEWS_LINK = "link";
    public static final String NEWS_ID = "news_id";

    private Toolbar mToolbar;
    private ProgressBar progressBarWebView;

    /**
     * Link from the launching intent; the open-in-browser, share and copy actions all use this
     * value.
     */
    private String mLink = "";

    /**
     * Items backing the pager, in query order; a page position is an index into this list.
     */
    private List<Feed> mFeedLists;
    /**
     * Page to open at; stays 0 when the requested id is not in the list.
     */
    private int currentNewsItemPosition = 0;

    private ViewPager newsViewPager;

    private DaoSession daoSession;

    /**
     * Requested item id, -1 when the intent carries none.
     */
    private Long newsId;
    private boolean mCategoryOnly = false;
    private boolean mSourceOnly = false;
    private boolean mShowRead = false;
    /**
     * Item last marked read for the current page; cleared on every page change so the next page is
     * checked again.
     */
    private Feed feedItem;

    private String mNewsTitle = "";
    private Ads ads;

    private RecyclerView rvNewsScroller;
    private NewsScrollerAdapter scrollerAdapter;
    /**
     * Unread items shown in the footer scroller; loadScroller replaces the list and
     * validateScroller removes items as their pages are opened.
     */
    private List<Feed> scrollerFeeds;
    private Feed currentFeed;
    private TextView tvScrollerText, tvScrollerprevTitle;
    /**
     * Remote config switch for the scroller; when false the footer stays hidden and no scroller
     * query runs.
     */
    private boolean scrollerVisibility = true;
    /**
     * Current downward translation of the footer in pixels: 0 shows it fully, larger values push
     * it off the bottom.
     */
    private int scrollerheight = 0;
    private FooterBarLayout containerScoller;
    private boolean freshNews = false;
    private boolean scrollerContents = false;
    private LinearLayout containerScrollerSecond;
    private LinearLayout containerScrollerFirst;
    private ImageView ivScrollerPrev;
    private ImageView ivScrollerNext;
    private TextView tvScrollerNextTitle;
    private TextView tooltipMessage;
    private ImageView tooltipCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When Utils.getScreenSize returns zero or less the activity is locked to portrait;
        // positive values leave orientation to the system.
        if (Utils.getScreenSize(this) <= 0) {
            if (Utils.getScreenSize(this) < 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        setContentView(R.layout.activity_news_browser);
        containerScoller = (FooterBarLayout) findViewById(R.id.container_news_scroller);
        newsViewPager = (ViewPager) findViewById(R.id.news_browser_viewpager);
        // Keeps one page on each side of the visible one alive.
        newsViewPager.setOffscreenPageLimit(1);
        scrollerFeeds = new ArrayList<>();
        daoSession = ((App) getApplicationContext()).getDaoSession();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must run before init, because loading the pager calls validateScroller, which uses
        // tvScrollerText and the scroller adapter set up here.
        setupScrollerView();
        setupTooltip();
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_content_clear);
            getSupportActionBar().setTitle(getString(R.string.loading));
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setTitle(getString(R.string.loading));

        progressBarWebView = (ProgressBar) findViewById(R.id.progressBarWebView);
        progressBarWebView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));


        try {
            final Bundle extras = getIntent().getExtras();
            mLink = extras != null ? extras.getString(NEWS_LINK) : null;
            // Missing extras give -1, which also skips the view-count request below; that request
            // needs a non-negative id and a network connection.
            newsId = extras != null ? extras.getLong(NEWS_ID, -1) : -1;
            mCategoryOnly = extras != null ? extras.getBoolean("category_only", false) : false;
            mSourceOnly = extras != null ? extras.getBoolean("source_only", false) : false;
            mShowRead = extras != null ? extras.getBoolean("show_read", false) : false;
            freshNews = extras != null ? extras.getBoolean("INTENT_EXTRA_FRESH_NEWS", false) : false;
            if (newsId >= 0 && Utils.isNetworkAvailable(getApplicationContext())) {
                sendNewsCount(newsId);
            }
            init();
        } catch (Exception ex) {
        }

        // Ads are created outside the try so pause, resume and destroy find them even when init
        // fails.
        LinearLayout adMobContainer = (LinearLayout) findViewById(R.id.linearLayoutBrowserAds);
        ads = new Ads(this, adMobContainer);
        ads.setAdsNewsWebView();
        // The listener is added only after init, so it does not fire for the starting page;
        // loadViewPager and the count request above cover that page instead.
        newsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Order matters: feedItem is cleared so read-marking starts afresh, the new item
                // leaves the scroller, the footer is pulled fully back into view, and then its
                // view count is sent. Exceptions, for example from a list left null by a failed
                // init, are ignored.
                try {
                    currentNewsItemPosition = position;
                    feedItem = null;
                    validateScroller(position);
                    setScrollerTranslation(0);
                    long newsId = mFeedLists.get(currentNewsItemPosition).getId();
                    sendNewsCount(newsId);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Shows the tip until its cancel button is pressed; that stores tip_newsbrowser as false, so
     * later launches start with the tip hidden.
     */
    private void setupTooltip() {
        final LinearLayout tipContainer = (LinearLayout) findViewById(R.id.tip_container);
        tooltipMessage = (TextView) findViewById(R.id.tip_message);
        tooltipCancel = (ImageView) findViewById(R.id.cancel);
        tooltipMessage.setText(getString(R.string.news_browser_tooltip));
        tooltipCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsUtils.putBoolean(getApplicationContext(), "tip_newsbrowser", false);
                tipContainer.setVisibility(View.GONE);
            }
        });
        boolean showTip = PrefsUtils.getBoolean(this, "tip_newsbrowser", true);
        if (showTip) {
            tipContainer.setVisibility(View.VISIBLE);
        } else {
            tipContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a fire-and-forget request reporting a view of the item; the result listener does
     * nothing and any exception is dropped.
     */
    private void sendNewsCount(long newsId) {
        try {
            String url = "http://news.example/newsv2/t.php?id=" + newsId;
            HttpRequest mHttpRequest = new HttpRequest(this, url, null);
            mHttpRequest.setOnResultsListener(new HttpRequest.OnResultsListener() {
                @Override
                public void updateUI(HttpRequest.Status result, Bundle extras) {

                }
            });

            mHttpRequest.execute();
        } catch (Exception ignore) {

        }

    }

    /**
     * Example: the footer holds items A, B, C and the user pages to B; B is removed and the
     * adapter gets A, C. Paging to A and then C empties the list, and the footer and its title are
     * hidden without refreshing the adapter. Matching relies on Feed equality through contains and
     * indexOf.
     */
    private void validateScroller(int position) {
        if (scrollerFeeds.contains(mFeedLists.get(position))) {
            scrollerFeeds.remove(scrollerFeeds.indexOf(mFeedLists.get(position)));
            if (scrollerFeeds.size() > 0 && scrollerAdapter != null) {
                scrollerAdapter.refresh(scrollerFeeds);
            }
        }
        if (scrollerFeeds.size() > 0) {
            containerScoller.setVisibility(View.VISIBLE);
            tvScrollerText.setVisibility(View.VISIBLE);
        } else {
            containerScoller.setVisibility(View.GONE);
            tvScrollerText.setVisibility(View.GONE);
        }


    }

    /**
     * When the remote flag is off this returns before any adapter exists, so scrollerAdapter stays
     * null and later refresh calls are skipped by their null checks. Otherwise the adapter starts
     * with the empty list and loadScroller fills it.
     */
    private void setupScrollerView() {
        tvScrollerText = (TextView) findViewById(R.id.tv_scrollertitle);
        rvNewsScroller = (RecyclerView) findViewById(R.id.rv_news_scroller);
        rvNewsScroller.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        scrollerVisibility = ((App) getApplicationContext()).getRemoteConfig().getBoolean("INIT_NP_NEWS_BROWSER_SCROLLER");
        if (!scrollerVisibility) {
            containerScoller.setVisibility(View.GONE);
            tvScrollerText.setVisibility(View.GONE);
            return;
        } else {
            containerScoller.setVisibility(View.VISIBLE);
            tvScrollerText.setVisibility(View.VISIBLE);
        }
        if (scrollerAdapter != null) {
            scrollerAdapter.refresh(scrollerFeeds);
        } else {
            scrollerAdapter = new NewsScrollerAdapter(this, scrollerFeeds, this);
            rvNewsScroller.setAdapter(scrollerAdapter);
        }
    }

    /**
     * Builds the page list: newest publication date first, optionally restricted to the requested
     * item's source or category, with read items removed unless show_read is set. The join keeps
     * only items whose source id has a Configuration row. The requested item's index becomes the
     * start page; for ids [42, 17, 8] and request 17, paging starts at 1.
     */
    private void init() {
        try {
            final DaoSession daoSession = ((App) getApplicationContext()).getDaoSession();
            final FeedDao feedDao = daoSession.getFeedDao();
            // The requested item supplies the source and category for the optional filters; if it
            // cannot be loaded, those filters throw and the catch below runs.
            currentFeed = feedDao.load(newsId);
            QueryBuilder<Feed> queryBuilder = feedDao.queryBuilder().orderDesc(FeedDao.Properties.Pub_date);
            if (mSourceOnly)
                queryBuilder.where(FeedDao.Properties.Source_id.eq(currentFeed.getSource_id()));
            if (!mShowRead)
                queryBuilder.where(FeedDao.Properties.Is_read.notEq(true));
            if (mCategoryOnly)
                queryBuilder.where(FeedDao.Properties.Category_id.eq(currentFeed.getCategory_id()));
            if (freshNews)
                queryBuilder.orderDesc(FeedDao.Properties.Pub_date);
            queryBuilder.join(FeedDao.Properties.Source_id, Configuration.class, ConfigurationDao.Properties.Source_id);
            mFeedLists = new ArrayList<>();
            List<Feed> rawFeeds = queryBuilder.list();

            for (int i = 0; i < rawFeeds.size(); i++) {
                Feed feed = rawFeeds.get(i);
                mFeedLists.add(feed);
                if (feed.getId() == newsId.longValue()) {
                    currentNewsItemPosition = i;
                }
            }


            loadViewPager(currentNewsItemPosition);

        } catch (Exception e) {
            // Any failure in building the list shows a dialog that can only be closed with OK,
            // which also closes the activity.
            final NewsBrowserActivity activity = this;
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.msg_error_title))
                    .content(getString(R.string.process_complete_failed_message))
                    .positiveText(getString(R.string.ok))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            activity.finish();
                        }
                    }).cancelable(false)
                    .show();
        }
    }

    /**
     * With an empty list nothing is attached and the pager stays blank. Otherwise the adapter and
     * start page are set first, then the scroller is loaded and the start item is removed from it,
     * since onPageSelected does not run for this page.
     */
    private void loadViewPager(int startPosition) {
        if (mFeedLists.size() > 0) {
            NewsBrowserViewPagerAdapter adapter = new NewsBrowserViewPagerAdapter(getSupportFragmentManager(), mFeedLists);
            newsViewPager.setAdapter(adapter);
            newsViewPager.setCurrentItem(startPosition);
            loadScroller();
            validateScroller(startPosition);
        }
    }

    /**
     * Uses the same filters as init, except that read items are always excluded whatever show_read
     * says. The result replaces scrollerFeeds and is passed to the adapter.
     */
    private void loadScroller() {
        if (!scrollerVisibility) return;
        final DaoSession daoSession = ((App) getApplicationContext()).getDaoSession();
        final FeedDao feedDao = daoSession.getFeedDao();
        currentFeed = feedDao.load(newsId);
        QueryBuilder<Feed> queryBuilder = feedDao.queryBuilder().orderDesc(FeedDao.Properties.Pub_date);
        if (mSourceOnly)
            queryBuilder.where(FeedDao.Properties.Source_id.eq(currentFeed.getSource_id()));
        queryBuilder.where(FeedDao.Properties.Is_read.eq(false));
        if (mCategoryOnly)
            queryBuilder.where(FeedDao.Properties.Category_id.eq(currentFeed.getCategory_id()));
        if (freshNews)
            queryBuilder.orderDesc(FeedDao.Properties.Pub_date);
        queryBuilder.join(FeedDao.Properties.Source_id, Configuration.class, ConfigurationDao.Properties.Source_id);
        scrollerFeeds = queryBuilder.list();
        if (scrollerAdapter != null) {
            scrollerAdapter.refresh(scrollerFeeds);
        }
    }

    /**
     * A blank title falls back to the loading text.
     */
    public void setTitle(String title) {
        if (!StringUtils.isBlank(title)) {
            mToolbar.setTitle(title);
        } else {
            mToolbar.setTitle(getString(R.string.loading));
        }
    }

    /**
     * Shows the progress bar while a page loads and hides it at 100, reapplying the footer's
     * current offset 100 ms later. From 71 on, the item with this id is loaded and marked read in
     * the database once per page. After the first update feedItem is read, so later calls such as
     * 80 and 95 skip the query. Ids of 0 or less are never marked.
     */
    public void invalidateProgressStatus(int newProgress, long id) {
        if (progressBarWebView.getVisibility() == View.GONE) {
            progressBarWebView.setVisibility(View.VISIBLE);
        }
        progressBarWebView.setProgress(newProgress);

        if (newProgress == 100) {
            progressBarWebView.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setScrollerTranslation(scrollerheight);
                }
            }, 100);
        }
        if (newProgress > 70) {
            try {
                if (id > 0 && (feedItem == null || !feedItem.getIs_read())) {
                    List<Feed> feedLoacal = new ArrayList<>();
                    QueryBuilder<Feed> queryBuilder = daoSession.getFeedDao().queryBuilder().where(FeedDao.Properties.Id.eq(id)).limit(1);
                    feedLoacal = queryBuilder.list();
                    if (feedLoacal.size() > 0) {
                        feedItem = feedLoacal.get(0);
                        feedItem.setIs_read(true);
                        daoSession.getFeedDao().update(feedItem);
                    }
                }
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Jumps to the tapped item's page without animation; that fires onPageSelected, which removes
     * the item from the scroller, and then an analytics event records its link.
     */
    @Override
    public void onScrollerItemClick(int position, Feed item) {
        try {
            int newsPosition = mFeedLists.indexOf(item);
            newsViewPager.setCurrentItem(newsPosition, false);
            new GTracker((App) getApplicationContext()).sendEvent(
                    "BROWSER",
                    "CLICK",
                    item.getLink());
        } catch (Exception ignored) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.open_in_browser:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLink)));
                break;
            case R.id.menu_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_SUBJECT, mNewsTitle)
                        .putExtra(Intent.EXTRA_TEXT, mLink)
                        .setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share)));
                break;
            case R.id.menu_copy_clipboard:
                // The copy is confirmed with a toast only when a clipboard service was returned.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("Copied Text", mLink);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(this, "Link copied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared entry menu is reused with its bookmark and play items hidden.
        getMenuInflater().inflate(R.menu.entry_details, menu);
        MenuItem entryMenuBookmark = menu.findItem(R.id.menu_bookmar);
        MenuItem entryMenuPlay = menu.findItem(R.id.menu_newsdetail_play);

        if (entryMenuBookmark != null) {
            entryMenuBookmark.setVisible(false);
        }
        if (entryMenuPlay != null) {
            entryMenuPlay.setVisible(false);
        }
        return true;
    }

    @Override
    public void onPause() {
        ads.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ads.getAdView() == null) {
            ads.setAdsNewsWebView();
        }
        ads.resume();
    }

    @Override
    public void onDestroy() {
        ads.destroy();
        super.onDestroy();
    }

    /**
     * Slides the footer 40 px per call on tablets and 20 otherwise. Moving down pushes it further
     * off while its offset is at most the footer height. Moving up past position 100 pulls it back
     * a step while the offset is above 0, and at 100 or less it snaps fully into view. Example on
     * a phone with a 50 px footer: offsets go 20, 40, 60, then stop, since 60 exceeds 50.
     */
    public void invalidateScroller(int currentPosition, int lastPosition) {
        final int scrollerMove = getResources().getBoolean(R.bool.isTablet) ? 40 : 20;
        final int scrollerLowerLimit = 0;
        if (!scrollerVisibility) return;
        if (currentPosition > lastPosition) {
            if (scrollerheight <= containerScoller.getHeight()) {
                scrollerheight += scrollerMove;
                setScrollerTranslation(scrollerheight);
            }
        } else if (currentPosition > 100) {
            if (scrollerheight > scrollerLowerLimit) {
                scrollerheight -= scrollerMove;
                setScrollerTranslation(scrollerheight);
            }
        } else {
            setScrollerTranslation(0);
        }
    }

    /**
     * Visibility is set first: hidden when the remote flag is off, otherwise shown only while the
     * scroller has items. The given height then becomes the stored offset and the footer's Y
     * translation, with positive values moving it down.
     */
    public void setScrollerTranslation(int height) {
        if (!scrollerVisibility) {
            containerScoller.setVisibility(View.GONE);
            tvScrollerText.setVisibility(View.GONE);
            return;
        } else {
            containerScoller.setVisibility(View.VISIBLE);
            tvScrollerText.setVisibility(View.VISIBLE);
        }
        if (scrollerFeeds.size() > 0) {
            containerScoller.setVisibility(View.VISIBLE);
            tvScrollerText.setVisibility(View.VISIBLE);
        } else {
            containerScoller.setVisibility(View.GONE);
            tvScrollerText.setVisibility(View.GONE);
        }
        if (containerScoller != null) {
            scrollerheight = height;
            containerScoller.setTranslationY(scrollerheight);
        }
    }

    /**
     * Creates a new fragment for each position, passing the item's link and id under the same keys
     * as the intent extras. The list is the activity's mFeedLists itself, so page positions and
     * list indexes stay the same.
     */
    public class NewsBrowserViewPagerAdapter extends FragmentStatePagerAdapter {

        private List<Feed> feeds;

        public NewsBrowserViewPagerAdapter(FragmentManager fm, List<Feed> newsLists) {
            super(fm);
            feeds = newsLists;
        }

        @Override
        public Fragment getItem(int i) {
            Feed feed = feeds.get(i);
            Fragment fragment = NewsBrowserFragment.newInstance();
            Bundle args = new Bundle();
            args.putString(NewsBrowserActivity.NEWS_LINK, feed.getLink());
            args.putLong(NewsBrowserActivity.NEWS_ID, feed.getId());
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            return feeds.size();
        }
    }
}
