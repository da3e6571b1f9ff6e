/*
 * Opens BlogDetailsActivity under Robolectric against the local backend, which each test starts
 * first. The first test checks post 12's rendered body, author line and existing comment. It then
 * fills and submits the comment form row, reopens the post and expects the new comment listed
 * before the form. The second test opens id 99, which the backend lacks, and expects the error
 * icon and message. open launches the activity with the id as a long POST_ID extra, and await
 * polls a condition while feeding the main looper, because the results arrive from background
 * work.
 */
package np.com.nepalipatro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import np.com.nepalipatro.Backend;
import np.com.nepalipatro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A post opened by id from the stand-in (blog/12: one comment by Maya), and one it does not have.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class BlogDetailsActivityTest {

    @Test
    public void aFetchedPostIsDecryptedAndShownAndACommentAddedToItIsListed() throws Exception {
        Backend.start();
        BlogDetailsActivity activity = open(12);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.detail_recyler_view);
        // Row 0 is the post body, row 1 the existing comment and row 2 the comment form. The tall
        // h3000dp screen lets all three be bound, since findViewHolderForAdapterPosition gives
        // null for rows that are not laid out.
        await(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(2) != null);

        WebView web = (WebView) row(list, 0).findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadData().data.startsWith("<h2>Dashain</h2><p>Ghatasthapana opens"));
        assertEquals("Sita Sharma - Festivals", text(activity.findViewById(R.id.author)));
        assertTrue(text(row(list, 1).findViewById(R.id.comment_by)).startsWith("Maya, "));

        final View form = row(list, 2);
        ((TextView) form.findViewById(R.id.name)).setText("Bob");
        ((TextView) form.findViewById(R.id.email)).setText("bob@mail.example");
        ((TextView) form.findViewById(R.id.comment)).setText("Happy Dashain");
        form.findViewById(R.id.submit).performClick();
        // The form's container being hidden is taken as the sign that the submission finished.
        await(() -> form.findViewById(R.id.container).getVisibility() == View.GONE);

        // Opened again, the post shows both comments.
        final RecyclerView again = (RecyclerView) open(12).findViewById(R.id.detail_recyler_view);
        // Position 3 exists only once the new comment row sits at 2 and pushes the form down by
        // one.
        await(() -> again.findViewHolderForAdapterPosition(3) != null);
        assertTrue(text(row(again, 2).findViewById(R.id.comment_by)).startsWith("Bob, "));
        assertEquals("Happy Dashain", text(row(again, 2).findViewById(R.id.comment)));
    }

    @Test
    public void aPostTheServerDoesNotHaveShowsAnError() throws Exception {
        Backend.start();
        final BlogDetailsActivity activity = open(99);
        await(() -> activity.findViewById(R.id.error_icon).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.msg_something_snapped), text(activity.findViewById(R.id.loading_text)));
    }

    private static BlogDetailsActivity open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogDetailsActivity.class);
        return Robolectric.buildActivity(BlogDetailsActivity.class, intent.putExtra("POST_ID", id)).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Runs up to 300 rounds, about 15 seconds of real time. The sleep gives background threads
        // time to work, and idleFor runs main-looper tasks due within the next 50 ms of the paused
        // clock.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more so that a condition which never held fails the test instead of falling
        // through.
        assertTrue(done.call());
    }
}
