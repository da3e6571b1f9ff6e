/*
 * Walks BlogActivity through its post list and tag search against the local backend. The h3000dp
 * qualifier gives a screen tall enough for every row to be laid out, so titles can read each row.
 * await polls a condition up to 300 times with 50 ms sleeps and idles the looper each round. idle
 * advances the looper by 50 ms so typed queries take effect, and find returns the first view of a
 * type, depth-first.
 */
package np.com.nepalipatro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import np.com.nepalipatro.App;
import np.com.nepalipatro.Backend;
import np.com.nepalipatro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The blog list against the stand-in's six posts (blog/7-12): /blog/get answers the newest five,
 * /blog/get/lt the older one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class BlogActivityTest {

    @Test
    public void postsAreListedNewestFirstWithOlderOnesLoadedAtTheEndAndSearchedByTag() throws Exception {
        Backend.start();
        // The wait also requires the blog loader to have stopped downloading, so the request for
        // the older post has finished before the list is read.
        final BlogActivity activity = Robolectric.buildActivity(BlogActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);

        // The whole list fits the screen, so its end is reached at once and the older post follows.
        await(() -> list.getAdapter() != null && titles(list, R.id.title).endsWith("|New year in Baisakh")
                && !((App) activity.getApplication()).getDataLoader().getDataLoaderBlogs().isDownloading);
        // The newest five come first, in order, and the older post is appended last.
        assertEquals("Dashain: the festival of victory|Tihar and its five days|Reading the Nepali calendar"
                + "|Auspicious dates for weddings|Teej: songs of the season|New year in Baisakh", titles(list, R.id.title));

        // The query field and the result list are found by type inside the opened search view.
        activity.mSearchView.open(false);
        EditText query = find(activity.mSearchView, EditText.class);
        RecyclerView results = find(activity.mSearchView, RecyclerView.class);
        // No post matches this tag, so the results show only the empty-message row.
        query.setText("holi");
        idle();
        assertEquals(activity.getString(R.string.msg_search_no_result), titles(results, R.id.textViewEmpty));
        // Three posts match, listed in the reverse of their order in the main list.
        query.setText("festival");
        idle();
        assertEquals("Teej: songs of the season|Tihar and its five days|Dashain: the festival of victory",
                titles(results, R.id.title));
        // Typed on to no match, the earlier results go.
        query.setText("festivals");
        idle();
        assertEquals(activity.getString(R.string.msg_search_no_result), titles(results, R.id.textViewEmpty));
    }

    /** The texts of the view with that id in each row shown, joined by "|". */
    private static String titles(RecyclerView list, int id) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Rows that have no holder or no such view add an empty segment, so positions stay
            // aligned with the adapter.
            TextView text = holder == null ? null : (TextView) holder.itemView.findViewById(id);
            sb.append(i > 0 ? "|" : "").append(text == null ? "" : text.getText());
        }
        return sb.toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The ViewGroup check in the condition stops the search at leaves before any cast is made.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        // One last call decides the outcome, so a timeout fails here rather than inside the loop.
        assertTrue(done.call());
    }
}
