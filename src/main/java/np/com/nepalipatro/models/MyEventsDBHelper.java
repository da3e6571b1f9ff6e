/*
 * Stores personal calendar events and their reminders in a local SQLite database, and hands them
 * to the rest of the app as cursors or single values. An event has a BS date, an AD date, text, an
 * optional time, a repeat code, an enabled flag and a uuid. A reminder points to its event through
 * eventid and sets an offset in days. Read methods return open cursors that the caller must close.
 * addEvent and changeEventStatus close the database after writing, while the other writers leave
 * it open. Many queries derive a rounded day count, diff, from the AD date and use it to sort
 * events into upcoming, disabled and expired groups.
 */
package np.com.nepalipatro.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.utils.PrefsUtils;

/**
 * One helper owns both tables. SQLiteOpenHelper opens the database lazily on the first
 * getReadableDatabase or getWritableDatabase call, and runs onCreate or onUpgrade at that point.
 */
public class MyEventsDBHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "events.db";
    /**
     * Passed to SQLiteOpenHelper, which calls onUpgrade when the schema version stored on the
     * device is lower than this value.
     */
    private static int DATABASE_VERSION = 3;

    public MyEventsDBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // id is a plain integer primary key, so SQLite assigns it when none is supplied. The uuid
        // default builds a random lowercase hex string in 8-4-4-4-12 groups. The third group
        // starts with 4 and the fourth starts with one of 8, 9, a or b, so every row gets an
        // identifier even when the caller passes none.
        db.execSQL(
            "CREATE TABLE events " +
                "(id integer PRIMARY KEY NOT NULL," +
                "bs char(8) NOT NULL," +
                "ad char(10) NOT NULL," +
                "myevent varchar(2048) NOT NULL," +
                "time varchar(256)," +
                "repeate integer(1) NOT NULL  DEFAULT(0), "+
                "enable integer(1) NOT NULL DEFAULT(1), " +
                "uuid varchar(128) NOT NULL DEFAULT(lower(hex(randomblob(4))) || '-' || lower(hex(randomblob(2))) || '-4' || substr(lower(hex(randomblob(2))),2) || '-' || substr('89ab',abs(random()) % 4 + 1, 1) || substr(lower(hex(randomblob(2))),2) || '-' || lower(hex(randomblob(6)))))"
            );
        // eventid holds an events.id value, but no foreign key is declared, so deleteEvent removes
        // reminders itself. getUpcomingEvents subtracts days from the event's day count, so days
        // counts back from the event. time defaults to 0 and note to an empty string.
        db.execSQL(
            "CREATE TABLE reminders " +
                "(id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "eventid integer(3) NOT NULL," +
                "days integer(2) NOT NULL," +
                "time integer NOT NULL DEFAULT 0," +
                "note varchar(2048) DEFAULT ''," +
                "type integer(1) NOT NULL)"
            );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The branch is chosen by the target version, and oldVersion only selects the copy
        // statement inside case 3. Cases 1 and 2 share one rebuild, and no branch runs for any
        // other newVersion.
        switch (newVersion)
        {
            case 1:
            case 2:
                // Rename, recreate, copy, drop: the old rows survive in events_bck until they are
                // copied into the new table. uuid is not in this copy list, so every copied row
                // gets a freshly generated uuid from the column default.
                db.execSQL("ALTER TABLE events rename to events_bck");
                db.execSQL(
                    "CREATE TABLE events (" +
                        "id integer PRIMARY KEY NOT NULL," +
                        "bs char(8) NOT NULL," +
                        "ad char(10) NOT NULL," +
                        "myevent varchar(2048) NOT NULL," +
                        "repeate integer(1) NOT NULL  DEFAULT(0), " +
                        "enable integer(1) NOT NULL DEFAULT(1), " +
                        "uuid varchar(128) NOT NULL DEFAULT(lower(hex(randomblob(4))) || '-' || lower(hex(randomblob(2))) || '-4' || substr(lower(hex(randomblob(2))),2) || '-' || substr('89ab',abs(random()) % 4 + 1, 1) || substr(lower(hex(randomblob(2))),2) || '-' || lower(hex(randomblob(6)))))");
                db.execSQL("INSERT INTO events (id, bs, ad, myevent, repeate, enable) select id, bs, ad, myevent, repeate, enable from events_bck");
                db.execSQL("drop table events_bck");
                break;

            case 3:
                db.execSQL("ALTER TABLE events rename to events_bck");
                db.execSQL(
                    "CREATE TABLE events (" +
                        "id integer PRIMARY KEY NOT NULL," +
                        "bs char(8) NOT NULL," +
                        "ad char(10) NOT NULL," +
                        "myevent varchar(2048) NOT NULL," +
                        "time varchar(256)," +
                        "repeate integer(1) NOT NULL  DEFAULT(0), " +
                        "enable integer(1) NOT NULL DEFAULT(1), " +
                        "uuid varchar(128) NOT NULL DEFAULT(lower(hex(randomblob(4))) || '-' || lower(hex(randomblob(2))) || '-4' || substr(lower(hex(randomblob(2))),2) || '-' || substr('89ab',abs(random()) % 4 + 1, 1) || substr(lower(hex(randomblob(2))),2) || '-' || lower(hex(randomblob(6)))))");
                // This first statement copies uuid, so existing identifiers are kept; it is used
                // for every oldVersion except 1. For oldVersion 1 the copy leaves uuid out, so the
                // default generates one. time is never copied, so it is NULL on every migrated
                // row.
                String selectStatement = "INSERT INTO events (id, bs, ad, myevent,repeate,enable,uuid) select id, bs, ad, myevent,repeate,enable,uuid from events_bck";
                if(oldVersion == 2){
                    selectStatement = "INSERT INTO events (id, bs, ad, myevent,repeate,enable,uuid) select id, bs, ad, myevent,repeate,enable,uuid from events_bck";
                } else if(oldVersion == 1){
                    selectStatement = "INSERT INTO events (id, bs, ad, myevent, repeate, enable) select id, bs, ad, myevent, repeate, enable from events_bck";
                }
                db.execSQL(selectStatement);
                db.execSQL("drop table events_bck");
                // Reminders get the same rebuild. Only id, eventid, days and type are copied, so
                // every migrated reminder takes time 0 and note '' from the defaults.
                db.execSQL("ALTER TABLE reminders rename to reminders_bck");
                db.execSQL(
                    "CREATE TABLE reminders (" +
                        "id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "eventid integer(3) NOT NULL," +
                        "days integer(2) NOT NULL," +
                        "time integer NOT NULL DEFAULT 0," +
                        "note varchar(2048) DEFAULT ''," +
                        "type integer(1) NOT NULL)"
                );
                db.execSQL("INSERT INTO reminders (id, eventid, days, type) select id, eventid, days, type from reminders_bck");
                db.execSQL("drop table reminders_bck");
                break;
        }
    }

    /**
     * Returns an open cursor over all reminders of the event, smallest days first. The caller owns
     * the cursor and must close it.
     */
    public Cursor getReminder(int eventId)
    {
        Cursor res = this.getReadableDatabase().rawQuery(
            "select * from reminders where eventid="+eventId+" order by days"
            ,null
            );
        return res;
    }

    /**
     * id is the primary key of reminders, so the cursor holds at most one row. It is empty when
     * that reminder belongs to a different event.
     */
    public Cursor getReminder(int eventId, int reminderId)
    {
        Cursor res = this.getReadableDatabase().rawQuery(
            "select * from reminders where eventid="+eventId+" and id="+reminderId+" order by days"
            ,null
        );
        return res;
    }

    /**
     * When uuid is null, the column default supplies a random one. Returns the new row id, or -1
     * if SQLiteDatabase.insert fails. The database is closed afterwards, so the next call reopens
     * it.
     */
    public long addEvent(String bs, String ad, String myevent, String time, int repeate, int enable, String uuid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("bs", bs);
        contentValues.put("ad", ad);
        contentValues.put("myevent", myevent);
        contentValues.put("repeate", repeate);
        contentValues.put("time", time);
        contentValues.put("enable", enable);
        if (uuid != null)
        {
            contentValues.put("uuid", uuid);
        }
        long eventId = db.insert("events", null, contentValues);
        db.close();
        return eventId;
    }

    /**
     * Matches by uuid rather than id and returns the number of rows changed, which is 0 when the
     * uuid is unknown. Every listed column is overwritten, so passing a null time clears the
     * stored time.
     */
    public int updateEvent(String bs, String ad, String myevent, int repeate, int enable, String time, String uuid)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ad", ad);
        contentValues.put("bs", bs);
        contentValues.put("myevent", myevent);
        contentValues.put("repeate", repeate);
        contentValues.put("enable", enable);
        contentValues.put("time", time);
        return db.update("events", contentValues, "uuid = ?", new String[] {uuid});
    }

    /**
     * Sets enable to status for the given id, closes the database, and returns true whether or not
     * a row matched.
     */
    public boolean changeEventStatus(int eventID, int status)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("enable", status);
        db.update("events", contentValues, "id = ? ", new String[] {Integer.toString(eventID)});
        db.close();
        return true;
    }

    /**
     * Unfiltered and unordered; the caller must close the cursor.
     */
    public Cursor getAllEvents()
    {
        Cursor res = this.getReadableDatabase().rawQuery("select * from events" ,null);
        return res;
    }

    /**
     * A positive id selects that single event. Zero or a negative id returns every event in two
     * parts. First come events whose ad text is not less than today's date as date('now') gives
     * it (yyyy-MM-dd, as ad is stored), in ascending order. Then come the earlier ones, in
     * descending order.
     */
    public Cursor getEvents(int id)
    {
        Cursor res = this.getReadableDatabase().rawQuery(
            (
                id > 0
                ?
                    "select * from events where id=" + id + " order by date(ad)"
                :
                    "select * from (select * from events where ad  >= date('now') order by date(ad)) union all " +
                    "select * from ( select * from events where ad  < date('now') order by date(ad) desc )"
            ),
            null
        );
        return res;
    }

    /**
     * diff is round(days until ad - 0.23958 + 0.5). Example: an ad 2.3 days ahead gives round(2.3
     * - 0.23958 + 0.5) = round(2.56) = 3. Only enabled rows with diff of 0 or more are returned,
     * soonest first, each labelled UPCOMING in the type column.
     */
    public Cursor getEventsHome()
    {
        Cursor res = this.getReadableDatabase().rawQuery(
            "" +
            "select * from (" +
                "SELECT uuid, id, bs, ad, myevent, repeate, enable, " +
                "round((julianday(ad)  - julianday('now') - 0.23958 )+0.5) diff, " +
                "'UPCOMING' type " +
                "FROM events " +
                "WHERE enable = 1 and " +
                "round((julianday(ad) - julianday('now') -  0.23958)+0.5) >= 0 " +
                "order by julianday(ad)" +
                ")"
            , null);
        return res;
    }

    /**
     * Three groups are joined with UNION ALL in this order: enabled upcoming rows, disabled rows,
     * then non-repeating rows whose date has passed, newest first. The EXPIRED test leaves out the
     * 0.23958 offset. The groups can overlap: a disabled, non-repeating past event appears under
     * both DISABLED and EXPIRED.
     */
    public Cursor getEventsListView()
    {
        Cursor res = this.getReadableDatabase().rawQuery(
            "" +
            "select * from (" +
                "SELECT uuid, id, bs, ad, myevent, repeate, enable, " +
                "round((julianday(ad)  - julianday('now') - 0.23958 )+0.5) diff, " +
                "'UPCOMING' type " +
                "FROM events " +
                "WHERE enable = 1 and " +
                "round((julianday(ad) - julianday('now') -  0.23958)+0.5) >= 0 " +
                "order by julianday(ad)" +
            ") UNION ALL " +
            "select * from (" +
                "SELECT uuid,id, bs, ad, myevent, repeate, enable, " +
                "round((julianday(ad) - julianday() -  0.23958 )+0.5) diff, " +
                "'DISABLED' type " +
                "FROM events " +
                "WHERE enable = 0 " +
                "order by julianday(ad)" +
            ") UNION ALL " +
            "select * from (" +
                "SELECT uuid,id, bs, ad, myevent, repeate, enable, " +
                "round((julianday(ad) - julianday() -  0.23958)+0.5) diff, " +
                "'EXPIRED' type " +
                "FROM events " +
                "WHERE repeate = 0 and " +
                "round((julianday(ad) - julianday())+0.5) < 0 " +
                "order by julianday(ad) desc" +
            ")"
            , null);
        return res;
    }


    /**
     * Uses the same upcoming filter as getEventsHome, but selects time and leaves out uuid.
     */
    public Cursor getEventsUpcoming()
    {
        Cursor res = this.getReadableDatabase().rawQuery(
            "SELECT id, bs, ad, myevent, repeate, enable,time, " +
            "round((julianday(ad)  - julianday('now') - 0.23958 )+0.5) diff, " +
            "'UPCOMING' type " +
            "FROM events " +
            "WHERE enable = 1 and " +
            "round((julianday(ad) - julianday('now') -  0.23958)+0.5) >= 0 " +
            "order by julianday(ad)"
            , null );
        return res;
    }

    /**
     * The upcoming filter narrowed to one id. The cursor is empty when that event is disabled,
     * already past, or absent.
     */
    public Cursor getEventsUpcomingById(int eventId)
    {
        Cursor res = this.getReadableDatabase().rawQuery(
            "SELECT id, bs, ad, myevent, repeate, enable, " +
            "round((julianday(ad)  - julianday('now') - 0.23958 )+0.5) diff, " +
            "'UPCOMING' type " +
            "FROM events " +
            "WHERE enable = 1 and " +
            "round((julianday(ad) - julianday('now') -  0.23958)+0.5) >= 0 " +
                " and id = "+eventId+" "+
            "order by julianday(ad)"
            , null );
        return res;
    }

    /**
     * Picks the single next notification. The preference customPrefNotificationTime, default
     * "06:00", is split on ':'. Its hour and minute, each passed through DataStore.pad, are joined
     * into actualTime. A value without a colon, or with non-digits, throws before any query runs.
     * currentTime joins the hour of day as returned with the padded minute.
     */
    public Cursor getUpcomingEvents(Context context) {
        SQLiteDatabase db = this.getReadableDatabase();
        String reminderTime = PrefsUtils.getString(context, "customPrefNotificationTime", "06:00");
        String times[] = reminderTime.split(":");
        String hour = DataStore.pad(Integer.parseInt(times[0]));
        String minute = DataStore.pad(Integer.parseInt(times[1]));
        String actualTime = hour+minute;
        String currentTime = DataStore.getTime("hourofday") + DataStore.pad(Integer.parseInt(DataStore.getTime("minute")));

        // Events without their own time fall back to the configured notification time
        String timeFrame = ""+actualTime+" ";
        // The first SELECT yields one row per reminder of an enabled event, with reminderdate =
        // diff - days and actualTime from reminders.time. Example: an event with diff 10 and a
        // 3-day reminder gives reminderdate 7. The second SELECT yields one row per enabled
        // upcoming event, with reminderdate = diff, reminderId 0, and actualTime taken from
        // events.time or else from timeFrame. Rows with a negative value are excluded and the rest
        // are ordered by reminderdate, then actualTime. The outer query returns the first row
        // on a later day, or today with an actualTime after currentTime.
        Cursor result = db.rawQuery("SELECT * FROM (SELECT events.id id, events.bs bs, events.ad ad, events.myevent myevent, events.repeate repeate, events.enable enable,events.time time, " +
                "round((julianday(events.ad)  - julianday('now') - 0.23958 )+0.5) diff,reminders.time ReminderTime,\n" +
                "  (round((julianday(events.ad)  - julianday('now') - 0.23958 )+0.5)-reminders.days) reminderdate,\n" +
                "  reminders.id AS reminderId,reminders.time as actualTime,'UPCOMINGREMINDER' type " +
                "FROM events  JOIN 'reminders'"+
                "ON events.id=reminders.eventid " +
                "WHERE (round((julianday(events.ad) - julianday('now') -  0.23958)+0.5)-reminders.days )>= 0 AND enable=1 " +
                "UNION \n  " +
                "SELECT id,bs,ad,myevent,repeate,enable,time\n " +
                ",(round((julianday(ad) - julianday('now') - 0.23958)+0.5)) diff,'0000' Reminder, +\n" +
                " (round((julianday(ad) - julianday('now') - 0.23958)+0.5)) reminderdate,0 reminderId,\n" +
                "CASE \n" +
                "WHEN events.time is null THEN "+timeFrame +
                "ELSE CAST(events.time AS string)\n" +
                "END actualTime,\n" +
                "'UPCOMINGEVENT' type from events  \n" +
                "WHERE (round((julianday(events.ad) - julianday('now') -  0.23958)+0.5)>=0) AND enable=1 \n" +
                "ORDER BY reminderdate,actualTime) WHERE reminderdate > 0 OR actualTime > "+currentTime+" limit 1",null);

        return result;

    }


    /**
     * Disabled events of any date, earliest first. diff uses the same rounding as the upcoming
     * queries.
     */
    public Cursor getEventsDisabled()
    {
        Cursor res = this.getReadableDatabase().rawQuery(
            "SELECT id, bs, ad, myevent, repeate, enable, " +
            "round((julianday(ad) - julianday() -  0.23958 )+0.5) diff, " +
            "'DISABLED' type " +
            "FROM events " +
            "WHERE enable = 0 "+
            "order by julianday(ad)"
            , null);
        return res;
    }

    /**
     * Non-repeating events with round(days until ad + 0.5) below 0, most recent first, whatever
     * their enable value. Example: an ad 0.7 days ago gives round(-0.2) = 0, so it is not yet
     * expired. An ad 1.2 days ago gives round(-0.7) = -1, so it is.
     */
    public Cursor getEventsExpired()
    {
        Cursor res = this.getReadableDatabase().rawQuery(
            "SELECT id, bs, ad, myevent, repeate, enable, " +
            "round((julianday(ad) - julianday() -  0.23958)+0.5) diff, " +
            "'EXPIRED' type " +
            "FROM events " +
            "WHERE repeate = 0 and " +
            "round((julianday(ad) - julianday())+0.5) < 0 " +
            "order by julianday(ad) desc"
            , null);
        return res;
    }

    /**
     * Feeds MyEventsSyncDBHelper. Selects enabled events with repeate 1 or 2 whose ad is before
     * today or more than 28 days ahead. diff here is the raw fractional day difference, not
     * rounded and without the 0.23958 offset.
     */
    public Cursor getEventsToFix()
    {
        Cursor res = this.getReadableDatabase().rawQuery(
            "SELECT id, bs, ad, repeate, julianday(ad) - julianday() diff " +
            "FROM events " +
            "WHERE enable = 1 and (repeate = 1 or repeate = 2) AND (ad < date('now') OR  julianday(ad) - julianday() > 28)"
            , null);
        return res;
    }

    /**
     * Returns the id only when exactly one row has this uuid; no match, or duplicates, give 0.
     * String.valueOf turns a null uuid into the text "null", which is then matched literally.
     */
    public long hadEventByUuid(String uuid)
    {
        long id = 0;
        Cursor res = this.getReadableDatabase().rawQuery("SELECT id FROM events WHERE uuid = ?" ,new String[] {String.valueOf(uuid)});
        if (res.getCount() == 1)
        {
            res.moveToFirst();
            id = res.getLong(res.getColumnIndex("id"));
        }
        res.close();
        return id;
    }

    /**
     * Returns an empty string when no row, or more than one row, has this id.
     */
    public String getUUIDByEventId(long id)
    {
        String tempUuid = "";
        Cursor res = this.getReadableDatabase().rawQuery("SELECT uuid FROM events WHERE id = '"+id+"'" ,null);
        if (res.getCount() == 1)
        {
            res.moveToFirst();
            tempUuid = res.getString(res.getColumnIndex("uuid"));
        }
        res.close();
        return tempUuid;
    }

    /**
     * Same lookup as hadEventByUuid, but reports absence as -1 instead of 0.
     */
    public long getEventIdByUuid(String uuid)
    {
        long eventId = -1;
        Cursor res = this.getReadableDatabase().rawQuery("SELECT id FROM events WHERE uuid = ?" ,new String[] {String.valueOf(uuid)});
        if (res.getCount() == 1)
        {
            res.moveToFirst();
            eventId = res.getLong(res.getColumnIndex("id"));
        }
        res.close();
        return eventId;
    }

    /**
     * Rewrites only the two date columns and returns the number of rows changed. repeate, text and
     * time are left as they are.
     */
    public int updateEventsToFix(int eventId, String bs, String ad)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ad", ad);
        contentValues.put("bs", bs);
        return db.update("events", contentValues, "id = ? ", new String[] {Integer.toString(eventId)});
    }

    /**
     * enable is written as the string "0". The column's integer affinity stores it as the number
     * 0, which the enable = 0 queries match.
     */
    public int disableEvent(int eventId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("enable", "0");
        return db.update("events", contentValues, "id = ? ", new String[] {Integer.toString(eventId)});
    }

    /**
     * Counterpart of disableEvent: afterwards the event matches the enable = 1 queries again.
     */
    public int enableEvent(int eventId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("enable", "1");
        return db.update("events", contentValues, "id = ? ", new String[] {Integer.toString(eventId)});
    }

    /**
     * Does not check that eventid exists. Returns the new reminder id, or -1 when insert fails.
     */
    public long addReminder(long eventid, int days, int time, String note, int type)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("eventid", eventid);
        contentValues.put("days", days);
        contentValues.put("type", type);
        contentValues.put("time", time);
        contentValues.put("note", note);
        return db.insert("reminders", null, contentValues);
    }

    /**
     * Updates by id, leaving enable and uuid untouched, and returns true whether or not a row
     * matched.
     */
    public boolean updateEvent(int id, String bs, String ad, String myevent ,String time,int repeate)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("bs", bs);
        contentValues.put("ad", ad);
        contentValues.put("myevent", myevent);
        contentValues.put("repeate", repeate);
        contentValues.put("time",time);
        db.update("events", contentValues, "id = ? ", new String[] {Integer.toString(id)});
        return true;
    }

    /**
     * Deletes every reminder whose eventid equals the argument, not one reminder by its own id.
     */
    public void deleteReminder(long id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("reminders", "eventid='" + id + "'", null);
    }

    /**
     * Reminders are removed before the event, so none are left pointing at a deleted id.
     */
    public void deleteEvent(long id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("reminders", "eventid='" + id + "'", null);
        db.delete("events", "id='" + id + "'", null);
    }

    /**
     * The argument is used as a table name in this database, and every row of that table is
     * counted.
     */
    public int numberOfRows(String table)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, table);
        return numRows;
    }

}
