package np.com.nepalipatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import np.com.nepalipatro.models.MyEventsDBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FmeEventTest {

    @After
    public void tearDown() {
        MyEventsFixture.resetFirebase();
    }

    @Test
    public void eventsGoUpUnderTheUserAndComeBackWithLaterChanges() {
        Context app = RuntimeEnvironment.getApplication();
        MyEventsFixture.signIn("user1");
        MyEventsDBHelper db = new MyEventsDBHelper(app);
        long id = MyEventsFixture.addEvent(app, "Birthday", 10, 1, 1, 3, 800);
        String uuid = db.getUUIDByEventId(id);

        FmeEvent.migrateDatabaseToFb(app);
        db.deleteEvent(id);
        FmeEvent.migrateFbToDatabase(app);
        shadowOf(Looper.getMainLooper()).idle();

        Cursor event = db.getEvents((int) db.getEventIdByUuid(uuid));
        assertTrue(event.moveToFirst());
        assertEquals("Birthday", event.getString(event.getColumnIndex("myevent")));
        assertEquals(1, event.getInt(event.getColumnIndex("repeate")));
        Cursor reminder = db.getReminder(event.getInt(event.getColumnIndex("id")));
        assertTrue(reminder.moveToFirst());
        assertEquals(3, reminder.getInt(reminder.getColumnIndex("days")));
        assertEquals(800, reminder.getInt(reminder.getColumnIndex("time")));

        FmeEvent.updateFB(uuid, "02012083", MyEventsFixture.adDate(11));
        shadowOf(Looper.getMainLooper()).idle();
        event = db.getEvents((int) db.getEventIdByUuid(uuid));
        assertTrue(event.moveToFirst());
        assertEquals("02012083", event.getString(event.getColumnIndex("bs")));
        assertEquals(MyEventsFixture.adDate(11), event.getString(event.getColumnIndex("ad")));
        assertEquals(1, db.getReminder(event.getInt(event.getColumnIndex("id"))).getCount());

        FmeEvent.deleteFromFB(uuid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, db.getEventIdByUuid(uuid));
    }
}
