/*
 * A dialog lets the user pick a month and year in either the BS or the AD calendar, chosen by a
 * toggle, and always reports the pick to a ReadyListener as a BS month and year. The constructor
 * stores the BS month and year the DataStore is showing. onCreate wires the buttons and fills both
 * spinners, and every toggle change refills them. On Go, the spinner positions are turned back
 * into a year and month and checked against the DataStore's min and max. AD picks are then
 * converted to BS, and a pick out of range shows an error snackbar and leaves the dialog open.
 */
package np.com.nepalipatro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.SnackBar;
import np.com.nepalipatro.utils.Utils;

public class CalendarGoTo extends Dialog
{
	private final Context context;
	private final ReadyListener readyListener;
	private final DataStore dataStore;
	private ToggleButton adBsToggle;
	private Spinner monthSpinner;
	private Spinner yearSpinner;
	/**
	 * BS month, 1-based, and BS year taken from the DataStore at construction; populateSpinners
	 * uses them to preselect the spinners.
	 */
	private int showingMonth = 0;
	private int showingYear = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_goto);
		
		((Button)findViewById(R.id.buttonGo)).setOnClickListener(new GoClickListener());
		((Button)findViewById(R.id.buttonCancel)).setOnClickListener(new CancelClickListener());
		
		adBsToggle = (ToggleButton) findViewById(R.id.toggleButtonADBS);
		monthSpinner = (Spinner) findViewById(R.id.spinnerMonthPicker);
		yearSpinner = (Spinner) findViewById(R.id.spinnerYearPicker);
		
		populateSpinners();
		// Refilling on each toggle resets both spinners to their default selections, because a
		// year list in one calendar cannot stand for the other.
		adBsToggle.setOnCheckedChangeListener((toggleButton, checked) -> populateSpinners());

		new GTracker((App) ((Activity) context).getApplication()).sendScreenName("CALENDAR GOTO");
	}
	
	private void populateSpinners()
	{
		List<String> yearList = new ArrayList<>();
		
		if (adBsToggle.isChecked())
		{
			//todo hard coded values
			for (int i = 1999; i <= 2099; i++)
			{
				// BS year labels are written in the locale's digits, so the lookup of the current
				// year below must build its label the same way or getPosition will not find it.
				yearList.add(Utils.getNumber(i, Utils.getLocale(getContext()), false) + "");
			}
		}
		else
		{
			//todo hard coded values
			for (int i = 1942; i <= 2043; i++)
			{
				yearList.add(String.valueOf(i));
			}
		}
		
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.custom_spinner_item, yearList);
		spinnerArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_list);
		yearSpinner.setAdapter(spinnerArrayAdapter);
		
		// set default selected year
		
		if (adBsToggle.isChecked())
		{
			yearSpinner.setSelection(((ArrayAdapter<String>) yearSpinner.getAdapter()).getPosition(Utils.getNumber(dataStore.getBsCurrentYear(), Utils.getLocale(getContext()), false) + ""));
		}
		else
		{
			yearSpinner.setSelection(((ArrayAdapter<String>) yearSpinner.getAdapter()).getPosition(dataStore.getAdCurrentYear() + ""));
		}
		
		// set showing
		
		for (int i = 0; i < yearSpinner.getAdapter().getCount(); i++)
		{
			// Each label is parsed back to an int, which Integer.parseInt also does for non-Latin
			// Unicode digits, and rewritten in English digits to compare with showingYear. A match
			// here overrides the current-year selection made above.
			if (Utils.getNumber(Integer.parseInt(yearSpinner.getAdapter().getItem(i).toString()), Utils.getLocaleByLanguage(context, Constants.Languages.ENGLISH), false).equalsIgnoreCase(String.valueOf(showingYear)))
			{
				yearSpinner.setSelection(i);
			}
		}
		
		// month updation
		
		List<String> monthList = new ArrayList<>();
		
		if (adBsToggle.isChecked())
		{
			for (int i = 0; i < 12; i++)
			{
				monthList.add(DataStore.getBsMonth(getContext(), i + 1));
			}
		}
		else
		{
			for (int i = 0; i < 12; i++)
			{
				monthList.add(new DateFormatSymbols(Locale.ENGLISH).getMonths()[i]);
			}
		}
		
		spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.custom_spinner_item, monthList);
		spinnerArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_list);
		monthSpinner.setAdapter(spinnerArrayAdapter);
		
		// The month lists start at month 1 at index 0, so the 1-based showingMonth is shifted down
		// by one.
		monthSpinner.setSelection(showingMonth - 1);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}

	public CalendarGoTo(Context context, DataStore dataStore, ReadyListener readyListener)
	{
		super(context);
		this.context = context;
		this.readyListener = readyListener;
		this.dataStore = dataStore;

		this.showingMonth = dataStore.getBsShowingMonth();
		this.showingYear = dataStore.getBsShowingYear();
	}

	public interface ReadyListener
	{
		void ready(String month, String year);
	}

	final class CancelClickListener implements android.view.View.OnClickListener
	{
		private CalendarGoTo calendar = CalendarGoTo.this;

		@Override
		public final void onClick(View v)
		{
			this.calendar.dismiss();
			new GTracker((App) ((Activity) calendar.context).getApplication()).trackCalendarSeek("GOTO NEGATIVE");
		}
	}

	final class GoClickListener implements android.view.View.OnClickListener
	{
		private CalendarGoTo calendar = CalendarGoTo.this;
		
		@Override
		public final void onClick(View v)
		{
			// The year lists are unbroken ranges starting at 1999 or 1942, so a position maps
			// straight back to a year; for example, BS position 82 is 2081. These base years must
			// match the loops in populateSpinners.
			int year = (this.calendar.yearSpinner.getSelectedItemPosition());
			int month = (this.calendar.monthSpinner.getSelectedItemPosition());
			
			if (this.calendar.adBsToggle.isChecked())
			{
				year += 1999;// todo hardcoded value
			}
			else
			{
				year += 1942;// todo hardcoded value
			}
			
			month++;
			
			String bsMonth;
			String bsYear;
			
			if (this.calendar.adBsToggle.isChecked())
			{
				bsMonth = "" + DataStore.pad(month);
				bsYear = year + "";

				// Year and padded month are joined into a yyyymm number: 2081 and "04" give
				// 208104, which must lie within the DataStore's BS range.
				if (Integer.parseInt(bsYear + bsMonth) < DataStore.CAL_MIN_MONTH_BS || Integer.parseInt(bsYear + bsMonth) > DataStore.CAL_MAX_MONTH_BS)
				{
					try
					{
						if (getWindow().getDecorView().getRootView() != null)
						{
							SnackBar.show(getContext(), getWindow().getDecorView().getRootView(), this.calendar.context.getString(R.string.msg_calendar_not_available), SnackBar.Type.ERROR);
						}
					}
					catch (Exception ignored)
					{
					
					}
					// Returning here keeps the dialog open so the user can pick again; if showing
					// the snackbar throws, the error is dropped.
					return;
				}
			}
			else
			{
				if (Integer.parseInt(year + DataStore.pad(month)) < DataStore.CAL_MIN_MONTH_AD || Integer.parseInt(year + DataStore.pad(month)) > DataStore.CAL_MAX_MONTH_AD)
				{
					try
					{
						if (getWindow().getDecorView().getRootView() != null)
						{
							SnackBar.show(getContext(), getWindow().getDecorView().getRootView(), Utils.getString(this.calendar.context, Utils.getLocale(this.calendar.context), R.string.msg_calendar_not_available), SnackBar.Type.ERROR);
						}
					}
					catch (Exception ignored)
					{
					
					}
					return;
				}
				
				// The first day of the chosen AD month is converted. The result is read as a
				// two-digit day, a two-digit month and a four-digit year, so only its month and
				// year are used.
				String bsDateForInput = this.calendar.dataStore.getBsByAd(year + DataStore.pad(month) + DataStore.pad(1));
				
				bsMonth = bsDateForInput.substring(2, 4);
				bsYear = bsDateForInput.substring(4, 8);
			}

			// The listener is called before the dialog is dismissed and gets the BS month and year
			// as strings.
			this.calendar.readyListener.ready(bsMonth, bsYear);
			new GTracker((App) ((Activity) calendar.context).getApplication()).trackCalendarSeek("GOTO POSITIVE");
			this.calendar.dismiss();
		}
	}
}
