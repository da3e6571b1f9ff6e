/*
 * Drives the my-events screen of the main activity under Robolectric and checks its list sections,
 * row menu, sync with the signed-in user's store and the add form. Events are written through
 * MyEventsFixture, the screen is opened with openMyEvents, and rows, pick and enable read back
 * what the list, the popup menu and the events table hold. setUp fixes the language to English so
 * day labels compare as plain text. tearDown reverses the fixture's store switch and calls its
 * resetFirebase after each test.
 */
package np.com.nepalipatro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import np.com.nepalipatro.FmeEvent;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.MyEventsFixture;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.MyEventsAddActivity;
import np.com.nepalipatro.activity.MyEventsUpdateActivity;
import np.com.nepalipatro.models.MyEventsDBHelper;
import np.com.nepalipatro.utils.AnimUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The tall h1000dp screen lets the list lay out every row, since rows reads only the children the
 * RecyclerView has attached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MyEventsFragmentTest {

    /**
     * Application context, shared by the fixture calls and the database helpers.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("listPrefLanguage", "en").commit();
        MyEventsFixture.useListStore(true);
    }

    @After
    public void tearDown() throws Exception {
        MyEventsFixture.useListStore(false);
        MyEventsFixture.resetFirebase();
    }

    @Test
    public void listsUpcomingThenDisabledThenExpiredWithTheirDays() {
        // The first number is days from today, as the rows show: -5 gives "5 days ago" and 20
        // gives "20 days left".
        MyEventsFixture.addEvent(app, "Meeting", -5, 0, 1);
        MyEventsFixture.addEvent(app, "Trip", 2, 0, 0);
        MyEventsFixture.addEvent(app, "Rent", 20, 2, 1, 1, 900);
        MyEventsFixture.addEvent(app, "Birthday", 10, 1, 1, 3, 800);

        RecyclerView list = openMyEvents().get().findViewById(R.id.recyclerViewMyEvents);

        // Birthday and Rent come first in date order, then Trip although it is sooner, then the
        // past Meeting.
        assertEquals(Arrays.asList("Birthday 10 days left", "Rent 20 days left", "Trip 2 days left", "Meeting 5 days ago"), rows(list));
        StickyRecyclerHeadersAdapter headers = (StickyRecyclerHeadersAdapter) list.getAdapter();
        // Header ids split the rows into sections: the first two share one, and Trip and Meeting
        // each start a new one.
        assertEquals(headers.getHeaderId(0), headers.getHeaderId(1));
        assertNotEquals(headers.getHeaderId(1), headers.getHeaderId(2));
        assertNotEquals(headers.getHeaderId(2), headers.getHeaderId(3));

        // All events: the coming ones soonest first, then the past ones.
        Cursor all = new MyEventsDBHelper(app).getEvents(0);
        List<String> names = new ArrayList<>();
        while (all.moveToNext()) {
            names.add(all.getString(all.getColumnIndex("myevent")));
        }
        // Unlike the screen, this query puts Trip first by date and does not set it apart.
        assertEquals(Arrays.asList("Trip", "Birthday", "Rent", "Meeting"), names);
    }

    @Test
    public void rowMenuDisablesEnablesAndDeletesWithConfirm() {
        long birthday = MyEventsFixture.addEvent(app, "Birthday", 10, 1, 1, 3, 800);
        MyEventsFixture.addEvent(app, "Rent", 20, 2, 1, 1, 900);
        ActivityController<MainActivity2> main = openMyEvents();
        RecyclerView list = main.get().findViewById(R.id.recyclerViewMyEvents);
        // The adapter's cursor before the change, kept to check that reloading the list closes it.
        Cursor shown = ReflectionHelpers.getField(list.getAdapter(), "mCursor");

        // The second row is Rent; its menu offered Disable because it was still enabled.
        assertEquals(Arrays.asList("Edit", "Disable", "Delete"), pick(list, 1, "Disable"));
        assertTrue(shown.isClosed());
        assertEquals(Arrays.asList("Birthday 10 days left", "Rent 20 days left"), rows(list));
        StickyRecyclerHeadersAdapter headers = (StickyRecyclerHeadersAdapter) list.getAdapter();
        // The order stays, but Rent now sits under its own header instead of sharing Birthday's.
        assertNotEquals(headers.getHeaderId(0), headers.getHeaderId(1));
        // The table's flag follows the menu: 0 after Disable, 1 after Enable, and in between the
        // menu offers Enable instead.
        assertEquals(0, enable("Rent"));
        assertEquals(Arrays.asList("Edit", "Enable", "Delete"), pick(list, 1, "Enable"));
        assertEquals(1, enable("Rent"));

        pick(list, 0, "Edit");
        Intent edit = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MyEventsUpdateActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets the event's row id as an int extra; getIntExtra answers 0 when the
        // extra is missing.
        assertEquals(birthday, edit.getIntExtra("eventId", 0));

        pick(list, 0, "Delete");
        // Delete only asks first; the event goes once the dialog's positive button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogPositive).performClick();
        idle();
        assertEquals(Arrays.asList("Rent 20 days left"), rows(list));
        // The reminders tied to the deleted id are removed along with the event.
        assertEquals(0, new MyEventsDBHelper(app).getReminder((int) birthday).getCount());
    }

    @Test
    public void eventsGoUpUnderTheUserAndComeBackListedWithLaterChanges() {
        MyEventsFixture.signIn("user1");
        MyEventsDBHelper db = new MyEventsDBHelper(app);
        long id = MyEventsFixture.addEvent(app, "Birthday", 10, 1, 1, 3, 800);
        String uuid = db.getUUIDByEventId(id);
        // Birthday is uploaded and then deleted locally, so it can come back only from the store;
        // Wedding exists only remotely, under uuid-1, with one reminder.
        FmeEvent.migrateDatabaseToFb(app);
        db.deleteEvent(id);
        List<FmeEvent.Reminder> reminders = new ArrayList<>();
        reminders.add(new FmeEvent.Reminder(2, 0, 700, "Buy a gift"));
        FmeEvent.addToFB("uuid-1", new FmeEvent(MyEventsFixture.adDate(7), "01012083", 1, "Wedding", 1, "0930", reminders));

        // The screen pulls the user's events into the database.
        ActivityController<MainActivity2> main = openMyEvents();
        // The pause and resume cycle plus idle gives the pull time to write its rows before the
        // checks.
        main.pause().resume();
        idle();

        // Both events come back in date order: Wedding at 7 days, Birthday at 10.
        assertEquals(Arrays.asList("Wedding 7 days left", "Birthday 10 days left"), rows((RecyclerView) main.get().findViewById(R.id.recyclerViewMyEvents)));
        Cursor reminder = db.getReminder((int) db.getEventIdByUuid("uuid-1"));
        assertTrue(reminder.moveToFirst());
        assertEquals("Buy a gift", reminder.getString(reminder.getColumnIndex("note")));
        Cursor event = db.getEvents((int) db.getEventIdByUuid("uuid-1"));
        assertTrue(event.moveToFirst());
        assertEquals("0930", event.getString(event.getColumnIndex("time")));
        // Birthday is found again by the uuid it had before the local delete, with its repeat flag
        // and its reminder of 3 days at 800 intact.
        event = db.getEvents((int) db.getEventIdByUuid(uuid));
        assertTrue(event.moveToFirst());
        assertEquals("Birthday", event.getString(event.getColumnIndex("myevent")));
        assertEquals(1, event.getInt(event.getColumnIndex("repeate")));
        reminder = db.getReminder(event.getInt(event.getColumnIndex("id")));
        assertTrue(reminder.moveToFirst());
        assertEquals(3, reminder.getInt(reminder.getColumnIndex("days")));
        assertEquals(800, reminder.getInt(reminder.getColumnIndex("time")));

        // A remote change of the BS and AD dates reaches the local row after idle, and the
        // reminder is not duplicated.
        FmeEvent.updateFB(uuid, "02012083", MyEventsFixture.adDate(11));
        idle();
        event = db.getEvents((int) db.getEventIdByUuid(uuid));
        assertTrue(event.moveToFirst());
        assertEquals("02012083", event.getString(event.getColumnIndex("bs")));
        assertEquals(MyEventsFixture.adDate(11), event.getString(event.getColumnIndex("ad")));
        assertEquals(1, db.getReminder(event.getInt(event.getColumnIndex("id"))).getCount());

        // A remote delete removes the local row, so getEventIdByUuid then answers -1.
        FmeEvent.deleteFromFB(uuid);
        idle();
        assertEquals(-1, db.getEventIdByUuid(uuid));
    }

    @Test
    public void addButtonOpensTheAddScreenWhosePickersFillTheFormAndWhichRefusesABlankName() {
        ActivityController<MainActivity2> main = openMyEvents();
        // The floating button starts the add screen, which is then built from that same intent.
        main.get().findViewById(R.id.fabMyEventsAdd).performClick();
        Intent add = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MyEventsAddActivity.class.getName(), add.getComponent().getClassName());

        MyEventsAddActivity screen = Robolectric.buildActivity(MyEventsAddActivity.class, add).setup().get();
        // The slide-down of a new reminder box reports its end once, when it ends.
        int[] ends = {0};
        // ends is an array so the lambda can change it.
        new AnimUtils(screen).SlideDownAnimation(screen.findViewById(R.id.tv_event_time), () -> ends[0]++);
        assertEquals(0, ends[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, ends[0]);
        screen.findViewById(R.id.textViewEventCreateSelectedDate).performClick();
        idle();
        // Clicking the date field shows the picker under the tag Datepickerdialog.
        DatePickerDialog date = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // Months count from 0, so this is 15 January 2026, shown as a Thursday.
        date.onDayOfMonthSelected(2026, 0, 15);
        date.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
        assertEquals("Thursday, 15 Jan 2026", text(screen.getWindow().getDecorView(), R.id.textViewEventCreateSelectedDate));
        screen.findViewById(R.id.tv_event_time).performClick();
        idle();
        // The time picker is found under that same tag.
        TimePickerDialog time = (TimePickerDialog) screen.getFragmentManager().findFragmentByTag("Datepickerdialog");
        ((RadialPickerLayout) time.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker)).setTime(new Timepoint(18, 5));
        time.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
        // The time shows with spaces around the colon: 18:05 becomes "18 : 05".
        assertEquals("18 : 05", text(screen.getWindow().getDecorView(), R.id.tv_event_time));

        // Saving with no name shows the blank-name toast, keeps the screen open and writes no
        // event.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.msg_event_name_blank), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(0, new MyEventsDBHelper(app).numberOfRows("events"));
    }

    /**
     * The main screen with my events opened from it. The pager is hidden before the window is
     * drawn, so the today page, which stops at the missing calendar store, is not made.
     */
    private ActivityController<MainActivity2> openMyEvents() {
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).create().start().postCreate(null).resume();
        main.get().openMyEvents();
        main.visible();
        // Runs the posted work so the list is filled before callers read it.
        idle();
        return main;
    }

    /**
     * Reads each attached row as name, count and label joined by spaces, for example "Birthday",
     * "10" and "days left" give "Birthday 10 days left".
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.textViewMyEventsName) + " " + text(row, R.id.textViewMyEventsDaysLeft)
                    + " " + text(row, R.id.textViewMyEventsDaysLeftLabel));
        }
        return rows;
    }

    /**
     * Text of the TextView with that id inside the view; the id must exist there and name a
     * TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the row's menu, picks the item titled so, and answers the titles the menu showed. */
    private static List<String> pick(RecyclerView list, int row, String title) {
        // The row's action icon opens a popup menu in a window of its own.
        list.getChildAt(row).findViewById(R.id.imageViewMyEventsActions).performClick();
        idle();
        // mViews holds the root view of each added window, newest last, so the last entry is the
        // menu just opened.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView menu = findList(windows.get(windows.size() - 1));
        List<String> titles = new ArrayList<>();
        int picked = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
            if (titles.get(i).equals(title)) {
                picked = i;
            }
        }
        // Clicks the matching item by its position, then idles so the menu's action and any list
        // reload finish.
        menu.performItemClick(null, picked, 0);
        idle();
        return titles;
    }

    /**
     * Depth-first search for the first ListView in child order; null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The enable column of the first event with that name; a matching row must exist, as the
     * result of moveToFirst is not checked.
     */
    private int enable(String name) {
        Cursor c = new MyEventsDBHelper(app).getReadableDatabase().rawQuery("SELECT enable FROM events WHERE myevent = ?", new String[] {name});
        c.moveToFirst();
        return c.getInt(0);
    }

    /**
     * Runs every main-looper task already due, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
