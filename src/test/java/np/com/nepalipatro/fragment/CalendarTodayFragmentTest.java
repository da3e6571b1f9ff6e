package np.com.nepalipatro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import np.com.nepalipatro.App;
import np.com.nepalipatro.Backend;
import np.com.nepalipatro.HolidayActivity;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.R;
import np.com.nepalipatro.adapters.ImpDaysRecyclerAdapter;
import np.com.nepalipatro.loaders.DataLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The today page (page 0 of the main screen) with the stand-in's app messages (1: dismissable,
 * 2: pinned, 3: expired) and blog posts; the calendar store is not there, so the page has no
 * upcoming days.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class CalendarTodayFragmentTest {

    @Test
    @SuppressWarnings("unchecked")
    public void theFeedShowsTheLiveMessagesAndTheLatestPostsUpToTheLimitAndADismissedMessageStaysGone() throws Exception {
        Backend.start();
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
        final MainActivity2 main = controller.get();
        final App app = (App) main.getApplication();
        final DataLoader loader = app.getDataLoader();
        await(() -> app.getDaoSession().getAmessageDao().count() == 3 && app.getDaoSession().getBlogPostDao().count() == 5
                && !loader.getAmessages().isDownloading && !loader.getDataLoaderBlogs().isDownloading);
        controller.pause().resume();
        final RecyclerView feed = (RecyclerView) main.findViewById(R.id.recyclerViewToday);
        await(() -> main.getString(R.string.more_blogs).equals(text(feed, 6, R.id.news_category_more)));

        assertTrue(((TextView) main.findViewById(R.id.time)).getText().toString().endsWith(" NST"));
        assertEquals("दशैंको बारेमा पढ्नुहोस्।", text(feed, 0, R.id.excerpt));
        assertEquals("नयाँ संस्करण आयो।", text(feed, 1, R.id.excerpt));
        assertEquals(main.getString(R.string.blog), text(feed, 2, R.id.news_category_title));
        // TODAY_DISPLAY_LIMIT_BLOG (3) of the five posts, then the footer to the blog.
        assertEquals("Dashain: the festival of victory|Tihar and its five days|Reading the Nepali calendar",
                text(feed, 3, R.id.title) + "|" + text(feed, 4, R.id.title) + "|" + text(feed, 5, R.id.title));

        assertEquals(View.GONE, feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cancel).getVisibility());
        // The message with options, bound again into the card of the one without, shows them all.
        RecyclerView.ViewHolder plain = feed.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, plain.itemView.findViewById(R.id.header).getVisibility());
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) feed.getAdapter()).onBindViewHolder(plain, 0);
        for (int id : new int[] {R.id.header, R.id.subtitle, R.id.footer, R.id.image}) {
            assertEquals(View.VISIBLE, plain.itemView.findViewById(id).getVisibility());
        }
        assertEquals("दशैं|ब्लग|पढ्नुहोस्", text(plain, R.id.title) + "|" + text(plain, R.id.subtitle) + "|" + text(plain, R.id.action));

        // With a post of the day as the card on top (the calendar store that names it is not
        // here), dismissing the message removes its own row, not the card.
        ImpDaysRecyclerAdapter adapter = (ImpDaysRecyclerAdapter) feed.getAdapter();
        ReflectionHelpers.setField(adapter, "mTodayBlogPosts", app.getDaoSession().getBlogPostDao().loadAll().subList(0, 1));
        adapter.totalItemCount = -1;
        adapter.notifyDataSetChanged();
        idle();
        final int[] removed = {-1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed[0] = positionStart;
            }
        });
        feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cancel).performClick();
        idle();
        assertEquals(1, removed[0]);
        assertEquals("नयाँ संस्करण आयो।", text(feed, 1, R.id.excerpt));

        // Sent again by the server, the dismissed message stays gone and the pinned one stays.
        loader.getAmessages().execute(true);
        await(() -> !loader.getAmessages().isDownloading);
        controller.pause().resume();
        await(() -> main.getString(R.string.blog).equals(text(feed, 2, R.id.news_category_title)));
        assertEquals("नयाँ संस्करण आयो।", text(feed, 1, R.id.excerpt));
    }

    @Test
    public void theFabMenuOpensAModuleAndTheHolidays() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.findViewById(R.id.menu_forex).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.moduleContainer) instanceof ForexFragment);
        main.findViewById(R.id.menu_governmentholidays).performClick();
        assertEquals(HolidayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The text of the view with that id in the row at that position, or null. */
    private static String text(RecyclerView list, int position, int id) {
        return text(list.findViewHolderForAdapterPosition(position), id);
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        View view = holder == null ? null : holder.itemView.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.call());
    }
}
