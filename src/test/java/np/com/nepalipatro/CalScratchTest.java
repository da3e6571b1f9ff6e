package np.com.nepalipatro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import np.com.nepalipatro.activity.AboutActivity;
import np.com.nepalipatro.activity.DayDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalScratchTest {
    private static void run(String name, Runnable r) {
        try { r.run(); System.out.println("SCRATCH " + name + ": ok"); }
        catch (Throwable t) {
            StackTraceElement at = null;
            for (StackTraceElement e : t.getStackTrace()) if (e.getClassName().startsWith("np.com.nepalipatro")) { at = e; break; }
            Throwable c = t; while (c.getCause() != null) c = c.getCause();
            StackTraceElement at2 = null;
            for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("np.com.nepalipatro")) { at2 = e; break; }
            System.out.println("SCRATCH " + name + ": " + t + " at " + at + " | root " + c + " at " + at2);
        }
    }
    @Test
    public void screens() {
        run("month", () -> {
            MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
            ((android.support.v4.view.ViewPager) m.findViewById(R.id.viewPagerMain)).setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            m.calendarFragmentGoToDate.date("01092083");
        });
        run("conversion", () -> {
            MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
            m.openConversion();
            shadowOf(Looper.getMainLooper()).idle();
        });
        run("about", () -> {
            MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
            m.selectNavigationItem(11);
            Intent i = shadowOf(m).getNextStartedActivity();
            System.out.println("SCRATCH started " + i.getComponent());
            Robolectric.buildActivity(AboutActivity.class, i).setup();
        });
        run("holidays", () -> Robolectric.buildActivity(HolidayActivity.class).setup());
        run("daydetails", () -> Robolectric.buildActivity(DayDetailsActivity.class, new Intent().putExtra("bsdate", "01092083")).setup());
        run("timeaware", () -> {
            MainActivity2 m = Robolectric.buildActivity(MainActivity2.class).setup().get();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        });
    }
}
