/*
 * Shows search suggestions from a Cursor in a RecyclerView, one row per cursor row, or a single
 * message row when there is no cursor or it has no rows. getItemViewType and getItemCount test the
 * cursor the same way, so onCreateViewHolder and onBindViewHolder pick the matching holder. Each
 * data row reads its text from SearchManager suggestion columns and loads a round image keyed by
 * the row id. Taps go to the registered OnItemClickListener with a type tag and the row's intent
 * extra data. A cursor passed to setCursor shows on screen only after reload.
 */
package np.com.nepalipatro.adapters;

import android.app.Activity;
import android.app.SearchManager;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import np.com.nepalipatro.R;
import np.com.nepalipatro.utils.CircleTransform;
import np.com.nepalipatro.utils.HttpRequest;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final int EMPTY_VIEW = 10;

    /**
     * Text for the empty row, read at bind time, so set it before calling reload to change what
     * the empty row says.
     */
    private String displayMessage;

    private static final int DATA_VIEW = 11;

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    private Cursor mCursor;

    private final Activity mActivity;

    public SearchAdapter(Cursor cursor, Activity activity) {
        mCursor = cursor;
        mActivity = activity;
    }

    /**
     * Ignores the argument and passes true, so stable ids are switched on whatever a caller asks
     * for.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    /**
     * Only swaps the reference, so call reload afterwards to make the RecyclerView re-query counts
     * and rebind.
     */
    public void setCursor(Cursor cursor) {
        mCursor = cursor;
    }

    /**
     * With a null or zero-row cursor every position is EMPTY_VIEW, and getItemCount reports 1 in
     * that case, so exactly one empty row is drawn.
     */
    @Override
    public int getItemViewType(int position) {
        if (mCursor == null) {
            return EMPTY_VIEW;
        } else if (mCursor.getCount() == 0) {
            return EMPTY_VIEW;
        } else {
            return DATA_VIEW;
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == DATA_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.convertview_importantdays_home, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
            return new EmptyViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case EMPTY_VIEW:
                final EmptyViewHolder emptyViewHolder = ((EmptyViewHolder) holder);
                emptyViewHolder.textViewEmpty.setText(displayMessage);
                break;
            case DATA_VIEW:
                final ViewHolder dataViewHolder = ((ViewHolder) holder);

                // Positions map one-to-one onto cursor rows, so position 0 binds the first row;
                // the getColumnIndex lookups below expect each of these column names to exist in
                // the cursor.
                mCursor.moveToPosition(position);
                final String id = mCursor.getString(mCursor.getColumnIndex("_id"));
                final String title = mCursor.getString(mCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
                final String date = mCursor.getString(mCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2));
                final String days = mCursor.getString(mCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1));
                final String extraData = mCursor.getString(mCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));

                // Image errors are caught and dropped so they do not stop the text fields below
                // from being set; the request uses the row's _id plus HttpRequest's app-info
                // section, shows the blank drawable while loading and applies CircleTransform.
                try {
                    Picasso.with(mActivity.getApplicationContext()).load("https://calendar.example/calendar/getimageeid/id/" + id + HttpRequest.getAppInfoUrlSection(mActivity)).placeholder(R.drawable.blank).transform(new CircleTransform()).into(dataViewHolder.imImage);
                } catch (Exception ex) {

                }
                try {
                    // Only the text before the first hyphen is shown, so "Holiday-Extra" displays
                    // "Holiday".
                    dataViewHolder.textViewImportantEvent.setText(title.split("-")[0]);
                    dataViewHolder.textViewImportantDate.setText(date);
                    String[] splitDays = days.split(" ");
                    // The days column is split at its first space into a value and a label: "12
                    // days left" puts "12" in the days-left view and "days left" in the label,
                    // while a value with no space, such as "5", fills the days-left view and
                    // clears the label.
                    if (splitDays.length > 1) {

                        String[] daysValue = days.split(" ", 2);
                        dataViewHolder.textViewImportantDaysLeft.setText(daysValue[0]);
                        dataViewHolder.textViewImportantDaysLeftLabel.setText(daysValue[1]);
                    } else {
                        dataViewHolder.textViewImportantDaysLeft.setText(days);
                        dataViewHolder.textViewImportantDaysLeftLabel.setText("");
                    }
                } catch (Exception ex) {

                }

                // Each clickable part sends the same extraData: the swipe days button and the left
                // ripple send "EVENT", and the swipe event button and the whole row send "DAYS".
                // Listeners are set again on every bind, so a recycled row reports its current
                // data.
                dataViewHolder.daysSwipeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick("EVENT", extraData);
                        }
                    }
                });
                dataViewHolder.eventSwipBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick("DAYS", extraData);
                        }
                    }
                });

                dataViewHolder.materialRippleLayoutLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick("EVENT", extraData);
                        }
                    }
                });

                dataViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick("DAYS", extraData);
                        }
                    }
                });
                break;
        }

    }

    @Override
    public int getItemCount() {
        // A cursor with 4 rows gives 4; a null cursor or one with 0 rows gives 1, for the empty
        // message row.
        return mCursor != null && mCursor.getCount() > 0 ? mCursor.getCount() : 1;
    }

    /**
     * Rebinds every row, picking up a cursor set with setCursor or a new displayMessage.
     */
    public void reload() {

        notifyDataSetChanged();
    }

    /**
     * Taps made before a listener is set are ignored, because each click handler checks for null.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Holder for the single message row inflated from empty_view.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public final TextView textViewEmpty;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            textViewEmpty = (TextView) itemView.findViewById(R.id.textViewEmpty);
        }
    }


    /**
     * Holder for a data row from convertview_importantdays_home; itemView is the convertView
     * passed to super, so lookups through itemView and through convertView search the same tree.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        public final TextView textViewImportantEvent;
        public final TextView textViewImportantDate;
        public final TextView textViewImportantDaysLeft;
        public final TextView textViewImportantDaysLeftLabel;

        public final ImageView imImage;
        public final View materialRippleLayoutDate;
        public final View materialRippleLayoutLeft;
        public final LinearLayout container;
        final SwipeHorizontalMenuLayout sml;
        final View daysSwipeBtn;
        final View eventSwipBtn;

        public ViewHolder(View convertView) {
            super(convertView);

            textViewImportantEvent = (TextView) convertView.findViewById(R.id.textViewImportantEvent);
            textViewImportantDate = (TextView) convertView.findViewById(R.id.textViewImportantDate);
            textViewImportantDaysLeft = (TextView) convertView.findViewById(R.id.textViewImportantDaysLeft);
            textViewImportantDaysLeftLabel = (TextView) convertView.findViewById(R.id.textViewImportantDaysLeftLabel);
            imImage = (ImageView) convertView.findViewById(R.id.imImage);
            materialRippleLayoutDate = convertView.findViewById(R.id.materialRippleLayoutDate);
            materialRippleLayoutLeft = convertView.findViewById(R.id.materialRippleLayoutLeft);


            container = (LinearLayout) convertView.findViewById(R.id.smContentView);
            sml = (SwipeHorizontalMenuLayout) itemView.findViewById(R.id.sml);

            daysSwipeBtn = itemView.findViewById(R.id.btSwipeDays);
            eventSwipBtn = itemView.findViewById(R.id.btSwipeEvent);

        }

    }


    private OnItemClickListener mItemClickListener;

    /**
     * The second argument carries the bound row's SUGGEST_COLUMN_INTENT_EXTRA_DATA value, and the
     * first is "EVENT" or "DAYS".
     */
    public interface OnItemClickListener {
        void onItemClick(String type, String date);
    }
}
