package np.com.nepalipatro.utils;

import android.content.Context;
import android.database.Cursor;

import java.util.Calendar;
import java.util.Date;

import np.com.nepalipatro.R;
import np.com.nepalipatro.lsdatabase.LoadSheddingContract;
import np.com.nepalipatro.lsdatabase.LoadSheddingDbUtils;

public class LSHelper {

    /**
     * Gets the difference between the given date and the given end time in hrs & minutes,
     * as a localized text. An end time earlier than the date is taken as on the next day.
     *
     * @param toTime end time of the load shedding slot
     */
    public static String calculateTotalTimeofLoadshedding(Context mContext, Date dateCompareOne, String toTime) {

        Date dateCompareTwo = LoadSheddingDbUtils.parseDate(toTime);

        // An end time earlier than the start is moved to the next day, so the difference never
        // goes negative.
        if (dateCompareOne.after(dateCompareTwo)) {
            Calendar c = Calendar.getInstance();
            c.setTime(dateCompareTwo);
            c.add(Calendar.DATE, 1);
            dateCompareTwo = c.getTime();
        }
        long difference = dateCompareTwo.getTime() - dateCompareOne.getTime();
        // Hours by integer division and minutes from the remainder, e.g. 5,400,000 ms gives 1 hr
        // and 30 mins.
        int hours = (int) (difference / (1000 * 60 * 60));
        int minutes = (int) (difference - (1000 * 60 * 60 * hours)) / (1000 * 60);

        if (hours == 0) {
            // Zero and one minute both take the singular unit.
            if (minutes <= 1) {
                return Utils.getNumber(minutes, Utils.getLocale(mContext), false) + " " + mContext.getString(R.string.ls_min);
            } else {
                return Utils.getNumber(minutes, Utils.getLocale(mContext), false) + " " + mContext.getString(R.string.ls_mins);
            }
        } else if (hours == 1 && minutes == 0) {
            return Utils.getNumber(hours, Utils.getLocale(mContext), false) + " " + mContext.getString(R.string.ls_hr);
        } else if (hours == 1 && minutes > 0) {
            return Utils.getNumber(hours, Utils.getLocale(mContext), false) + " " + mContext.getString(R.string.ls_hr) + " " + Utils.getNumber(minutes, Utils.getLocale(mContext), false) + " " + mContext.getString(R.string.ls_mins);
        } else if (hours > 1 && minutes == 0) {
            return Utils.getNumber(hours, Utils.getLocale(mContext), false) + " " + mContext.getString(R.string.ls_hrs);
        } else {
            return Utils.getNumber(hours, Utils.getLocale(mContext), false) + " " + mContext.getString(R.string.ls_hrs) + " " + Utils.getNumber(minutes, Utils.getLocale(mContext), false) + " " + mContext.getString(R.string.ls_mins);
        }
    }

    /**
     * Time left until the given time, in HH:mm format.
     *
     * @param toTime target time
     */
    private static String formatTimeUntil(Date dateCompareOne, String toTime) {

        // Same next-day rollover as above, so 23:50 to 00:20 gives 00:30.
        Date dateCompareTwo = LoadSheddingDbUtils.parseDate(toTime);

        if (dateCompareOne.after(dateCompareTwo)) {
            Calendar c = Calendar.getInstance();
            c.setTime(dateCompareTwo);
            c.add(Calendar.DATE, 1);
            dateCompareTwo = c.getTime();
        }
        long difference = dateCompareTwo.getTime() - dateCompareOne.getTime();
        int hours = (int) (difference / (1000 * 60 * 60));
        int minutes = (int) (difference - (1000 * 60 * 60 * hours)) / (1000 * 60);

        String sminutes = String.valueOf(minutes);
        String shours = String.valueOf(hours);
        if (minutes < 10) sminutes = "0" + sminutes;
        if (hours < 10) shours = "0" + shours;

        // Both parts are already zero padded, so every branch gives HH:mm.
        if (hours == 0) {
            return "00:" + sminutes;
        } else if (minutes == 0) {
            return shours + ":00";
        } else {
            return shours + ":" + sminutes;
        }
    }

