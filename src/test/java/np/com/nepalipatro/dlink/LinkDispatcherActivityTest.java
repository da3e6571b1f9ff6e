/*
 * Checks deep-link routing through LinkDispatcherActivity. follow builds a browsable VIEW intent
 * and asserts that the manifest's filters resolve it to the dispatcher. It creates the dispatcher,
 * expects it to be finishing at once, and returns the intent it started. moduleShown launches that
 * intent in MainActivity2 and returns the fragment in moduleContainer. App-scheme and web links
 * reach the forex, day-details and rashifal screens, an unknown page opens the main screen with no
 * module, and other hosts or malformed links start nothing.
 */
package np.com.nepalipatro.dlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;

import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.DayDetailsActivity;
import np.com.nepalipatro.fragment.ForexFragment;
import np.com.nepalipatro.fragment.RashifalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkDispatcherActivityTest {

    /** Opens the link as the system would (the manifest's filters pick the dispatcher); what it starts. */
    private static Intent follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // Fails if the manifest's intent filters do not route this link to the dispatcher.
        assertEquals(LinkDispatcherActivity.class.getName(), target.activityInfo.name);
        // Only create() is run; the dispatcher must start its target and finish within it.
        LinkDispatcherActivity dispatcher = Robolectric.buildActivity(LinkDispatcherActivity.class, view).create().get();
        assertTrue(dispatcher.isFinishing());
        return shadowOf(dispatcher).getNextStartedActivity();
    }

    private static Fragment moduleShown(Intent main) {
        assertEquals(MainActivity2.class.getName(), main.getComponent().getClassName());
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, main).setup().get();
        return activity.getSupportFragmentManager().findFragmentById(R.id.moduleContainer);
    }

    @Test
    public void appAndWebLinksReachTheirScreens() {
        assertTrue(moduleShown(follow("android-app://np.com.nepalipatro/forex")) instanceof ForexFragment);

        // The query's value becomes the bsdate extra of the day-details intent.
        Intent day = follow("android-app://np.com.nepalipatro/day-details?type=bs&value=2082-09-03");
        assertEquals(DayDetailsActivity.class.getName(), day.getComponent().getClassName());
        assertEquals("2082-09-03", day.getStringExtra("bsdate"));

        // The www host with a trailing slash also reaches the rashifal module.
        assertTrue(moduleShown(follow("https://www.calendar.example/rashifal/")) instanceof RashifalFragment);
    }

    @Test
    public void otherPagesOpenTheMainScreenAndOtherHostsNothing() {
        // No fragment in moduleContainer means the main screen opened without a module.
        assertNull(moduleShown(follow("https://calendar.example/about-us")));

        // another host, no host, no scheme
        for (String link : new String[] {"https://other.example/forex", "android-app:/forex", "calendar.example/forex"}) {
            // Built without the browsable category and without resolving, because these links are
            // fed to the dispatcher directly.
            Intent foreign = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            LinkDispatcherActivity dispatcher = Robolectric.buildActivity(LinkDispatcherActivity.class, foreign).create().get();
            assertTrue(dispatcher.isFinishing());
            assertNull(shadowOf(dispatcher).getNextStartedActivity());
        }
    }
}
