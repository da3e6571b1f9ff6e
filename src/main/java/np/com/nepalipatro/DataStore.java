/*
 * Loads a table of BS months through a reflectively created reader in the constructor, together
 * with per-year event, tithi and important-day strings, and then answers calendar questions from
 * that in-memory data. Each month row gives its AD start and end dates and its first weekday.
 * AD-to-row lookups go through findRowIndex and MMYYYY-to-row lookups through bsDateToIndex, with
 * daysBetween measuring offsets inside a row. Two positions in the table are kept: the fixed
 * current row for today's AD date, and a movable window of previous, showing and next rows that
 * setBsShowingMonth repositions; most getters just slice fixed columns out of these rows. Event
 * and tithi lookups scan a year's colon-separated string with regular expressions and resolve ids
 * through '~'-separated records, choosing the Nepali or the other field by language, while
 * processImpDays gathers upcoming important days and optional personal events into a sorted
 * cursor.
 */
package np.com.nepalipatro;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.util.ArrayMap;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import np.com.nepalipatro.models.ImportantDays;
import np.com.nepalipatro.models.MyEventsDBHelper;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.Utils;

import reflection.Reflect;

public class DataStore {

    /**
     * Bounds kept as integers, months encoded as yyyyMM and dates as yyyyMMdd, first the BS pair
     * of each kind and then the AD pair.
     */
    public static final int CAL_MIN_MONTH_BS = 199902;
    public static final int CAL_MIN_DATE_BS = 19990101;
    public static final int CAL_MAX_MONTH_BS = 209911;
    public static final int CAL_MAX_DATE_BS = 20991230;
    public static final int CAL_MIN_MONTH_AD = 194205;
    public static final int CAL_MIN_DATE_AD = 19420413;
    public static final int CAL_MAX_MONTH_AD = 204303;
    public static final int CAL_MAX_DATE_AD = 20430413;

    /**
     * Today's AD date as yyyyMMdd, fixed at construction; findRowIndex uses it to choose
     * currentIndex, and getAdCurrentDay, Month and Year slice it.
     */
    private final String adDate;
    private final String currentRow;
    /**
     * One string per BS month, where row index = (BS year - 1999) * 12 + (month - 1). Columns: 0-2
     * BS month, 2-6 BS year, 6-8 days in the BS month, 8-16 AD start date yyyyMMdd, 16-24 AD end
     * date yyyyMMdd, 24-25 weekday of the first day (1 Sunday to 7 Saturday). Every row getter
     * below is a fixed substring of one of these columns.
     */
    private final String[] bsCalendarRows;
    /**
     * Row of today's BS month; it never moves, unlike showingIndex.
     */
    private final int currentIndex;
    private final int rowCount;
    /**
     * Month names looked up by month - 1, read only by getMonthTithisEvents1; getMonthTithisEvents
     * uses englishMonths instead.
     */
    public final String[] _ad_months = {"", "", "", "", "", "", "", "", "", "", "", ""};
    private final String[] englishMonths = {
            "January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"
    };
    /**
     * Holds the reflectively built reader only while the constructor runs; it is set to null once
     * every dataset has been copied out.
     */
    private Object dataReader;
    private int dbVersion;
    /**
     * Index of the month being shown; the constructor and setBsShowingMonth both set previousRow,
     * showingRow and nextRow together to the rows at showingIndex - 1, showingIndex and
     * showingIndex + 1.
     */
    private int showingIndex;
    private String previousRow;
    private String showingRow;
    private String nextRow;
    /**
     * Event id to a '~'-separated record: field 0 is the Nepali text, field 1 the text for the
     * other language, and collectEvents also reads field 3.
     */
    private ArrayMap<String, String> eventsById = new ArrayMap<>();
    /**
     * BS year (YYYY) to one string of entries matched as ':' + DDMM + id digits, searched by
     * regular expression either for one day or for a whole month.
     */
    private ArrayMap<String, String> eventDaysByYear = new ArrayMap<>();
    /**
     * Tithi id to a '~'-separated record, field 0 Nepali and field 1 the other language.
     */
    private ArrayMap<String, String> tithisById = new ArrayMap<>();
    /**
     * BS year to tithi entries in the same ':' + DDMM + id layout as eventDaysByYear.
     */
    private ArrayMap<String, String> tithiDaysByYear = new ArrayMap<>();
    /**
     * BS year to ':'-separated important-day entries; getImpDays reads the first 8 characters as
     * day, month and year, and addImportantDays takes the event id from character 12 on.
     */
    private ArrayMap<String, String> importantDaysByYear = new ArrayMap<>();
    /**
     * Scratch list that collectEvents and collectTithis each reassign at the start of a call
     * before returning it as an array; it is shared instance state.
     */
    private ArrayList<String> eventEntries;
    /**
     * Shared by hasEvent, collectEvents, getEventIds and isHoliday, each of which recompiles it
     * per call; because these are fields, calls running at the same time on one instance share
     * them.
     */
    private Pattern eventPattern;
    private Matcher eventMatcher;

    /**
     * Loads everything up front: the month rows first, then today's row is located from adDate
     * (yyyyMMdd), then event ids, event days, tithi ids, tithi days, important days and the data
     * version, each from its own no-argument call on the reader. Any failure propagates out, so no
     * object is returned.
     */
    public DataStore (String dbPath, String adDate) {
        try {
            // The calendar data is read through a reflectively created reader
            try {
                // The reader is built with dbPath as its only constructor argument.
                dataReader = ((Class) Reflect.loadClass(4, true, 1, 116, new char[]{}))
                        .getDeclaredConstructor(String.class)
                        .newInstance(dbPath);
            } catch (Throwable t) {
                // Reflection wraps an exception thrown by the invoked constructor or method, so
                // throwing getCause passes the reader's own error on instead of the wrapper.
                throw t.getCause();
            }
            String rows;
            try {
                // The month table arrives as one string; passing null as the parameter types and
                // the argument array is treated by reflection as no arguments.
                rows = (String) ((Class) Reflect.loadClass(4, true, 1, 116, new char[]{}))
                        .getMethod("", null).invoke(dataReader, null);
            } catch (Throwable t) {
                throw t.getCause();
            }
            // Rows are separated by single spaces; splitting yields one entry per BS month,
            // indexed as described on bsCalendarRows.
            bsCalendarRows = rows.split(" ");

            rowCount = bsCalendarRows.length;
            this.adDate = adDate;
            // findRowIndex returns -1 when no row covers adDate, and the reads below need a row on
            // each side of the result, so adDate must fall inside the table but not in its first
            // or last month.
            currentIndex = findRowIndex(this.adDate);
            showingIndex = currentIndex;

            currentRow = bsCalendarRows[currentIndex];
            previousRow = bsCalendarRows[showingIndex - 1];
            showingRow = currentRow;
            nextRow = bsCalendarRows[showingIndex + 1];

            // clear() empties the field's own initial map before the field is pointed at the map
            // the reader returns.
            eventsById.clear();
            try {
                eventsById = (ArrayMap<String, String>) ((Class) Reflect.loadClass(4, true, 1, 116, new char[]{}))
                        .getMethod("", null).invoke(dataReader, null);
            } catch (Throwable t) {
                throw t.getCause();
            }

            try {
                eventDaysByYear = (ArrayMap<String, String>) ((Class) Reflect.loadClass(4, true, 1, 116, new char[]{}))
                        .getMethod("", null).invoke(dataReader, null);
            } catch (Throwable t) {
                throw t.getCause();
            }

            tithisById.clear();
            try {
                tithisById = (ArrayMap<String, String>) ((Class) Reflect.loadClass(4, true, 1, 116, new char[]{}))
                        .getMethod("", null).invoke(dataReader, null);
            } catch (Throwable t) {
                throw t.getCause();
            }

            try {
                tithiDaysByYear = (ArrayMap<String, String>) ((Class) Reflect.loadClass(4, true, 1, 116, new char[]{}))
                        .getMethod("", null).invoke(dataReader, null);
            } catch (Throwable t) {
                throw t.getCause();
            }

            importantDaysByYear.clear();
            try {
                // Stored by BS year, which processImpDays and getImpDays look up for the current
                // year and the next one.
                importantDaysByYear = (ArrayMap<String, String>) ((Class) Reflect.loadClass(4, true, 1, 116, new char[]{}))
                        .getMethod("", null).invoke(dataReader, null);
            } catch (Throwable t) {
                throw t.getCause();
            }

            try {
                // The returned Integer is unboxed into the int field.
                dbVersion = (Integer) ((Class) Reflect.loadClass(4, true, 1, 116, new char[]{}))
                        .getMethod("", null).invoke(dataReader, null);
            } catch (Throwable t) {
                throw t.getCause();
            }

            // After this, all data lives in this object's fields.
            dataReader = null;
        } catch (Throwable t) {
            // rethrow lets checked throwables leave a constructor that declares none; writing it
            // as a throw also tells the compiler this path ends the constructor without the final
            // fields being assigned.
            throw rethrow(t);
        }
    }

    public ArrayMap<String, String> getEvents() {
        return this.eventsById;
    }

    /**
     * Lists every BS date (DDMMYYYY) in the year whose day entry carries exactly this event id; a
     * year with no string makes matcher throw, and the empty catch turns that into an empty list.
     */
    public List<String> getBsByEventId(int year, int id) {
        List<String> l = new ArrayList<String>();
        try {
            // The id must sit between the four DDMM digits and a closing ':', so id 2 matches
            // ':01052:' but not ':010512:'; group 1 captures DDMM and the year is appended to form
            // the date.
            Pattern p = Pattern.compile(":([0-9]{4})" + id + ":");
            Matcher m = p.matcher(eventDaysByYear.get(String.valueOf(year)));
            while (m.find()) {
                l.add(m.group(1) + year);
            }
        } catch (Exception e) {

        }
        return l;
    }

