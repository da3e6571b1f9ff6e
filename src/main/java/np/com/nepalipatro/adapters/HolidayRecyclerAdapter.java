/*
 * Lists a year's holidays grouped by Bikram Sambat month in a RecyclerView with sticky month
 * headers. Each adapter position is one month number from monthLists. Binding a row filters
 * holidaysLists to that month and inflates one child view per holiday into the row's container.
 * Each child opens DayDetailsActivity for its date. The header bound for a position is hidden when
 * that month has no holidays. RefreshContents swaps both lists and redraws everything, so callers
 * must pass new lists through it rather than editing the old ones.
 */
package np.com.nepalipatro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.DayDetailsActivity;
import np.com.nepalipatro.models.HolidaysModel.Holiday;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.Utils;

public class HolidayRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {
	/**
	 * Pixel size picked once from the screen-size class: 35dp for small and for any unrecognised
	 * class, 40dp for normal, 60dp for large.
	 */
	private final float pxValue;
	private List<Integer> monthLists = new ArrayList<>();
	private final Activity mActivity;
	private String mYear;
	private HashMap<String, LinkedHashMap<String, String>> mSaitDates = new HashMap<>();
	private List<Holiday> holidaysLists = new ArrayList<>();

	public HolidayRecyclerAdapter(Activity activity, List<Integer> monthLists, List<Holiday> holidaysLists, String year) {
		mActivity = activity;
		this.monthLists = monthLists;
		this.holidaysLists = holidaysLists;
		this.mYear = year;

		// screen size class: 0 small, 1 normal, 2 large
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

	/**
	 * Scans the whole list on every call and keeps the original order. The match is a
	 * case-insensitive string comparison, not a numeric one, so a holiday whose month is stored as
	 * "04" is not found for the argument "4". Returns an empty list when nothing matches.
	 */
	public List<Holiday> getHolidayByMonth(String month) {
		List<Holiday> holidays = new ArrayList<Holiday>();
		int i;
		for (i = 0; i < holidaysLists.size(); i++) {
			if (holidaysLists.get(i).getBs().getMonth().equalsIgnoreCase(String.valueOf(month))) {
				holidays.add(holidaysLists.get(i));
			}
		}
		return holidays;
	}

	@Override
	public int getItemCount() {
		// Rows are counted per month, not per holiday, so a month without holidays still takes a
		// row with an empty container.
		return monthLists.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.convertview_holiday, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		try {
			((ViewHolder) holder).layoutHolidays.removeAllViews();
			final List<String> sait = new ArrayList<>();
			// The position's month number becomes a string such as "4" before filtering, so stored
			// months must use the same form.
			List<Holiday> list = getHolidayByMonth(String.valueOf(monthLists.get(position)));
			for (Holiday holiday : list) {
				LayoutInflater factory = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				/** get data **/
				final String bsDate = DataStore.pad(Integer.parseInt(holiday.getBs().getDay())) + DataStore.pad(Integer.parseInt(holiday.getBs().getMonth())) + holiday.getBs().getYear();
				// Only the ENGLISH language setting picks English text; every other setting falls
				// back to the Nepali fields. The tithi and weekday lines below follow the same
				// rule.
				final String description = Utils.getLanguage(mActivity) == Constants.Languages.ENGLISH ? holiday.getEvent().getEventEn() : holiday.getEvent().getEventNp();
				String tithi = Utils.getLanguage(mActivity) == Constants.Languages.ENGLISH ? holiday.getTithi().getTithiEn() : holiday.getTithi().getTithiNp();
				// The AD date always uses the English short month name, whatever the language
				// setting, in the form "<month> <padded day>,<year>".
				final String en_date = DataStore.getAdMonthsShort(mActivity, holiday.getAd().getMonth(), Constants.Languages.ENGLISH) + " " + DataStore.pad(holiday.getAd().getDay()) + "," + holiday.getAd().getYear();
				String dow = Utils.getLanguage(mActivity) == Constants.Languages.ENGLISH ? holiday.getDow().getEn() : holiday.getDow().getNe();

				View  conv = factory.inflate(R.layout.convertview_holiday_day, null);


				// set data to view item
				final AutofitTextView holidayDate = (AutofitTextView) conv.findViewById(R.id.tv_holiday_day);
				final AutofitTextView holidayDescription = (AutofitTextView) conv.findViewById(R.id.tv_holiday_day_description);
				final AutofitTextView holidayTithi = (AutofitTextView) conv.findViewById(R.id.tv_holiday_tithi);
				final AutofitTextView holidaysAdDate = (AutofitTextView) conv.findViewById(R.id.tv_holiday_addate);
				final AutofitTextView holidayDow = (AutofitTextView) conv.findViewById(R.id.tv_holiday_dow);
				final LinearLayout container = (LinearLayout) conv.findViewById(R.id.layout_container);

				MaterialRippleLayout rippleLayout = (MaterialRippleLayout) conv.findViewById(R.id.container_holiday);

				holidayDate.setText(Utils.getNumber(Integer.parseInt(holiday.getBs().getDay()),Utils.getLocale(mActivity),false));
				holidayDescription.setText(description);
				holidaysAdDate.setText(en_date);
				holidayTithi.setText(tithi);
				holidayDow.setText(dow);

				rippleLayout.setRippleColor(0xFFF44336);

				// Request code 1000 makes the hosting activity's onActivityResult receive the
				// result. bsDate is captured per holiday, so each child opens its own day.
				container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity.getApplicationContext(), DayDetailsActivity.class);
						intent.putExtra("bsdate", bsDate);
						mActivity.startActivityForResult(intent, 1000);
					}
				});

				((ViewHolder) holder).layoutHolidays.addView(rippleLayout);
			}
		}catch (Exception e){

		}
	}


	@Override
	public long getHeaderId(int position) {
		// The header id is the month number itself, so positions that share a month share one
		// sticky header.
		return monthLists.get(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.convertview_holiday_header, parent, false);
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		String id = monthLists.get(position).toString();
		LinearLayout container = (LinearLayout) holder.itemView.findViewById(R.id.holiday_header_container);
		TextView textView = (TextView) holder.itemView.findViewById(R.id.textViewholidayTitle);
		// The month number is round-tripped through a string and back to an int to look up the
		// localized month name.
		textView.setText(DataStore.getBsMonth(mActivity,Integer.parseInt(id)));


		// A month with no holidays hides its header completely. The else branch shows it again,
		// since a recycled header may have been hidden earlier.
		if (getHolidayByMonth(monthLists.get(position).toString()).size() == 0) {
			container.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			holder.itemView.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			holder.itemView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces both lists by reference and the year label. notifyDataSetChanged then rebinds every
	 * row and every header, which also re-runs the header visibility check.
	 */
	public void RefreshContents(List<Integer> monthLists, List<Holiday> holidaysLists, String sheetName) {
		this.monthLists = monthLists;
		this.holidaysLists = holidaysLists;
		this.mYear = sheetName;
		notifyDataSetChanged();
	}


	/**
	 * Holds only the container into which onBindViewHolder adds one inflated view per holiday.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		LinearLayout layoutHolidays;

		public ViewHolder(final View convertView) {
			super(convertView);
			layoutHolidays = (LinearLayout) convertView.findViewById(R.id.layout_holidays_container);
		}
	}
}
