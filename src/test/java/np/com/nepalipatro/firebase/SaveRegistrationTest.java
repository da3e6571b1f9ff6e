package np.com.nepalipatro.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveRegistrationTest {

    /** Sends the token as CheckUpdate and InstanceIDService do, and waits for the answer. */
    private static void send(Context app, String token) throws Exception {
        new SaveRegistration(app, token).send();
        // The request runs on AsyncTask's serial executor: a task queued behind it ends after it.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTokenIsSentOnceAndAgainOnlyWhileNotTaken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Backend.stop();
        send(app, "token-1");
        assertFalse(PrefsUtils.getBoolean(app, "fcm_token_sent", false));

        File tokens = new File(Backend.start(), "tokens.log");
        send(app, "token-1");
        assertTrue(PrefsUtils.getBoolean(app, "fcm_token_sent", false));
        send(app, "token-1");
        assertEquals("token-1\n", new String(Files.readAllBytes(tokens.toPath()), StandardCharsets.UTF_8));
    }
}
