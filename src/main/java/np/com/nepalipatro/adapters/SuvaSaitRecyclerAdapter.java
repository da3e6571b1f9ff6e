/*
 * Lists one row for each index of two parallel lists, a title and a month, under sticky headers
 * grouped by title. Each row shows the month name and a wrapping set of square day cells. The day
 * numbers for a row come from mSaitDates under the key made by joining that index's title and
 * month strings. Tapping a day opens DayDetailsActivity with that date as ddmmyyyy. Headers show
 * one of the two "~"-separated parts of the title, depending on the app language.
 */
package np.com.nepalipatro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.DayDetailsActivity;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.Utils;

public class SuvaSaitRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

    private final Activity mActivity;
    /**
     * mSaitTitle and mSaitMonth are read at the same index, so both need at least getItemCount
     * entries; the lists are stored by reference as passed.
     */
    private List<String> mSaitTitle = new ArrayList<>();
    private List<String> mSaitMonth = new ArrayList<>();
    /**
     * Keyed by title plus month, with day numbers as inner keys kept in insertion order; the inner
     * values are not read in this adapter.
     */
    private HashMap<String, LinkedHashMap<String, String>> mSaitDates = new HashMap<>();
    /**
     * Side length in pixels of every day cell, fixed once in the constructor.
     */
    private final float pxValue;
    private final String mYear;

    public SuvaSaitRecyclerAdapter(Activity activity, List<String> saitTitle, List<String> saitMonth, HashMap<String, LinkedHashMap<String, String>> saitDates, String Year) {

        mActivity = activity;
        mSaitDates = saitDates;
        mSaitMonth = saitMonth;
        mSaitTitle = saitTitle;
        mYear = Year;

        // Day cell size depends on the screen size category (0 small, 1 medium, 2 large)
        switch (Utils.getScreenSize(mActivity.getApplicationContext())) {
            case 0:
                pxValue = Utils.convertPxFromDp(mActivity.getApplicationContext(), 35);
                break;
            case 1:
                pxValue = Utils.convertPxFromDp(mActivity.getApplicationContext(), 40);
                break;
            case 2:
                pxValue = Utils.convertPxFromDp(mActivity.getApplicationContext(), 60);
                break;
            default:
                pxValue = Utils.convertPxFromDp(mActivity.getApplicationContext(), 35);
                break;
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.convertview_suva_sait, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).textViewSuvaSaitMonth.setText(DataStore.getBsMonth(mActivity, Integer.parseInt(mSaitMonth.get(position))));

        ((ViewHolder) holder).flowLayoutSuvaSait.removeAllViews();

        // Title "A~B" and month "3" look up the key "A~B3", so every title and month pair shown
        // must have an entry in mSaitDates; days appear in the map's insertion order.
        for (Map.Entry<String, String> entry : mSaitDates.get(mSaitTitle.get(position) + mSaitMonth.get(position)).entrySet()) {

            LayoutInflater inflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The key is the day number. Day and month are padded to ddmmyyyy, so day "5", month
            // "3" and year "2075" give "05032075".
            final String bsDate = DataStore.pad(Integer.parseInt(entry.getKey())) + DataStore.pad(Integer.parseInt(mSaitMonth.get(position))) + mYear;

            TextView view = (TextView) inflater.inflate(R.layout.convertview_suva_sait_day, null);
            view.setText(Utils.getNumber(Integer.parseInt(entry.getKey()), Utils.getLocale(mActivity), false));
            // Each cell is a pxValue square with 5-pixel margins, since setMargins takes raw
            // pixels rather than dp.
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams((int) pxValue, (int) pxValue);
            layoutParams.setMargins(5, 5, 5, 5);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detailIntent = new Intent(mActivity.getApplicationContext(), DayDetailsActivity.class);
                    detailIntent.putExtra("bsdate", bsDate);
                    // The result comes back to the hosting activity's onActivityResult with
                    // request code 1000.
                    mActivity.startActivityForResult(detailIntent, 1000);
                }
            });
            ((ViewHolder) holder).flowLayoutSuvaSait.addView(view, layoutParams);
        }

    }


    /**
     * Rows with equal titles get the same id, so the sticky-header library draws one header over a
     * run of consecutive rows that share a title.
     */
    @Override
    public long getHeaderId(int i) {
        return Math.abs(mSaitTitle.get(i).hashCode());
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.convertview_suva_sait_header, viewGroup, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // A title "A~B" shows "A" when the app language is English and "B" for any other language.
        String stringsValue = mSaitTitle.get(position);
        String[] stringsValues = stringsValue.split("~");
        TextView textView = (TextView) viewholder.itemView.findViewById(R.id.textViewSuvaSaitTitle);
        if (Utils.getLanguage(mActivity) == Constants.Languages.ENGLISH) {
            textView.setText(stringsValues[0]);
        } else {
            textView.setText(stringsValues[1]);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the title list alone.
        return mSaitTitle.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final AutofitTextView textViewSuvaSaitMonth;

        public final FlowLayout flowLayoutSuvaSait;

        public ViewHolder(View convertView) {
            super(convertView);

            textViewSuvaSaitMonth = (AutofitTextView) convertView.findViewById(R.id.textViewSuvaSaitMonth);
            flowLayoutSuvaSait = (FlowLayout) convertView.findViewById(R.id.flowLayoutSuvaSait);
        }


    }
}
