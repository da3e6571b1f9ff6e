/*
 * Shows a dialog with a toggle and year, month and day spinners, and reports the chosen date to a
 * ReadyListener as a string. onCreate wires the views and buttons. It then calls
 * populateYearMonth, which fills year and month for the toggle's mode and calls populateDays to
 * size the day list from the DataStore month length. These methods share the isFirstLoad flag.
 * While it is true, the day spinner jumps to today's day instead of keeping its position, and year
 * or month changes do not rebuild the days.
 */
package np.com.nepalipatro;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import np.com.nepalipatro.utils.Utils;

final class DialogDateSelector extends Dialog {

	/**
	 * Callback that receives the date string only when OK passes the range check; the cancel
	 * button never calls it.
	 */
	public interface ReadyListener {
		void ready(final String date);
	}

	private final ReadyListener readyListener;
	private final DataStore dataStore;
	private final FragmentActivity activity;
	private ToggleButton adBsToggle;
	private Spinner yearPicker;
	private Spinner monthPicker;
	private Spinner dayPicker;
	/**
	 * True while the spinners are being refilled: populateDays reads it to pick today's day, and
	 * the spinner listeners read it to skip rebuilding days. Every populateYearMonth call ends
	 * with it set to false.
	 */
	private Boolean isFirstLoad = true;

	public DialogDateSelector(FragmentActivity activity, ReadyListener readyListener) {
		super(activity);
		this.activity = activity;
		this.readyListener = readyListener;
		// The application context must be the App class for this cast to succeed.
		this.dataStore = ((App) activity.getApplicationContext()).getDataStore();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_date_selector);

		((TextView) findViewById(R.id.headText)).setText(activity.getString(R.string.choose_date));

		adBsToggle = (ToggleButton) findViewById(R.id.toggleButtonADBS);
		yearPicker = (Spinner) findViewById(R.id.spinnerYearPicker);
		monthPicker = (Spinner) findViewById(R.id.spinnerMonthPicker);
		dayPicker = (Spinner) findViewById(R.id.spinnerDayPicker);

		Button doneBtn = (Button) findViewById(R.id.buttonGo);
		doneBtn.setText(activity.getString(R.string.ok));
		doneBtn.setOnClickListener(new ConfirmListener());

		Button cancelBtn = (Button) findViewById(R.id.buttonCancel);
		cancelBtn.setText(activity.getString(R.string.cancel));
		cancelBtn.setOnClickListener(new CancelListener());

		// Must run after the spinner fields are assigned above, since it reads and fills all of
		// them.
		populateYearMonth();

		final DialogDateSelector selector = this;

		adBsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching mode resets the flag and drops the old listeners first, so the refill
				// lands on today's date in the new calendar and no listener rebuilds days while
				// the adapters are being replaced.
				isFirstLoad = true;
				yearPicker.setOnItemSelectedListener(null);
				monthPicker.setOnItemSelectedListener(null);
				selector.populateYearMonth();
			}
		});

	}

	/**
	 * Refills the year and month spinners for the current toggle state and selects today's year
	 * and month from DataStore. It builds the day list, and only then attaches the listeners and
	 * clears isFirstLoad.
	 */
	private void populateYearMonth() {
		List<String> spinnerArray = new ArrayList<>();
		// Checked mode lists 1999 to 2099 as numbers formatted for the app locale; unchecked lists
		// 1942 to 2043 as plain digits. populateDays and ConfirmListener turn a position back into
		// a year by adding these same starting years, so the two must change together.
		if (adBsToggle.isChecked()) {
			for (int i = 1999; i <= 2099; i++) {
				spinnerArray.add(Utils.getNumber(i, Utils.getLocale(getContext()), false) + "");
			}
		} else {
			for (int i = 1942; i <= 2043; i++) {
				spinnerArray.add(i + "");
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.custom_spinner_item, spinnerArray);
		adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_list);
		yearPicker.setAdapter(adapter);
		if (adBsToggle.isChecked()) {
			// The current year is formatted the same way as the list items so getPosition can
			// match it; a year outside the listed range makes getPosition return -1.
			yearPicker.setSelection(((ArrayAdapter) yearPicker.getAdapter()).getPosition(Utils.getNumber(dataStore.getBsCurrentYear(), Utils.getLocale(getContext()), false) + ""), false);
		} else {
			yearPicker.setSelection(((ArrayAdapter) yearPicker.getAdapter()).getPosition(dataStore.getAdCurrentYear() + ""), false);
		}
		List<String> spinnerArrayMonth = new ArrayList<>();
		if (adBsToggle.isChecked()) {
			for (int i = 0; i < 12; i++) {
				spinnerArrayMonth.add(DataStore.getBsMonth(activity, i + 1));
			}
		} else {
			for (int i = 0; i < 12; i++) {
				DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
				spinnerArrayMonth.add(symbols.getMonths()[i]);
			}
		}

		ArrayAdapter<String> adapterMonth = new ArrayAdapter<>(activity, R.layout.custom_spinner_item, spinnerArrayMonth);
		adapterMonth.setDropDownViewResource(R.layout.custom_spinner_dropdown_list);
		monthPicker.setAdapter(adapterMonth);
		if (adBsToggle.isChecked()) {
			// DataStore months are 1-based while spinner positions are 0-based, hence the minus
			// one; month 5 selects position 4.
			monthPicker.setSelection(dataStore.getBsCurrentMonth() - 1, false);
		} else {
			monthPicker.setSelection(dataStore.getAdCurrentMonth() - 1, false);
		}
		populateDays();

		final DialogDateSelector selector = this;

		// Attached after the initial selections, so only later picks by the user rebuild the day
		// list for the new year and month.
		yearPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (!isFirstLoad) {
					selector.populateDays();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		monthPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (!isFirstLoad) {
					selector.populateDays();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		isFirstLoad = false;
	}

	private void populateDays() {
		// Read before the adapter is replaced, so the user's day can be kept when the new month is
		// long enough.
		final int currentDaySelection = dayPicker.getSelectedItemPosition();
		int maxDay;
		if (adBsToggle.isChecked()) {
			// The year is recovered as position plus 1999, and the month as position plus one,
			// padded; positions 81 and 0 ask for year "2080" and month pad(1). The unchecked
			// branch passes position plus 1942 and the 0-based month position unchanged.
			maxDay = dataStore.getBsDaysInMonth("" + (yearPicker.getSelectedItemPosition() + 1999), "" + DataStore.pad(monthPicker.getSelectedItemPosition() + 1));
		} else {
			maxDay = dataStore.getAdDaysInMonth((yearPicker.getSelectedItemPosition() + 1942), monthPicker.getSelectedItemPosition());
		}
		List<String> spinnerArray = new ArrayList<>();
		for (int i = 1; i <= maxDay; i++) {
			if (adBsToggle.isChecked()) {
				spinnerArray.add(Utils.getNumber(i, Utils.getLocale(getContext()), false) + "");
			} else {
				spinnerArray.add(i + "");
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.custom_spinner_item, spinnerArray);
		adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_list);

		dayPicker.setAdapter(adapter);
		// On a fresh fill today's day is selected. Otherwise the old position is kept only if it
		// still exists: position 30 (day 31) is kept for a 31-day month, but for a 30-day month no
		// selection is set here.
		if (isFirstLoad) {
			if (adBsToggle.isChecked()) {
				dayPicker.setSelection(dataStore.getBsCurrentDay() - 1);
			} else {
				dayPicker.setSelection(dataStore.getAdCurrentDay() - 1);
			}
		} else if (currentDaySelection < maxDay) {
			dayPicker.setSelection(currentDaySelection);
		}
	}

	/**
	 * Closes the dialog without calling the ReadyListener.
	 */
	final class CancelListener implements View.OnClickListener {
		private DialogDateSelector dialog = DialogDateSelector.this;

		@Override
		public final void onClick(View v) {
			dialog.dismiss();
		}
	}

	final class ConfirmListener implements View.OnClickListener {
		private DialogDateSelector dialog = DialogDateSelector.this;

		@Override
		public final void onClick(View v) {
			// Day and month are rebuilt from 0-based positions plus one, then padded before being
			// joined into the result.
			String monthValue = DataStore.pad(dialog.monthPicker.getSelectedItemPosition() + 1);
			String dayValue = DataStore.pad(dialog.dayPicker.getSelectedItemPosition() + 1);
			String date;
			if (dialog.adBsToggle.isChecked()) {
				String year = (dialog.yearPicker.getSelectedItemPosition() + 1999) + "";
				// The year string followed by the padded month is parsed as one integer and
				// compared with the DataStore bounds; if pad(5) gives "05", year 2080 yields
				// 208005. Outside the bounds a toast is shown and the dialog stays open.
				if (Integer.parseInt(year + monthValue) < DataStore.CAL_MIN_MONTH_BS || Integer.parseInt(year + monthValue) > DataStore.CAL_MAX_MONTH_BS) {
					Toast.makeText(dialog.activity, "We don't have calendar for this date", Toast.LENGTH_SHORT).show();
					return;
				}
				// Checked mode returns day, month and year joined in that order.
				date = dayValue + monthValue + year;
			} else {
				String year = (dialog.yearPicker.getSelectedItemPosition() + 1942) + "";
				if (Integer.parseInt(year + monthValue) < DataStore.CAL_MIN_MONTH_AD || Integer.parseInt(year + monthValue) > DataStore.CAL_MAX_MONTH_AD) {
					Toast.makeText(dialog.activity, "We don't have calendar for this date", Toast.LENGTH_SHORT).show();
					return;
				}
				// Unchecked mode hands year, month and day to getBsByAd and passes on whatever
				// string it returns, so the listener receives the converted value rather than the
				// digits picked.
				date = dialog.dataStore.getBsByAd(year + monthValue + dayValue);
			}
			dialog.readyListener.ready(date);
			dialog.dismiss();
		}
	}
}
