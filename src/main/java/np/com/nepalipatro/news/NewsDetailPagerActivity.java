/*
 * Shows a swipeable pager of news feed entries, starting at the entry whose id comes from the
 * launching intent. onCreate reads the intent flags, builds the toolbar and TTS helper, then init
 * queries the feed table with those flags as filters and gives the ordered id list to a
 * FragmentStatePagerAdapter. Each page's fragment reports back through onFragmentVisible, which
 * makes that feed the current one, marks it read, refreshes the widget and notification, and stops
 * any speech. Menu actions for bookmark, share, copy, open and play all act on currentFeed, so
 * they need a page to have reported visible first. The TTS callbacks switch the play item between
 * play, stop and a loading spinner.
 */
package np.com.nepalipatro.news;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.BaseActivity;
import np.com.nepalipatro.helpers.TTSHelper;
import np.com.nepalipatro.models.DaoSession;
import np.com.nepalipatro.news.entities.Configuration;
import np.com.nepalipatro.news.entities.ConfigurationDao;
import np.com.nepalipatro.news.entities.Feed;
import np.com.nepalipatro.news.entities.FeedDao;
import np.com.nepalipatro.news.fragments.NewsDetailFragment;
import np.com.nepalipatro.notification.AppNotifications;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.Utils;

import org.greenrobot.greendao.query.QueryBuilder;

