/*
 * Tests the suva sait screen opened from drawer position 5 against the local Backend. A fetch is
 * cached in .sait.db and shown by year and category, the cache serves the page once Backend is
 * stopped, bad data is not cached, and an unreadable cache shows the no-internet image. openSait
 * waits for the progress bar to hide before any check, and assertShown holds the checks shared by
 * the online and cached runs. One test drives SuvaSaitRecyclerAdapter directly to check the date
 * each day chip opens.
 */
package np.com.nepalipatro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wefika.flowlayout.FlowLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

import np.com.nepalipatro.Backend;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.R;
import np.com.nepalipatro.adapters.SuvaSaitRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuvaSaitFragmentTest {

    /** Opens suva sait from the drawer and waits until its fetch has ended and the page is shown. */
    private static View openSait() throws Exception {
        final MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.selectNavigationItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        final View root = main.findViewById(R.id.moduleContainer);
        // The fetch does not finish within one idle, so the progress bar is polled until it hides.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return root.findViewById(R.id.progressBarSuvaSait).getVisibility() == View.GONE;
            }
        });
        return root;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of 50 ms, about ten seconds, idling the main looper each round so
        // posted results are applied.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the page never came.
        assertTrue(done.call());
    }

    private static File cache() {
        // The cache file the screen writes, in the app's data folder.
        return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, ".sait.db");
    }

    @Test
    public void fetchedDecryptedCachedAndShownByYearAndCategoryThenReadFromCacheOffline() throws Exception {
        // English, so the category header reads "Marriage".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("listPrefLanguage", "en").commit();
        Backend.start();
        View root = openSait();
        // The fetched data was written to the cache.
        assertTrue(cache().length() > 0);
        assertShown(root);

        Backend.stop();
        // With the backend down, the same page comes from the cache.
        assertShown(openSait());
    }

    private static void assertShown(View root) {
        assertEquals(View.VISIBLE, root.findViewById(R.id.linearLayoutSuvaSaitContainer).getVisibility());
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewPagerSait);
        // Two year pages, the later year first.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("2083", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("2082", pager.getAdapter().getPageTitle(1).toString());

        RecyclerView year = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerViewSuvaSait);
        SuvaSaitRecyclerAdapter adapter = (SuvaSaitRecyclerAdapter) year.getAdapter();
        assertEquals(5, adapter.getItemCount());
        // Sticky headers are not children of the list, so the header for position 0 is made and
        // bound by hand.
        RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(year);
        adapter.onBindHeaderViewHolder(header, 0);
        assertEquals("Marriage", ((TextView) header.itemView.findViewById(R.id.textViewSuvaSaitTitle)).getText().toString());
        // The first row lists three days, the third being 24.
        FlowLayout days = (FlowLayout) year.getChildAt(0).findViewById(R.id.flowLayoutSuvaSait);
        assertEquals(3, days.getChildCount());
        assertEquals("24", ((TextView) days.getChildAt(2)).getText().toString());
    }

    @Test
    public void newInstanceShowsItsSectionTitle() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // commitNow attaches the fragment at once, so the title can be read without idling.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.moduleContainer, SuvaSaitFragment.newInstance()).commitNow();
        // The title is the navigation_sections entry at index 5, the same index the drawer uses.
        assertEquals(main.getResources().getStringArray(R.array.navigation_sections)[5], main.getTitle().toString());
    }

    @Test
    public void dayElevenOfMonthOneAndDayOneOfMonthElevenOpenTheirOwnDates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, LinkedHashMap<String, String>> dates = new HashMap<>();
        // Keys join category and month, and each maps a day to its time, so month 1 with day 11
        // and month 11 with day 1 must not be confused.
        dates.put("Marriage~विवाह1", new LinkedHashMap<>(Collections.singletonMap("11", "06:40 - 10:15")));
        dates.put("Marriage~विवाह11", new LinkedHashMap<>(Collections.singletonMap("1", "07:05 - 09:30")));
        SuvaSaitRecyclerAdapter adapter = new SuvaSaitRecyclerAdapter(activity,
                Arrays.asList("Marriage~विवाह", "Marriage~विवाह"), Arrays.asList("1", "11"), dates, "2083");
        List<String> opened = new ArrayList<>();
        for (int position = 0; position < 2; position++) {
            // Each row is made and bound on its own, then its first day chip is clicked.
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(row, position);
            ((FlowLayout) row.itemView.findViewById(R.id.flowLayoutSuvaSait)).getChildAt(0).performClick();
            opened.add(shadowOf(activity).getNextStartedActivity().getStringExtra("bsdate"));
        }
        // bsdate is day, month and year with two-digit day and month: day 11 of month 1 gives
        // 11012083, day 1 of month 11 gives 01112083.
        assertEquals(Arrays.asList("11012083", "01112083"), opened);
    }

    @Test
    public void invalidDataIsNotCachedAndAnUndecryptableCacheShowsNoData() throws Exception {
        // The sait.json in the folder that Backend.start returns is swapped for text that is not
        // JSON.
        File sait = new File(Backend.start(), "sait.json");
        byte[] good = Files.readAllBytes(sait.toPath());
        try {
            Files.write(sait.toPath(), "not json".getBytes(StandardCharsets.UTF_8));
            View root = openSait();
            // Nothing is cached from it, and the no-internet image shows.
            assertFalse(cache().exists());
            assertEquals(View.VISIBLE, root.findViewById(R.id.imageViewSuvaSaitNoInternet).getVisibility());
        } finally {
            // The good file is put back even if a check fails.
            Files.write(sait.toPath(), good);
        }

        // A cache that cannot be decrypted, with no backend to fall back on, leaves the screen
        // showing no data.
        Files.write(cache().toPath(), "garbage".getBytes(StandardCharsets.UTF_8));
        Backend.stop();
        View root = openSait();
        assertEquals(View.VISIBLE, root.findViewById(R.id.imageViewSuvaSaitNoInternet).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.linearLayoutSuvaSaitContainer).getVisibility());
    }
}
