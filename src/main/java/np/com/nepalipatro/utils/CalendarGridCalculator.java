/*
 * Builds a fixed 42-cell month grid of six rows of seven, holding the trailing days of the
 * previous month, the whole current month and the leading days of the next month. setDb copies the
 * current, previous and next month figures from DataStore into fields, and computeGrid reads only
 * those fields, so setDb must run first. Each cell carries its displayed day, a day-month-year key
 * and flags for current month and current day.
 */
package np.com.nepalipatro.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import np.com.nepalipatro.DataStore;

/**
 * Calculates Grids for the given month
 */


public class CalendarGridCalculator {

    private int currentDay;
    private int currentMonth;
    private int currentYear;
    private int daysInMonth;
    /**
     * One-based cell position where day 1 of the current month falls; cells before it hold
     * previous-month days.
     */
    private int startDayOfWeek;
    private int previousMonthDays;
    private int previousMonth;
    private int previousYear;
    private int nextYear;
    private int nextMonth;
    private Context context;


    public CalendarGridCalculator(Context context) {
        this.context = context;
    }

    //set initial values for all dates
    public void setDb(DataStore db) {
        currentDay = db.getBsCurrentDay();
        currentMonth = db.getBsCurrentMonth();
        currentYear = db.getBsCurrentYear();
        daysInMonth = db.getBsCurrentDaysInMonth();
        startDayOfWeek = db.getBsCurrentStartDow();
        previousMonthDays = db.getBsCurrentPreviousDaysInMonth();
        previousMonth = db.getBsPreviousMonth();
        previousYear = db.getBsPreviousYear();
        nextYear = db.getBsNextYear();
        nextMonth = db.getBsNextMonth();
        currentYear = db.getBsCurrentYear();
    }


    //Compute the grids
    public List<CalendarGrid> computeGrid() {

        List<CalendarGrid> gridList = new ArrayList<>();


        // Position p = i + 1 falls in exactly one of three ranges: p < startDayOfWeek,
        // startDayOfWeek <= p < startDayOfWeek + daysInMonth, or later. Example: previousMonthDays
        // 30, startDayOfWeek 4 and daysInMonth 31 give cells 0 to 2 as days 28, 29 and 30, cell 3
        // as day 1 and cell 34 as next-month day 1.
        for (int i = 0; i < 42; i++) {

            CalendarGrid dates = new CalendarGrid();
            boolean isCurrentMonth = false;
            boolean isCurrentDay = false;
            String date;

            int day = 0;
            String bsdate = "";
            if (i + 1 < startDayOfWeek) {
                day = previousMonthDays - startDayOfWeek + 1 + i + 1;

                bsdate = DataStore.pad(day) + DataStore.pad(previousMonth) + DataStore.pad(previousYear);

            }

            if (i + 1 >= startDayOfWeek && i + 1 < startDayOfWeek + daysInMonth) {

                isCurrentMonth = true;
                day = i + 1 - startDayOfWeek + 1;
                // Only current-month cells can be flagged as today, so a previous- or next-month
                // cell with the same number stays unflagged.
                if (day == currentDay)
                    isCurrentDay = true;

                bsdate = DataStore.pad(day)+DataStore.pad(currentMonth) + DataStore.pad(currentYear);

            }

            if (i + 1 >= startDayOfWeek + daysInMonth) {
                day = i + 1 - (startDayOfWeek + daysInMonth) + 1;
                bsdate = DataStore.pad(day)+DataStore.pad(nextMonth) + DataStore.pad(nextYear);

            }

            dates.setBsdate(bsdate);
            // The display text goes through Utils.getNumber with the locale taken from the stored
            // context, while bsdate keeps the padded key.
            date = Utils.getNumber(day, Utils.getLocale(context), false) + "";
            dates.setDate(date);
            dates.setIscurrentDay(isCurrentDay);
            dates.setIscurrentMonth(isCurrentMonth);
            gridList.add(dates);

        }

        return gridList;

    }


    public class CalendarGrid {
        private String date;
        private boolean isCurrentDay;
        private boolean isCurrentMonth;
        private String bsDate;

        public CalendarGrid() {
            date = "";
            isCurrentDay = false;
            isCurrentMonth = false;
            bsDate = "";
        }

        public boolean iscurrentMonth() {
            return isCurrentMonth;
        }

        public void setIscurrentMonth(boolean iscurrentMonth) {
            isCurrentMonth = iscurrentMonth;
        }

        public String getBsdate() {
            return bsDate;
        }

        public void setBsdate(String bsdate) {
            this.bsDate = bsdate;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public boolean iscurrentDay() {
            return isCurrentDay;
        }

        public void setIscurrentDay(boolean iscurrentDay) {
            isCurrentDay = iscurrentDay;
        }
    }
}
