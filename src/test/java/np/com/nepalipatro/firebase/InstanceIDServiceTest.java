/*
 * Checks that InstanceIDService sends the install's push token to the backend and sets the
 * fcm_token_sent preference only after a send succeeds. tokenEvent fires the token event intent,
 * checks that exactly one service handles it, starts InstanceIDService, and waits for AsyncTask's
 * serial executor to drain. A first event with the backend stopped leaves the flag false. Two more
 * events with the backend running both reach it, each with the same token.
 */
package np.com.nepalipatro.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import np.com.nepalipatro.Backend;
import np.com.nepalipatro.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstanceIDServiceTest {

    /** Sends the event as the push service does when it issues the token, and waits for the registration. */
    private static void tokenEvent(Context app) throws Exception {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        // Exactly one service in the manifest must answer this action.
        assertEquals(1, app.getPackageManager().queryIntentServices(event, 0).size());
        Robolectric.buildService(InstanceIDService.class, event).create().startCommand(0, 1);
        // The request runs on AsyncTask's serial executor: a task queued behind it ends after it.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // Runs the main-thread callbacks that the finished request posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTokenEventRegistersTheInstallsTokenUntilTheServerTakesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Backend.stop();
        tokenEvent(app);
        assertFalse(PrefsUtils.getBoolean(app, "fcm_token_sent", false));

        // tokens.log in the backend's directory gets one line per registration it receives.
        File tokens = new File(Backend.start(), "tokens.log");
        tokenEvent(app);
        assertTrue(PrefsUtils.getBoolean(app, "fcm_token_sent", false));
        tokenEvent(app);
        String[] sent = new String(Files.readAllBytes(tokens.toPath()), StandardCharsets.UTF_8).split("\n");
        // Only the second and third events reached the backend. split drops trailing empty
        // strings, so a final newline does not add an element.
        assertEquals(2, sent.length);
        assertFalse(sent[0].isEmpty());
        // Both sends carry the same, non-empty token.
        assertEquals(sent[0], sent[1]);
    }
}
