/*
 * Robolectric tests for DataLoaderCaldb that rewrite version.json in the backend's served
 * directory, run the loader's check and wait for the status its listener gets. Each test restores
 * the files it changed in a finally block, so the next test sees the same served data. A download
 * counts as done only when .caldb.bin in the app's data dir holds exactly the bytes of the served
 * caldbv4.bin.
 */
package np.com.nepalipatro.loaders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import np.com.nepalipatro.App;
import np.com.nepalipatro.Backend;
import np.com.nepalipatro.utils.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The calendar data update against the backend stand-in: the version check downloads the file
 * only for a data version above 453; a failed check (453, broken answer, server down) or a
 * failed download (then the fallback) leaves the data file alone.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderCaldbTest {

    /**
     * Cast to App for getDataLoader.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * The path where the loader stores the downloaded calendar data; the tests only read it or
     * check that it is absent.
     */
    private final File calDb = new File(app.getApplicationInfo().dataDir, ".caldb.bin");

    @Test
    public void aNewerVersionDownloadsTheCalendarData() throws Exception {
        // Backend.start returns the directory the backend serves its files from.
        File data = Backend.start();
        File version = new File(data, "version.json");
        byte[] original = Files.readAllBytes(version.toPath());
        try {
            write(version, "{\"vname\": \"1.0\", \"vcode\": 1, \"vdb\": 454}");
            assertEquals(HttpRequest.Status.HTTP_SUCCESS, check());
            // The comparison is byte for byte: the stored file must equal the served one.
            assertArrayEquals(Files.readAllBytes(new File(data, "caldbv4.bin").toPath()), Files.readAllBytes(calDb.toPath()));
        } finally {
            Files.write(version.toPath(), original);
        }
    }

    @Test
    public void aFailedCheckDownloadsNothing() throws Exception {
        File version = new File(Backend.start(), "version.json");
        byte[] original = Files.readAllBytes(version.toPath());
        try {
            write(version, "{\"vname\": \"1.0\", \"vcode\": 1, \"vdb\": 453}");
            // The status is HTTP_SUCCESS even though nothing is downloaded; only calDb's absence
            // at the end shows that.
            assertEquals(HttpRequest.Status.HTTP_SUCCESS, check());
            write(version, "<html>down for maintenance</html>");
            // A body that is not JSON still reports HTTP_SUCCESS.
            assertEquals(HttpRequest.Status.HTTP_SUCCESS, check());
            // With the server stopped the request fails, and the check reports HTTP_OTHERS.
            Backend.stop();
            assertEquals(HttpRequest.Status.HTTP_OTHERS, check());
            // Checked once, after all three checks, so none of them may have written the file.
            assertFalse(calDb.exists());
        } finally {
            Files.write(version.toPath(), original);
            // Restarted so that later tests find the server running.
            Backend.start();
        }
    }

    @Test
    public void aFailedDownloadTriesTheFallbackThenGivesUp() throws Exception {
        File data = Backend.start();
        File version = new File(data, "version.json");
        File served = new File(data, "caldbv4.bin");
        byte[] original = Files.readAllBytes(version.toPath());
        byte[] file = Files.readAllBytes(served.toPath());
        try {
            write(version, "{\"vname\": \"1.0\", \"vcode\": 1, \"vdb\": 454}");
            // With the served file deleted, the download fails and the status is HTTP_OTHERS even
            // though the version check passed.
            served.delete();
            assertEquals(HttpRequest.Status.HTTP_OTHERS, check());
            assertFalse(calDb.exists());
        } finally {
            Files.write(version.toPath(), original);
            Files.write(served.toPath(), file);
        }
    }

    /** Runs the loader's check as DataLoader does and waits for the status its listeners get. */
    private HttpRequest.Status check() throws InterruptedException {
        // A one-element array lets the lambda write the status; null means there is no answer yet.
        final HttpRequest.Status[] status = new HttpRequest.Status[1];
        DataLoaderCaldb loader = app.getDataLoader().getDataLoaderCaldb();
        DataLoaderCaldb.OnLoadCompleteListener listener = s -> status[0] = s;
        loader.setOnLoadCompleteListener(listener);
        // The result comes back asynchronously, so the loop below idles the main looper to let
        // posted callbacks run.
        loader.excecute();
        // Polls up to 900 times with 50 ms sleeps, about 45 seconds, and stops as soon as the
        // listener has set a status.
        for (int i = 0; i < 900 && status[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (status[0] == null) {
                Thread.sleep(50);
            }
        }
        // Removed so this listener does not stay on the shared loader for the next check.
        loader.removeOnLoadListener(listener);
        assertNotNull("no answer", status[0]);
        // isDownloading must already be cleared by the time the listener is told.
        assertFalse(loader.isDownloading);
        return status[0];
    }

    /**
     * Overwrites the file with the text encoded as UTF-8.
     */
    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
