/*
 * Draws one month of the Bikram Sambat (BS) calendar in a fixed grid of 42 cells, with matching AD
 * day numbers. Cells before the month start show the end of the previous month, and cells after it
 * show the start of the next month. The constructor and refresh copy the month layout into fields
 * through loadStoreState, while holiday, event and AD data are read live from DataStore inside
 * getView. refresh() must be called after DataStore moves to another month; otherwise the grid
 * keeps the old layout. For each cell, getView clears the recycled styling, picks one of three
 * branches by position and then colours holidays, events and the seventh column. Each branch tags
 * the view with a show type and a day number.
 */
package np.com.nepalipatro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.R;
import np.com.nepalipatro.utils.Utils;

public class CalendarGridAdapter extends BaseAdapter {
    private final DataStore dataStore;
    private final Context context;
    private final LayoutInflater inflater;
    private final int primaryTextColor;
    private final int mutedTextColor;
    private final int rowBackgroundColor;
    private final int cellBackgroundColor;
    private final int holidayColor;
    private int bsCurrentDay;
    private int bsCurrentMonth;
    private int bsCurrentYear;
    private int bsShowingMonth;
    private int bsShowingYear;
    private int bsShowingStartDow;
    private int bsShowingPreviousMonth;
    private int bsShowingPreviousYear;
    private int bsShowingPreviousDaysInMonth;
    private int bsShowingDaysInMonth;
    private int bsShowingNextMonth;
    private int bsShowingNextYear;
    private final Drawable eventDrawable;
    private final Drawable holidayEventDrawable;
    public CalendarGridAdapter(Activity activity, DataStore dataStore){
        // The adapter keeps the application context, not the activity. The inflater, colours and
        // drawables all come from that context.
        context = activity.getApplicationContext();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dataStore = dataStore;
        loadStoreState(dataStore);

        primaryTextColor = ContextCompat.getColor(context,R.color.grey_900);
        mutedTextColor = ContextCompat.getColor(context,R.color.grey_400);
        rowBackgroundColor = ContextCompat.getColor(context,R.color.transparent);
        cellBackgroundColor = ContextCompat.getColor(context,R.color.transparent);
        holidayColor = ContextCompat.getColor(context,R.color.red_400);
        eventDrawable = ContextCompat.getDrawable(context,R.drawable.circle_grey_has_event);
        holidayEventDrawable = ContextCompat.getDrawable(context,R.drawable.circle_red_has_event);
    }

    /**
     * Copies the showing-month layout from DataStore into fields, so getView does its position
     * arithmetic on this copy until the next refresh.
     */
    private void loadStoreState(DataStore dataStore){
        bsCurrentDay = dataStore.getBsCurrentDay();
        bsCurrentMonth = dataStore.getBsCurrentMonth();
        bsCurrentYear = dataStore.getBsCurrentYear();
        bsShowingMonth = dataStore.getBsShowingMonth();
        bsShowingYear = dataStore.getBsShowingYear();
        bsShowingStartDow = dataStore.getBsShowingStartDow();
        bsShowingPreviousMonth = dataStore.getBsShowingPreviousMonth();
        bsShowingPreviousYear = dataStore.getBsShowingPreviousYear();
        bsShowingPreviousDaysInMonth = dataStore.getBsShowingPreviousDaysInMonth();
        bsShowingDaysInMonth = dataStore.getBsShowingDaysInMonth();
        bsShowingNextMonth = dataStore.getBsShowingNextMonth();
        bsShowingNextYear = dataStore.getBsShowingNextYear();
    }

    /**
     * Re-reads the store and then notifies, so that the GridView calls getView again for all 42
     * cells.
     */
    public void refresh(){
        loadStoreState(dataStore);
        notifyDataSetChanged();
    }

    @Override
    public int getCount(){
        // Six rows of seven columns, whatever the month length, so every month fits together with
        // its overflow days.
        return 42;
    }

    @Override
    public Object getItem(int position){
        // Cell content is derived from position and the copied month state, not from item objects,
        // so getItem and getItemId return placeholders.
        return null;
    }

