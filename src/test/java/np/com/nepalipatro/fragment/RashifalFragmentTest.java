/*
 * Opens the horoscope screen from drawer position 3 over rows put straight into ProviderRashifal,
 * then turns its WheelMenu with synthetic touches and checks that the shown sign and each entry's
 * text follow the wheel. sign and entries read the screen back, and touch sends one event stamped
 * with the current uptime.
 */
package np.com.nepalipatro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.R;
import np.com.nepalipatro.providers.ProviderRashifal;
import np.com.nepalipatro.views.WheelMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RashifalFragmentTest {

    @Test
    public void turningTheWheelShowsThePickedSignsTextOfEachEntry() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Entries of every type that hold until far ahead, so the screen's load finds none invalid.
        for (String type : new String[]{"Y", "D", "M", "W"}) {
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("title", type + " title");
            // Only the aries and pisces columns are filled, the two signs the test shows.
            values.put("aries", type + " aries");
            values.put("pisces", type + " pisces");
            values.put("todate", "2999-12-31");
            main.getContentResolver().insert(ProviderRashifal.CONTENT_URI_RASHIFAL, values);
        }
        // Drawer position 3 opens this screen; idle lets its load finish.
        main.selectNavigationItem(3);
        shadowOf(Looper.getMainLooper()).idle();

        View root = main.findViewById(R.id.moduleContainer);
        assertEquals("Mesh", sign(root));
        // Entries show as day, week, month and year whatever the insert order, each with the top
        // sign's text.
        assertEquals("D title|D aries|W title|W aries|M title|M aries|Y title|Y aries", entries(root));

        // A turn of one slice clockwise brings the sign before the top one, Meen, to the top.
        WheelMenu wheel = (WheelMenu) root.findViewById(R.id.wheelMenuRashifal);
        float cx = wheel.getWidth() / 2f;
        float cy = wheel.getHeight() / 2f;
        // Half of the smaller half-size keeps the touches well inside the wheel.
        float r = Math.min(cx, cy) / 2f;
        // Dragging from straight above the centre to 60 degrees is a 30-degree clockwise turn.
        touch(wheel, MotionEvent.ACTION_DOWN, cx, cy - r);
        touch(wheel, MotionEvent.ACTION_MOVE, cx + r * (float) Math.cos(Math.PI / 3), cy - r * (float) Math.sin(Math.PI / 3));
        touch(wheel, MotionEvent.ACTION_UP, cx + r * (float) Math.cos(Math.PI / 3), cy - r * (float) Math.sin(Math.PI / 3));

        assertEquals("Meen", sign(root));
        // Every entry now shows the pisces text.
        assertEquals("D title|D pisces|W title|W pisces|M title|M pisces|Y title|Y pisces", entries(root));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and no meta keys are held.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static String sign(View root) {
        return ((TextView) root.findViewById(R.id.textViewRashifalSign)).getText().toString();
    }

    /** The titles and texts of the shown entries, joined by "|". */
    private static String entries(View root) {
        LinearLayout entries = (LinearLayout) root.findViewById(R.id.linearLayoutRashifalEntries);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            // The empty-message view is skipped; every other child holds a title and a text.
            if (entry.getId() != R.id.textViewRashifalEmpty) {
                sb.append(sb.length() > 0 ? "|" : "")
                        .append(((TextView) entry.findViewById(R.id.textViewRashifalTitle)).getText()).append('|')
                        .append(((TextView) entry.findViewById(R.id.textViewRashifalText)).getText());
            }
        }
        return sb.toString();
    }
}
