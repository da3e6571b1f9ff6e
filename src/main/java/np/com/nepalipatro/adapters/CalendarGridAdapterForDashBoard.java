/*
 * Shows a precomputed list of CalendarGrid cells for the dashboard month view, one TextView per
 * cell. The list comes from the constructor or refresh, and getView reads each cell's date text
 * and its current-month and current-day flags. Tapping a cell starts DayDetailsActivity with that
 * cell's BS date through startActivityForResult with request code 1000. That call casts the
 * context to MainActivity2, so the adapter must be built with that activity.
 */
package np.com.nepalipatro.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.DayDetailsActivity;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.utils.CalendarGridCalculator;

public class CalendarGridAdapterForDashBoard extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private List<CalendarGridCalculator.CalendarGrid> cells;
    private final int whiteColor;
    private final  int highlightColor;
    private final  int mutedColor;
    /**
     * The context has to be a MainActivity2, because the click handler casts it to start the
     * details screen for a result.
     */
    public CalendarGridAdapterForDashBoard(Context context, List<CalendarGridCalculator.CalendarGrid>  values){
        this.context=context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cells=values;
       whiteColor = ContextCompat.getColor(context,R.color.white);
        highlightColor = ContextCompat.getColor(context,R.color.green_a700);
        mutedColor = ContextCompat.getColor(context,R.color.grey_400);
    }

    /**
     * Replaces the whole list and triggers a full rebind. The list is kept, not copied.
     */
    public void refresh(List<CalendarGridCalculator.CalendarGrid>  values){
        this.cells=values;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list shows an empty grid rather than throwing.
        if (cells!=null) {
            return cells.size();
        }else{
            return 0;
        }
    }

    @Override
    public CalendarGridCalculator.CalendarGrid getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list's hashCode depends on its elements, so ids change whenever the cells change.
        // hasStableIds is not overridden, so the adapter still reports ids as unstable.
        return cells.hashCode() +position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CalendarGridCalculator.CalendarGrid grid =getItem(position);
        DayCellHolder cellHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.new_convertview_calendar_grid,parent,false);
            cellHolder=new DayCellHolder();
            cellHolder.textView = (TextView) convertView.findViewById(R.id.grid_cell_day_bs);
            convertView.setTag(cellHolder);
        }else{
            cellHolder = (DayCellHolder) convertView.getTag();
        }
        // The listener is set again on every bind so that a recycled view opens the date of the
        // cell it now shows, not the cell it was created for.
        cellHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DayDetailsActivity.class);
                // DayDetailsActivity receives the BS date under the extra key "bsdate".
                intent.putExtra("bsdate",grid.getBsdate());
                ((MainActivity2)context).startActivityForResult(intent,1000);
            }
        });
        // Every branch sets a background because views are recycled. Otherwise a view that showed
        // the highlighted current day would keep its green background.
        if (grid.iscurrentMonth()) {

            cellHolder.textView.setTextColor(whiteColor);
            if(grid.iscurrentDay()){
                cellHolder.textView.setBackgroundColor(highlightColor);
            }else {
                cellHolder.textView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        else {
            cellHolder.textView.setTextColor(mutedColor);
            cellHolder.textView.setBackgroundColor(Color.TRANSPARENT);
        }
        cellHolder.textView.setText(grid.getDate());
        return convertView;
    }
    final static class DayCellHolder{
        public TextView textView;
    }
}
