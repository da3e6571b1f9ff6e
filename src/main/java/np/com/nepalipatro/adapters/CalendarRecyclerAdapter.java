/*
 * Shows one calendar row per cursor row, with the weekday, day number, tithi, AD date and any
 * event, and colours rows red for the weekday test or a holiday and green for today. The
 * constructor starts with an empty cursor that has the six columns binding reads, and reload swaps
 * in a real one. Both refresh the data store and the today string that each row's ad_date is
 * compared with. Binding stores a key of day, padded month and year as a view tag, which the click
 * listener reads to open the day's details for a result. setBlinkItem marks one position to fade
 * out and in the next time it is bound.
 */
package np.com.nepalipatro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import me.grantland.widget.AutofitTextView;

import np.com.nepalipatro.App;
import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.DayDetailsActivity;
import np.com.nepalipatro.utils.Utils;

public class CalendarRecyclerAdapter extends RecyclerView.Adapter<CalendarRecyclerAdapter.ViewHolder> {
	/**
	 * Colours are resolved once in the constructor, so binding does no resource lookups per row.
	 */
	private final int COLOR_GREY_800, COLOR_GREY_600, COLOR_GREY_100;
	private final int COLOR_RED_700, COLOR_RED_500, COLOR_RED_200, COLOR_RED_100;
	private final int COLOR_GREEN_100;
	private final Context mContext;
	private final Activity mActivity;
	/**
	 * -1 matches no position, since adapter positions start at 0, so by default no row blinks.
	 */
	private int blinkItem = -1;
	private Cursor mCursor;
	private DataStore mDatastore;
	/**
	 * Today's Nepal date formatted as "MMMM d, yyyy" in English; a row whose trimmed ad_date
	 * equals it gets the green highlight.
	 */
	private String dt;

	public CalendarRecyclerAdapter(final Activity activity) {
		mActivity = activity;
		mContext = activity.getApplicationContext();
		// The empty cursor makes getItemCount return 0 until reload supplies data.
		mCursor = new MatrixCursor(new String[]{"dow", "dow_long", "date",
				"tithi", "event", "ad_date"});
		setDb();
		COLOR_GREY_800 = ContextCompat.getColor(mContext, R.color.grey_800);
		COLOR_GREY_600 = ContextCompat.getColor(mContext, R.color.grey_600);
		COLOR_GREY_100 = ContextCompat.getColor(mContext, R.color.grey_100);
		COLOR_RED_700 = ContextCompat.getColor(mContext, R.color.red_700);
		COLOR_RED_500 = ContextCompat.getColor(mContext, R.color.red_500);
		COLOR_RED_200 = ContextCompat.getColor(mContext, R.color.red_200);
		COLOR_RED_100 = ContextCompat.getColor(mContext, R.color.red_100);
		COLOR_GREEN_100 = ContextCompat.getColor(mContext, R.color.green_100);
	}

	/**
	 * setDb runs first so the today string is recomputed, and a reload after the day changes
	 * highlights the new day. The new cursor must carry the same column names that binding reads.
	 */
	public void reload(final Cursor mcursor) {
		setDb();
		mCursor = mcursor;
		notifyDataSetChanged();
	}

	private void setDb() {
		mDatastore = ((App)  mContext.getApplicationContext()).getDataStore();
		dt = (String) mDatastore.getNepalDateTime(mContext, "MMMM d, yyyy", Locale.ENGLISH);
	}

	/**
	 * Only stores the position; the blink happens when that position is next bound, so the caller
	 * must cause a rebind.
	 */
	public void setBlinkItem(final int item) {
		blinkItem = item;
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.convertview_calendar_events, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		try {
			// The row fades from opaque to clear over 150 ms and repeats 10 times; the later
			// REVERSE repeat mode is the one in effect, so it fades back in between repeats.
			if (blinkItem == position) {
				Animation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(150); //You can manage the time of the blink with this parameter
				anim.setRepeatMode(AlphaAnimation.RESTART);
				anim.setRepeatCount(10);
				anim.setInterpolator(new LinearInterpolator());
				anim.setRepeatMode(AlphaAnimation.REVERSE);
				holder.linearLayoutCalendarViewHolder.setAnimation(anim);

				blinkItem = 33;
			}
			// Move cursor to position
			mCursor.moveToPosition(position);

			// The cursor's date text followed by DataStore.pad of the showing month and then the
			// showing year. This key is both the click tag and the holiday lookup.
			final String date = mCursor.getString(mCursor.getColumnIndex("date")) + DataStore.pad(mDatastore.getBsShowingMonth()) + mDatastore.getBsShowingYear();
			// The click handler reads this tag, so it is set as soon as the key is known: a row
			// whose later binding fails still opens its own day.
			holder.linearLayoutCalendarViewHolder.setTag(R.id.tag_bs, date);

			// Holders are recycled, so every colour and background is reset to the plain look
			// first; otherwise a row reused from a red or green day would keep that colour.
			holder.textViewDate.setTextColor(COLOR_GREY_800);
			holder.textViewDow.setTextColor(COLOR_GREY_600);
			holder.textViewEvent.setTextColor(COLOR_GREY_800);
			holder.textViewTithi.setTextColor(COLOR_GREY_600);
			holder.textViewAdDate.setTextColor(COLOR_GREY_600);
			holder.linearLayoutCalendarDate.setBackgroundColor(COLOR_GREY_100);
			holder.linearLayoutCalendarViewHolder.setBackgroundColor(Color.TRANSPARENT);
			holder.linearLayoutCalendarDescription.setBackgroundColor(Color.TRANSPARENT);
			final String dow = mCursor.getString(mCursor.getColumnIndex("dow"));
			holder.textViewDow.setText(dow);
			// The date column is parsed as an integer and rendered by Utils.getNumber in the app's
			// locale; non-numeric text throws and the catch below leaves the rest of the row
			// unbound.
			holder.textViewDate.setText(Utils.getNumber(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("date"))), Utils.getLocale(mContext), false));
			holder.textViewTithi.setText(mCursor.getString(mCursor.getColumnIndex("tithi")));
			holder.textViewAdDate.setText(mCursor.getString(mCursor.getColumnIndex("ad_date")));

