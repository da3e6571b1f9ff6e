/*
 * Renders a group's load-shedding timetable as one card per day. Cards are bound from a shared
 * cursor in which each day's entries sit at consecutive positions starting at the bound position.
 * For each card, the content provider is queried for the neighbouring days. This gets a TO_TIME
 * from the previous day and a FROM_TIME from the next day, so the gaps around midnight can be
 * shown. The card then gets noOfSch + 1 table rows. Each row shows a scheduled interval and the
 * gap before it. On today's card, LoadSheddingDbUtils.compareDates decides which scheduled
 * interval turns red and which gap turns green. Added rows are recorded in the holder's tempView,
 * and resetView removes exactly those on the next bind.
 */
package np.com.nepalipatro.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import np.com.nepalipatro.R;
import np.com.nepalipatro.lsdatabase.LoadSheddingContract;
import np.com.nepalipatro.lsdatabase.LoadSheddingDbUtils;
import np.com.nepalipatro.utils.LSTimeFormatter;
import np.com.nepalipatro.utils.StringUtils;

public class LoadSheddingAdapter extends CursorRecyclerViewAdapter<LoadSheddingAdapter.ViewHolder> {
    /**
     * Schedule group used to build the provider URIs for the neighbouring days.
     */
    private final int groupId;
    private final Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Tracks only the dynamically added rows, so resetView leaves the layout's own static
         * children in place.
         */
        final ArrayList<View> tempView = new ArrayList<>();
        public final TextView tvDay;
        final TableLayout headerTableLayout;
        final CardView cardView ;
        final TableRow headerBar;

