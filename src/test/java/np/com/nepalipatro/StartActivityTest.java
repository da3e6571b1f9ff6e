/*
 * Follows a first run. StartActivity must start AppTourActivity, and the tour's done button starts
 * MainActivity2. A second StartActivity in the same test goes straight to MainActivity2, whose
 * pager holds two pages, today and month. Started intents are read from Robolectric shadows, so
 * nothing is launched by the system; each next activity is built from its intent.
 */
package np.com.nepalipatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;

import np.com.nepalipatro.activity.AppTourActivity;
import np.com.nepalipatro.fragment.CalendarMonthFragment;
import np.com.nepalipatro.fragment.CalendarTodayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void firstRunShowsTheTourThenTheMainScreenWithItsPages() throws Exception {
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The version that the update check and the about screen report.
        PackageInfo info = first.getPackageManager().getPackageInfo(first.getPackageName(), 0);
        // The version name and code are joined as "name (code)" and must read "1.0 (1)".
        assertEquals("1.0 (1)", info.versionName + " (" + info.versionCode + ")");
        Intent tourIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(AppTourActivity.class.getName(), tourIntent.getComponent().getClassName());

        AppTourActivity tour = Robolectric.buildActivity(AppTourActivity.class, tourIntent).setup().get();
        // Passing null is enough, since only the intent the tour then starts is checked.
        tour.onDonePressed(null);
        assertEquals(MainActivity2.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());

        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent mainIntent = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), mainIntent.getComponent().getClassName());

        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, mainIntent).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPagerMain);
        assertEquals(2, pager.getAdapter().getCount());
        // Only the first page's fragment is checked before paging. Moving to page 1 must add the
        // month fragment as the second one.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof CalendarTodayFragment);
        pager.setCurrentItem(1);
        assertTrue(main.getSupportFragmentManager().getFragments().get(1) instanceof CalendarMonthFragment);
    }
}