			// Get event
			String event = "";
			// Event text of length 0 or 1 counts as no event, and the event line is hidden.
			if (mCursor.getString(mCursor.getColumnIndex("event")).length() > 1) {
				event = mCursor.getString(mCursor.getColumnIndex("event"));
			}
			if (event.equals("")) {
				holder.textViewEvent.setVisibility(View.GONE);
			} else {
				holder.textViewEvent.setVisibility(View.VISIBLE);
				// The markers "~GH" and "~null" are removed from the shown text.
				holder.textViewEvent.setText(event.replaceAll("~GH", "").replaceAll("~null", ""));
			}
			final Boolean isHoliday = mDatastore.isHoliday(date);

			// Red text applies when the weekday is SAT in any case, matches either Devanagari
			// form, or isHoliday is true. Only non-holiday rows also get the red backgrounds;
			// holiday rows keep the grey and transparent ones.
			if (dow.toUpperCase().equals("SAT") || dow.equals("शनि") || dow.equals("शिन") || isHoliday) {
				holder.textViewDate.setTextColor(COLOR_RED_700);
				holder.textViewDow.setTextColor(COLOR_RED_500);
				holder.textViewEvent.setTextColor(COLOR_RED_700);
				holder.textViewTithi.setTextColor(COLOR_RED_500);
				holder.textViewAdDate.setTextColor(COLOR_RED_500);
				if (!isHoliday) {
					holder.linearLayoutCalendarDate.setBackgroundColor(COLOR_RED_200);
					holder.linearLayoutCalendarDescription.setBackgroundColor(COLOR_RED_100);
				}
			}

			// This runs last, so today's green description background overrides a red one set
			// above.
			if (mCursor.getString(mCursor.getColumnIndex("ad_date")).trim().equals(dt.trim())) {
				holder.linearLayoutCalendarDescription.setBackgroundColor(COLOR_GREEN_100);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public int getItemCount() {
        return (mCursor != null) ? mCursor.getCount() : 0;
	}

	/**
	 * Non-static so the click listener can use the adapter's context and activity.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public final TextView textViewDate, textViewDow, textViewTithi, textViewAdDate;
		public final AutofitTextView textViewEvent;
		public final LinearLayout linearLayoutCalendarViewHolder, linearLayoutCalendarDate, linearLayoutCalendarDescription;

		public ViewHolder(View convertView) {
			super(convertView);

			textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
			textViewDow = (TextView) convertView.findViewById(R.id.textViewDow);
			textViewEvent = (AutofitTextView) convertView.findViewById(R.id.textViewEvent);
			textViewTithi = (TextView) convertView.findViewById(R.id.textViewTithi);
			textViewAdDate = (TextView) convertView.findViewById(R.id.textViewAdDate);
			linearLayoutCalendarDate = (LinearLayout) convertView.findViewById(R.id.linearLayoutCalendarDate);
			linearLayoutCalendarDescription = (LinearLayout) convertView.findViewById(R.id.linearLayoutCalendarDescription);
			linearLayoutCalendarViewHolder = (LinearLayout) convertView.findViewById(R.id.linearLayoutCalendarViewHolder);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// Reads the tag that binding sets right after the key is known.
					String dateString = view.getTag(R.id.tag_bs).toString();
					// The result for request code 1000 comes back to the hosting activity's
					// onActivityResult.
					Intent intent = new Intent(mContext, DayDetailsActivity.class);
					intent.putExtra("bsdate", dateString);
					mActivity.startActivityForResult(intent, 1000);
				}
			});
		}
	}
}