    public int getDBVersion() {
        return this.dbVersion;
    }

    /**
     * True when the year's event string has any entry for this day; bsdate is DDMMYYYY, so
     * characters 0-4 are DDMM and 4-8 the year.
     */
    public Boolean hasEvent(String bsdate) {
        String year, dayMonth;
        year = bsdate.substring(4, 8);
        dayMonth = bsdate.substring(0, 4);

        if (eventDaysByYear.get(year) == null) {
            return false;
        }
        // Built from the DDMM digits, so '15012080' searches for ':1501' followed by id digits in
        // the year's string.
        eventPattern = Pattern.compile(":" + dayMonth + "([0-9]+)");
        eventMatcher = eventPattern.matcher(eventDaysByYear.get(year));
        return eventMatcher.find();
    }

    /**
     * Groups a whole BS month's events by day in one regex pass: group 1 is the day, group 2 the
     * event id, and events sharing a day are joined with '/'. A null lang falls back to the app
     * language, and the day in bsDate is ignored because only its month and year are read.
     */
    private ArrayMap<String, String> getEventMap(Context ctx, String bsDate, Constants.Languages lang) {
        if (lang == null) {
            lang = Utils.getLanguage(ctx);
        }
        String year = bsDate.substring(4, 8);
        String month = bsDate.substring(2, 4);

        if (eventDaysByYear.get(year) == null) {
            return new ArrayMap<String, String>();
        }
        // For month '01' on ':01015:01017:150109' this yields day '01' with ids 5 and 7, then day
        // '15' with id 09; the leading ':' keeps the two digits after it aligned with a day.
        Pattern p = Pattern.compile(":([0-9][0-9])" + month + "([0-9]+)");
        Matcher mtch = p.matcher(eventDaysByYear.get(year));
        ArrayMap<String, String> eventsByDay = new ArrayMap<String, String>();
        while (mtch.find()) {
            // The matched id text, leading zeros included, is the key into eventsById.
            String[] eventlang = eventsById.get(mtch.group(2)).split("~");
            String event = (lang == Constants.Languages.NEPALI) ? eventlang[0] : eventlang[1];
            // A second event on the same day is appended, so 'A' then 'B' gives 'A/B'.
            if (eventsByDay.containsKey(mtch.group(1))) {
                eventsByDay.put(mtch.group(1), eventsByDay.get(mtch.group(1)) + "/" + event);
            } else {
                eventsByDay.put(mtch.group(1), event);
            }
        }
        return eventsByDay;
    }

    /**
     * Returns one string per event on this exact day, each the name in the app language followed
     * by '~' and field 3; entries whose id is unknown or whose record has fewer than four fields
     * are skipped by the catch.
     */
    private String[] collectEvents(Context ctx, String bsdate) {
        String year, dayMonth;
        year = bsdate.substring(4, 8);
        dayMonth = bsdate.substring(0, 4);

        if (eventDaysByYear.get(year) == null) {
            return new String[0];
        }
        // A fresh list per call, so arrays returned by earlier calls are not affected.
        eventEntries = new ArrayList<String>();
        eventPattern = Pattern.compile(":" + dayMonth + "([0-9]+)");
        eventMatcher = eventPattern.matcher(eventDaysByYear.get(year));
        while (eventMatcher.find()) {
            try {
                String[] eventlang = eventsById.get(eventMatcher.group(1)).split("~");
                if (Utils.getLanguage(ctx) == Constants.Languages.NEPALI) {
                    // Field 3 travels after a '~'; getTithiEventByDate strips a literal '~null'
                    // from such text.
                    eventEntries.add(eventlang[0] + "~" + eventlang[3]);
                } else {
                    eventEntries.add(eventlang[1] + "~" + eventlang[3]);
                }
            } catch (Exception e) {
            }
        }
        return eventEntries.toArray(new String[eventEntries.size()]);
    }

    /**
     * Event ids on one BS day (DDMMYYYY) in the order they appear in the year string; a year with
     * no data gives an empty array.
     */
    public Integer[] getEventIds(String bsDate) {
        String year, dayMonth;
        year = bsDate.substring(4, 8);
        dayMonth = bsDate.substring(0, 4);

        if (eventDaysByYear.get(year) == null) {
            return new Integer[0];
        }
        List<Integer> ids = new ArrayList<>();
        eventPattern = Pattern.compile(":" + dayMonth + "([0-9]+)");
        eventMatcher = eventPattern.matcher(eventDaysByYear.get(year));
        while (eventMatcher.find()) {
            try {
                // The greedy [0-9]+ takes every digit after DDMM, so ':01017' gives id 7; ids that
                // fail to parse as int are skipped.
                ids.add(Integer.parseInt(eventMatcher.group(1)));
            } catch (Exception e) {
            }
        }
        return ids.toArray(new Integer[ids.size()]);
    }

    /**
     * Same month-wide grouping as getEventMap, over tithi days and tithi records; several tithis
     * on one day are joined with '/'.
     */
    private ArrayMap<String, String> getTithiMap(Context ctx, String bsDate, Constants.Languages lang) {
        if (lang == null) {
            lang = Utils.getLanguage(ctx);
        }
        String year = bsDate.substring(4, 8);
        String month = bsDate.substring(2, 4);

        if (tithiDaysByYear.get(year) == null) {
            return new ArrayMap<String, String>();
        }
        // Same day/month alignment as in getEventMap: group 1 is the day and group 2 the tithi id.
        Pattern p = Pattern.compile(":([0-9][0-9])" + month + "([0-9]+)");
        Matcher mtch = p.matcher(tithiDaysByYear.get(year));
        ArrayMap<String, String> tithisByDay = new ArrayMap<String, String>();
        while (mtch.find()) {
            String[] t = tithisById.get(mtch.group(2)).split("~");
            String tithi = (lang == Constants.Languages.NEPALI) ? t[0] : t[1];
            if (tithisByDay.containsKey(mtch.group(1))) {
                tithisByDay.put(mtch.group(1), tithisByDay.get(mtch.group(1)) + "/" + tithi);
            } else {
                tithisByDay.put(mtch.group(1), tithi);
            }
        }
        return tithisByDay;
    }

    /**
     * Per-day tithi list like collectEvents, but only the name field is kept, with no '~' suffix;
     * it reuses the eventEntries field as its scratch list.
     */
    private String[] collectTithis(Context ctx, String bsdate) {
        String year, dayMonth;
        year = bsdate.substring(4, 8);
        dayMonth = bsdate.substring(0, 4);

        if (tithiDaysByYear.get(year) == null) {
            return new String[0];
        }
        eventEntries = new ArrayList<String>();
        Pattern p = Pattern.compile(":" + dayMonth + "([0-9]+)");
        Matcher mtch = p.matcher(tithiDaysByYear.get(year));
        while (mtch.find()) {
            try {
                String[] eventlang = tithisById.get(mtch.group(1)).split("~");
                if (Utils.getLanguage(ctx) == Constants.Languages.NEPALI) {
                    eventEntries.add(eventlang[0]);
                } else {
                    eventEntries.add(eventlang[1]);
                }
            } catch (Exception e) {
            }
        }
        return eventEntries.toArray(new String[eventEntries.size()]);
    }

    /**
     * Builds the upcoming-days cursor in three stages, each in its own try so that a failure keeps
     * whatever rows were gathered before it: important days of the current BS year (and of the
     * next year from month 7 on), then personal events when the preference allows, then a sort by
     * day difference and copying into the cursor.
     */
    public Cursor processImpDays(Context ctx) {
        List<ImportantDays> impDays = new ArrayList<>();
        // Ten columns, filled in the order of the addRow array below; the last two take getD() and
        // getT().
        MatrixCursor matrixCursor = new MatrixCursor(
                new String[]{"", "ad_formated", "", "bs_formated", "event_name", "image_url", "days_left", "days_left_string", "", ""});

        try {
            if (importantDaysByYear
                    .containsKey(Integer.toString(getBsCurrentYear()))) {
                impDays = addImportantDays(ctx, impDays,
                        importantDaysByYear.get(Integer.toString(getBsCurrentYear())));
            }

            // From BS month 7 onward the next year's string is read too, so dates early in the
            // following year also appear.
            if (getBsCurrentMonth() > 6) {
                if (importantDaysByYear.containsKey(Integer.toString(getBsCurrentYear() + 1))) {
                    impDays = addImportantDays(ctx, impDays, importantDaysByYear.get(Integer.toString(getBsCurrentYear() + 1)));
                }
            }
        } catch (Exception e) {
            // The days added before the failing entry stay, and the personal events still follow.
        }

        try {
            // A stored preference value wins; the remote-config flag is only the default when
            // nothing is stored, and the cast needs the application context to be App.
            Boolean myEventsEnabled =
                    Boolean.valueOf(PrefsUtils.getBoolean(ctx, "checkPrefMyEventsToday",
                    ((App) ctx.getApplicationContext()).getRemoteConfig().getBoolean("INIT_MY_EVENTS_SHOW_IN_IMP_EVENTS")));
            if (myEventsEnabled) {
                impDays = processMyEvents(ctx, impDays);
            }
        } catch (Exception e) {

        }

        try {
            // Ascending by getD(), the day difference, so the nearest day comes first;
            // Collections.sort is stable, so equal differences keep insertion order, with
            // important days ahead of personal events.
            Collections.sort(impDays, new Comparator<ImportantDays>() {
                @Override
                public int compare(ImportantDays lhs, ImportantDays rhs) {
                    return lhs.getD() - rhs.getD();
                }
            });
            for (ImportantDays impd : impDays) {
                // Values go in column order; if a row fails partway, the rows already added stay
                // in the returned cursor.
                matrixCursor.addRow(new Object[]{
                        impd.getAd(),
                        impd.getAd_formated(),
                        impd.getBs(),
                        impd.getBs_formated(),
                        impd.getEvent_name(),
                        impd.getImage_url(),
                        impd.getDays_left(),
                        impd.getDays_left_string(),
                        impd.getD(),
                        impd.getT()
                });
            }
        } catch (Exception e) {

        }

        return matrixCursor;
    }

