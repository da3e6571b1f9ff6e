/*
 * Checks that ForexRecyclerAdapter turns cursor rows into list rows. The test opens the main
 * screen on navigation item 4 to get the forex RecyclerView, swaps in an adapter over a two-row
 * MatrixCursor, and forces a measure and layout so both rows are created and bound. It then reads
 * the name, buying and selling texts and the icon. A selling rate of "0" must show "N/A", and rows
 * of different types must get different header ids.
 */
package np.com.nepalipatro.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForexRecyclerAdapterTest {

    @Test
    public void forexScreenListsRatesWithNaForNoSellingRate() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.selectNavigationItem(4);
        // Runs the fragment transaction so that recyclerViewForex is in the view tree.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerViewForex);
        assertNotNull(list);

        // The columns of ProviderForex's forex_det rows, as the screen queries them.
        MatrixCursor rates = new MatrixCursor(new String[]{"id", "pid", "type", "code", "name", "unit", "buying", "selling"});
        // Values follow the column order above: id, pid, type, code, name, unit, buying, selling.
        rates.addRow(new Object[]{1, 1, "A", "USD", "U.S. Dollar", "1", "134.50", "135.10"});
        rates.addRow(new Object[]{2, 1, "B", "EUR", "European Euro", "1", "146.20", "0"});
        ForexRecyclerAdapter adapter = new ForexRecyclerAdapter(main, rates);
        list.setAdapter(adapter);
        // Without a measure and layout pass the RecyclerView creates no children. 480 by 800 px
        // leaves room for both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        assertEquals("U.S. Dollar", text(list.getChildAt(0), R.id.textViewCurrencyName));
        assertEquals("134.50", text(list.getChildAt(0), R.id.textViewCurrencyBuying));
        assertEquals("135.10", text(list.getChildAt(0), R.id.textViewCurrencySelling));
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.imageViewCurrencyIcon)).getDrawable());
        // The second row's selling value "0" is shown as "N/A" instead.
        assertEquals("N/A", text(list.getChildAt(1), R.id.textViewCurrencySelling));
        // Types "A" and "B" fall under different headers.
        assertNotEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