public class NewsDetailPagerActivity extends BaseActivity
        implements NewsDetailFragment.OnFragmentInteractionListener, TTSHelper.TtsPlaybackListener {

    /**
     * Ids of the feeds shown by the pager, newest first. The adapter keeps this same list, so init
     * fills it once before the adapter is built.
     */
    private final List<Long> feedsIds = new ArrayList<>();
    /**
     * Id of the feed on screen. It starts as the intent's feed_id, or -404 when that extra is
     * missing, and each page that becomes visible replaces it. updateFeedBookmarkStatus writes to
     * the row with this id.
     */
    private long mFeedId;
    /**
     * These three filter flags come from intent extras. They are true when an extra is missing,
     * because getBooleanExtra defaults to true.
     */
    private boolean mCategoryOnly = false;
    private boolean mSourceOnly = false;
    private boolean mShowRead = false;
    private NewsDetailPagerAdapter newsDetailPagerAdapter;
    private ViewPager mPager;
    private Feed currentFeed;
    /**
     * Bookmark state shown by the menu icon. It is read from the intent first and reloaded from
     * each page's feed that becomes visible.
     */
    private boolean isBookmarked = false;
    private long feedId = 0;
    private long categoryId = -1;
    private MenuItem bookmarkItem, ttsMenuItem;
    private ImageView ivMenuPlay;
    private ProgressBar pbMenuLoading;
    private TextToSpeech mTts;
    private TTSHelper ttsHelper;
    private boolean playMenuVisibility;

    /**
     * Shows the stop icon while speech plays. The other three callbacks put back the play icon.
     */
    @Override
    public void onSpeaking() {
        invalidateMenuItemIcon(R.drawable.ic_stop, true, false);
    }

    @Override
    public void onCompleted() {
        invalidateMenuItemIcon(R.drawable.ic_play, true, false);
    }

    @Override
    public void onStopped() {
        invalidateMenuItemIcon(R.drawable.ic_play, true, false);
    }

    @Override
    public void onError() {
        invalidateMenuItemIcon(R.drawable.ic_play, true, false);
    }

    /**
     * Does nothing until onCreateOptionsMenu has set ttsMenuItem, ivMenuPlay and pbMenuLoading.
     * With shoProgress true the spinner replaces the icon; otherwise the icon shows and the
     * spinner hides. The icon is set in both cases, so it is already correct when loading ends.
     */
    private void invalidateMenuItemIcon(int icon,boolean visible,boolean shoProgress) {
        if (ttsMenuItem != null) {
            ttsMenuItem.setVisible(visible);
            ivMenuPlay.setImageResource(icon);
            if(shoProgress)
            {
                pbMenuLoading.setVisibility(View.VISIBLE);
                ivMenuPlay.setVisibility(View.GONE);
            }
            else {
                pbMenuLoading.setVisibility(View.GONE);
                ivMenuPlay.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_detail_pager);

        //lock small screens to portrait
        if (Utils.getScreenSize(this) <= 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The extras are read before init runs, because init's query filters depend on them.
        mFeedId = getLongExtra("feed_id");
        mCategoryOnly = getBooleanExtra("category_only");
        mSourceOnly = getBooleanExtra("source_only");
        mShowRead = getBooleanExtra("show_read");
        isBookmarked = getBooleanExtra("feed_bookmarked");
        setUpToolbar();
        // The helper is created before init builds the pager, so fragments that report visible
        // find it already set.
        this.ttsHelper = new TTSHelper(this);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        init();
        showTips();
    }

    @Override
    public void onFragmentVisible(Feed feed) {
        // currentFeed, mFeedId and the bookmark state are updated before the action bar check.
        // Without an action bar the method returns early and skips read marking, the widget
        // refresh and tracking.
        currentFeed = feed;
        mFeedId = currentFeed.getId();
        isBookmarked = currentFeed.getIs_bookmarked();
        InvalidateMenuItem();
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setTitle(feed.getSourceObj().name);

        //setAsread
        DaoSession daoSession = ((App)getApplicationContext()).getDaoSession();
        // Marks the feed read and saves it. init's query ran only once at start, so the pager's
        // list does not shrink while the user swipes.
        feed.setIs_read(true);
        daoSession.getFeedDao().update(feed);

        //invalidate widget
        Utils.updateNewsWidget(getApplicationContext());
        // Rebuilds the news notification only when it is already showing.
        if(AppNotifications.isNewsNotificationAppShowing)
        {
            AppNotifications appNotification = new AppNotifications(getApplicationContext());
            appNotification.showNewsNotificationApp();
        }

        playMenuVisibility= (currentFeed.getLanguage()!=null)? true : ((currentFeed.getSourceObj().getLanguage()!=null? true:false));

        // Stops speech from the previous page so it does not keep reading an article that is no
        // longer on screen.
        if(ttsHelper!=null) {
            ttsHelper.stop();
        }

        //track
        GTracker tracker = new GTracker((App) getApplication());
        tracker.sendScreenName("NEWS VIEW");
    }

    /**
     * Loads the starting feed, then builds a query sorted by publish date, newest first. Each
     * enabled flag adds a where clause, and the clauses are ANDed together. For example, with
     * source_only true, show_read false and category_only false, the list holds the unread feeds
     * from the starting feed's source. If the starting feed is absent from the result, for
     * instance because it is already read and show_read is false, indexOf gives -1.
     */
    private void init() {
        try {
            DaoSession daoSession = ((App) getApplicationContext()).getDaoSession();
            // greenDAO's load returns null when no row has this id. A filter below that needs
            // currentFeed then throws, and control goes to the catch block.
            currentFeed = daoSession.getFeedDao().load(mFeedId);

            QueryBuilder<Feed> builder = daoSession.getFeedDao().queryBuilder()
                    .orderDesc(FeedDao.Properties.Pub_date);

            if (mSourceOnly) {
                builder.where(FeedDao.Properties.Source_id.eq(currentFeed.getSource_id()));
            }
            if (!mShowRead) {
                builder.where(FeedDao.Properties.Is_read.notEq(true));
            }
            if (mCategoryOnly) {
                builder.where(FeedDao.Properties.Category_id.eq(currentFeed.getCategory_id()));
            }
            //only feeds whose source has a configuration
            builder.join(FeedDao.Properties.Source_id, Configuration.class, ConfigurationDao.Properties.Source_id);
            List<Feed> listFeeds = builder.list();
            for (Feed feed : listFeeds) {
                feedsIds.add(feed.getId());
            }
            loadViewPager(feedsIds, feedsIds.indexOf(mFeedId));

        } catch (Exception e) {
            // On any failure, shows a dialog that cannot be cancelled; its OK button closes the
            // activity.
            final NewsDetailPagerActivity activity = NewsDetailPagerActivity.this;
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.msg_error_title))
                    .content(getString(R.string.process_complete_failed_message))
                    .positiveText(getString(R.string.ok))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            activity.finish();
                        }
                    })
                    .cancelable(false)
                    .show();
        }
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The close icon calls onBackPressed, so leaving this way sets RESULT_OK just as the back
        // key does.
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_content_clear));
        final NewsDetailPagerActivity activity = NewsDetailPagerActivity.this;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Returns without setting an adapter if the layout has no pager. The start position is passed
     * to setCurrentItem as given.
     */
    private void loadViewPager(List<Long> feedsIds, int startPosition) {

        if (mPager == null) {
            return;
        }

        newsDetailPagerAdapter =
                new NewsDetailPagerAdapter(getSupportFragmentManager(), NewsDetailPagerActivity.this, feedsIds);

        mPager.setAdapter(newsDetailPagerAdapter);
        mPager.setCurrentItem(startPosition);

    }

    /**
     * FragmentStatePagerAdapter keeps only the fragments near the current page alive. Each page is
     * rebuilt from its feed id by NewsDetailFragment.newInstance.
     */
    public class NewsDetailPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Long> feedIds;
        private FragmentManager fragmentManager;

        public NewsDetailPagerAdapter(FragmentManager fm, Context context, List<Long> feedIds) {
            super(fm);
            this.feedIds = feedIds;
            this.fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return feedIds.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            return NewsDetailFragment.newInstance(feedIds.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        /**
         * Searches the fragments the manager holds now for one whose "extra_news_detail_id"
         * argument equals feed_id. It returns null when none matches, such as for a page the state
         * adapter has already destroyed.
         */
        public Fragment getRequiredFragment(long feed_id) {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                if (fragment.getArguments() != null && fragment.getArguments().get("extra_news_detail_id") != null && fragment.getArguments().getLong("extra_news_detail_id") == feed_id) {
                    return fragment;
                }
            }
            return null;
        }
    }

    /**
     * Gives true when there is no intent or no such extra. So a launch with no flags filters by
     * both source and category, shows read feeds, and starts as bookmarked.
     */
    private boolean getBooleanExtra(String name) {
        if (getIntent() == null || !getIntent().hasExtra(name)) {
            return true;
        }
        return getIntent().getBooleanExtra(name, true);
    }

    /**
     * -404 marks a missing feed id. load then finds no row for it, and init fails into its error
     * dialog.
     */
    private long getLongExtra(String name) {
        if (getIntent() == null || !getIntent().hasExtra(name)) {
            return -404;
        }
        return getIntent().getLongExtra(name, -404);
    }

    /**
     * Shows the tip until the user dismisses it. Dismissing stores false under
     * "news_pager_tip_show", so the tip stays hidden on later launches.
     */
    private void showTips() {

        final LinearLayout tipContainer = (LinearLayout) findViewById(R.id.tip_container);
        if (PrefsUtils.getBoolean(this, "news_pager_tip_show", true)) {
            TextView tip_message = (TextView) findViewById(R.id.tip_message);
            tip_message.setText(getString(R.string.tip_news_read));
            tipContainer.setVisibility(View.VISIBLE);

            final NewsDetailPagerActivity activity=NewsDetailPagerActivity.this;

            ImageView cancel = (ImageView) findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsUtils.putBoolean(activity, "news_pager_tip_show", false);
                    tipContainer.setVisibility(View.GONE);
                }
            });
        } else
            tipContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        ClipboardManager clipboard;
        ClipData clip;
        // Only home and bookmark return true. The play, share, copy and open cases break out and
        // reach the final return false.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_newsdetail_play:
                    // Initializes TTS on every press. When TTS is available, the spinner shows and
                    // Speak starts; when it is unavailable, nothing changes.
                    ttsHelper.InitializeTts(new TTSHelper.TtsInitializeCallback() {
                        @Override
                        public void onTTSAvailable(TextToSpeech tts) {
                            invalidateMenuItemIcon(R.drawable.ic_play, true, true);
                            Speak();
                        }

                        @Override
                        public void onTTsUnavailable() {

                        }
                    });
                break;

            case R.id.menu_bookmar:
                // Flips the flag, saves it to the database, and refreshes the icon.
                if (isBookmarked) {
                    isBookmarked = false;
                    updateFeedBookmarkStatus();
                } else {
                    isBookmarked = true;
                    updateFeedBookmarkStatus();
                }
                return true;
            case R.id.menu_share:
                // The title is sent as the subject and the link as the body text.
                intent = new Intent(android.content.Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_SUBJECT, currentFeed.getTitle())
                        .putExtra(Intent.EXTRA_TEXT, currentFeed.getLink())
                        .setType("text/plain");
                startActivity(Intent.createChooser(intent, getString(R.string.menu_share)));
                break;
            case R.id.menu_copy_clipboard:
                clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the feed's link, not its title or text.
                clip = ClipData.newPlainText("Copied Text", currentFeed.getLink());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(NewsDetailPagerActivity.this, "Link copied",
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.open_in_browser:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentFeed.getLink()));
                startActivity(intent);
                break;
        }
        return false;

    }

    /**
     * Reads the description aloud, with the title as the header, or the link when there is no
     * title. The language comes from the feed, then from its source, then falls back to "ne". For
     * example, a feed with no language whose source has "en" is spoken with new Locale("en").
     */
    private void Speak() {
        try {
            String textContent = this.currentFeed.getDescription();
            String textHeader = this.currentFeed.getTitle() != null ? this.currentFeed.getTitle() : this.currentFeed.getLink();
            String locale = currentFeed.getLanguage() == null ?
                    (this.currentFeed.getSourceObj().getLanguage() != null ? this.currentFeed.getSourceObj().getLanguage() : "ne") : this.currentFeed.getLanguage();

            ttsHelper.play(textContent, new Locale(locale), "TTS_NEWS", textHeader,this);

        } catch (Exception exc) {

        }
    }

    /**
     * Looks up the visible feed by mFeedId and writes the bookmark flag. If no row matches,
     * nothing is saved, but the icon is still refreshed from isBookmarked.
     */
    private void updateFeedBookmarkStatus() {
        DaoSession daoSession = ((App) getApplicationContext()).getDaoSession();
        List<Feed> feedList = daoSession.getFeedDao().queryBuilder()
                .where(FeedDao.Properties.Id.eq(mFeedId)).limit(1).list();
        if (feedList != null && feedList.size() > 0) {
            Feed feed = feedList.get(0);
            feed.setIs_bookmarked(isBookmarked);
            daoSession.getFeedDao().update(feed);
        }
        InvalidateMenuItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.entry_details, menu);
        bookmarkItem=menu.findItem(R.id.menu_bookmar);
        ttsMenuItem=menu.findItem(R.id.menu_newsdetail_play);

        // The play item uses a custom action view. Its click listener forwards taps to
        // onOptionsItemSelected, so they take the same path as a menu selection.
        RelativeLayout ttsActionLayout=(RelativeLayout)ttsMenuItem.getActionView();
        ivMenuPlay=(ImageView)ttsActionLayout.findViewById(R.id.iv_menuplay);
        pbMenuLoading=(ProgressBar)ttsActionLayout.findViewById(R.id.pb_menu_loading);

        final NewsDetailPagerActivity activity = NewsDetailPagerActivity.this;
        ttsActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onOptionsItemSelected(activity.ttsMenuItem);
            }
        });

        InvalidateMenuItem();

        // Runs after the menu is inflated. The remote config flag "INIT_TTS_SERVICE" alone decides
        // whether the play item starts visible.
        setupTTSConfig();

        return true;
    }

    private void setupTTSConfig() {
        if (ttsMenuItem != null) {
            boolean ttsServiceToggle = ((App) getApplicationContext()).getRemoteConfig().getBoolean("INIT_TTS_SERVICE");
            ttsMenuItem.setVisible(ttsServiceToggle);
        }
    }

    /**
     * Picks the filled or outline heart from isBookmarked. It is safe to call before the menu
     * exists, because it only sets the icon once bookmarkItem is set.
     */
    private void InvalidateMenuItem() {
        Drawable menuItemIcon;
        if (isBookmarked) {
            menuItemIcon = getResources().getDrawable(R.drawable.ic_favorite_full);

        } else {
            menuItemIcon = getResources().getDrawable(R.drawable.ic_favorite);
        }
        if (bookmarkItem != null) {
            bookmarkItem.setIcon(menuItemIcon);
        }
    }

    @Override
    public void onBackPressed() {
        // Every exit through back, or through the toolbar close icon, returns RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops speech when the activity leaves the foreground.
        if(this.ttsHelper!=null) {
            this.ttsHelper.stop();
        }
    }

    /**
     * This getter and the two below expose the filter flags read from the intent.
     */
    public boolean getShowRead() {
        return mShowRead;
    }

    public boolean getCategoryOnly() {
        return mCategoryOnly;
    }

    public boolean getSourceOnly() {
        return mSourceOnly;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any speech before closing the TTS engine.
        if (this.ttsHelper != null) {
            this.ttsHelper.stop();
            this.ttsHelper.closeTTS();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the helper's validateService along with its request and
        // result codes.
        if(this.ttsHelper!=null) {
            ttsHelper.validateService(requestCode, resultCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