    /**
     * Same cursor as processImpDays, built afresh on every call.
     */
    public Cursor getUpComingImpDays(Context ctx) {
        return processImpDays(ctx);
    }

    /**
     * Appends one ImportantDays per row of the personal-events cursor to impDays and returns that
     * same list. The cursor supplies the date, a ready-made day difference, the BS date and the
     * event name, and both branches below close the cursor before the helper is closed.
     */
    public List<ImportantDays> processMyEvents(Context ctx, List<ImportantDays> impDays) {
        MyEventsDBHelper medbhelper = null;
        medbhelper = new MyEventsDBHelper(ctx.getApplicationContext());
        Cursor cur = medbhelper.getEventsListView();
        // An empty cursor skips loading the label strings and is closed at once.
        if (cur.getCount() > 0) {
            SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String today = Utils.getString(ctx, Utils.getLocale(ctx), R.string.today);
            String tomorrow = Utils.getString(ctx, Utils.getLocale(ctx), R.string.tomorrow);
            String dl_text = Utils.getString(ctx, Utils.getLocale(ctx), R.string.days_left);
            try {
                while (cur.moveToNext()) {
                    String dt = cur.getString(cur
                            .getColumnIndex(""));
                    // The day difference comes precomputed from the query, not from daysBetween as
                    // it does for important days.
                    int diff = cur.getInt(cur
                            .getColumnIndex("diff"));
                    // Dashes are removed so the date reaches formatAd and the ImportantDays row as
                    // yyyyMMdd.
                    String dt_ad = dt.replace("-", "");
                    String dt_ad_display = formatAd(dt_ad, "dd MMM yyyy");
                    String dt_bs = cur.getString(cur
                            .getColumnIndex(""));
                    String dt_bs_display = formatBs(ctx,
                            dt_bs, "DD MONTH, YYYY DAY");
                    String event_name = cur.getString(cur
                            .getColumnIndex("myevent"));
                    String image_url = "";
                    String days_left = "";
                    String days_left_str = "";
                    // 0 and 1 get the 'today' and 'tomorrow' labels with a plain digit; any other
                    // difference gets the days-left label and a number from Utils.getNumber.
                    if (diff == 0) {
                        days_left_str = today;
                        days_left = "0";
                    } else if (diff == 1) {
                        days_left_str = tomorrow;
                        days_left = "1";
                    } else {
                        days_left_str = dl_text;
                        days_left = Utils.getNumber(diff, Utils.getLocale(ctx), false);
                    }
                    // The seventh argument holds the number and the eighth the label; diff is also
                    // passed as the sort key, and the last field is empty.
                    ImportantDays ip = new ImportantDays(dt_ad, dt_ad_display,
                            dt_bs, dt_bs_display, event_name, image_url,
                            days_left, days_left_str, diff, "");
                    impDays.add(ip);
                }
            } finally {
                cur.close();
            }
        } else {
            cur.close();
        }
        // Closed only after the cursor has been read to the end and closed.
        medbhelper.close();
        return impDays;
    }

    /**
     * Turns one year's important-day string into ImportantDays for dates after now, skipping today
     * and past dates, and appends them to impDays. Event names come from eventsById in Nepali or
     * the other language; a malformed entry or unknown id throws out of the method, and
     * processImpDays keeps whatever was appended before that.
     */
    private List<ImportantDays> addImportantDays(Context ctx, List<ImportantDays> impDays,
                                                      String imDays)
            throws ParseException {
        // This changes the JVM-wide default time zone, so every Calendar.getInstance() and every
        // SimpleDateFormat created afterwards without an explicit zone uses it.
        TimeZone.setDefault(Constants.nepalTZ);
        Calendar today__ = new GregorianCalendar(Constants.nepalTZ); // TODAY
        today__.setTime(new Date());
        Constants.Languages language = Utils.getLanguage(ctx);
        String tomorrow = Utils.getString(ctx, Utils.getLocale(ctx), R.string.tomorrow);
        String dl_text = Utils.getString(ctx, Utils.getLocale(ctx), R.string.days_left);
        Calendar day = new GregorianCalendar(Constants.nepalTZ);
        SimpleDateFormat dtfmt1 = new SimpleDateFormat("", Locale.ENGLISH);
        SimpleDateFormat dtfmt2 = new SimpleDateFormat("", Locale.ENGLISH);
        String dt_en;
        // Entries are ':'-separated; the first 8 characters hold the date and the event id runs
        // from character 12 to the end.
        for (String i : imDays.split(":")) {
            dt_en = i;
            day.setTime(dtfmt1.parse(dt_en.substring(0, 8)));
            // daysBetween with true ignores order, so the day.after check is what rules out past
            // dates.
            int diff = daysBetween(today__, day, true);
            // A date has to be later than now and at least one calendar day away, so entries for
            // today are dropped.
            if (day.after(today__) && diff > 0) {
                String event_name = "",
                        image_url = "",
                        days_left = "",
                        days_left_str = "";
                String eventId = dt_en.substring(12);
                String dt_ad = dtfmt2.format(day.getTime());
                String dt_ad_display = formatAd(dt_ad, "dd MMM yyyy");
                // getBsByAd reads dt_ad as yyyyMMdd and returns null when no row covers it.
                String dt_bs = getBsByAd(dt_ad);
                String dt_bs_display = formatBs(ctx, dt_bs, "DD MONTH, YYYY DAY",
                        dtfmt2.format(day.getTime()));
                image_url = "https://calendar.example/calendar/getimageeid/id/"
                        + eventId;
                // Field 0 of the event record is used for Nepali and field 1 otherwise, matching
                // getEventMap.
                if (language == Constants.Languages.NEPALI) {
                    event_name = getEvents()
                            .get(eventId).split("~")[0];
                } else {
                    event_name = getEvents()
                            .get(eventId).split("~")[1];
                }
                // For a one-day gap the label slot gets 'tomorrow' and the number slot stays
                // empty; otherwise the label is the days-left text and the number comes from
                // Utils.getNumber.
                if (diff == 1) {
                    days_left = tomorrow;
                    days_left_str = "";
                } else {
                    days_left = dl_text;
                    days_left_str = Utils.getNumber(diff, Utils.getLocale(ctx),
                            false);
                }
                // days_left_str and days_left are passed in swapped order, which puts the number
                // seventh and the label eighth, the same slots processMyEvents fills.
                ImportantDays ip = new ImportantDays(dt_ad, dt_ad_display,
                        dt_bs, dt_bs_display, event_name, image_url,
                        days_left_str, days_left, diff, "");
                impDays.add(ip);
            }
        }
        return impDays;
    }

