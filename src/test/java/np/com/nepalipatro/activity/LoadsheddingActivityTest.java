/*
 * Exercises the load-shedding screen: reaching it from the main screen's menu, its seven day
 * cards, the settings that change group, time format and language, and the notification that says
 * whether lights are on and how long until that changes. Before each test, setUp drops the cached
 * UserPreferences instance and writes English with time format "1". tearDown restores the default
 * time zone, which assertNotification moves. The third test overwrites ls.json in the backend's
 * directory with a schedule from scheduleJson, forces a reload, and puts the old bytes back in its
 * finally block. waitFor and waitForRow poll a condition while draining the main looper, because
 * schedules load in the background.
 */
package np.com.nepalipatro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import np.com.nepalipatro.App;
import np.com.nepalipatro.Backend;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.R;
import np.com.nepalipatro.fragment.LoadSheddingSettingsFragment;
import np.com.nepalipatro.lsdatabase.LoadSheddingDbUtils;
import np.com.nepalipatro.notification.AppNotifications;
import np.com.nepalipatro.utils.LSHelper;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.UserPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoadsheddingActivityTest {

    /**
     * Captured when JUnit builds the instance for a test, so tearDown returns to the zone that was
     * in effect before that test moved it.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // UserPreferences keeps the first app's preferences for the whole JVM.
        ReflectionHelpers.setStaticField(UserPreferences.class, "instance", null);
        // commit writes synchronously, so the screens opened afterwards read these values. Format
        // "1" gives the 24-hour strings seen in the first test.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("listPrefLanguage", "en").putString("ls_time_format", "1").commit();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void todaysButtonOpensTheFetchedWeekOfTheGroupEachDayClosedByItsNeighbours() throws Exception {
        Backend.start();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();

        main.findViewById(R.id.menu_ls).performClick();
        // Lets delayed work posted by the click run before the started intent is read.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadsheddingActivity.class.getName(), intent.getComponent().getClassName());
        final LoadsheddingActivity ls = Robolectric.buildActivity(LoadsheddingActivity.class, intent).setup().get();

        // Group 1 on Sunday: 06:00-11:00 and 17:00-22:00; Saturday's last ends at 21:00, Monday's first starts at 07:00.
        waitForRow(ls, 0, 1, "21:00 - 06:00");
        // Each pair is one row's coming (lights on) and going (lights off) text. Row 1 is
        // 21:00-06:00 on, then 06:00-11:00 off; row 2 is 11:00-17:00 on, then 17:00-22:00 off; row
        // 3 is on from 22:00 until Monday's 07:00, with no off period after it.
        assertCard(ls, 0, "21:00 - 06:00", "06:00 - 11:00", "11:00 - 17:00", "17:00 - 22:00", "22:00 - 07:00", "");
        // One card per day of the week.
        assertEquals(7, week(ls).getAdapter().getItemCount());
        assertEquals("Group 1", text(ls, R.id.textViewLsGroup));
        // Two five-hour off periods, 06:00-11:00 and 17:00-22:00, give 10.
        assertEquals("10 hrs lights off", text(ls, R.id.textViewLsTotal));
    }

    @Test
    public void settingsChangeTheGroupAndTheTimeFormat() throws Exception {
        Backend.start();
        final LoadsheddingActivity ls = Robolectric.buildActivity(LoadsheddingActivity.class).setup().get();
        waitForRow(ls, 0, 1, "21:00 - 06:00");

        shadowOf(ls).clickMenuItem(R.id.action_ls_settings);
        // Runs the fragment transaction so the settings fragment is attached before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        LoadSheddingSettingsFragment settings = (LoadSheddingSettingsFragment) ls.getSupportFragmentManager().findFragmentById(R.id.frameLayoutLsSettings);
        ((ListPreference) settings.findPreference("ls_group")).setValue("2");
        ((ListPreference) settings.findPreference("ls_time_format")).setValue("2");
        ((ListPreference) settings.findPreference("lsListPrefLanguage")).setValue("ne");
        // Closing the settings makes the screen rebuild with the new values, which waitForRow then
        // waits for.
        ls.onBackPressed();

        // Group 2 on Sunday: 07:00-12:00 and 18:00-23:00; Saturday's last ends at 22:00, Monday's first starts at 08:00.
        waitForRow(ls, 0, 1, "१०:०० PM - ०७:०० AM");
        assertCard(ls, 0, "१०:०० PM - ०७:०० AM", "०७:०० AM - १२:०० PM", "१२:०० PM - ०६:०० PM",
                "०६:०० PM - ११:०० PM", "११:०० PM - ०८:०० AM", "");
        assertEquals("Group 2", text(ls, R.id.textViewLsGroup));
    }

    @Test
    public void lightsOnOrOffNowWithTheTimeLeftInTheNotificationAndTodaysHighlights() throws Exception {
        // Backend.start returns the directory the backend serves from, which holds ls.json.
        File schedule = new File(Backend.start(), "ls.json");
        // Kept so that the finally block restores the schedule for the other tests that read this
        // directory.
        byte[] original = Files.readAllBytes(schedule.toPath());
        try {
            // Group 1 is off 06:00-08:00 and 11:00-13:00, group 2 is off 06:00-08:00 and
            // 14:00-15:30, and groups 3 to 7 are off only 06:00-08:00.
            Files.write(schedule.toPath(), scheduleJson("0600-0800,1100-1300", "0600-0800,1400-1530", "0600-0800").getBytes(StandardCharsets.UTF_8));
            ((App) app()).getDataLoader().executeLS(true);
            // A positive LULT preference is taken as the sign that the reload stored the new
            // schedule.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return PrefsUtils.getLong(app(), "LULT", 0L) > 0;
                }
            });

            // At 12:00 group 1 is inside 11:00-13:00, so the lights come on in one hour. Group 2
            // is between 08:00 and 14:00, so they go off in two hours. Group 3 stays on until the
            // next 06:00, 18 hours away.
            assertNotification("Group 1: lights off", "Lights come on in 01:00");
            setGroup("2");
            assertNotification("Group 2: lights on", "Lights go off in 02:00");
            setGroup("3");
            assertNotification("Group 3: lights on", "Lights go off in 18:00");
            // A day without periods: the lights go off at the next day's first, 06:00.
            assertEquals("14:00", LSHelper.getRemainingTimeForLS(app(), true, new MatrixCursor(new String[]{"FROM_TIME"}),
                    LoadSheddingDbUtils.parseDate("16:00"), 1, 1));

            // The default zone still holds the noon offset set by assertNotification, so local
            // time is near 12:00 and group 1 is in its 11:00-13:00 off period.
            setGroup("1");
            LoadsheddingActivity ls = Robolectric.buildActivity(LoadsheddingActivity.class).setup().get();
            // On today's card, row 2's lights-on text runs from 08:00 to the 11:00 start of the
            // current off period.
            waitForRow(ls, today(), 2, "08:00 - 11:00");
            assertEquals(R.drawable.off, shadowOf(((ImageView) ls.findViewById(R.id.imageViewLsStatus)).getDrawable()).getCreatedFromResId());
            // The current off period's going cell is red, both in the today table and on today's
            // card.
            assertBackground(R.color.red_500, row((ViewGroup) ls.findViewById(R.id.tableLayoutLsToday), 1), R.id.goingTime);
            assertBackground(R.color.red_500, row(card(ls, today()), 2), R.id.goingTime);

            setGroup("2");
            ls = Robolectric.buildActivity(LoadsheddingActivity.class).setup().get();
            // For group 2, row 2's lights-on span runs 08:00-14:00, which contains noon, so the
            // status image shows on and the coming cell is green.
            waitForRow(ls, today(), 2, "08:00 - 14:00");
            assertEquals(R.drawable.on, shadowOf(((ImageView) ls.findViewById(R.id.imageViewLsStatus)).getDrawable()).getCreatedFromResId());
            assertBackground(R.color.green_a700, row((ViewGroup) ls.findViewById(R.id.tableLayoutLsToday), 1), R.id.comingTime);
            assertBackground(R.color.green_a700, row(card(ls, today()), 2), R.id.comingTime);
        } finally {
            Files.write(schedule.toPath(), original);
        }
    }

    /** One area whose every day has the same periods, groups 1, 2 and 3 as given, the others as the last. */
    public static String scheduleJson(String... groups) {
        StringBuilder data = new StringBuilder();
        for (int group = 1; group <= 7; group++) {
            // Groups beyond the ones given reuse the last one. With three strings, group 5 reads
            // index min(5, 3) - 1 = 2.
            String periods = groups[Math.min(group, groups.length) - 1];
            // Keys are the quoted group numbers, with a comma before each one except the first.
            data.append(group > 1 ? "," : "").append('"').append(group).append("\":{");
            for (int day = 1; day <= 7; day++) {
                // Days 1 to 7 each map to a one-element array holding the comma-separated period
                // string.
                data.append(day > 1 ? "," : "").append('"').append(day).append("\":[\"").append(periods).append("\"]");
            }
            data.append('}');
        }
        // Wraps the groups in a one-element array holding a single area object at index 0.
        return "[{\"date\":\"2026-12-01\",\"index\":0,\"area_description\":\"Sample Valley\",\"data\":{" + data + "}}]";
    }

    /** Shows the notification at local time 12:00 (the default zone is moved to make it so). */
    private static void assertNotification(String title, String text) {
        // The offset is 12 hours minus the milliseconds since UTC midnight, so UTC plus offset is
        // 12:00. At 15:30 UTC, 55,800,000 ms have passed and the offset is -12,600,000 (-3:30),
        // which gives 12:00 local. Any offset stays within ±12 hours and fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - System.currentTimeMillis() % 86400000L), "noon"));
        new AppNotifications(app()).showLSNotification();
        // Reads the notification posted under id 5007.
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5007);
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(AppNotifications.isLsNotificationShowing);
    }

    private static void setGroup(String group) {
        // Written synchronously so that the next notification or screen reads the new group.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("ls_group", group).commit();
    }

    private static void assertBackground(int color, View row, int cell) {
        // The cell's background must be a ColorDrawable; its color int is compared with the
        // resolved resource color.
        assertEquals(ContextCompat.getColor(app(), color), ((ColorDrawable) row.findViewById(cell).getBackground()).getColor());
    }

    private static int today() {
        // Turns the 1-based day number into a 0-based adapter position. Position 0 is the Sunday
        // card checked in the first test.
        return LoadSheddingDbUtils.getTodaysDay() - 1;
    }

    private static void assertCard(LoadsheddingActivity ls, int position, String... comingGoing) {
        ViewGroup card = card(ls, position);
        // Child 0 is not a period row, so a card has one child more than its pairs. Six strings
        // mean 3 rows and 4 children.
        assertEquals(comingGoing.length / 2 + 1, card.getChildCount());
        for (int i = 0; i < comingGoing.length / 2; i++) {
            assertEquals(comingGoing[2 * i], cell(row(card, i + 1), R.id.comingTime));
            assertEquals(comingGoing[2 * i + 1], cell(row(card, i + 1), R.id.goingTime));
        }
    }

    /** Waits until row (1 = first period) of the day card at position shows the lights-on text. */
    private static void waitForRow(final LoadsheddingActivity ls, final int position, final int row, final String comingTime) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView week = week(ls);
                // Waits until the adapter holds all seven days.
                if (week == null || week.getAdapter().getItemCount() != 7) {
                    return false;
                }
                // Scrolls so the card at this position is bound; findViewHolderForAdapterPosition
                // gives null for positions that are not laid out.
                week.scrollToPosition(position);
                ViewGroup card = card(ls, position);
                // The child count is checked before getChildAt, which gives null past the end.
                return card != null && card.getChildCount() > row && comingTime.equals(cell(row(card, row), R.id.comingTime));
            }
        });
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Runs up to 600 rounds of 50 ms, about 30 seconds. idle runs only the tasks already due
        // and does not move the looper's clock.
        for (int i = 0; i < 600 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static RecyclerView week(LoadsheddingActivity ls) {
        return (RecyclerView) ls.findViewById(R.id.recycleview);
    }

    private static TableLayout card(LoadsheddingActivity ls, int position) {
        RecyclerView.ViewHolder holder = week(ls).findViewHolderForAdapterPosition(position);
        // Null while the card is not bound, which waitForRow treats as not ready yet.
        return holder == null ? null : (TableLayout) holder.itemView.findViewById(R.id.layout_header);
    }

    private static View row(ViewGroup table, int index) {
        return table.getChildAt(index);
    }

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(LoadsheddingActivity ls, int id) {
        return ((TextView) ls.findViewById(id)).getText().toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