        public ViewHolder(View view) {
            super(view);
            tvDay = (TextView) view.findViewById(R.id.day);
            headerTableLayout = (TableLayout) view.findViewById(R.id.layout_header);
            cardView = (CardView) view.findViewById(R.id.cv);
            headerBar = (TableRow) view.findViewById(R.id.header_bar);
        }
    }

    public LoadSheddingAdapter(Context context, Cursor cursor, int groupId) {
        super(context, cursor);
        this.context = context;
        this.groupId = groupId;
    }

    @Override
    public LoadSheddingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_loadshedding_design, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, Cursor cursor, int position, int noOfSch) {
        // Must run first because holders are reused; without it, rows from the day previously
        // shown would stay in the table.
        resetView(viewHolder);
        boolean greenFlag , redFlag = false;
        // stays true until a middle row of the schedule has been handled
        boolean noMiddleRows = true;

        // Positions the cursor on this day's first entry. Later rows move it to position + i.
        cursor.moveToPosition(position);

        int today = LoadSheddingDbUtils.getTodaysDay();
        final int day = Integer.parseInt(cursor.getString(cursor.getColumnIndex("DAY")));
        boolean isToday = false;
        String timeStart;
        String endTimeLast = "";

        // The else branch resets both colours, since a recycled card may have been styled as
        // today.
        if(today == day){
            isToday = true;
            viewHolder.headerBar.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.grey_300));
            viewHolder.cardView.setCardBackgroundColor(
                    ContextCompat.getColor(context, R.color.grey_200));
        }else{
            viewHolder.headerBar.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_200));
            viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        viewHolder.tvDay.setText(LoadSheddingDbUtils.getDayFromNumber(context,day));

        greenFlag = redFlag = false;
        int previousDay = LoadSheddingDbUtils.getPrevDay(day);
        int nextDay = LoadSheddingDbUtils.getNextDay(day);

        //Previous day
        final Uri previousDayUri =  LoadSheddingContract.LsdetailsEntry.buildScheduleForSingleDay(groupId,previousDay);
        // The previous-day query passes "DESC" and the next-day query "ASC" as the sort order, and
        // only the first row of each is read.
        Cursor cursorPrevious = context.getContentResolver().query(previousDayUri, null, null, null,
                "DESC");

        // Next day
        final Uri nextDayUri = LoadSheddingContract.LsdetailsEntry.buildScheduleForSingleDay(groupId,nextDay);
        Cursor cursorNext = context.getContentResolver().query(nextDayUri, null, null, null,
                "ASC");

        // Return if cursor is null
        if(cursorPrevious == null  || cursorNext == null ){
            if (cursorPrevious != null) cursorPrevious.close();
            if (cursorNext != null) cursorNext.close();
            return;
        }

        // If either neighbouring day has no entries, no rows are built for this card.
        if((cursorPrevious.getCount() <= 0) || (cursorNext.getCount() <= 0)){
            cursorPrevious.close();
            cursorNext.close();
            return;
        }
        cursorPrevious.moveToFirst();
        cursorNext.moveToFirst();
        String timePrevious = cursorPrevious.getString(cursorPrevious.getColumnIndex("TO_TIME"));
        String timeNext = cursorNext.getString(cursorNext.getColumnIndex("FROM_TIME"));

        int i;
        // One row per scheduled entry plus a closing row that runs into the next day
        for (i= 0; i <= noOfSch; i++) {
            View tr = View.inflate(context, R.layout.layout_schedule_header_list, null);
            AutofitTextView comingTimeTextView = (AutofitTextView) tr.findViewById(R.id.comingTime);
            AutofitTextView goingTimeTextView = (AutofitTextView) tr.findViewById(R.id.goingTime);

            View colorBar = tr.findViewById(R.id.header_bar_list);
            String startTime = "";
            String endTime = "";
            // Only entry rows read the cursor. The closing row keeps empty start and end strings
            // until timeNext is substituted below.
            if (i != noOfSch) {
                if (i != 0) {
                    cursor.moveToPosition(position + i);
                }
                startTime = cursor.getString(cursor.getColumnIndex("FROM_TIME"));
                endTime = cursor.getString(cursor.getColumnIndex("TO_TIME"));
                LSTimeFormatter.getInstance().setLSTime(context, goingTimeTextView, startTime, endTime);
            }

            // redFlag is reassigned only when the first three conditions hold, thanks to
            // short-circuiting. On the closing row, startTime is still empty at this point, so
            // redFlag keeps the last entry's value.
            if (startTime != null && !StringUtils.isBlank(startTime) && isToday
                    && (redFlag = LoadSheddingDbUtils.compareDates(startTime, endTime, false))) {
                goingTimeTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
                goingTimeTextView.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.red_500));
            }

            // endTimeLast carries each entry's end time forward to become the start of the next
            // row's gap.
            if (i == 0) {
                timeStart = timePrevious;
                endTimeLast = endTime;
            } else if (i == noOfSch) {
                timeStart = endTimeLast;
                startTime = timeNext;
            } else {
                timeStart = endTimeLast;
                endTimeLast = endTime;
                noMiddleRows = false;
            }

            LSTimeFormatter.getInstance().setLSTime(context, comingTimeTextView, timeStart, startTime);

            // A gap turns green only if the same row's interval did not just turn red, and at most
            // once per card, because greenFlag is never cleared in the loop. The third argument is
            // true for the first row. It stays true for the closing row too when the day has a
            // single entry.
            if (!redFlag && !greenFlag && (isToday)) {
                if (LoadSheddingDbUtils.compareDates(timeStart, startTime, noMiddleRows)) {
                    greenFlag = true;
                    comingTimeTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    comingTimeTextView.setBackgroundColor(ContextCompat.getColor(
                            context, R.color.green_a700));
                }
            }

            // Today's rows get the darker bar to match the today header colour set above.
            if (isToday){
                colorBar.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_300));
            }
            /** Add view of new row to table layout */
            viewHolder.headerTableLayout.addView(tr);
            // add view to temp view list
            viewHolder.tempView.add(tr);
        }
        // Close cursor
        cursorPrevious.close();
        // Both neighbour cursors are closed here on the normal path; the main cursor belongs to
        // the base adapter and is left open.
        cursorNext.close();
    }

    // remove views added before
    private void resetView(ViewHolder viewHolder) {
        // Removes only views recorded in tempView, then clears the list so they are not removed
        // twice.
        for (int i = 0; i < viewHolder.tempView.size(); i++) {
            viewHolder.headerTableLayout.removeView(viewHolder.tempView.get(i));
        }
        viewHolder.tempView.clear();
    }
}
