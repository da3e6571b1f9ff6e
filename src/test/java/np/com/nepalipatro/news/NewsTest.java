/*
 * Robolectric tests for the news module, run in a tall, wide configuration so that pager pages and
 * list rows get laid out. Each test starts the backend and drives the news MainActivity: it
 * chooses sources, stored as Configuration rows, and reads which feeds each pager page lists by
 * matching row titles to stored Feed titles. It opens the detail, browser and more-news screens
 * and checks the read and bookmark marks in the DAO. Loads are awaited by polling
 * DataLoaderNews.isDownloading while idling the main looper. An activity started for result is
 * built by hand, and ShadowResult passes its result back.
 */
package np.com.nepalipatro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import np.com.nepalipatro.App;
import np.com.nepalipatro.Backend;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.NewsBrowserActivity;
import np.com.nepalipatro.models.DaoSession;
import np.com.nepalipatro.news.entities.Configuration;
import np.com.nepalipatro.news.entities.Feed;
import np.com.nepalipatro.news.fragments.NewsDetailFragment;
import np.com.nepalipatro.news.utils.ImageUtils;
import np.com.nepalipatro.utils.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The news module against the backend stand-in's news.json (sources 1-3; National: feeds
 * 101-107, Sports: 108-109; source 1 has 101, 104, 107, source 2 has 102, 105, 108).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w600dp-h3000dp")
