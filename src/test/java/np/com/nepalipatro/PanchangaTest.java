package np.com.nepalipatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import np.com.nepalipatro.models.PanchangaDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A day's panchanga as DayDetailAdapter asks for it: fetched from the backend stand-in, kept
 * encrypted in PanchangaDBHelper, answered decrypted; the cached text outlives a failed fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class PanchangaTest {
    private static final String DATE = "01092083";

    private final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void fetchedDayIsStoredEncryptedAndAnsweredDecrypted() throws Exception {
        File day = new File(Backend.start(), "panchanga/" + DATE);

        Bundle fetched = fetch(true);
        assertEquals(0, fetched.getInt("status"));
        assertEquals(read(new File(day, "np.html")), fetched.getString("data"));
        assertEquals(read(new File(day, "dd_np.html")), fetched.getString("data_dd"));
        String stored = new PanchangaDBHelper(app).get(DATE);
        assertFalse(stored.isEmpty() || stored.contains("Tithi") || stored.contains("तिथि"));

        Bundle cached = fetch(false);
        assertEquals(0, cached.getInt("status"));
        assertEquals(fetched.getString("data"), cached.getString("data"));
    }

    @Test
    public void serverDownOrAnEmptyDayKeepsTheCachedText() throws Exception {
        File day = new File(Backend.start(), "panchanga/" + DATE);
        String text = fetch(true).getString("data");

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

    private Bundle fetch(boolean force) throws InterruptedException {
        final Bundle[] result = new Bundle[1];
        new Panchanga(app, new Handler(Looper.getMainLooper(), msg -> {
            result[0] = msg.getData();
            return true;
        }), DATE, force);
        for (int i = 0; i < 600 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (result[0] == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull("no answer", result[0]);
        return result[0];
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
    }
}
