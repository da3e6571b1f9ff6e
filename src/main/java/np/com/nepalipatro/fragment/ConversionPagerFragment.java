/*
 * Implements one converter tab with year, month and day spinners for either the BS calendar (page
 * 0) or the AD calendar (page 1), plus a convert button, a result panel and an ad strip.
 * onCreateView wires the views, fetches the shared DataStore, fills the year and month spinners
 * with today preselected, then fills the day list; after that, any year or month change reruns
 * populateDays through SpinnerSelectionListener. Pressing the button turns spinner positions into
 * a date, checks it against the supported range, converts it through DataStore and fills the
 * result fields. Ads follow the lifecycle and pause while the host's search box is open.
 */
package np.com.nepalipatro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import np.com.nepalipatro.App;
import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.R;
import np.com.nepalipatro.objects.Ads;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.Utils;

public class ConversionPagerFragment extends Fragment {
    private Spinner yearSpinner, monthSpinner, daySpinner;
    private TextView resultText, dayOfWeekText, tithiText, eventText, helpText;
    private LinearLayout resultLayout;
    private Ads ads;
    private DataStore dataStore;
    /**
     * True only during the first populateDays call in onCreateView, when the day spinner should
     * jump to today instead of keeping the previous day.
     */
    private Boolean initialDaySelection = true;
    /**
     * 0 for the BS tab and 1 for the AD tab; every calendar branch below keys on it.
     */
    private int page;