public class NewsTest {

    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * Set in setUp; this one session both seeds sources and reads feeds back.
     */
    private DaoSession dao;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the news endpoints answer.
        Backend.start();
        dao = app.getDaoSession();
    }

    @Test
    public void theDrawerOpensTheFetchedNewsListedByCategoryAndChosenSource() throws Exception {
        // Created only: its today page stops on the missing calendar store.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).create().get();
        // With the news module switched off, drawer item 7 starts no activity.
        PrefsUtils.putBoolean(app, "module_switch_news", false);
        main.selectNavigationItem(7);
        assertNull(shadowOf(main).getNextStartedActivity());
        PrefsUtils.putBoolean(app, "module_switch_news", true);
        main.selectNavigationItem(7);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // This MainActivity is the news package's own class, not MainActivity2.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        MainActivity news = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitForLoad();
        // Nine feeds are stored after the first load, ids 101 to 109.
        assertEquals(9, Feed.getCount(app));
        ViewPager pager = (ViewPager) news.findViewById(R.id.viewpager_news);
        // Three pages: page 0 lists every category, and pages 1 and 2 are National and Sports, as
        // the feed ids checked below show.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("National", pager.getAdapter().getPageTitle(1));
        // No source chosen yet: nothing is listed.
        assertEquals(list(news, 0), texts(news.getString(R.string.news_no_sourced_enabled)));

        shadowOf(news).clickMenuItem(R.id.menu_news_sources);
        // The menu starts SelectSourcesActivity for result; startForResult builds it from the
        // recorded intent.
        ShadowResult sources = startForResult(news, SelectSourcesActivity.class);
        RecyclerView grid = (RecyclerView) sources.activity.findViewById(R.id.recyclerview_main);
        // Lets the grid lay out its children, so getChildAt returns the first two source tiles.
        layout(sources.activity);
        // Each tile click stores a Configuration row; two clicks give the two rows checked next.
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        assertEquals(2, dao.getConfigurationDao().count());
        sources.activity.onBackPressed();
        // Back sets the result, and finish passes it to the news screen, which then lists feeds
        // from the chosen sources.
        sources.finish(news);

        // With sources 1 and 2, page 0 lists both sources' feeds from every category and page 1
        // only their National ones.
        assertEquals(ids(101, 102, 104, 105, 107, 108), feedIds(news, 0));
        assertEquals(ids(101, 102, 104, 105, 107), feedIds(news, 1));
        ((Spinner) news.findViewById(R.id.spinner_news_source)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ids(102, 105, 108), feedIds(news, 0));
        assertEquals(ids(102, 105), feedIds(news, 1));
        assertEquals(ids(108), feedIds(news, 2));
    }

    @Test
    public void aFeedReadInTheDetailPagerIsMarkedReadAndKeptUnderBookmarks() throws Exception {
        MainActivity news = openNews(1L, 2L);
        // The first row of page 0 is feed 101; tapping it opens the detail pager for result and
        // marks the feed read.
        pageList(news, 0).getChildAt(0).performClick();
        ShadowResult detail = startForResult(news, NewsDetailPagerActivity.class);
        assertTrue(feed(101).getIs_read());
        assertFalse(feed(101).getIs_bookmarked());
        // menu_bookmar toggles the bookmark of the feed on the pager's current page.
        shadowOf(detail.activity).clickMenuItem(R.id.menu_bookmar);
        assertTrue(feed(101).getIs_bookmarked());
        // Swiped to the next feed, the bookmark toggles that feed's own state.
        ((ViewPager) detail.activity.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(detail.activity).clickMenuItem(R.id.menu_bookmar);
        assertTrue(feed(102).getIs_bookmarked());
        shadowOf(detail.activity).clickMenuItem(R.id.menu_bookmar);
        assertFalse(feed(102).getIs_bookmarked());
        // A page for no stored feed opens no story.
        NewsDetailFragment none = NewsDetailFragment.newInstance(null);
        ((NewsDetailPagerActivity) detail.activity).getSupportFragmentManager().beginTransaction().add(android.R.id.content, none).commitNow();
        // Activities started earlier are cleared, so the check below sees only what the click
        // starts.
        shadowOf(app).clearNextStartedActivities();
        none.getView().findViewById(R.id.news_detail_full_story).performClick();
        assertNull(shadowOf(detail.activity).getNextStartedActivity());
        detail.activity.onBackPressed();
        detail.finish(news);

        ((Spinner) news.findViewById(R.id.spinner_news_source)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Of the feeds touched so far, only 101 is still bookmarked, and it is the only one
        // listed.
        assertEquals(ids(101), feedIds(news, 0));
        assertEquals(ids(101), feedIds(news, 1));
        assertEquals(texts(news.getString(R.string.news_all_news_read)), texts(((TextView) page(news, 2).findViewById(R.id.loading_news_category)).getText().toString()));

        // Marking all read among the bookmarks marks the bookmarked feeds: Sports' page, then all.
        for (long id : new long[] {104, 108}) {
            Feed saved = feed(id);
            saved.setIs_bookmarked(true);
            dao.getFeedDao().update(saved);
        }
        // The pager was left on Sports' page by page(news, 2), so only 108 is marked read.
        shadowOf(news).clickMenuItem(R.id.menu_news_mark_all_read);
        assertTrue(feed(108).getIs_read());
        assertFalse(feed(104).getIs_read());
        // Moves the pager back to page 0, where the second mark-all-read also reaches 104.
        pageList(news, 0);
        shadowOf(news).clickMenuItem(R.id.menu_news_mark_all_read);
        assertTrue(feed(104).getIs_read());
    }

    @Test
    public void aFeedOpenedOnWifiIsCountedLoadedInTheBrowserAndMarkedReadPast70Percent() throws Exception {
        File data = Backend.start();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the tap open the story in NewsBrowserActivity instead of
        // the detail pager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity news = openNews(1L);
        pageList(news, 0).getChildAt(0).performClick();
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsBrowserActivity.class.getName(), intent.getComponent().getClassName());
        // The feed's id travels as the long extra news_id.
        assertEquals(101L, intent.getLongExtra("news_id", -1));

        File views = new File(data, "news_views.log");
        // The length is taken before the browser opens, so only the text it appends is compared.
        int counted = read(views).length();
        NewsBrowserActivity browser = Robolectric.buildActivity(NewsBrowserActivity.class, intent).setup().get();
        // Polls up to 600 times at 50 ms until the log grows.
        for (int i = 0; i < 600 && read(views).length() == counted; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one line with the feed's id was appended.
        assertEquals("101\n", read(views).substring(counted));

        // The page sets its web view up half a second after it becomes visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        WebView web = (WebView) browser.findViewById(R.id.webview_news_browserfragment);
        // Feed 101's story link is loaded with a Referer header.
        assertEquals("https://news.example/story/101", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://calendar-app.example/apps/android", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        // The browser screen is reported to the tracker, as seen under the GTracker log tag.
        assertTrue(ShadowLog.getLogsForTag("GTracker").stream().anyMatch(log -> log.msg.equals("screen BROWSER")));
        // Progress of 70 does not mark the feed read; 71 does, so the threshold is strictly above
        // 70.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 70);
        // Clearing the session's identity cache makes the next load read the row from the database
        // instead of returning a cached object.
        dao.clear();
        assertFalse(feed(101).getIs_read());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 71);
        dao.clear();
        assertTrue(feed(101).getIs_read());
    }

    @Test
    public void aNewsImageThatFailsWithNoBackupGivesTheFallback() throws Exception {
        Backend.start();
        // commit writes the fetch mode synchronously, before the worker reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("news_image_fetch_mode", "1").commit();
        Bitmap[] image = new Bitmap[1];
        // Picasso loads synchronously only off the main thread.
        Thread worker = new Thread(() -> image[0] = ImageUtils.setImageResourcePicassoNewsBitmap(app,
                "https://news.example/none.png", null, R.drawable.ic_action_google_news));
        worker.start();
        // join waits for the worker, so image[0] is set before the assertion.
        worker.join();
        assertNotNull(image[0]);
    }

    @Test
    public void theGroupedListOpensTheWholeCategoryInMoreNews() throws Exception {
        MainActivity news = openNews(1L, 2L, 3L);
        // menu_news_grouped switches page 0 to the grouped list with category headers and footers.
        shadowOf(news).clickMenuItem(R.id.menu_news_grouped);
        RecyclerView all = pageList(news, 0);
        // The recent row, National's header, its newest 6 and its footer, Sports' header and 2.
        assertEquals(12, all.getAdapter().getItemCount());
        // findViewById returns the first match, National's footer, so MoreNewsActivity opens for
        // National.
        all.findViewById(R.id.news_category_more).performClick();
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals(MoreNewsActivity.class.getName(), intent.getComponent().getClassName());

        MoreNewsActivity more = Robolectric.buildActivity(MoreNewsActivity.class, intent).setup().get();
        assertEquals("National", more.getSupportActionBar().getTitle());
        // All seven National feeds, 101 to 107, are listed there, against the six shown in the
        // grouped list.
        assertEquals(7, ((RecyclerView) more.findViewById(R.id.rv_categorized_news)).getAdapter().getItemCount());
    }

    @Test
    public void theNotificationChoicesAreKeptAndShownAgain() throws Exception {
        // No source is chosen; the notification menu does not need one.
        MainActivity news = openNews();
        CheckBox[] choices = notificationChoices(news);
        // Both boxes start checked, matching the true defaults the preferences are read with.
        assertTrue(choices[0].isChecked() && choices[1].isChecked());
        choices[0].performClick();
        assertFalse(PrefsUtils.getBoolean(app, "news_notification_special_news", true));
        // Dismissed so the next call opens a fresh dialog that reads the stored choices again.
        ShadowDialog.getLatestDialog().dismiss();

        choices = notificationChoices(news);
        assertFalse(choices[0].isChecked());
        assertTrue(choices[1].isChecked());
        choices[1].performClick();
        assertFalse(PrefsUtils.getBoolean(app, "news_notification_standard_news", true));
    }

    @Test
    public void aLoadThatBringsANewFeedPostsItWhileStandardNewsIsOn() throws Exception {
        File feeds = new File(Backend.start(), "news.json");
        String served = read(feeds);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Source 1 is chosen, the source that serve adds its feeds under.
            openNews(1L);
            // With standard news off, the load that brings feed 110 posts nothing.
            PrefsUtils.putBoolean(app, "news_notification_standard_news", false);
            serve(feeds, served, 110, "Flights resume at the airport");
            app.getDataLoader().getNews().execute(true);
            waitForLoad();
            assertEquals(0, shadowOf(notifications).size());

            PrefsUtils.putBoolean(app, "news_notification_standard_news", true);
            serve(feeds, served, 111, "Bridge opens over the river");
            app.getDataLoader().getNews().execute(true);
            waitForLoad();
        } finally {
            // The served file is restored even when an assertion fails, so later tests see the
            // original nine feeds.
            Files.write(feeds.toPath(), served.getBytes(StandardCharsets.UTF_8));
        }
        // Only the second load's feed, 111, is posted.
        assertEquals(1, shadowOf(notifications).size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Bridge opens over the river", shadowOf(posted).getContentTitle());
        // Sending the content intent starts the detail pager, and building that pager marks feed
        // 111 read.
        posted.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailPagerActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(NewsDetailPagerActivity.class, opened).setup();
        assertTrue(feed(111).getIs_read());
    }

    @Test
    public void aStoredLoadIsFetchedAgainAfterHalfAnHourKeepingTheMarks() throws Exception {
        DataLoaderNews loader = app.getDataLoader().getNews();
        assertTrue(loader.isTimeToFetch());
        // With false, the load runs only when isTimeToFetch allows it, as the steps below show.
        loader.execute(false);
        waitForLoad();
        Feed read = feed(101);
        read.setIs_read(true);
        read.setIs_bookmarked(true);
        dao.getFeedDao().update(read);

        // NULT 29 minutes back is under the half hour, so execute(false) starts no download.
        PrefsUtils.putLong(app, "NULT", System.currentTimeMillis() - 29 * 60 * 1000L);
        assertFalse(loader.isTimeToFetch());
        loader.execute(false);
        assertFalse(loader.isDownloading);
        // 31 minutes back is past the half hour, so the download starts.
        PrefsUtils.putLong(app, "NULT", System.currentTimeMillis() - 31 * 60 * 1000L);
        loader.execute(false);
        assertTrue(loader.isDownloading);
        waitForLoad();
        dao.clear();
        // The reload keeps 101's read and bookmark marks and leaves 102 unread.
        assertTrue(feed(101).getIs_read());
        assertTrue(feed(101).getIs_bookmarked());
        assertFalse(feed(102).getIs_read());
        // The reload stored a new NULT, so it is not time to fetch again.
        assertFalse(loader.isTimeToFetch());
    }

    /** Opens the news menu's notification dialog; its special and standard news boxes. */
    private static CheckBox[] notificationChoices(MainActivity news) {
        shadowOf(news).clickMenuItem(R.id.menu_news_notification);
        // Idling lets the dialog's list build its rows before getChildAt.
        layout(news);
        ListView choices = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        return new CheckBox[] {(CheckBox) choices.getChildAt(0).findViewById(R.id.cb_news_settingitem),
                (CheckBox) choices.getChildAt(1).findViewById(R.id.cb_news_settingitem)};
    }

    /** Serves news.json with one more feed of source 1, newer than the others. */
    private static void serve(File feeds, String served, long id, String title) throws Exception {
        // The feed object ends in a comma and is inserted right after the opening of the feeds
        // array, so it comes first and the rest of the file stays valid JSON; if served lacks that
        // exact text, replace adds nothing.
        String feed = "{\"id\": " + id + ", \"title\": \"" + title + "\", \"link\": \"https://news.example/story/" + id
                + "\", \"description\": \"<p>" + title + ".</p>\", \"pub_date\": " + (1797588200L + id) + ", \"source_id\": 1, \"category_id\": 1},";
        Files.write(feeds.toPath(), served.replace("\"feeds\": [", "\"feeds\": [" + feed).getBytes(StandardCharsets.UTF_8));
    }

    /** The news screen as the drawer opens it, over these chosen sources, after its load. */
    private MainActivity openNews(Long... sources) throws InterruptedException {
        for (Long source : sources) {
            // A null id lets the DAO assign one to each Configuration row.
            dao.getConfigurationDao().insert(new Configuration(null, source));
        }
        MainActivity news = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForLoad();
        return news;
    }

    private static String read(File f) throws Exception {
        // A file that does not exist reads as the empty string, so the first log line is still
        // measured against length 0.
        return !f.isFile() ? "" : new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private Feed feed(long id) {
        // load returns null for an id that is not stored, and callers dereference the result, so
        // the feed must exist.
        return dao.getFeedDao().load(id);
    }

    /** Lets the news load that is running end and its listeners run. */
    private void waitForLoad() throws InterruptedException {
        DataLoaderNews loader = app.getDataLoader().getNews();
        // Polls up to 600 times at 50 ms while a download runs; if no load is running, it passes
        // at once.
        for (int i = 0; i < 600 && loader.isDownloading; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loader.isDownloading);
        // One more idle after the download ends lets the callbacks it posted run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pairs the activity started for result with the intent that started it, so its result can be
     * delivered back to the caller.
     */
    private static class ShadowResult {
        Activity activity;
        Intent intent;

        void finish(Activity caller) {
            // receiveResult matches the intent to the caller's pending request and calls
            // onActivityResult with the child's result code and data.
            shadowOf(caller).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T extends Activity> ShadowResult startForResult(Activity caller, Class<T> type) {
        // Takes the most recent activity started for result and checks its class before building
        // it.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        ShadowResult result = new ShadowResult();
        result.intent = started.intent;
        result.activity = Robolectric.buildActivity(type, started.intent).setup().get();
        return result;
    }

    private static void layout(Activity activity) {
        // Advances the main looper by 100 ms so that posted layout and adapter work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts of the rows page p of the news pager shows. */
    private static List<String> list(MainActivity news, int page) {
        RecyclerView list = pageList(news, page);
        List<String> texts = new ArrayList<>();
        // Only attached child rows are read; the tall screen configuration keeps all rows
        // attached.
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    private static RecyclerView pageList(MainActivity news, int page) {
        return (RecyclerView) page(news, page).findViewById(R.id.rv_categorized_news);
    }

    private static View page(MainActivity news, int page) {
        ViewPager pager = (ViewPager) news.findViewById(R.id.viewpager_news);
        // Switching without smooth scrolling, then laying out, leaves the chosen page at the
        // pager's scroll position.
        pager.setCurrentItem(page, false);
        layout(news);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();
            // The shown page is the non-decor child whose left edge equals the scroll offset.
            if (!lp.isDecor && child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no page " + page);
    }

    private List<Long> feedIds(MainActivity news, int page) {
        List<String> titles = list(news, page);
        List<Long> ids = new ArrayList<>();
        // Rows are matched to stored feeds by title, so two feeds with the same title would both
        // count.
        for (Feed feed : dao.getFeedDao().loadAll()) {
            if (titles.contains(feed.getTitle())) ids.add(feed.getId());
        }
        // Sorted so that comparisons with ids(...) do not depend on row order.
        java.util.Collections.sort(ids);
        return ids;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            // Only feed titles and the empty-list message are collected; other text views are
            // skipped.
            if (view.getId() == R.id.news_title || view.getId() == R.id.textview_empty_news_msg) texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static List<String> texts(String... texts) {
        // Returns a fixed-size list for equality checks against list(...).
        return java.util.Arrays.asList(texts);
    }

    private static List<Long> ids(long... ids) {
        List<Long> list = new ArrayList<>();
        // Boxes each id as a Long so that it equals the ids feedIds returns.
        for (long id : ids) list.add(id);
        return list;
    }
}
