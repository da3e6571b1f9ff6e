/*
 * Checks the recommended apps screen opened from the MainActivity2 drawer. With the local backend
 * running it lists two apps and leaves recommended.db in the app's data folder. With the server
 * stopped it lists the same two from that database.
 */
package np.com.nepalipatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsTest {

    /** Opens the screen from the drawer (position 9) and waits until its list has n rows. */
    private static RecyclerView openFromDrawer(int n) throws Exception {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.selectNavigationItem(9);
        Intent intent = shadowOf(main).getNextStartedActivity();
        RecommendedApps apps = Robolectric.buildActivity(RecommendedApps.class, intent).setup().get();
        RecyclerView list = (RecyclerView) apps.findViewById(R.id.recycler);
        // Up to 200 rounds with 50 ms sleeps, idling the main looper each time. The assertion
        // after the loop fails if the count was never reached.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() != n); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, list.getAdapter().getItemCount());
        // Measuring and laying the list out at 480 by 800 creates the row views that getChildAt
        // returns below.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void listedFromTheServerThenFromTheCacheOffline() throws Exception {
        Backend.start();
        RecyclerView list = openFromDrawer(2);
        assertEquals("Sample Dictionary", ((TextView) list.getChildAt(0).findViewById(R.id.recommended_name)).getText().toString());
        assertTrue(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "recommended.db").isFile());

        // Once the server is stopped, the second row's description can only come from the stored
        // database.
        Backend.stop();
        list = openFromDrawer(2);
        assertEquals("Listen to local stations.", ((TextView) list.getChildAt(1).findViewById(R.id.recommended_description)).getText().toString());
    }
}