    public static ConversionPagerFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        ConversionPagerFragment fragment = new ConversionPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must have been built by newInstance, otherwise there are no arguments to
        // read.
        page = getArguments().getInt("ARG_PAGE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_conversion_tabs, container, false);
        final ConversionPagerFragment fragment = this;

        yearSpinner = (Spinner) view.findViewById(R.id.spinnerConversionYear);
        monthSpinner = (Spinner) view.findViewById(R.id.spinnerConversionMonth);
        daySpinner = (Spinner) view.findViewById(R.id.spinnerConversionDay);
        resultText = (TextView) view.findViewById(R.id.textViewConversionResult);
        dayOfWeekText = (TextView) view.findViewById(R.id.conversionResultDow);
        tithiText = (TextView) view.findViewById(R.id.conversionResultTithi);
        eventText = (TextView) view.findViewById(R.id.conversionResultEvent);
        Button button = (Button) view.findViewById(R.id.buttonConverstion);
        helpText = (TextView) view.findViewById(R.id.textViewConversionHelp);
        resultLayout = (LinearLayout) view.findViewById(R.id.linearLayoutConversionResult);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hide helper text
                helpText.setVisibility(View.GONE);

                // Show result layout
                resultLayout.setVisibility(View.VISIBLE);


                int y, m, d;

                // Positions, not labels, are read because BS labels are formatted per locale; the
                // year offsets below must match the first year of each list.
                y = yearSpinner.getSelectedItemPosition();
                m = monthSpinner.getSelectedItemPosition();
                d = daySpinner.getSelectedItemPosition();

                // Example: position 81 on the BS tab gives 1999 + 81 = 2080, and on the AD tab it
                // gives 1942 + 81 = 2023.
                if (page == 0) y = y + 1999;
                else y = y + 1942;
                String year = Integer.toString(y);
                // Month and day positions are zero-based, hence the + 1 before padding.
                String month = DataStore.pad(m + 1);
                String day = DataStore.pad(d + 1);

                String convertedAd, convertedBs;

                if (page == 0) {
                    // Year, padded month and padded day are concatenated and parsed as one number
                    // to compare against the supported BS range; an out-of-range date shows a
                    // toast and stops here.
                    if (Integer.parseInt(year + month + day) < DataStore.CAL_MIN_DATE_BS || Integer.parseInt(year + month + day) > DataStore.CAL_MAX_DATE_BS) {
                        Toast.makeText(getActivity(), "We don't have calendar for this date", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The BS value handed to DataStore is ordered day, month, year, unlike the
                    // year-first form used for the range check.
                    convertedBs = day + month + year;
                    convertedAd = dataStore.getAdByBs(convertedBs);
                } else {
                    if (Integer.parseInt(year + month + day) < DataStore.CAL_MIN_DATE_AD || Integer.parseInt(year + month + day) > DataStore.CAL_MAX_DATE_AD) {
                        Toast.makeText(getActivity(), "We don't have calendar for this date", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // For AD input, the date is converted to BS, and the AD value is then derived
                    // back from that BS date, so both branches produce convertedAd through
                    // getAdByBs.
                    convertedBs = dataStore.getBsByAd(year + month + day);
                    convertedAd = dataStore.getAdByBs(convertedBs);
                }

                GTracker gTracker = new GTracker((App) getActivity().getApplication());
                // Reports the converted pair, formatted as in the result line, to analytics before
                // anything is shown.
                gTracker.trackConversion(dataStore.formatBs(getContext(), convertedBs, "DD MONTH, YYYY") + " - " + dataStore.formatAd(convertedAd, "dd MMM yyyy"));

                // If computing the days-left suffix throws, the catch falls back to the same line
                // without it.
                try {
                    resultText.setText(dataStore.formatBs(getContext(), convertedBs, "DD MONTH, YYYY") + " - " + dataStore.formatAd(convertedAd, "dd MMM yyyy") + " (" + dataStore.getDaysLeft(getContext(), convertedAd) + ")");
                } catch (Exception e) {
                    resultText.setText(dataStore.formatBs(getContext(), convertedBs, "DD MONTH, YYYY") + " - " + dataStore.formatAd(convertedAd, "dd MMM yyyy"));
                }

                dayOfWeekText.setText(dataStore.formatBs(getContext(), convertedBs, "DAY"));

                tithiText.setText(DataStore.implode(dataStore.getTithiByDate(getContext(), convertedBs), ","));
                // Event entries are joined with commas, and the ~GH and ~null markers are stripped
                // from the joined text.
                eventText.setText(DataStore.implode(dataStore.getEventsByDate(getContext(), convertedBs), ",").replaceAll("~GH", "").replaceAll("~null", ""));

            }
        });

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutConversionAds);
        ads = new Ads(getActivity(), linearLayout);
        ads.setAdsConversion();

        // Must be set before the spinner setup and populateDays below, which all read from it; the
        // click handler also relies on it later.
        dataStore =  ((App) getActivity().getApplicationContext()).getDataStore();

        SpinnerSelectionListener spinnerSelectionListener = new SpinnerSelectionListener(this);


        // ***************************** Year start *********************/
        int y = 0;
        List<String> listYear = new ArrayList<String>();

        if (page == 0) {
            y = dataStore.getBsCurrentYear();
            // BS years 1999 to 2099 in order, so position + 1999 recovers the year; labels are
            // formatted by Utils.getNumber for the current locale.
            for (int i = 1999; i <= 2099; i++) {
                listYear.add("" + Utils.getNumber(i, Utils.getLocale(getContext()), false));
            }
        } else {
            y = dataStore.getAdCurrentYear();
            // AD years 1942 to 2043 as plain digits, matching the + 1942 offset used elsewhere.
            for (int i = 1942; i <= 2043; i++) {
                listYear.add(String.valueOf(i));
            }
        }

        ArrayAdapter<String> yearArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_item, listYear);
        yearArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_list);
        yearSpinner.setAdapter(yearArrayAdapter);

        // The current year is formatted exactly like the list labels because getPosition matches
        // by equal string; the false flag skips the selection animation.
        if (page == 0)
            yearSpinner.setSelection(yearArrayAdapter.getPosition("" + Utils.getNumber(y, Utils.getLocale(getContext()), false)), false);
        else yearSpinner.setSelection(yearArrayAdapter.getPosition(String.valueOf(y)), false);
        // The listener is attached after the preset selection, so later user choices rerun
        // populateDays.
        yearSpinner.setOnItemSelectedListener(spinnerSelectionListener);
        // ***************************** Year end *********************/




        // ***************************** Month start *********************/
        int m = 0;
        List<String> listMonth = new ArrayList<String>();

        if (page == 0) {
            m = dataStore.getBsCurrentMonth();
            for (int i = 0; i < 12; i++) {
                listMonth.add(DataStore.getBsMonth(getContext(), i + 1));
            }
        } else {
            m = dataStore.getAdCurrentMonth();
            for (int i = 0; i < 12; i++) {

                listMonth.add(new DateFormatSymbols(Locale.ENGLISH).getMonths()[i]);
            }
        }

        ArrayAdapter<String> monthArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_item, listMonth);
        monthArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_list);
        monthSpinner.setAdapter(monthArrayAdapter);
        // The current month is treated as 1-based, so month 5 selects position 4.
        monthSpinner.setSelection(m - 1, false);
        monthSpinner.setOnItemSelectedListener(spinnerSelectionListener);
        // ***************************** Month end *********************/




        populateDays();
        // Cleared right after the first day fill, so later populateDays calls keep the user's day
        // instead of resetting to today.
        initialDaySelection = false;


        /******************* Set and clear states for search pane ***********************/
        ((MainActivity2)getContext()).setSearchBoxStateInterface(new MainActivity2.SearchBoxState() {
            @Override
            public void onSearchBoxOpened() {
                // The ad is paused while the host's search box is open.
                fragment.ads.pause();
            }

            @Override
            public void onSearchBoxClosed() {
                // On close, an ad is created if none exists yet, otherwise the existing one
                // resumes.
                if(fragment.ads.getAdView()==null)   fragment.ads.setAdsConversion();
                else fragment.ads.resume();
            }
        });
        /******************* Set and clear states for search pane ***********************/


        return view;
    }

    // Populate Days when changing year and month
    final void populateDays() {

        // The previous day position is read before the adapter is replaced so it can be restored
        // below.
        int d = daySpinner.getSelectedItemPosition();
        int daysInMonth = 0;

        if (page == 0) {
            // The BS day count takes the year and the padded 1-based month as strings, while the
            // AD call below gets the year as a number and the zero-based month position.
            daysInMonth = dataStore.getBsDaysInMonth("" + (yearSpinner.getSelectedItemPosition() + 1999), "" + DataStore.pad(monthSpinner.getSelectedItemPosition() + 1));
        } else {
            daysInMonth = dataStore.getAdDaysInMonth((yearSpinner.getSelectedItemPosition() + 1942), monthSpinner.getSelectedItemPosition());
        }

        List<String> listDay = new ArrayList<String>();
        // One label per day, from 1 through daysInMonth; BS labels go through Utils.getNumber like
        // the year list.
        for (int i = 1; i <= daysInMonth; i++) {
            if (page == 0)
                listDay.add("" + Utils.getNumber(i, Utils.getLocale(getContext()), false));
            else listDay.add(String.valueOf(i));
        }

        ArrayAdapter<String> dayArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_item, listDay);
        dayArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_list);
        daySpinner.setAdapter(dayArrayAdapter);
        // The first fill selects today; the current day is treated as 1-based, so day 15 selects
        // position 14.
        if (initialDaySelection) {
            if (page == 0)
                daySpinner.setSelection(dataStore.getBsCurrentDay() - 1);
            else daySpinner.setSelection(dataStore.getAdCurrentDay() - 1);
        } else {
            // Later fills keep the previous day only if it exists in the new month. Day 31
            // (position 30) survives into a 31-day month, but not into a 30-day one, which keeps
            // the new adapter's default selection.
            if (d < daysInMonth) daySpinner.setSelection(d);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests an ad when none exists yet, then resumes it.
        if(ads.getAdView()==null) ads.setAdsConversion();
        ads.resume();
    }

    @Override
    public void onPause() {
        ads.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        ads.destroy();
        super.onDestroy();
    }
}
