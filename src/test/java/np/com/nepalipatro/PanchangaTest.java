/*
 * Each test starts the local backend and drives Panchanga through answers. answers builds a
 * Panchanga with a main-looper Handler and collects the data Bundle of every message it posts. The
 * status codes seen are 0 for a served day, 2 for a failed fetch and 3 for an empty day, and data
 * carries the text to show. Tests that stop the server or change its files restore them in finally
 * blocks, because the server and its data folder last for the whole JVM.
 */
package np.com.nepalipatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import np.com.nepalipatro.adapters.DayDetailAdapter;
import np.com.nepalipatro.models.PanchangaDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A day's panchanga as DayDetailAdapter asks for it: fetched from the backend stand-in, kept
 * encrypted in PanchangaDBHelper, answered decrypted; the cached text outlives a failed fetch; an
 * unreadable answer is one failure; a day without panchanga does not hide the next day's; the
 * DataLoader's panchanga task fetches the asked day each time.
 */
@RunWith(RobolectricTestRunner.class)
public class PanchangaTest {
    /**
     * The files under panchanga/DATE in the backend folder hold the expected texts for this day.
     */
    private static final String DATE = "01092083";

    private final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void fetchedDayIsStoredEncryptedAndAnsweredDecrypted() throws Exception {
        File day = new File(Backend.start(), "panchanga/" + DATE);

        // A forced fetch goes to the server. The unforced one that follows must give the same text
        // from what the first fetch stored.
        Bundle fetched = fetch(true);
        assertEquals(0, fetched.getInt("status"));
        assertEquals(read(new File(day, "np.html")), fetched.getString("data"));
        assertEquals(read(new File(day, "dd_np.html")), fetched.getString("data_dd"));
        String stored = new PanchangaDBHelper(app).get(DATE);
        // The stored value must be non-empty and contain neither the English nor the Devanagari
        // word, which shows the cache does not keep the text as it is shown.
        assertFalse(stored.isEmpty() || stored.contains("Tithi") || stored.contains("तिथि"));

        Bundle cached = fetch(false);
        assertEquals(0, cached.getInt("status"));
        assertEquals(fetched.getString("data"), cached.getString("data"));
    }

    @Test
    public void serverDownOrAnEmptyDayKeepsTheCachedText() throws Exception {
        File day = new File(Backend.start(), "panchanga/" + DATE);
        String text = fetch(true).getString("data");

        // With the server stopped, a forced fetch reports status 2 but still carries the cached
        // text. Restarting creates a fresh data folder, so day is reassigned in the finally block.
        Backend.stop();
        try {
            Bundle down = fetch(true);
            assertEquals(2, down.getInt("status"));
            assertEquals(text, down.getString("data"));
        } finally {
            day = new File(Backend.start(), "panchanga/" + DATE);
        }

        String np = read(new File(day, "np.html"));
        String ddNp = read(new File(day, "dd_np.html"));
        try {
            // Emptying both day files makes the server answer an empty day. Status 3 must still
            // carry the cached text, and the originals are written back afterwards for other
            // tests.
            Files.write(new File(day, "np.html").toPath(), new byte[0]);
            Files.write(new File(day, "dd_np.html").toPath(), new byte[0]);
            Bundle empty = fetch(true);
            assertEquals(3, empty.getInt("status"));
            assertEquals(text, empty.getString("data"));
        } finally {
            Files.write(new File(day, "np.html").toPath(), np.getBytes(StandardCharsets.UTF_8));
            Files.write(new File(day, "dd_np.html").toPath(), ddNp.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void anAnswerWithoutTheDayIsOneFailure() throws Exception {
        File answer = new File(Backend.start(), "panchanga/" + DATE + ".json");
        // Places a DATE.json answer that holds only an error. For both force values exactly one
        // message with status 2 must arrive, so the failure is not reported twice.
        Files.write(answer.toPath(), "{\"error\": \"no data\"}".getBytes(StandardCharsets.UTF_8));
        try {
            for (boolean force : new boolean[]{true, false}) {
                List<Bundle> answers = answers(force);
                assertEquals(1, answers.size());
                assertEquals(2, answers.get(0).getInt("status"));
            }
        } finally {
            answer.delete();
        }
    }

    @Test
    public void theLoaderFetchesTheAskedDayEachTime() throws Exception {
        Backend.start();
        // The loader's task writes .panchanga in the app's data folder. Deleting the file before
        // each round shows that each round fetched again.
        File answer = new File(app.getApplicationInfo().dataDir, ".panchanga");
        List<Runnable> queued = new ArrayList<>();
        // The AsyncTask's work is queued instead of run, so the test runs it itself on this thread
        // after the collection request.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        for (int i = 0; i < 2; i++) {
            answer.delete();
            // new String gives each call a distinct object equal to DATE, so equal but
            // non-identical dates must still lead to a fetch.
            app.getDataLoader().executePanchange(true, new String(DATE));
            System.gc();
            // Takes the one task this call queued. If no task was queued, remove throws and the
            // test fails.
            queued.remove(0).run();
            assertTrue("fetch " + i, answer.isFile());
        }
    }

    @Test
    public void aDayWithoutPanchangaDoesNotHideTheNextDays() throws Exception {
        Backend.start();
        // The adapter starts on another day that has no panchanga, and its first row's view type
        // changes once that fetch is answered.
        DayDetailAdapter adapter = new DayDetailAdapter(app, "02092083", new HashMap<String, String>(), null);
        FrameLayout parent = new FrameLayout(app);
        adapter.onBindViewHolder(adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)), 0);
        int shown = adapter.getItemViewType(0);
        // Polls up to 600 times with 50 ms sleeps, about 30 s, until the first row's type differs
        // from the one shown before the answer.
        for (int i = 0; i < 600 && adapter.getItemViewType(0) == shown; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)) instanceof DayDetailAdapter.ViewHolderNoDetail);

        // Refreshing to DATE must bring back the detail row, so the earlier empty day leaves
        // nothing behind.
        adapter.refresh(DATE, new HashMap<String, String>());
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)) instanceof DayDetailAdapter.ViewHolder);
    }

    /**
     * Used where a single answer is expected; the first message decides.
     */
    private Bundle fetch(boolean force) throws InterruptedException {
        return answers(force).get(0);
    }

    /** Every answer to one request: waits for the first, then a little for any that follows it. */
    private List<Bundle> answers(boolean force) throws InterruptedException {
        final List<Bundle> result = new ArrayList<>();
        new Panchanga(app, new Handler(Looper.getMainLooper(), msg -> result.add(msg.getData())), DATE, force);
        // Sleeps only while nothing has arrived. The extra 200 ms and a final idle then let any
        // second message land, so callers can count the messages.
        for (int i = 0; i < 600 && result.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (result.isEmpty()) {
                Thread.sleep(50);
            }
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("no answer", result.isEmpty());
        return result;
    }

    private static String read(File f) throws Exception {
        // The file content is trimmed, so the fetched text must equal it without surrounding
        // whitespace.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
    }
}