    /**
     * Calculates the time remaining until next load shedding
     * or if its currently loadshedding, time remaining until power comes
     */
    public static String getRemainingTimeForLS(Context context, boolean isLightOn, Cursor cursor, Date currentSystemTime, int groupId, int dayOfWeek) {
        String status = "";

        if (isLightOn) {
            int cursorCount = cursor.getCount();
            String dateFrom;
            // Runs one step past the last row; that extra step checks the first slot of the next
            // day (the only step when the day has no rows).
            for (int i = 0; i <= cursorCount; i++) {
                if (0 == i && cursorCount > 0) {
                    cursor.moveToPosition(i);
                    dateFrom = cursor.getString(cursor.getColumnIndex("FROM_TIME"));
                    if (LoadSheddingDbUtils.isTimeGreater(currentSystemTime, dateFrom, false)) {
                        status = formatTimeUntil(currentSystemTime, dateFrom);
                        break;
                    }
                } else if (cursorCount == i) {
                    // past the last slot of the day: look at the first slot of the next day
                    int dayOfWeekNext = LoadSheddingDbUtils.getNextDay(dayOfWeek);
                    // The next day's schedule is queried separately and the cursor is closed after
                    // its first FROM_TIME is read, or at once when it has no rows.
                    final Cursor cursorFirstTime = context.getContentResolver().query(LoadSheddingContract.LsdetailsEntry.buildScheduleForSingleDay(groupId, dayOfWeekNext), null, null, null, "ASC");

                    if (cursorFirstTime != null && cursorFirstTime.getCount() > 0) {
                        cursorFirstTime.moveToFirst();
                        dateFrom = cursorFirstTime.getString(cursorFirstTime.getColumnIndex("FROM_TIME"));
                        cursorFirstTime.close();
                        // The true flag differs from the same-day checks, here applied to a time
                        // on the next day.
                        if (LoadSheddingDbUtils.isTimeGreater(currentSystemTime, dateFrom, true)) {
                            status = formatTimeUntil(currentSystemTime, dateFrom);
                            break;
                        }
                    } else if (cursorFirstTime != null) {
                        cursorFirstTime.close();
                    }
                } else {
                    cursor.moveToPosition(i);
                    dateFrom = cursor.getString(cursor.getColumnIndex("FROM_TIME"));
                    //if current time is greater than from time then this date from time is the next time for loadshedding
                    if (LoadSheddingDbUtils.isTimeGreater(currentSystemTime, dateFrom, false)) {
                        status = formatTimeUntil(currentSystemTime, dateFrom);
                        break;
                    }
                }
            }
        } else if (!isLightOn) {
            // Reads from the cursor's current position without moving it first, so the caller must
            // have it on a valid row.
            do {
                String dateFrom = cursor.getString(cursor.getColumnIndex("FROM_TIME"));
                String dateTo = cursor.getString(cursor.getColumnIndex("TO_TIME"));
                // remaining time is until the end of the matching slot
                if ((LoadSheddingDbUtils.compareDates(dateFrom, dateTo, false))) {
                    status = formatTimeUntil(currentSystemTime, dateTo);
                    break;
                }
            } while (cursor.moveToNext());
        }
        return status;
    }

    public static Calendar toCalendar(Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }



    /**
     * Checks whether the current time is exactly the selected interval (1: 5, 2: 10, 3: 15 minutes)
     * before the given load shedding time.
     */

    public static boolean isIntervalNotification(int currentTimeHour, int currentTimeMinute, int loadshedToTimeHour, int loadshedToTimeMinute, int notificationInterval) {
        // Minutes from the current time to the given one, taken on the next day when it is
        // earlier, e.g. 23:55 before 00:00 gives 5.
        int minutesBefore = ((loadshedToTimeHour - currentTimeHour) * 60 + loadshedToTimeMinute - currentTimeMinute + 24 * 60) % (24 * 60);
        switch (notificationInterval) {
            case 1:
                return minutesBefore == 5;
            case 2:
                return minutesBefore == 10;
            case 3:
                return minutesBefore == 15;
            default:
                return false;
        }
    }
}
