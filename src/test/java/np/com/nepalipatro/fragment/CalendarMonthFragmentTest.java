/*
 * Tests the month page of the main screen, with MyEventsFixture's list store switched on in setUp
 * and off in tearDown. One test checks that a pause and resume does not give the day list a second
 * divider. The other writes a known month into DataStore's fields by reflection, binds grid cells
 * out of order to check their AD day numbers, and binds a day-list row whose event column is null.
 * Clicking that row must start an activity with the row's date as bsdate.
 */
package np.com.nepalipatro.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.MatrixCursor;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import np.com.nepalipatro.App;
import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.MyEventsFixture;
import np.com.nepalipatro.R;
import np.com.nepalipatro.adapters.CalendarGridAdapter;
import np.com.nepalipatro.adapters.CalendarRecyclerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The month page (page 1 of the main screen) over a stand-in calendar store, whose real one needs
 * the hidden reader.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarMonthFragmentTest {

    @Before
    public void setUp() throws Exception {
        MyEventsFixture.useListStore(true);
    }

    @After
    public void tearDown() throws Exception {
        MyEventsFixture.useListStore(false);
    }

    @Test
    public void theDayListKeepsOneDividerWhenThePageResumes() {
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup();
        main.pause().resume();
        RecyclerView days = main.get().findViewById(R.id.recyclerViewCalendar);
        // A resume that added the divider again would make this 2.
        assertEquals(1, days.getItemDecorationCount());
    }

    @Test
    public void gridCellsShowTheirAdDayInAnyOrderAndADayWhoseRowFailsToBindStillOpens() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Baisakh 2082 shown: 31 days from Monday 14 April 2025, between Chaitra 2081 and Jestha.
        DataStore store = ((App) main.getApplication()).getDataStore();
        // The fields are written directly, so the adapters read this month without anything having
        // loaded it.
        ReflectionHelpers.setField(store, "adDate", "20250420");
        ReflectionHelpers.setField(store, "currentRow", "0120823120250414202505142");
        ReflectionHelpers.setField(store, "showingRow", "0120823120250414202505142");
        ReflectionHelpers.setField(store, "previousRow", "1220813020250314202504136");
        ReflectionHelpers.setField(store, "nextRow", "0220823120250515202506145");
        // An empty map, so no day in the year is marked with events.
        ReflectionHelpers.setField(store, "eventDaysByYear", new ArrayMap<String, String>());
        // Serves only as the parent for the inflated cells and rows.
        FrameLayout parent = new FrameLayout(main);

        // Bound last first, as a relayout may: Jestha 10 is 24 May, Baisakh 18 is 1 May.
        CalendarGridAdapter grid = new CalendarGridAdapter(main, store);
        // The grid has 42 cells (6 rows of 7), so 41 is the last. It is bound before an earlier
        // cell, checking that each cell's day depends on its position, not on bind order.
        assertEquals("24", adDay(grid.getView(41, null, parent)));
        assertEquals("1", adDay(grid.getView(18, null, parent)));

        CalendarRecyclerAdapter list = new CalendarRecyclerAdapter(main);
        MatrixCursor month = new MatrixCursor(new String[]{"dow", "dow_long", "date", "tithi", "event", "ad_date"});
        // The event column is null, yet binding must not fail and the row must still react to a
        // click.
        month.addRow(new Object[]{"Mon", "Monday", "05", "", null, "April 18, 2025"});
        list.reload(month);
        CalendarRecyclerAdapter.ViewHolder row = list.onCreateViewHolder(parent, 0);
        // The holder is created and bound directly, without a layout pass.
        list.onBindViewHolder(row, 0);
        row.itemView.performClick();
        // bsdate is the row's two-digit day followed by the shown month and year.
        assertEquals("05012082", shadowOf(main).getNextStartedActivity().getStringExtra("bsdate"));
    }

    private static String adDay(View cell) {
        return ((TextView) cell.findViewById(R.id.grid_cell_day_ad)).getText().toString();
    }
}