    @Override
    public long getItemId(int position){
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        CellHolder cellHolder;
        // A CellHolder is created once per inflated view and kept as its tag, so recycled views
        // skip the findViewById lookups.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.convertview_calendar_grid,parent,false);
            cellHolder = new CellHolder();
            cellHolder.bsDayText = (TextView) convertView.findViewById(R.id.grid_cell_day_bs);
            cellHolder.adDayText = (TextView) convertView.findViewById(R.id.grid_cell_day_ad);
            cellHolder.eventMarker = convertView.findViewById(R.id.has_event);
            cellHolder.cellLayout=(RelativeLayout) convertView.findViewById(R.id.relativeLayoutCalendarGridCell);
            convertView.setTag(cellHolder);
        }else{
            cellHolder = (CellHolder) convertView.getTag();
        }
        //  If Landscape then calculate the height of each row
        if (Utils.getScreenSize(context.getApplicationContext())>0 && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            cellHolder.cellLayout=(RelativeLayout) convertView.findViewById(R.id.relativeLayoutCalendarGridCell);
            ViewGroup.LayoutParams layoutParams = cellHolder.cellLayout.getLayoutParams();
            layoutParams.height = parent.getHeight() / 6 - 2;
            cellHolder.cellLayout.setLayoutParams(layoutParams);
        }
        //  Landscape Resize Ends

