/*
 * Moves the stale dates of repeating events forward as soon as it is constructed. It checks every
 * event chosen by getEventsToFix. A yearly (repeate 1) or monthly (repeate 2) event that is past,
 * or too far ahead, gets the next matching BS date from today on. The new BS date is converted to
 * AD through the DataStore and written back with updateEventsToFix. It is also passed, with the
 * event's uuid, to FmeEvent.updateFB. Once all rows are handled, the My Events alarm is cancelled
 * and set again.
 */
package np.com.nepalipatro.models;

import android.content.Context;
import android.database.Cursor;

import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.FmeEvent;
import np.com.nepalipatro.helpers.AlarmHelper;

public class MyEventsSyncDBHelper  {
    /**
     * Supplies today's BS date, date validation and BS-to-AD conversion to both date searches.
     */
    private final DataStore dataStore;

    public MyEventsSyncDBHelper(Context context, DataStore datastore)
    {
        this.dataStore = datastore;

        MyEventsDBHelper db = new MyEventsDBHelper(context);
        Cursor cursor = db.getEventsToFix();
        // move(0) leaves the cursor before the first row, so the loop's moveToNext starts at row
        // one.
        cursor.move(0);
        String newDate = "";
        while(cursor.moveToNext()) {
            int eventId = cursor.getInt(cursor.getColumnIndex("id"));
            String currentDate = cursor.getString(cursor.getColumnIndex("bs"));
            int repeate = cursor.getInt(cursor.getColumnIndex("repeate"));
            int diff = cursor.getInt(cursor.getColumnIndex("diff"));
            Boolean stale = false;

            // Yearly events are moved when past or more than 364 days ahead; monthly events when
            // past or more than 27 days ahead. A yearly event 100 days ahead is selected by the
            // query but left alone here.
            if(repeate == 1 && (diff < 0 || diff > 364)) {
                newDate = this.nextYearlyDate(currentDate, true);
                // When isValidBsDate returned a code other than 0 or 1, the stored BS date is
                // kept, and the row is rewritten with that date's own AD conversion.
                if(newDate.equals("NO_SUCH_DATE_IN_FUTURE")) {
                    newDate = currentDate;
                }
                stale=true;
            }else if(repeate == 2 && (diff < 0 || diff > 27)) {
                newDate = this.nextMonthlyDate(currentDate, true);
                if(newDate.equals("NO_SUCH_DATE_IN_FUTURE")) {
                    newDate = currentDate;
                }
                stale=true;
            }
            if(stale){

                    // getAdByBs is read as an eight-digit YYYYMMDD string and split into
                    // YYYY-MM-DD, matching the ten-character ad column.
                    String adDate = dataStore.getAdByBs(newDate);

                    db.updateEventsToFix(eventId, newDate, adDate.substring(0, 4) + "-" + adDate.substring(4, 6) + "-" + adDate.substring(6, 8));
                    FmeEvent.updateFB(db.getUUIDByEventId(eventId),newDate,adDate.substring(0, 4) + "-" + adDate.substring(4, 6) + "-" + adDate.substring(6, 8));

            }
            cursor.isAfterLast();
        }
        cursor.close();
        db.close();
        // Runs only after every row has been rewritten and the cursor and database are closed.
        AlarmHelper.cancelMyEventsAlarm(context);
        AlarmHelper.setMyEventsAlarm(context);
    }

    /**
     * BS dates are DDMMYYYY strings. With first true, the first candidate keeps the day and month
     * and takes the current BS year; each later pass adds one to the year. A candidate earlier
     * than today, or one for which isValidBsDate returns 1, moves on to the next year. Code 0
     * returns the candidate, and any other code returns the sentinel. Example: a day and month
     * already passed this year try year Y, then Y + 1.
     */
    private String nextYearlyDate(String date, Boolean first)
    {

        String newDate;
        boolean present = first;

        do
        {
            if(present){
                newDate = date.substring(0, 2) + date.substring(2, 4) + this.dataStore.getBsCurrentYear();
            }else{
                int year = Integer.parseInt(date.substring(4, 8));
                year++;
                newDate = date.substring(0, 2) + date.substring(2, 4) + (year);

            }

            // Reorders DDMMYYYY into YYYYMMDD so that integer comparison follows calendar order.
            int newDateInt = Integer.parseInt(newDate.substring(4, 8) + newDate.substring(2, 4) + newDate.substring(0, 2));
            int currentDateInt = Integer.parseInt(
                this.dataStore.getBsCurrentYear() +
                DataStore.pad(this.dataStore.getBsCurrentMonth()) +
                DataStore.pad(this.dataStore.getBsCurrentDay())
            );
            if (newDateInt >= currentDateInt)
            {
                switch (this.dataStore.isValidBsDate(newDate))
                {
                    case 0:
                        return newDate;

                    case 1:
                        break;

                    default:
                        return "NO_SUCH_DATE_IN_FUTURE";
                }
            }
            present = false;
            date = newDate;
        }
        while (true);
    }

    /**
     * Same search, stepping one month at a time. The first candidate uses the current BS month and
     * year, later passes add one to the month, and month 12 rolls over to 01 of the next year. The
     * day of month never changes, so a day that isValidBsDate answers with 1 moves on to the
     * following month.
     */
    private String nextMonthlyDate(String date, Boolean first)
    {
        String newDate;
        boolean present = first;

        do
        {


            if(present){
                newDate = date.substring(0, 2) + DataStore.pad(this.dataStore.getBsCurrentMonth()) + this.dataStore.getBsCurrentYear();
            }else {
                if (date.substring(2, 4).equals("12")) {
                    int year = Integer.parseInt(date.substring(4, 8));
                    year++;
                    newDate = date.substring(0, 2) + "01" + (year);
                } else {
                    int month = Integer.parseInt(date.substring(2, 4));
                    newDate = date.substring(0, 2) + DataStore.pad(++month) + date.substring(4, 8);
                }
            }

            int newDateInt = Integer.parseInt(newDate.substring(4, 8) + newDate.substring(2, 4) + newDate.substring(0, 2));
            int currentDateInt = Integer.parseInt(
                this.dataStore.getBsCurrentYear() +
                DataStore.pad(this.dataStore.getBsCurrentMonth()) +
                DataStore.pad(this.dataStore.getBsCurrentDay())
            );
            if (newDateInt >= currentDateInt)
            {
                switch (this.dataStore.isValidBsDate(newDate))
                {
                    case 0:

                        return newDate;

                    case 1:
                        break;

                    default:
                        return "NO_SUCH_DATE_IN_FUTURE";
                }
            }
            present = false;
            date = newDate;
        }
        while (true);
    }
}