    /**
     * Returns upcoming important-day entries of the current BS year, plus the next year's from
     * month 7 on, each as 'entry~daysLeft'. A missing or empty year gives an empty array, and
     * entries for today or earlier are dropped.
     */
    public String[] getImpDays() {
        String imDays;
        List<String> allProcesssedImpDays = new ArrayList<>();
        String[] impDays;
        String[] impDays1;
        try {
            imDays = importantDaysByYear
                    .get(Integer.toString(getBsCurrentYear()));
            // A missing year makes equals throw on null, and the catch below answers that case
            // with an empty array as well.
            if (imDays.equals("")) {
                return new String[0];
            }
        } catch (Exception e) {
            return new String[0];
        }
        impDays = imDays.split(":");

        if (getBsCurrentMonth() > 6 && importantDaysByYear.containsKey(Integer.toString(getBsCurrentYear() + 1))) {
            imDays = importantDaysByYear.get(Integer.toString(getBsCurrentYear() + 1));
            impDays1 = imDays.split(":");
            // Current-year entries come first, then the next year's, in one combined array.
            String[] impDays2 = new String[impDays.length + impDays1.length];
            System.arraycopy(impDays, 0, impDays2, 0, impDays.length);
            System.arraycopy(impDays1, 0, impDays2, impDays.length,
                    impDays1.length);
            impDays = impDays2;
        }

        Date now = new Date();
        // Created in the default zone with the current time; set(y, m, d) below changes only the
        // date, so the time of day carries into each comparison.
        Calendar when = new GregorianCalendar();
        Calendar today = new GregorianCalendar(Constants.nepalTZ);
        today.setTime(now);
        for (String i : impDays) {
            // Characters 4-8 are the year, 2-4 the month (made zero-based) and 0-2 the day.
            when.set(Integer.parseInt(i.substring(4, 8)),
                    Integer.parseInt(i.substring(2, 4)) - 1,
                    Integer.parseInt(i.substring(0, 2)));
            if (when.after(today)) {
                int diff = daysBetween(today, when, true);
                // A difference of zero means the same calendar day, so only entries at least one
                // day ahead are kept.
                if (diff > 0) {
                    // An entry five days ahead is returned as the entry text followed by '~5'.
                    allProcesssedImpDays.add(i + "~" + (diff)); // Add days-left
                }
            }
        }
        return allProcesssedImpDays.toArray(new String[allProcesssedImpDays.size()]);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Values up to 9, zero included, get one leading zero: pad(5) is '05' and pad(12) is '12'.
     * Used to build the DDMMYYYY and MMYYYY keys.
     */
    public static String pad(int n) {
        if (n <= 9) {
            return "0" + n;
        } else {
            return String.valueOf(n);
        }
    }

    /**
     * Moves the showing window to a BS year and month: year 2000 with month 4 builds the key
     * '042000' and the index (2000 - 1999) * 12 + 3 = 15. The year must be within 1999-2099 and
     * the month needs a row on each side for the three reads to succeed.
     */
    public void setBsShowingMonth(int year, int month) {
        String bsMonth = pad(month);
        showingIndex = bsDateToIndex(bsMonth + year);
        previousRow = bsCalendarRows[showingIndex - 1];
        showingRow = bsCalendarRows[showingIndex];
        nextRow = bsCalendarRows[showingIndex + 1];
    }

    /**
     * Maps an AD date (yyyyMMdd) to the BS-month row whose AD range contains it, or -1. For AD
     * year Y it scans only the 24 rows starting at (Y + 56 - 1999) * 12, which are the months of
     * BS years Y + 56 and Y + 57.
     */
    private int findRowIndex(String addate) {
        int startIndex = (Integer.parseInt(addate.substring(0, 4)) + 56 -
                1999) * 12;
        int endIndex = startIndex + 24;
        // The 24-row window has to lie inside bsCalendarRows for the scan to run.
        for (int i = startIndex; i < endIndex; i++) {
            String row = bsCalendarRows[i];
            String minCheck = row.substring(8, 16);
            // yyyyMMdd values compare correctly as integers because the digits run from year down
            // to day.
            if (Integer.parseInt(addate) >= Integer.parseInt(minCheck)) {
                String maxCheck = bsCalendarRows[i].substring(16, 24);
                if (Integer.parseInt(addate) <= Integer.parseInt(maxCheck)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Turns 'MMYYYY' into a row index; only the year is range-checked, and years outside 1999-2099
     * give -1.
     */
    private static int bsDateToIndex(String bsdate) { // Used to find other and
        // all index while finding BS dates
        Integer maah = Integer.parseInt(bsdate.substring(0, 2)); // //////////mm
        Integer sal = Integer.parseInt(bsdate.substring(2, 6)); // ///yyyy

        if (sal < 1999 || sal > 2099) {
            return -1;
        }

        // Month 01 of 1999 is row 0, month 12 of 1999 is row 11, and month 01 of 2000 is row 12.
        Integer rowNumber = ((sal - 1999) * 12) + (maah - 1);
        return rowNumber;
    }

    /*
     * DOW accepts 1 as SUNDAY & 7 as SATURDAY
     */
    public int getAdDow(int y, int m, int d) { // CALENDAR MONTH NUMBERING
        // STARTS FROM 0
        Calendar cal = new GregorianCalendar();
        // Evaluating the date in UTC ties the weekday to the given y/m/d alone; the time of day
        // left in the calendar cannot shift it onto another date.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        cal.set(y, m - 1, d);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        return (day);
    }

    /**
     * moth is zero-based as in Calendar, so callers pass month - 1; setting day 1 keeps the call
     * from rolling into the next month. For example, month 1 of a leap year gives 29.
     */
    public int getAdDaysInMonth(int yr, int moth) {
        Calendar mycal = Calendar.getInstance();
        mycal.set(yr, moth, 1);
        return mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public int getBsDaysInMonth(String bsyear, String bsmonth) {
        // bsmonth must already be two digits, such as '04', because the key is read as MMYYYY; the
        // result is the row's days-in-month column.
        return Integer.parseInt(bsCalendarRows[bsDateToIndex(bsmonth + bsyear)].substring(6, 8));
    }

    /**
     * These three slice adDate: characters 0-4 are the year, 4-6 the month and 6-8 the day.
     */
    public int getAdCurrentDay() {
        return Integer.parseInt(adDate.substring(6, 8));
    }

    public int getAdCurrentMonth() {
        return Integer.parseInt(adDate.substring(4, 6));
    }

    public int getAdCurrentYear() {
        return Integer.parseInt(adDate.substring(0, 4));
    }

    public int getAdCurrentDow() {
        int y = getAdCurrentYear();
        int m = getAdCurrentMonth();
        int d = getAdCurrentDay();
        return (getAdDow(y, m, d));
    }

    /**
     * AD range of today's row: start year from columns 8-12, end date from columns 16-24.
     */
    public int getAdCurrentStartYear() {
        return Integer.parseInt(currentRow.substring(8, 12));
    }

    public int getAdCurrentEndYear() {
        return Integer.parseInt(currentRow.substring(16, 20));
    }

    public int getAdCurrentEndMonth() {
        return Integer.parseInt(currentRow.substring(20, 22));
    }

    public int getAdCurrentEndDay() {
        return Integer.parseInt(currentRow.substring(22, 24));
    }

    /**
     * The showing getters read showingRow, which setBsShowingMonth moves; the current getters
     * always read today's row.
     */
    public int getAdShowingStartYear() {
        return Integer.parseInt(showingRow.substring(8, 12));
    }

    public int getAdShowingStartMonth() {
        return Integer.parseInt(showingRow.substring(12, 14));
    }

    public int getAdShowingStartDay() {
        return Integer.parseInt(showingRow.substring(14, 16));
    }

    public int getAdShowingEndYear() {
        return Integer.parseInt(showingRow.substring(16, 20));
    }

    public int getAdShowingEndMonth() {
        return Integer.parseInt(showingRow.substring(20, 22));
    }

    public int getAdShowingEndDay() {
        return Integer.parseInt(showingRow.substring(22, 24));
    }

    /**
     * Previous and next getters read the rows beside the showing month, not beside today's month.
     */
    public int getAdShowingPreviousStartYear() {
        return Integer.parseInt(previousRow.substring(8, 12));
    }

    public int getAdShowingPreviousStartMonth() {
        return Integer.parseInt(previousRow.substring(12, 14));
    }

    public int getAdShowingPreviousStartDay() {
        return Integer.parseInt(previousRow.substring(14, 16));
    }

    public int getAdShowingPreviousEndYear() {
        return Integer.parseInt(previousRow.substring(16, 20));
    }

    public int getAdShowingPreviousEndMonth() {
        return Integer.parseInt(previousRow.substring(20, 22));
    }

    public int getAdShowingPreviousEndDay() {
        return Integer.parseInt(previousRow.substring(22, 24));
    }

    public int getAdShowingNextStartYear() {
        return Integer.parseInt(nextRow.substring(8, 12));
    }

    public int getAdShowingNextStartMonth() {
        return Integer.parseInt(nextRow.substring(12, 14));
    }

    public int getAdShowingNextStartDay() {
        return Integer.parseInt(nextRow.substring(14, 16));
    }

    public int getAdShowingNextEndYear() {
        return Integer.parseInt(nextRow.substring(16, 20));
    }

    public int getAdShowingNextEndMonth() {
        return Integer.parseInt(nextRow.substring(20, 22));
    }

    public int getAdShowingNextEndDay() {
        return Integer.parseInt(nextRow.substring(22, 24));
    }

    /**
     * Today's BS day counted from the row's AD start day, which is BS day 1: one branch handles
     * today still lying in the start's AD month, the other handles today lying in the following AD
     * month.
     */
    public int getBsCurrentDay() {
        int start = Integer.parseInt(currentRow.substring(14, 16));
        int startMonth = Integer.parseInt(currentRow.substring(12, 14));
        int currentMonth = getAdCurrentMonth();
        int currentDay = getAdCurrentDay();
        // For AD January the previous month lies in the previous year.
        int pAdYear = (getAdCurrentMonth() - 1) == 0 ? getAdCurrentYear() - 1
                : getAdCurrentYear();
        // For January this picks month 1 of the previous year rather than 12; that month also has
        // 31 days, so the length read below matches December's.
        int pAdMonth = (getAdCurrentMonth() - 1) == 0 ? 1
                : getAdCurrentMonth() - 1;
        // getAdDaysInMonth takes a zero-based month, hence pAdMonth - 1.
        int pAdMonthDays = getAdDaysInMonth(pAdYear, pAdMonth - 1);
        if (currentDay >= start) {
            if (currentMonth == startMonth) {
                // Start on day 14 and today on day 20 of the same AD month gives 20 - 14 + 1 = 7.
                return currentDay - start + 1;
            } else {
                return pAdMonthDays - start + currentDay + 1;
            }
        } else {
            // Start on day 14 of a 30-day month and today on day 3 of the next gives 30 - 14 + 3 +
            // 1 = 20.
            return pAdMonthDays - start + currentDay + 1;
        }
    }

    /**
     * Month, year, days and first weekday of today's BS month come straight from currentRow's
     * columns.
     */
    public int getBsCurrentMonth() {
        return Integer.parseInt(currentRow.substring(0, 2));
    }

    public int getBsCurrentYear() {
        return Integer.parseInt(currentRow.substring(2, 6));
    }

    public int getBsCurrentDaysInMonth() {
        return Integer.parseInt(currentRow.substring(6, 8));
    }

    public int getBsCurrentStartDow() {
        return Integer.parseInt(currentRow.substring(24, 25));
    }

    /**
     * The showing counterparts read the same columns from showingRow.
     */
    public int getBsShowingMonth() {
        return Integer.parseInt(showingRow.substring(0, 2));
    }

    public int getBsShowingYear() {
        return Integer.parseInt(showingRow.substring(2, 6));
    }

    public int getBsShowingDaysInMonth() {
        return Integer.parseInt(showingRow.substring(6, 8));
    }

    public int getBsShowingStartDow() {
        return Integer.parseInt(showingRow.substring(24, 25));
    }

    public int getBsShowingPreviousMonth() {
        return Integer.parseInt(previousRow.substring(0, 2));
    }

    public int getBsShowingPreviousYear() {
        return Integer.parseInt(previousRow.substring(2, 6));
    }

    public int getBsShowingPreviousDaysInMonth() {
        return Integer.parseInt(previousRow.substring(6, 8));
    }

    /**
     * These read the rows beside currentIndex, that is beside today's month, whatever month is
     * being shown.
     */
    public int getBsCurrentPreviousDaysInMonth() {
        return Integer.parseInt(bsCalendarRows[currentIndex
                - 1].substring(6, 8));
    }

    public int getBsPreviousMonth() {
        return Integer.parseInt(bsCalendarRows[currentIndex
                - 1].substring(0, 2));
    }

    public int getBsPreviousYear() {
        return Integer.parseInt(bsCalendarRows[currentIndex
                - 1].substring(2, 6));
    }

    public int getBsShowingPreviousStartDow() {
        return Integer.parseInt(previousRow.substring(24, 25));
    }

    public int getBsShowingNextMonth() {
        return Integer.parseInt(nextRow.substring(0, 2));
    }

    public int getBsNextMonth() {
        return Integer.parseInt(bsCalendarRows[currentIndex
                + 1].substring(0, 2));
    }

    public int getBsShowingNextYear() {
        return Integer.parseInt(nextRow.substring(2, 6));
    }

    public int getBsNextYear() {
        return Integer.parseInt(bsCalendarRows[currentIndex
                + 1].substring(2, 6));
    }

    public int getBsShowingNextDaysInMonth() {
        return Integer.parseInt(nextRow.substring(6, 8));
    }

    public int getBsShowingNextStartDow() {
        return Integer.parseInt(nextRow.substring(24, 25));
    }

    /**
     * The first and last table rows give the BS and AD limits of the data.
     */
    public int getBsDataStartingMonth() {
        return Integer.parseInt(bsCalendarRows[0].substring(0, 2));
    }

    public int getBsDataStartingYear() {
        return Integer.parseInt(bsCalendarRows[0].substring(2, 6));
    }

    public int getBsDataStartingNoOfDays() {
        return Integer.parseInt(bsCalendarRows[0].substring(6, 8));
    }

    public int getBsDataEndMonth() {
        return Integer.parseInt(bsCalendarRows[rowCount - 1].substring(0, 2));
    }

    public int getBsDataEndYear() {
        return Integer.parseInt(bsCalendarRows[rowCount - 1].substring(2, 6));
    }

    public int getBsDataEndNoOfDays() {
        return Integer.parseInt(bsCalendarRows[rowCount - 1].substring(6, 8));
    }

    public int getAdDataStartingDay() {
        return Integer.parseInt(bsCalendarRows[0].substring(14, 16));
    }

    public int getAdDataStartingMonth() {
        return Integer.parseInt(bsCalendarRows[0].substring(12, 14));
    }

    public int getAdDataStartingYear() {
        return Integer.parseInt(bsCalendarRows[0].substring(8, 12));
    }

    public int getAdDataEndingDay() {
        return Integer.parseInt(bsCalendarRows[rowCount - 1].substring(22, 24));
    }

    public int getAdDataEndingMonth() {
        return Integer.parseInt(bsCalendarRows[rowCount - 1].substring(20, 22));
    }

    public int getAdDataEndingYear() {
        return Integer.parseInt(bsCalendarRows[rowCount - 1].substring(16, 20));
    }

    /**
     * Converts AD yyyyMMdd to BS DDMMYYYY: find the row that contains the date, count the days
     * since the row's AD start, and add one. Returns null when no row covers the date.
     */
    public String getBsByAd(String adDate) {
        int i = findRowIndex(adDate);
        if (i < 0) {
            return null;
        } // Find Row - Index

        // Calendar.getInstance carries the current time; only the date fields are set, and
        // daysBetween compares day-of-year values, so the time does not matter.
        Calendar adDate_ = Calendar.getInstance();
        adDate_.set(Calendar.YEAR, Integer.parseInt(adDate.substring(0, 4)));
        adDate_.set(Calendar.MONTH, Integer.parseInt(adDate.substring(4, 6)) - 1); // January
        // is
        // represented
        // by
        // 0,
        // January
        // in
        // database
        // is
        // represented
        // by
        // 1
        adDate_.set(Calendar.DAY_OF_MONTH, Integer.parseInt(adDate.substring(6, 8)));
        String monthString = bsCalendarRows[i];
        Calendar startDate_ = Calendar.getInstance();
        startDate_.set(Integer.parseInt(monthString.substring(8, 12)), Integer.parseInt(monthString.substring(12, 14)) - 1, Integer.parseInt(monthString.substring(14, 16)));
        // An AD date 6 days after the row's start gives daysDiff 6 and BS day '07'; with inclusive
        // true the order of the two calendars does not matter.
        int daysDiff = daysBetween(adDate_, startDate_, true);
        String bsDay = pad(daysDiff + 1); // Cal.get(DATE) has first date 1.
        String bsMonth = monthString.substring(0, 2);
        String bsYear = monthString.substring(2, 6);
        String bsDate = bsDay + bsMonth + bsYear;
        return bsDate;
    }

    /**
     * Converts BS DDMMYYYY to an AD date by taking the row's AD start and adding day - 1 days;
     * returns null when the year is out of range. Callers in this class read the result as
     * yyyyMMdd.
     */
    public String getAdByBs(String bsDate) {
        String mmyyyy = bsDate.substring(2, 8);
        int index = bsDateToIndex(mmyyyy);
        if (index < 0) {
            return null;
        }
        String monthString = bsCalendarRows[index];
        Calendar adDate = Calendar.getInstance();
        adDate.set(Integer.parseInt(monthString.substring(8, 12)), Integer.parseInt(monthString.substring(12, 14)) - 1, Integer.parseInt(monthString.substring(14, 16)));
        // Calendar.add rolls over month and year ends, so day 20 of a row starting on the 14th of
        // a 30-day month lands on the 3rd of the next month.
        adDate.add(Calendar.DATE, Integer.parseInt(bsDate.substring(0, 2)) - 1);
        SimpleDateFormat dtfmt = new SimpleDateFormat("", new Locale(""));
        String ad = dtfmt.format(adDate.getTime());
        return ad;
    }

    /**
     * Checks a BS DDMMYYYY: 0 when the day is within the month's length, 1 when it is larger, and
     * 2 when the year is out of range, the day is not a number, or the index is 0.
     */
    public int isValidBsDate(String bsDate) {
        String mmyyyy = bsDate.substring(2, 8);
        int index = bsDateToIndex(mmyyyy);
        if (index > 0) {
            String monthString = bsCalendarRows[index];
            try {
                // Compares as integers, so day '32' against a 30-day month returns 1.
                if (Integer.parseInt(monthString.substring(6, 8)) >= Integer
                        .parseInt(bsDate.substring(0, 2))) {
                    return 0;
                } else {
                    return 1;
                }
            } catch (Exception e) {
                return 2;
            }
        } else {
            return 2;
        }
    }

    /**
     * Weekday name of day i of the showing month: start at the month's first weekday and step i -
     * 1 times, wrapping 7 back to 1. Starting on 3 with i = 6 steps through 3, 4, 5, 6, 7, 1, so
     * the result is Sunday; an i outside 1-32 returns null.
     */
    private String getDowName(Context context, int i, String type) {
        int dow = getBsShowingStartDow();
        for (int j = 1; j <= 32; j++) {
            if (j == i) {
                if (type.equals("short")) {
                    return getDowShort(context, dow);
                } else {
                    return getDow(context, dow);
                }
            }
            if (dow == 7) {
                dow = 1;
            } else {
                dow++;
            }
        }
        return null;
    }

    /**
     * Same walk as getDowName, from an explicit starting weekday and in a chosen language; a
     * negative dow falls back to the showing month's first weekday.
     */
    private String getDowNameByLanguage(Context context, int i, String type, int dow, Constants.Languages language) {
        if (dow < 0) {
            dow = getBsShowingStartDow();
        }
        for (int j = 1; j <= 32; j++) {
            if (j == i) {
                if (type.equals("short")) {
                    return getDowShortByLanguage(context, dow, language);
                } else {
                    return getDowByLanguage(context, dow, language);
                }
            }
            if (dow == 7) {
                dow = 1;
            } else {
                dow++;
            }
        }
        return null;
    }

    /**
     * 1 is Sunday through 7 Saturday; default shares case 1, so any other value yields the Sunday
     * name.
     */
    public static String getDowShort(Context context, int dow) {
        int resId;
        switch (dow) {
            default:
            case 1:
                resId = R.string.sun;
                break;
            case 2:
                resId = R.string.mon;
                break;
            case 3:
                resId = R.string.tue;
                break;
            case 4:
                resId = R.string.wed;
                break;
            case 5:
                resId = R.string.thu;
                break;
            case 6:
                resId = R.string.fri;
                break;
            case 7:
                resId = R.string.sat;
                break;
        }
        return Utils.getString(context, Utils.getLocale(context), resId);
    }

    /**
     * Same mapping as getDowShort, but the resource is read in the locale for the given language
     * instead of the app's.
     */
    public static String getDowShortByLanguage(Context context, int dow, Constants.Languages language) {
        int resId;
        switch (dow) {
            default:
            case 1:
                resId = R.string.sun;
                break;
            case 2:
                resId = R.string.mon;
                break;
            case 3:
                resId = R.string.tue;
                break;
            case 4:
                resId = R.string.wed;
                break;
            case 5:
                resId = R.string.thu;
                break;
            case 6:
                resId = R.string.fri;
                break;
            case 7:
                resId = R.string.sat;
                break;
        }
        return Utils.getString(context, Utils.getLocaleByLanguage(context, language), resId);
    }

    /**
     * Full weekday names, 1 Sunday to 7 Saturday, with out-of-range values falling to Sunday.
     */
    public static String getDow(Context context, int dow) {
        int resId;
        switch (dow) {
            default:
            case 1:
                resId = R.string.sunday;
                break;
            case 2:
                resId = R.string.monday;
                break;
            case 3:
                resId = R.string.tuesday;
                break;
            case 4:
                resId = R.string.wednesday;
                break;
            case 5:
                resId = R.string.thursday;
                break;
            case 6:
                resId = R.string.friday;
                break;
            case 7:
                resId = R.string.saturday;
                break;
        }
        return Utils.getString(context, Utils.getLocale(context), resId);
    }

    /**
     * Full names in the given language's locale, with the same fallback to Sunday.
     */
    public static String getDowByLanguage(Context context, int dow, Constants.Languages language) {
        int resId;
        switch (dow) {
            default:
            case 1:
                resId = R.string.sunday;
                break;
            case 2:
                resId = R.string.monday;
                break;
            case 3:
                resId = R.string.tuesday;
                break;
            case 4:
                resId = R.string.wednesday;
                break;
            case 5:
                resId = R.string.thursday;
                break;
            case 6:
                resId = R.string.friday;
                break;
            case 7:
                resId = R.string.saturday;
                break;
        }
        return Utils.getString(context, Utils.getLocaleByLanguage(context, language), resId);
    }

    /**
     * BS month names for 1-12; values outside that range get month 1's name.
     */
    public static String getBsMonth(Context context, int m) {
        int resId;
        switch (m) {
            default:
            case 1:
                resId = R.string.baishakh;
                break;
            case 2:
                resId = R.string.jestha;
                break;
            case 3:
                resId = R.string.ashadh;
                break;
            case 4:
                resId = R.string.shrawan;
                break;
            case 5:
                resId = R.string.bhadra;
                break;
            case 6:
                resId = R.string.ashwin;
                break;
            case 7:
                resId = R.string.kartik;
                break;
            case 8:
                resId = R.string.mangsir;
                break;
            case 9:
                resId = R.string.poush;
                break;
            case 10:
                resId = R.string.magh;
                break;
            case 11:
                resId = R.string.falgun;
                break;
            case 12:
                resId = R.string.chaitra;
                break;
        }
        return Utils.getString(context, Utils.getLocale(context), resId);
    }

    /**
     * Short AD month names for 1-12 in the given language; here default sits on case 12, so any
     * other value gives December's name.
     */
    public static String getAdMonthsShort(Context context, int m, Constants.Languages language) {
        int resId;
        switch (m) {
            case 1:
                resId = R.string.jan;
                break;
            case 2:
                resId = R.string.feb;
                break;
            case 3:
                resId = R.string.mar;
                break;
            case 4:
                resId = R.string.apr;
                break;
            case 5:
                resId = R.string.may;
                break;
            case 6:
                resId = R.string.jun;
                break;
            case 7:
                resId = R.string.jul;
                break;
            case 8:
                resId = R.string.aug;
                break;
            case 9:
                resId = R.string.sep;
                break;
            case 10:
                resId = R.string.oct;
                break;
            case 11:
                resId = R.string.nov;
                break;
            default:
            case 12:
                resId = R.string.dec;
                break;
        }
        return Utils.getString(context, Utils.getLocaleByLanguage(context, language), resId);
    }

    /**
     * One map per day of the showing BS month, holding weekday names, the BS day, tithi, event and
     * the matching AD date as 'Month d, yyyy'. Events and tithis are fetched once for the whole
     * month and then picked per day.
     */
    public ArrayList<ArrayMap<String, String>> getMonthTithisEvents(Context ctx) {
        ArrayList<ArrayMap<String, String>> monthData = new ArrayList<ArrayMap<String, String>>();
        int dayStartAd = getAdShowingStartDay();
        int yearAd = getAdShowingStartYear();
        int monthAd = getAdShowingStartMonth();
        // Length of the AD month in which the BS month starts, with the month made zero-based.
        int lastDateAd = getAdDaysInMonth(yearAd, monthAd - 1);
        int daysInBsMonth = getBsShowingDaysInMonth();
        // getEventMap and getTithiMap read only the month and year of this key.
        String bsDate_temp = "01" + pad(getBsShowingMonth())
                + getBsShowingYear();
        ArrayMap<String, String> eventStrPer = getEventMap(ctx, bsDate_temp, null);
        ArrayMap<String, String> tithiStrPer = getTithiMap(ctx, bsDate_temp, null);
        for (int i = 1; i <= daysInBsMonth; i++) {
            ArrayMap<String, String> row = new ArrayMap<String, String>();
            String bsDate = pad(i);
            String eventStr = eventStrPer.get(bsDate);
            String tithiStr = tithiStrPer.get(bsDate);
            String month, year, day;
            String adDate;
            // dayStartAd only grows, so the first test always holds and the branch depends on
            // whether the end of the AD start month has been passed.
            if (dayStartAd >= getAdShowingStartDay()
                    && dayStartAd <= lastDateAd) {
                day = String.valueOf(dayStartAd);
                month = englishMonths[getAdShowingStartMonth() - 1];
                year = String.valueOf(getAdShowingStartYear());
                dayStartAd++;
            } else {
                // new day, new month!
                dayStartAd = dayStartAd - lastDateAd;
                // After the subtraction dayStartAd is the day in the following AD month; with a
                // 30-day start month, 31 becomes day 1.
                day = String.valueOf(dayStartAd);
                // Every day past the end of the start month takes the row's AD end month and year.
                month = englishMonths[getAdShowingEndMonth() - 1];
                year = String.valueOf(getAdShowingEndYear());
                // Adding lastDateAd + 1 undoes the subtraction and moves one day on, so dayStartAd
                // keeps counting past lastDateAd and each later day takes this branch: 32 becomes
                // day 2 on the next pass.
                dayStartAd = dayStartAd + lastDateAd + 1;
            }
            adDate = month + " " + day + ", " + year;
            String dowShort = getDowName(ctx, i, "short");
            String dowLong = getDowName(ctx, i, "long");
            row.put("", dowShort);
            row.put("", dowLong);
            row.put("date", bsDate);
            // Days without a tithi or event get empty strings rather than null.
            if (tithiStr == null) {
                row.put("tithi", "");
            } else {
                row.put("tithi", tithiStr);
            }

            if (eventStr == null) {
                row.put("event", "");
            } else {
                row.put("event", eventStr);
            }

            row.put("ad_date", adDate);
            monthData.add(row);
        }
        return monthData;
    }

    /**
     * Holidays of a given BS month: for every day that isHoliday accepts, a map with weekday names
     * in both languages, tithi and event text in English and Nepali, and the AD date. The event
     * and tithi maps are built once per language before the loop.
     */
    public ArrayList<ArrayMap<String, String>> getHolidays(Context ctx, int bs_month_, int bs_year_) {
        ArrayList<ArrayMap<String, String>> monthData = new ArrayList<ArrayMap<String, String>>();
        String bs_bse_date = "01" + pad(bs_month_) + bs_year_;
        // The first day's AD date, read as yyyyMMdd, is used to find the same row again through
        // findRowIndex.
        String ad_bse_date = getAdByBs(bs_bse_date);
        int ad_bse_day = Integer.parseInt(ad_bse_date.substring(4, 6));
        int index = findRowIndex(ad_bse_date);
        String bsMonth_temp = bsCalendarRows[index];
        int bs_month_total_days = Integer.parseInt(bsMonth_temp.substring(6, 8));
        ArrayMap<String, String> eventStrPer_en = getEventMap(ctx, bs_bse_date, Constants.Languages.ENGLISH);
        ArrayMap<String, String> tithiStrPer_en = getTithiMap(ctx, bs_bse_date, Constants.Languages.ENGLISH);
        ArrayMap<String, String> tithiStrPer_np = getTithiMap(ctx, bs_bse_date, Constants.Languages.NEPALI);
        ArrayMap<String, String> eventStrPer_np = getEventMap(ctx, bs_bse_date, Constants.Languages.NEPALI);
        for (int i = 1; i <= bs_month_total_days; i++) {
            ArrayMap<String, String> row = new ArrayMap<String, String>();
            String bs_dt = pad(i);
            String eventStr_en = eventStrPer_en.get(bs_dt);
            String tithiStr_en = tithiStrPer_en.get(bs_dt);
            String eventStr_np = eventStrPer_np.get(bs_dt);
            String tithiStr_np = tithiStrPer_np.get(bs_dt);
            // The row's first weekday seeds the walk in getDowNameByLanguage for each day i.
            String dow = bsMonth_temp.substring(24, 25);
            // localized DOW names in English and Nepali
            String dowShort_en = getDowNameByLanguage(ctx, i, "short",
                    Integer.parseInt(dow), Constants.Languages.ENGLISH);
            String dowShort_np = getDowNameByLanguage(ctx, i, "short",
                    Integer.parseInt(dow), Constants.Languages.NEPALI);
            String dowLong_en = getDowNameByLanguage(ctx, i, "long",
                    Integer.parseInt(dow), Constants.Languages.ENGLISH);
            String dowLong_np = getDowNameByLanguage(ctx, i, "long",
                    Integer.parseInt(dow), Constants.Languages.NEPALI);
            // Only holidays get a row, so the list can be shorter than the month or empty.
            if (isHoliday(pad(i) + pad(bs_month_) + bs_year_)) {
                // Converted again for each holiday to get that day's own AD date.
                String ad_date_temp = getAdByBs(pad(i) + pad(bs_month_)
                        + bs_year_);
                int adMonth_temp = Integer.parseInt(ad_date_temp.substring(4, 6));
                String ad_year_temp = ad_date_temp.substring(0, 4);
                String ad_day_temp = ad_date_temp.substring(6, 8);
                // 'Month dd, yyyy', with the day kept as the two digits from the yyyyMMdd string.
                String adDate = englishMonths[adMonth_temp - 1] + " "
                        + ad_day_temp + ", " + ad_year_temp;
                row.put("", dowShort_np);
                row.put("", dowShort_en);
                row.put("", dowLong_en);
                row.put("", dowLong_np);
                row.put("date", bs_dt);

                if (tithiStr_en == null) {
                    row.put("tithi_en", "");
                } else {
                    row.put("tithi_en", tithiStr_en);
                }

                if (eventStr_en == null) {
                    row.put("event_en", "");
                } else {
                    row.put("event_en", eventStr_en);
                }

                if (tithiStr_np == null) {
                    row.put("tithi_np", "");
                } else {
                    row.put("tithi_np", tithiStr_np);
                }

                if (eventStr_np == null) {
                    row.put("event_np", "");
                } else {
                    row.put("event_np", eventStr_np);
                }

                row.put("ad_date", adDate);
                monthData.add(row);
            }
        }
        return monthData;
    }

    /**
     * Same per-day rows as getMonthTithisEvents, but each day runs its own regex scans through
     * getTithiByDate and getEventsByDate, joins the results with '/', and names AD months from
     * _ad_months. Event texts here keep the '~' field that collectEvents appends.
     */
    public ArrayList<ArrayMap<String, String>> getMonthTithisEvents1(
            Context ctx) {
        ArrayList<ArrayMap<String, String>> monthData = new ArrayList<ArrayMap<String, String>>();
        int dayStartAd = getAdShowingStartDay();
        int yearAd = getAdShowingStartYear();
        int monthAd = getAdShowingStartMonth();
        int lastDateAd = getAdDaysInMonth(yearAd, monthAd - 1);
        int daysInBsMonth = getBsShowingDaysInMonth();
        for (int i = 1; i <= daysInBsMonth; i++) {
            String bsd = pad(i);
            ArrayMap<String, String> row = new ArrayMap<String, String>();
            // Each call recompiles a pattern and rescans the year's tithi string for this one day.
            String tithiStr = implode(getTithiByDate(ctx, bsd
                            + pad(getBsShowingMonth()) + getBsShowingYear()),
                    "/");
            String eventStr = implode(getEventsByDate(ctx, bsd
                            + pad(getBsShowingMonth()) + getBsShowingYear()),
                    "/");

            String month, year, day;
            if (dayStartAd >= getAdShowingStartDay()
                    && dayStartAd <= lastDateAd) {
                day = String.valueOf(dayStartAd);
                month = _ad_months[getAdShowingStartMonth() - 1];
                year = String.valueOf(getAdShowingStartYear());
                dayStartAd++;
            } else {
                // new day, new month!
                dayStartAd = dayStartAd - lastDateAd;
                day = String.valueOf(dayStartAd);
                month = _ad_months[getAdShowingEndMonth() - 1];
                year = String.valueOf(getAdShowingEndYear());
                dayStartAd = dayStartAd + lastDateAd + 1;
            }
            String adDate = month + " " + day + ", " + year;
            String dowShort = getDowName(ctx, i, "short");
            String dowLong = getDowName(ctx, i, "long");
            row.put("", dowShort);
            row.put("", dowLong);
            row.put("date", bsd);
            row.put("tithi", tithiStr);
            row.put("event", eventStr);
            row.put("ad_date", adDate);
            monthData.add(row);
        }
        return monthData;
    }

    /**
     * Public entry to collectTithis: tithi names for one BS DDMMYYYY day in the app language.
     */
    public String[] getTithiByDate(Context ctx, String bsdate) {
        return collectTithis(ctx, bsdate);
    }

    /**
     * Public entry to collectEvents: 'name~field3' strings for one BS DDMMYYYY day.
     */
    public String[] getEventsByDate(Context ctx, String bsdate) {
        return collectEvents(ctx, bsdate);
    }

    /**
     * One display line for a BS day: tithis and events are each joined with ', ', literal '~null'
     * and 'null' text is removed, and the result is 'tithi - event' when both exist or the tithi
     * alone when only it exists.
     */
    public String getTithiEventByDate(Context ctx, String bsdate) {
        String tithi = implode(getTithiByDate(ctx, bsdate), ", ");
        String event = implode(getEventsByDate(ctx, bsdate), ", ");
        tithi = tithi.replace("", "");
        // '~null' is removed before 'null' so that no lone '~' is left behind.
        tithi = tithi.replace("~null", "");
        tithi = tithi.replace("null", "");
        event = event.replace("", "");
        event = event.replace("~null", "");
        event = event.replace("null", "");
        // With no tithi, the event text is kept only when it is longer than one character;
        // otherwise the result is empty.
        if (tithi.length() > 0 && event.length() > 0) {

            event = tithi + " - " + event;
        } else if (tithi.length() > 0 && event.length() <= 0) {
            event = tithi;

        } else if (tithi.length() > 0 || event.length() > 1) {
        } else {

            event = "";
        }
        event = event.replaceAll("", "");
        event = event.replaceAll("~null", "");
        return event;
    }

    /**
     * True when any event on this BS day has a record containing the searched text; a missing
     * year, unknown id or malformed date gives false.
     */
    public boolean isHoliday(String bsdate) {
        try {
            if (eventDaysByYear.get(bsdate.substring(4,
                    8)) == null) {
                return false;
            }
            eventPattern = Pattern
                    .compile(":" + bsdate.substring(0, 4)
                            + "([0-9]+)");
            eventMatcher = eventPattern
                    .matcher(eventDaysByYear.get(bsdate.substring(4, 8)));
            // Returns at the first qualifying event without checking the remaining ids.
            while (eventMatcher.find()) {
                if (eventsById
                        .get(eventMatcher.group(1))
                        .contains("")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public String getDayDetailEvents(String bsdate, String bsmonth,
                                     String bsyear) {
        return null;
    }

    public String getDayDetailTithi(String bsdate, String bsmonth,
                                    String bsyear) {
        return null;
    }

    /**
     * Parsing to int drops leading zeros, so a DDMMYYYY string starting with '0' loses that digit
     * before being formatted with the given locale's digits and grouping.
     */
    public String getBsFormattedDate(String bsDate) {
        int num = Integer.parseInt(bsDate);
        NumberFormat myFormat = NumberFormat.getInstance(new Locale(""));
        return myFormat.format(num);
    }

    /**
     * Rearranges yyyyMMdd as 'yyyy Month dd' using the English month name.
     */
    public String getAdFormattedDate(String adDate) {
        String day = adDate.substring(6, 8);
        String m = adDate.substring(4, 6);
        String y = adDate.substring(0, 4);
        String month = englishMonths[Integer.parseInt(m) - 1];
        return y + " " + month + " " + day;
    }


    /**
     * Tithi text for today's BS date, built from getBsCurrentDay, month and year, joined with '/'.
     */
    public String getCurrentTithi(Context ctx) {
        String data = implode(
                getTithiByDate(
                        ctx,
                        pad(getBsCurrentDay())
                                + pad(getBsCurrentMonth())
                                + getBsCurrentYear()), "/");
        return data;
    }

    /**
     * Event text for today's BS date joined with '/ '; each entry still carries the '~' suffix
     * from collectEvents.
     */
    public String getCurrentEvent(Context ctx) {
        String data = implode(
                getEventsByDate(
                        ctx,
                        pad(getBsCurrentDay())
                                + pad(getBsCurrentMonth())
                                + getBsCurrentYear()), "/ ");
        return data;
    }

    /**
     * Medium-length time of now in the Asia/Kathmandu zone, formatted with the device's default
     * locale.
     */
    public static String getCurrentTime() {
        TimeZone tz = TimeZone.getTimeZone("Asia/Kathmandu");
        DateFormat sdf = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM,
                Locale.getDefault());
        sdf.setTimeZone(tz);
        return sdf.format(new Date());

    }

    /**
     * Reads the default-zone clock by key, and that zone becomes Constants.nepalTZ once
     * addImportantDays has run. 'hour' is the 12-hour field 0-11, 'minute' the minute and
     * 'hourofday' 0-23; 'timeofday' returns one of four results for hour 0, before noon, hour 12
     * and after; any other key gives null.
     */
    public static String getTime(String t) {
        Calendar c = Calendar.getInstance();
        switch (t) {
            case "hour":
                return String.valueOf(c.get(Calendar.HOUR));
            case "minute":
                return String.valueOf(c.get(Calendar.MINUTE));
            case "hourofday":
                return String.valueOf(Calendar.getInstance().get(
                        Calendar.HOUR_OF_DAY));
            case "timeofday":

                int timeofDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if (timeofDay == 0) {
                    return "";
                }
                if (timeofDay < 12) {
                    return "";
                }
                if (timeofDay == 12) {
                    return "";
                }
                return "";

            default:
                return null;
        }
    }

    /**
     * Whole calendar days from day1 to day2 via day-of-year fields: the difference within a year
     * plus the length of every year from day1's year up to day2's. With inclusive true the earlier
     * date goes first, so the result is never negative; every caller in this class passes true.
     */
    private static int daysBetween(Calendar day1, Calendar day2, Boolean inclusive) {
        if (inclusive) {
            if (day1.after(day2)) {
                Calendar tmp = day1;
                day1 = day2;
                day2 = tmp;
            }
        }
        // Day 364 of a 365-day year to day 2 of the next gives 2 - 364 = -362, plus 365 for the
        // first year, so 3.
        int dayOfYear = day2.get(Calendar.DAY_OF_YEAR)
                - day1.get(Calendar.DAY_OF_YEAR);

        int diffYear = day2.get(Calendar.YEAR);
        // The loop counts years upward from day1's year, so it ends only when day1's year is not
        // later than day2's, which the swap guarantees.
        if (day1.get(Calendar.YEAR) != diffYear) {
            // A clone is stepped so that the caller's calendar is left untouched.
            Calendar dayOne = (Calendar) day1.clone();
            do {
                dayOfYear += dayOne.getActualMaximum(Calendar.DAY_OF_YEAR);
                dayOne.add(Calendar.YEAR, 1);
            } while (dayOne.get(Calendar.YEAR) != diffYear);
        }
        return dayOfYear;
    }

    /**
     * Joins with delim between items only: ['a', 'b'] with '/' gives 'a/b', and an empty array
     * gives ''. A null item becomes the text 'null', which getTithiEventByDate later strips.
     */
    public static String implode(String[] ary, String delim) {
        if (ary.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < ary.length; i++) {
                if (i != 0) {
                    builder.append(delim);
                }
                builder.append(ary[i]);
            }
            return builder.toString();
        } else {
            return "";
        }
    }

    /**
     * Fills tokens in format from a BS date: DD with the day, MONTH with the BS month name, YYYY
     * with the year, and DAY with the weekday of the AD date add (yyyyMMdd). Unlike the
     * three-argument overload, the AD date is passed in rather than derived.
     */
    public String formatBs(Context ctx, String bsdate, String format, String add) {
        String formatted = format;
        // Dots are removed first, so a dotted DD.MM.YYYY input is read as DDMMYYYY.
        bsdate = bsdate.replace(".", "");
        String day = bsdate.substring(0, 2);
        String month = bsdate.substring(2, 4);
        String year = bsdate.substring(4, 8);

        // Token tests use the original format; the first replacement starts from format and the
        // later ones build on formatted.
        if (format.contains("DD")) {
            formatted = format.replace("DD", Utils.getNumber(Integer.parseInt(day), Utils.getLocale(ctx), false));
        }
        if (format.contains("MONTH")) {
            formatted = formatted.replace("MONTH", getBsMonth(ctx, Integer.parseInt(month)));
        }
        if (format.contains("YYYY")) {
            formatted = formatted.replace("YYYY", Utils.getNumber(Integer.parseInt(year), Utils.getLocale(ctx), false));
        }
        if (format.contains("DAY")) {
            // The weekday comes from getAdDow, so add must hold a valid yyyyMMdd whenever DAY is
            // present.
            formatted = formatted.replace("DAY", getDow(ctx, (getAdDow(Integer.parseInt(add.substring(
                    0, 4)), Integer.parseInt(add.substring(4, 6)), Integer
                    .parseInt(add.substring(6, 8))))));
        }
        if (format.contains("")) {
            formatted = formatted.replace("", getDowShort(ctx, (getAdDow(Integer.parseInt(add.substring(
                    0, 4)), Integer.parseInt(add.substring(4, 6)), Integer
                    .parseInt(add.substring(6, 8))))));
        }

        return formatted;
    }

    /**
     * Same token filling as the four-argument formatBs, but the AD date for the weekday is derived
     * with getAdByBs.
     */
    public String formatBs(Context ctx, String bsdate, String format) {
        String formatted = format;
        bsdate = bsdate.replace(".", "");
        String day = bsdate.substring(0, 2);
        String month = bsdate.substring(2, 4);
        String year = bsdate.substring(4, 8);

        if (format.contains("DD")) {
            formatted = format.replace("DD", Utils.getNumber(Integer.parseInt(day), Utils.getLocale(ctx), false));
        }
        if (format.contains("MONTH")) {
            formatted = formatted.replace("MONTH", getBsMonth(ctx, Integer.parseInt(month)));
        }
        if (format.contains("YYYY")) {
            formatted = formatted.replace("YYYY", Utils.getNumber(Integer.parseInt(year), Utils.getLocale(ctx), false));
        }
        // Computed on every call, whether or not a weekday token is present; a BS date outside the
        // table gives null here.
        String adCur = getAdByBs(bsdate);
        if (format.contains("DAY")) {
            formatted = formatted.replace("DAY", getDow(ctx, (getAdDow(Integer.parseInt(adCur.substring(0, 4)), Integer.parseInt(adCur.substring(4, 6)), Integer
                    .parseInt(adCur.substring(6, 8))))));
        }
        if (format.contains("")) {
            formatted = formatted.replace("", getDowShort(ctx, (getAdDow(Integer.parseInt(adCur.substring(0, 4)), Integer.parseInt(adCur.substring(4, 6)), Integer
                    .parseInt(adCur.substring(6, 8))))));
        }
        return formatted;
    }

    /**
     * Dashes are removed first, so a yyyy-MM-dd input reaches formatDate as yyyyMMdd.
     */
    public String formatAd(String addate, String format) {
        addate = addate.replace("-", "");
        return formatDate("", format, addate, Locale.ENGLISH);
    }

    /**
     * Parses inputDate with inputFormat and reformats it with outputFormat, both in locale; a
     * parse failure returns an empty string.
     */
    private static String formatDate(String inputFormat,
                                     String outputFormat, String inputDate, Locale locale) {
        String outputDate = "";
        SimpleDateFormat fmt = new SimpleDateFormat(inputFormat, locale);
        SimpleDateFormat fmt2 = new SimpleDateFormat(outputFormat, locale);
        try {
            outputDate = fmt2.format(fmt.parse(inputDate));
        } catch (ParseException pe) {
        }
        return outputDate;
    }

    /**
     * Formats now in Constants.nepalTZ with the caller's pattern and locale; on a 12-hour device,
     * when the format matches the test below, the locale's upper-cased AM or PM marker is appended
     * after a space.
     */
    public CharSequence getNepalDateTime(Context ctx, String format, Locale locale) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(Constants.nepalTZ);
        c.setTimeInMillis(System.currentTimeMillis());
        String dateTimeString;

        SimpleDateFormat formatter = new SimpleDateFormat(format, locale);

        // The formatter takes this Nepal-zone calendar, so the output is in that zone rather than
        // the device's.
        formatter.setCalendar(c);
        DateFormatSymbols dfs = DateFormatSymbols.getInstance(locale);
        String[] ampm = dfs.getAmPmStrings();
        String am = ampm[0].toUpperCase();
        String pm = ampm[1].toUpperCase();

        dateTimeString = formatter.format(c.getTime());

        if (!android.text.format.DateFormat.is24HourFormat(ctx)) {
            if (format.contains("")) {
                Boolean b = c.get(Calendar.AM_PM) == Calendar.AM;
                dateTimeString += (b) ? (" " + am) : (" " + pm);
            }
        }

        return dateTimeString;
    }

    /**
     * Today's BS date as DDMMYYYY, the layout every lookup in this class takes.
     */
    public String getBsCurrentDate() {
        return pad(getBsCurrentDay()) + pad(getBsCurrentMonth()) + getBsCurrentYear();
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits of p, and the output has the same
     * length as Constants.sk, so a key shorter than 16 bytes comes back unchanged.
     */
    public static byte[] getSK(int p) {
        // Copies the stored key, replacing its 16th byte with p
        byte[] k = Constants.sk;
        int key_array_index = 0;
        ByteArrayOutputStream pass = new ByteArrayOutputStream();
        for (byte b : k) {
            key_array_index++;
            if (key_array_index == 16) {
                pass.write(p);

            } else {
                pass.write(b);
            }
        }
        byte[] pb = pass.toByteArray();
        return pb;
    }

    /**
     * Relative label for an AD yyyyMMdd date in the Nepal zone: 'N days ago' for the past, 'today'
     * for 0, 'tomorrow' for 1, otherwise 'N days left'; any parse failure yields an empty string.
     */
    public String getDaysLeft(Context ctx, String ad_date) {
        try {
            Calendar today_ = new GregorianCalendar(Constants.nepalTZ);
            today_.setTime(new Date());
            Calendar event_date = new GregorianCalendar(Constants.nepalTZ);
            // set changes only the date, so event_date keeps the current time and is created after
            // today_; for today's date today_ is not after it, which gives the 'today' label
            // rather than '0 days ago'.
            event_date.set(Integer.parseInt(ad_date.substring(0, 4)),
                    Integer.parseInt(ad_date.substring(4, 6)) - 1,
                    Integer.parseInt(ad_date.substring(6, 8)));
            // daysBetween with true returns the gap without a sign, so the separate after() test
            // decides past versus future.
            int diff = daysBetween(today_, event_date, true);
            Boolean minus = false;
            minus = today_.after(event_date);
            String days_left = minus ? Utils.getNumber(Math.abs(diff), Utils.getLocale(ctx), false) + " " + Utils.getString(ctx, Utils.getLocale(ctx), R.string.days_ago) :
                    diff == 0 ? Utils.getString(ctx, Utils.getLocale(ctx), R.string.today) : diff == 1 ? Utils.getString(ctx, Utils.getLocale(ctx), R.string.tomorrow) :
                            Utils.getNumber(diff, Utils.getLocale(ctx), false) + " " + Utils.getString(
                                    ctx, Utils.getLocale(ctx), R.string.days_left);
            return days_left;
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Moves a BS DDMMYYYY date by a number of days, negative going back, by converting to AD,
     * adding with Calendar and converting back, so month and year ends are handled by the AD
     * arithmetic. Returns null when either conversion falls outside the table or parsing fails.
     */
    public String seekDays(String bsdate, int days) {
        try {
            String addate1 = getAdByBs(bsdate);
            SimpleDateFormat dtfmt2 = new SimpleDateFormat("", new Locale(""));
            Date date = dtfmt2.parse(addate1);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Calendar.add carries across month and year boundaries before the result is converted
            // back with getBsByAd.
            c.add(Calendar.DATE, days);
            String dt_ad = dtfmt2.format(c.getTime());
            String bsdate1 = getBsByAd(dt_ad);
            return bsdate1;
        } catch (Exception e) {
            return null;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at run time and the
        // original throwable is thrown as it is.
        throw (T) thrown;
    }

}