        int bsDay = 0;
        // bsShowingStartDow is the 1-based cell number of day 1, because the current-month branch
        // starts where position + 1 equals it.
        int currentDow = bsShowingStartDow;
        int currentDate = position + 1;
        // Views are recycled, so colours, the cell background and the event marker are reset on
        // every bind before a branch styles the cell. Without this reset, a previous cell's
        // holiday or event styling would carry over.
        cellHolder.bsDayText.setTextColor(primaryTextColor);
        cellHolder.adDayText.setTextColor(primaryTextColor);
        cellHolder.cellLayout.setBackgroundColor(cellBackgroundColor);
        cellHolder.eventMarker.setVisibility(View.GONE);
        int daysInPreviousMonth = bsShowingPreviousDaysInMonth;
        if(currentDate < currentDow){
            // previous month
            bsDay = daysInPreviousMonth - currentDow + 1 + currentDate;
            cellHolder.bsDayText.setTextColor(mutedTextColor);
            cellHolder.adDayText.setTextColor(mutedTextColor);
            convertView.setBackgroundColor(rowBackgroundColor);
            // check if holiday
            String bsDate = DataStore.pad(bsDay) + DataStore.pad(bsShowingPreviousMonth) + bsShowingPreviousYear;
            if(dataStore.isHoliday(bsDate)){
                cellHolder.bsDayText.setTextColor(holidayColor);
                cellHolder.adDayText.setTextColor(mutedTextColor); // keep it muted so you may still know these are not of current month
            }
            //check if event
            if(dataStore.hasEvent(bsDate)){
                cellHolder.eventMarker.setVisibility(View.VISIBLE);
                // setBackground only exists from API 16 (Jelly Bean), so older devices use the
                // deprecated setBackgroundDrawable. The same split appears in every branch below.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    //noinspection deprecation
                    cellHolder.eventMarker.setBackgroundDrawable(eventDrawable);
                else
                    cellHolder.eventMarker.setBackground(eventDrawable);
            }
            //check if saturday
            if(currentDate % 7 == 0) {
                cellHolder.bsDayText.setTextColor(holidayColor);
                cellHolder.adDayText.setTextColor(mutedTextColor); // keep it muted so you may still know these are not of current month
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    //noinspection deprecation
                    cellHolder.eventMarker.setBackgroundDrawable(holidayEventDrawable);
                else
                    cellHolder.eventMarker.setBackground(holidayEventDrawable);
            }
            // Show type -1, 0 or 1 marks a previous-, current- or next-month cell, and
            // tagScrollPos holds the BS day shown in that cell.
            convertView.setTag(R.id.tagShowType, -1);
            convertView.setTag(R.id.tagScrollPos, bsDay);
        }
        // Current-month cells run from the start cell through start + days - 1. For example, start
        // 3 with 31 days covers cells 3 to 33.
        if(currentDate >= currentDow && currentDate < currentDow + bsShowingDaysInMonth){
            // current month
            bsDay = currentDate - currentDow + 1;
            // The today highlight needs the displayed month and year to match today's, not only
            // the day number.
            if(bsDay == bsCurrentDay && bsCurrentMonth == bsShowingMonth && bsCurrentYear == bsShowingYear){
                // today
                ((View)cellHolder.bsDayText.getParent()).setBackgroundColor(ContextCompat.getColor(context,R.color.green_100));
            }

            // tag holds the zero-based day index and the padded BS date
            String calendarDaysName=(bsDay - 1) + "~" + DataStore.pad(bsDay) + DataStore.pad(bsShowingMonth) + bsShowingYear ;
            cellHolder.bsDayText.setTag(calendarDaysName);
            String bsDate = DataStore.pad(bsDay) + DataStore.pad(bsShowingMonth) + bsShowingYear;
            if(dataStore.isHoliday(bsDate)){
                // Current-month holidays turn both numbers fully red, using Color.RED rather than
                // holidayColor.
                cellHolder.bsDayText.setTextColor(Color.RED);
                cellHolder.adDayText.setTextColor(Color.RED);
            }
            // The marker is red on holidays and black on other event days. The black drawable is
            // fetched again on every bind instead of being cached like the other two.
            if(dataStore.hasEvent(bsDate)){
                cellHolder.eventMarker.setVisibility(View.VISIBLE);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    if (dataStore.isHoliday(bsDate)) {
                        //noinspection deprecation
                        cellHolder.eventMarker.setBackgroundDrawable(holidayEventDrawable);
                    } else {
                        //noinspection deprecation
                        cellHolder.eventMarker.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.circle_black_has_event));
                    }
                } else {
                    if (dataStore.isHoliday(bsDate)) {
                        cellHolder.eventMarker.setBackground(holidayEventDrawable);
                    }else {
                        cellHolder.eventMarker.setBackground(ContextCompat.getDrawable(context,R.drawable.circle_black_has_event));
                    }
                }
            }
            //check if saturday
            if(currentDate % 7 == 0) {
                cellHolder.bsDayText.setTextColor(Color.RED);
                cellHolder.adDayText.setTextColor(Color.RED);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    cellHolder.eventMarker.setBackgroundDrawable(holidayEventDrawable);
                } else
                    cellHolder.eventMarker.setBackground(holidayEventDrawable);
            }
            convertView.setTag(R.id.tagShowType, 0);
            convertView.setTag(R.id.tagScrollPos, bsDay);
        }
        // Next-month days count up from 1. For example, start 3 with 31 days makes cell 34 show 34
        // + 1 - 34 = 1.
        if(currentDate >= currentDow + bsShowingDaysInMonth){
            // next month
            bsDay = currentDate + 1 - (currentDow + bsShowingDaysInMonth);
            cellHolder.bsDayText.setTextColor(mutedTextColor);
            cellHolder.adDayText.setTextColor(mutedTextColor);
            convertView.setBackgroundColor(rowBackgroundColor);
            String bsDate = DataStore.pad(bsDay) + DataStore.pad(bsShowingNextMonth) + bsShowingNextYear;
            // Next-month holidays stay muted, so they look no different from other next-month
            // days.
            if(dataStore.isHoliday(bsDate)){
                cellHolder.bsDayText.setTextColor(mutedTextColor);
                cellHolder.adDayText.setTextColor(mutedTextColor);
            }
            if(dataStore.hasEvent(bsDate)){
                cellHolder.eventMarker.setVisibility(View.VISIBLE);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    //noinspection deprecation
                    cellHolder.eventMarker.setBackgroundDrawable(eventDrawable);
                else
                    cellHolder.eventMarker.setBackground(eventDrawable);
            }
            //check if saturday
            if(currentDate % 7 == 0) {
                // In the next-month area, the seventh column gets holidayColor on both the BS and
                // the AD number, unlike the previous-month area, where the AD number stays muted.
                cellHolder.bsDayText.setTextColor(holidayColor);
                cellHolder.adDayText.setTextColor(holidayColor);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    //noinspection deprecation
                    cellHolder.eventMarker.setBackgroundDrawable(holidayEventDrawable);
                else
                    cellHolder.eventMarker.setBackground(holidayEventDrawable);
            }
            convertView.setTag(R.id.tagShowType, 1);
            convertView.setTag(R.id.tagScrollPos, bsDay);
        }
        // compute ad day from the ad start day of the showing month
        int adDay = dataStore.getAdShowingStartDay() + currentDate - currentDow;
        // The month argument is zero-based, hence the -1. When the AD month overflows, the cell
        // falls in the next AD month, so that month's days are counted from its first.
        int adDaysInMonth = dataStore.getAdDaysInMonth(dataStore.getAdShowingStartYear(),dataStore.getAdShowingStartMonth() - 1);
        // The overflow is subtracted only once, which covers one AD month boundary. For example,
        // with a start day of 14 and a 30-day AD month, the cell 20 after day 1 gives 34, shown as
        // 4.
        if(adDay > adDaysInMonth){
            adDay -= adDaysInMonth;
        }
        // update calendar cell
        cellHolder.bsDayText.setText("" + Utils.getNumber(bsDay, Utils.getLocale(context),false));
        cellHolder.adDayText.setText(String.valueOf(adDay));
        return convertView;
    }

    final static class CellHolder{
        public TextView bsDayText;
        public TextView adDayText;
        public View eventMarker;
        public RelativeLayout cellLayout;
    }

}
