/*
 * Turns a JSON schedule into effective-date, master and detail rows and bulk-inserts them through
 * the content resolver, parents before children. It then resets a saved location index if that
 * index falls outside the new row count. Time helpers parse "HH:mm" strings to Date values on a
 * single base day, so times compare by clock alone, and compareDates handles ranges that cross
 * midnight. setUpHeader queries today's, the previous day's and the next day's rows for a group
 * and builds one table row per cut. It highlights the current off or on period and sums the day's
 * off time into the static totalHours and totalMinutes. Days are numbered 1 (Sunday) to 7, as in
 * Calendar.DAY_OF_WEEK.
 */
package np.com.nepalipatro.lsdatabase;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.grantland.widget.AutofitTextView;

import np.com.nepalipatro.App;
import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.R;
import np.com.nepalipatro.lsdatabase.LoadSheddingContract.EffdateEntry;
import np.com.nepalipatro.lsdatabase.LoadSheddingContract.LsdetailsEntry;
import np.com.nepalipatro.lsdatabase.LoadSheddingContract.LsmasterEntry;
import np.com.nepalipatro.utils.LSTimeFormatter;
import np.com.nepalipatro.utils.NepaliPatroUtils;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.StringUtils;
import np.com.nepalipatro.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadSheddingDbUtils {


    /**
     * Used by parseDate. The pattern has no date fields, so parsed values fall on 1 January 1970
     * in the default time zone, and two parsed times compare by clock time only.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Running totals that only setUpHeader writes; it zeroes them at the start of each call.
     */
    private static int totalHours;
    private static int totalMinutes;

    /**
     * Each array element needs "date", "index", "area_description" and "data". The rows are
     * inserted only after the whole loop, so a JSONException anywhere ends the method before any
     * insert.
     */
    public static void inserToDbFromJson(String jsonResponse, Context mContext) {

        try {
            JSONArray lsDataArray = new JSONArray(jsonResponse);

            List<ContentValues> masterCvList = new ArrayList<ContentValues>();
            List<ContentValues> eff_dtCvList = new ArrayList<ContentValues>();
            List<ContentValues> eff_detailsCvList = new ArrayList<ContentValues>();

            int arrayCnt = lsDataArray.length();

            for (int k = 0; k < arrayCnt; k++) {
                ContentValues eff_dt_cv = new ContentValues();
                JSONObject currentAreaJson = lsDataArray.getJSONObject(k);

                // Effective-date id: date plus index with non-digits stripped. For date
                // "2016-01-05" and index 3, "2016-01-053" becomes 201601053.
                String dateID = currentAreaJson.getString("date")
                        + currentAreaJson.getInt("index");
                dateID = dateID.replaceAll("\\D+", "");
                long effdate_id = Long.parseLong(dateID);

                eff_dt_cv.put(EffdateEntry.COLUMN_EFF_DATE,
                        currentAreaJson.getString("date"));
                eff_dt_cv.put(EffdateEntry.COLUMN_EFF_LSINDEX,
                        currentAreaJson.getInt("index"));
                eff_dt_cv.put(EffdateEntry.COLUMN_AREA_NAME,
                        currentAreaJson.getString("area_description"));
                eff_dt_cv.put(EffdateEntry._ID, effdate_id);
                // add value to list
                eff_dtCvList.add(eff_dt_cv);

                // get area json object
                JSONObject lsAreaJsonObj = currentAreaJson
                        .getJSONObject("data");
                // Exactly seven groups are read, keyed "1" to "7" inside "data". A missing key
                // throws JSONException.
                for (int groupCnt = 0; groupCnt < 7; groupCnt++) {
                    JSONObject lsGroupJsonobj = lsAreaJsonObj
                            .getJSONObject("" + (groupCnt + 1));
                    // Seven days per group, keyed "1" to "7". Stored day numbers match
                    // getTodaysDay, where 1 is Sunday.
                    for (int dayCnt = 0; dayCnt < 7; dayCnt++) {
                        ContentValues eff_master_cv = new ContentValues();
                        // Master id is the effective-date id followed by the group digit and the
                        // day digit. For 201601053, group 2 and day 5 this gives 20160105325.
                        // Group and day are single digits, so ids stay distinct within one
                        // effective date.
                        String masterIDStr = effdate_id + "" + (groupCnt + 1)
                                + "" + (dayCnt + 1);
                        long masterID = Long.parseLong(masterIDStr);
                        eff_master_cv.put(LsmasterEntry._ID, masterID);
                        eff_master_cv.put(LsmasterEntry.COLUMN_EFF_DT_ID,
                                effdate_id);
                        eff_master_cv.put(LsmasterEntry.COLUMN_GROUP_ID,
                                (groupCnt + 1));
                        eff_master_cv.put(LsmasterEntry.COLUMN_DAY, (dayCnt + 1));
                        masterCvList.add(eff_master_cv);
                        JSONArray timings = lsGroupJsonobj
                                .getJSONArray(""
                                        + (dayCnt + 1));

                        // Only the first string of the day's array is read. It holds
                        // comma-separated ranges such as "530-945,1800-2100".
                        String time = timings.getString(0);
                        time = time.trim();
                        String[] ShadingTimeAr = time.split(",");
                        for (String shadingTime : ShadingTimeAr) {
                            // A piece without '-' stores "00:00" for both ends.
                            String[] fromTo = shadingTime.split("-");
                            String from = "00:00";
                            String to = "00:00";

                            if (fromTo.length > 1) {
                                SimpleDateFormat dt = new SimpleDateFormat(
                                        "HH:mm", Locale.ENGLISH);
                                try {
                                    // Splits HHMM into hour and minute and reparses to zero-padded
                                    // text. 530 gives "5:30", then "05:30", and 105 gives "1:5",
                                    // then "01:05". Whitespace is trimmed only from the whole
                                    // string, so a piece like " 1800" makes parseInt throw. The
                                    // catch then leaves any end not yet assigned at "00:00".
                                    from = dt.format(dt.parse(String
                                            .valueOf((Integer
                                                    .parseInt(fromTo[0]) / 100))
                                            + ":"
                                            + String.valueOf(Integer
                                            .parseInt(fromTo[0]) % 100)));
                                    to = dt.format(dt.parse(String.valueOf(Integer
                                            .parseInt(fromTo[1]) / 100)
                                            + ":"
                                            + String.valueOf(Integer
                                            .parseInt(fromTo[1]) % 100)));

                                } catch (Exception ex) {
                                }
                            }
                            // One detail row per range, tied to its master row through masterID.
                            ContentValues eff_details_cv = new ContentValues();
                            eff_details_cv.put(
                                    LsdetailsEntry.COLUMN_MASTER_ID,
                                    masterID);
                            eff_details_cv.put(
                                    LsdetailsEntry.COLUMN_FROM,
                                    from);
                            eff_details_cv.put(LsdetailsEntry.COLUMN_TO, to);
                            eff_detailsCvList.add(eff_details_cv);

                        }

                    }

                }

            }
            // Inserted in order: effective dates, then master, then details. Each child then
            // references a parent that already exists, which matters when the helper turns foreign
            // keys on.
            ContentValues[] eff_dtcvArray = new ContentValues[eff_dtCvList
                    .size()];
            eff_dtCvList.toArray(eff_dtcvArray);
            mContext.getContentResolver().bulkInsert(EffdateEntry.CONTENT_URI,
                    eff_dtcvArray);

            ContentValues[] mastercvArray = new ContentValues[masterCvList
                    .size()];
            masterCvList.toArray(mastercvArray);
            mContext.getContentResolver().bulkInsert(
                    LsmasterEntry.CONTENT_URI, mastercvArray);

            ContentValues[] detailscvArray = new ContentValues[eff_detailsCvList
                    .size()];
            eff_detailsCvList.toArray(detailscvArray);
            mContext.getContentResolver().bulkInsert(
                    LsdetailsEntry.CONTENT_URI,
                    detailscvArray);

            //if the saved location index is out of range, reset it to the first entry 0
            Cursor cur = mContext.getContentResolver().query(
                    LoadSheddingContract.EffdateEntry.CONTENT_URI,
                    new String[]{LoadSheddingContract.EffdateEntry.COLUMN_AREA_NAME}, null, null,
                    null);
            // The row count is the number of areas. For 3 rows, a saved index of 3 fails 3 < 4, so
            // it is reset to 0, while index 2 is kept.
            if (cur != null) {
                int mainLocation= PrefsUtils.getInt(mContext,"ls_locatino",0);
                if (cur.getCount() < mainLocation+1) {
                    SharedPreferences.Editor editor = PreferenceManager
                            .getDefaultSharedPreferences(mContext).edit();
                    editor.putInt("ls_locatino", 0);
                    editor.apply();
                }
                cur.close();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Reads the weekday in the Nepal time zone: 1 for Sunday through 7 for Saturday, matching
     * stored day numbers.
     */
    public static int getTodaysDay() {
        Calendar calendar = Calendar.getInstance(NepaliPatroUtils.nepalTZ);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Wraps 1 back to 7, so the day before Sunday is Saturday.
     */
    public static int getPrevDay(int day) {
        return (day == 1) ? 7 : day - 1;
    }

    /**
     * Wraps 7 to 1, so the day after Saturday is Sunday.
     */
    public static int getNextDay(int day) {
        return (day == 7) ? 1 : day + 1;
    }

    /**
     * Returns Date(0) instead of throwing, so callers always get a non-null Date, even for empty
     * or bad text.
     */
    public static Date parseDate(String time) {
        try {
            return TIME_FORMAT.parse(time);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /**
     * Reads one attribute as a color, giving 0 when it has no value, and recycles the TypedArray
     * before returning.
     */
    public static int fetchAtrributeColor(Context context, int resid) {
        TypedValue typedValue = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(typedValue.data,
                new int[]{resid});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Current time of day as a Date on the same base day as parseDate results, so the two compare
     * directly. The calendar switches to the default zone before the hour and minute are read. For
     * 9:05, "9:5" parses to 09:05.
     */
    public static Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance(NepaliPatroUtils.nepalTZ);
        calendar.setTimeZone(TimeZone.getDefault());
        return parseDate(calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE));
    }

    /**
     * True when now is at or after from and before to; a null argument gives false. When from is
     * later than to, changedate picks the side to shift. For 22:00 to 02:00, false moves to
     * forward a day, so 23:00 matches but 01:00 does not. True moves from back a day, so 01:00
     * matches.
     */
    public static boolean compareDates(String from, String to, boolean changedate) {
        if (from == null || to == null) return false;

        Date now = getCurrentDate();
        Date fromDate = parseDate(from);
        Date toDate = parseDate(to);
        if (fromDate.after(toDate)) {
            Calendar c = Calendar.getInstance();
            if (changedate) {
                c.setTime(fromDate);
                c.add(Calendar.DATE, -1);
                fromDate = c.getTime();
            } else {
                c.setTime(toDate);
                c.add(Calendar.DATE, 1);
                toDate = c.getTime();
            }
        }
        if ((now.compareTo(fromDate) == 0) || (now.after(fromDate) && now.before(toDate))) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * True only when the parsed time equals from to the millisecond.
     */
    public static boolean equalDate(Date from, String to) {

        Date toDate = parseDate(to);
        int result = from.compareTo(toDate);
        if (result == 0) {
            return true;
        } else {
            return false;
        }

    }


    /**
     * True when from is before ttime. With isShiftDate, an earlier ttime moves to the next day, so
     * from 23:00 against "01:00" gives true.
     */
    public static boolean isTimeGreater(Date from, String ttime, boolean isShiftDate) {
        Date toDate = parseDate(ttime);
        if (from.after(toDate) && isShiftDate) {
            Calendar c = Calendar.getInstance();
            c.setTime(toDate);
            c.add(Calendar.DATE, 1);
            toDate = c.getTime();
        }
        if (from.before(toDate)) {
            return true;
        } else
            return false;
    }

    /**
     * Maps 1 to 7 onto localized day names, Sunday first. Any other number throws.
     */
    public static String getDayFromNumber(Context mContext, int currentDay) {
        String day = "";
        switch (currentDay) {
            case 1:
                day = mContext.getString(R.string.sun);
                break;
            case 2:
                day = mContext.getString(R.string.mon);
                break;
            case 3:
                day = mContext.getString(R.string.tue);
                break;
            case 4:
                day = mContext.getString(R.string.wed);
                break;
            case 5:
                day = mContext.getString(R.string.thu);
                break;
            case 6:
                day = mContext.getString(R.string.fri);
                break;
            case 7:
                day = mContext.getString(R.string.sat);
                break;
            default:
                throw new UnsupportedOperationException();
        }

        return day;
    }


    /**
     * Fills the header table for group groupId today and returns false when any cursor is null or the
     * previous or next day has no rows. totalHours and totalMinutes are static, so this is not
     * safe to run concurrently.
     */
    public static boolean setUpHeader(Context mContext, int groupId, ArrayList<View> viewList,
                                      TableLayout headerList, TextView totalLoadSheddingDuration_tv,
                                      ImageView statusImage, TextView headTitle, TextView updatedDate) {
        // The totals are static, so they must be cleared here or earlier calls would add to them.
        totalHours = 0;
        totalMinutes = 0;
        String effectiveDateTimeStr = null;
        String currentOffHeadTime = "";
        boolean isLightOnH = false;
        boolean coming = false;
        String from;
        String to;
        boolean bmidnight = true;
        headTitle.setText(mContext.getString(R.string.ls_group) + " " + Utils.getNumber(groupId, Utils.getLocale(mContext), false));

        // get the day of today
        int toDay = getTodaysDay();
        int prevDay = getPrevDay(toDay);
        int nextDay = getNextDay(toDay);

        // get the today's schedule from that group
        Cursor listHCursor = mContext.getContentResolver().query(
                LoadSheddingContract.LsdetailsEntry.buildLatestScheduleFromGroupDay(groupId, toDay),
                null, null, null, null);

        // get the previous day last row
        Cursor prevListHCursor = mContext.getContentResolver().query(
                LoadSheddingContract.LsdetailsEntry.buildScheduleForSingleDay(groupId, prevDay),
                null, null, null, "DESC");

        // get next day first row
        Cursor nextListHCursor = mContext.getContentResolver().query(
                LoadSheddingContract.LsdetailsEntry.buildScheduleForSingleDay(groupId, nextDay),
                null, null, null, "ASC");

        // Today may have no rows, but the previous and next days must each have one. Every cursor
        // that was opened is closed before returning false.
        if (listHCursor == null || prevListHCursor == null || nextListHCursor == null ||
                prevListHCursor.getCount() <= 0 || nextListHCursor.getCount() <= 0) {
            if (listHCursor != null) listHCursor.close();
            if (prevListHCursor != null) prevListHCursor.close();
            if (nextListHCursor != null) nextListHCursor.close();
            return false;
        }

        // Only the first row of each neighbour is read: the previous day's TO_TIME starts the
        // first on-period, and the next day's FROM_TIME ends the last.
        prevListHCursor.moveToFirst();
        nextListHCursor.moveToFirst();

        int listHCount = listHCursor.getCount();

        String previousDayOnTimeH = prevListHCursor.getString(prevListHCursor.getColumnIndex(LsdetailsEntry.COLUMN_TO));
        String nxtDayOffTimeH = nextListHCursor.getString(nextListHCursor.getColumnIndex(LsdetailsEntry.COLUMN_FROM));

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs one pass more than there are rows. Passes 0 to listHCount-1 each show an off range,
        // and the final pass has no off range, only the on-period up to the next day's first cut.
        for (int i = 0; i <= listHCount; i++) {
            View tableRow = inflater.inflate(R.layout.layout_schedule_header_list, null);
            AutofitTextView onTime = (AutofitTextView) tableRow.findViewById(R.id.comingTime);
            AutofitTextView offTime = (AutofitTextView) tableRow.findViewById(R.id.goingTime);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                onTime.setTextAppearance(mContext, R.style.lsSliderTimeText);
                offTime.setTextAppearance(mContext, R.style.lsSliderTimeText);
            } else {
                onTime.setTextAppearance(R.style.lsSliderTimeText);
                offTime.setTextAppearance(R.style.lsSliderTimeText);
            }
            from = "";
            to = "";
            if (i != listHCount) {
                listHCursor.moveToPosition(i);
                from = listHCursor.getString(listHCursor.getColumnIndex(LsdetailsEntry.COLUMN_FROM));
                to = listHCursor.getString(listHCursor.getColumnIndex(LsdetailsEntry.COLUMN_TO));
                LSTimeFormatter.getInstance().setLSTime(mContext, offTime, from, to);
                Date fromDate = parseDate(from);
                Date toDate = parseDate(to);
                // A cut crossing midnight has its end moved a day forward, so 22:00 to 02:00
                // counts as 4 hours.
                if (fromDate.after(toDate)) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(toDate);
                    c.add(Calendar.DATE, 1);
                    toDate = c.getTime();
                }
                // 5,400,000 ms gives diffHours 1 and 30 minutes. Minutes carry over at 60: 50 plus
                // 30 becomes one more hour and 20 minutes.
                long diff = toDate.getTime() - fromDate.getTime();
                long diffHours = diff / (60 * 60 * 1000);
                totalMinutes += (int) ((diff - diffHours * 60 * 60 * 1000) / (60 * 1000));
                totalHours += diffHours;
                if(totalMinutes >= 60){
                    totalHours+=totalMinutes/60;
                    totalMinutes %= 60;
                }
                // Built once, from the first schedule row's EFF_DATE. Any exception leaves it
                // null, and updatedDate then gets null text.
                if (effectiveDateTimeStr == null) {
                    try {
                        DataStore dataStore = ((App) mContext.getApplicationContext()).getDataStore();
                        String bsDate = dataStore.getBsByAd(listHCursor.getString(listHCursor.getColumnIndex(EffdateEntry.COLUMN_EFF_DATE)).replace("-", ""));
                        effectiveDateTimeStr = mContext.getString(R.string.ls_effective_date) + ": " + dataStore.formatBs(mContext, bsDate,"DD MONTH, YYYY");
                    } catch (Exception e) {
                    }

                }
            }
            //check off
            if (!isLightOnH && !StringUtils.isBlank(from)) {
                // Only the first off range containing now is marked red. Since changedate is
                // false, a range like 22:00 to 02:00 matches only from 22:00 until midnight.
                isLightOnH = compareDates(from, to, false);
                if (isLightOnH) {
                    offTime.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    offTime.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_500));
                }
            }
            // the "on" period runs from the end of the previous cut to the start of this one
            String onStart;
            // Row 0 runs from the previous day's end to today's first cut and saves this cut's
            // end. Middle rows start at the saved end and save their own end. The final row starts
            // at the saved end and stops at the next day's first cut.
            if (i == 0) {
                onStart = previousDayOnTimeH;
                currentOffHeadTime = to;
            } else if (i == listHCount) {
                onStart = currentOffHeadTime;
                from = nxtDayOffTimeH;
            } else {
                // Once any middle row is seen, bmidnight stays false. Later on-periods that cross
                // midnight then push their end forward instead of their start back.
                bmidnight = false;
                onStart = currentOffHeadTime;
                currentOffHeadTime = to;
            }
            LSTimeFormatter.getInstance().setLSTime(mContext, onTime, onStart, from);

            // An on-period is marked green only if no off range has matched yet, and only the
            // first matching one is marked.
            if (!isLightOnH && !coming) {
                coming = compareDates(onStart, from, bmidnight);
                if (coming) {
                    onTime.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    onTime.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_a700));
                }
            }

            headerList.addView(tableRow);
            // add the view to the list
            if (viewList != null) {
                viewList.add(tableRow);
            }
        }

        // The status image depends only on whether some off range contained now.
        if (!isLightOnH)
            statusImage.setImageResource(R.drawable.on);
        else
            statusImage.setImageResource(R.drawable.off);


        // Minutes appear in the total only when non-zero; otherwise only hours are shown.
        if(totalMinutes>0){
            totalLoadSheddingDuration_tv.setText(Utils.getNumber(totalHours, Utils.getLocale(mContext), false) + " "
                    + mContext.getString(R.string.ls_hrs) + " " + Utils.getNumber(totalMinutes, Utils.getLocale(mContext), false) + " "
                    + mContext.getString(R.string.ls_mins) + " " + mContext.getString(R.string.lights_off));
        }else{
            totalLoadSheddingDuration_tv.setText(Utils.getNumber(totalHours, Utils.getLocale(mContext), false) + " "
                    + mContext.getString(R.string.ls_hrs) + " " + mContext.getString(R.string.lights_off));
        }

        updatedDate.setText(effectiveDateTimeStr);


        // Closed on the success path too, matching the early-return branch.
        listHCursor.close();
        prevListHCursor.close();
        nextListHCursor.close();
        return true;

    }

    public static String buildFulldate() {
        return NepaliPatroUtils.getCurrentADDate("yyyyMMdd", true);
    }

    /**
     * Matches running services by class name, returning true on the first match.
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context cntxt) {
        ActivityManager manager = (ActivityManager) cntxt.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * True when the cursor is null, empty, or no row's from and to contain now. The cursor is left
     * at the matching row or past the end.
     */
    public static boolean isLightOn(Cursor cur) {
        boolean isLightOnA = true;
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                isLightOnA = !compareDates(cur.getString(cur.getColumnIndex(LsdetailsEntry.COLUMN_FROM)), cur.getString(cur.getColumnIndex(LsdetailsEntry.COLUMN_TO)), false);
                if (!isLightOnA)
                    break;
            } while (cur.moveToNext());
        }
        return isLightOnA;
    }
}
