package np.com.nepalipatro;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import np.com.nepalipatro.models.MyEventsDBHelper;
import np.com.nepalipatro.utils.Constants;

import org.robolectric.util.ReflectionHelpers;

/**
 * Helpers of the my-events tests: events stored the way the add screen stores them, a signed-in
 * user in the Firebase stand-ins, and a calendar store for the list, whose real one needs the
 * hidden reader.
 */
public final class MyEventsFixture {

    private MyEventsFixture() {
    }

    /** The AD date (yyyy-MM-dd) days from today in Nepal. */
    public static String adDate(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(Constants.nepalTZ);
        Calendar day = Calendar.getInstance(Constants.nepalTZ);
        day.add(Calendar.DATE, days);
        return format.format(day.getTime());
    }

    /** Stores an event days from today with a new uuid; reminders are pairs of days before, HHmm. */
    public static long addEvent(Context context, String name, int days, int repeate, int enable, int... reminders) {
        MyEventsDBHelper db = new MyEventsDBHelper(context);
        long id = db.addEvent("01012083", adDate(days), name, null, repeate, enable, UUID.randomUUID().toString());
        for (int i = 0; i < reminders.length; i += 2) {
            db.addReminder(id, reminders[i], reminders[i + 1], name + " note", 0);
        }
        db.close();
        return id;
    }

    public static void signIn(final String uid) {
        ReflectionHelpers.setField(FirebaseAuth.getInstance(), "currentUser", new FirebaseUser() {
            @Override
            public String getUid() {
                return uid;
            }
        });
    }

    /** Signs out and empties the Firebase tree with its listeners, which outlive a test. */
    public static void resetFirebase() {
        ReflectionHelpers.setField(FirebaseAuth.getInstance(), "currentUser", null);
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
    }

    /**
     * Makes App.getDataStore answer a store that formats dates as they are stored and has no
     * calendar events; false puts the real, unreadable one back.
     */
    public static void useListStore(boolean on) throws Exception {
        Singleton singleton = null;
        if (on) {
            Object unsafe = ReflectionHelpers.getStaticField(Class.forName("sun.misc.Unsafe"), "theUnsafe");
            singleton = (Singleton) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Singleton.class);
            ReflectionHelpers.setField(singleton, "dataStore",
                    unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, ListStore.class));
        }
        ReflectionHelpers.setStaticField(Singleton.class, "instance", singleton);
    }

    /** Made without its constructor, which reads the calendar through the hidden reader. */
    public static class ListStore extends DataStore {
        protected ListStore() {
            super(null, null);
        }

        @Override
        public String formatBs(Context ctx, String bsdate, String format) {
            return bsdate;
        }

        @Override
        public String formatAd(String addate, String format) {
            return addate;
        }

        @Override
        public String getTithiEventByDate(Context ctx, String bsdate) {
            return "";
        }
    }
}
