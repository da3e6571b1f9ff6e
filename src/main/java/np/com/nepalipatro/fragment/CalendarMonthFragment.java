/*
 * Shows one BS month as a list of days above a month grid that can be shown or hidden. The header
 * gives the matching AD months and holds the navigation buttons, and an ad strip sits in the
 * layout. The shared DataStore holds the showing month, and each navigation path sets it before
 * reloadCalendar runs, unless a bound is hit. These paths are the header tap, next and previous,
 * grid taps on neighbouring-month cells, the go-to dialog and dates pushed by the activity.
 * reloadCalendar restarts loader 3, refreshes the grid and redraws the header. FCLoader builds the
 * day rows in the background, then onLoadFinished gives them to the list adapter and scrolls to
 * the day in pendingDay, blinking it when blinkOnLoad is set, before resetting pendingDay to 0.
 */
package np.com.nepalipatro.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import np.com.nepalipatro.App;
import np.com.nepalipatro.CalendarGoTo;
import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.R;
import np.com.nepalipatro.adapters.CalendarGridAdapter;
import np.com.nepalipatro.adapters.CalendarRecyclerAdapter;
import np.com.nepalipatro.objects.Ads;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.SnackBar;
import np.com.nepalipatro.utils.Utils;
import np.com.nepalipatro.views.DividerItemDecoration;

/**
 * Serves as the callbacks for loader id 3 in the activity's support loader manager, so the loader
 * lives at activity scope and outlasts view rebuilds, and each setup attaches this fragment to it
 * again.
 */
@SuppressWarnings("deprecation")
public class CalendarMonthFragment  extends TimeAwareFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Adapter for the day list; setupCalendarViews replaces it each time it runs, and
     * onLoadFinished feeds it the cursor.
     */
    private CalendarRecyclerAdapter recyclerAdapter;
    /**
     * Month grid adapter; it is given the DataStore and refreshed after every month change so its
     * cells match the showing month.
     */
    private CalendarGridAdapter gridAdapter;
    /**
     * Read by the delayed scroll in scrollToDay when the Runnable runs, so it must point at the
     * list inside the current rootView.
     */
    private RecyclerView recyclerView;

    /**
     * Created in setupAds; paused and resumed with the lifecycle and the search box, and destroyed
     * in onDestroy and before each configuration-change rebuild.
     */
    private Ads ads;
    /**
     * App-wide DataStore taken from App in setupCalendarViews; it holds the current and showing
     * months that navigation, the loader, the grid and the header all read.
     */
    private DataStore dataStore;

    /**
     * Root for view lookups. After a configuration change it is the fragment's original root,
     * emptied and refilled with a new copy of the layout, because inflate with a parent attaches
     * to that parent and returns it.
     */
    private View rootView;

    // position of the day to scroll to on the recyclerview
    // 0, nothing pending
    // -1, scroll to today
    // otherwise the zero-based day position
    private int pendingDay = -1;
    // wait to first time recycler loads to trigger blinking
    private Boolean blinkOnLoad = true;

    /**
     * False until the first setupCalendarViews run, which moves to the current month; later runs
     * keep whatever month is being shown.
     */
    private boolean hasShownMonth = false;

    public static CalendarMonthFragment newInstance() {
        return new CalendarMonthFragment();
    }

    // region Lifecycle Methods

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_calendar, container, false);

        // listen state of search box & show ads
        ((MainActivity2) getContext()).setSearchBoxStateInterface(
                new MainActivity2.SearchBoxState() {
                    @Override
                    public void onSearchBoxOpened() {
                        // hide ads
                        ads.pause();
                    }

                    @Override
                    public void onSearchBoxClosed() {
                        // show ads
                        if(ads.getAdView() == null) {
                            ads.setAdsCalendar();
                        } else {
                            ads.resume();
                        }
                    }
                });

        // listen to calendar goto date change
        ((MainActivity2) getContext()).setCalendarFragmentGoToDate(
                new MainActivity2.CalendarFragmentGoToDate() {
                    @Override
                    public void date(String bsDate) {
                        // Dates pushed by the activity use the ddmmyyyy layout that
                        // processIfExternalDateSet slices apart.
                        processIfExternalDateSet(bsDate);
                    }
                });

        // setupCalendarViews does not touch ads, which setupAds creates next. onResume calls
        // setupCalendarViews again, so on first display the views and loader hookup are built
        // twice.
        setupCalendarViews();
        setupAds();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // show ads
        if(ads.getAdView() == null) {
            ads.setAdsCalendar();
        } else {
            ads.resume();
        }

        // Each resume rebuilds the adapters and reattaches loader 3; hasShownMonth makes the
        // rebuild keep the month the user left rather than jumping to today.
        setupCalendarViews();
    }

    @Override
    public void onPause() {
        // hide ads
        ads.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        ads.destroy();
        super.onDestroy();
    }

    // endregion

    private void setupAds() {
        // The ad container is found in rootView, so this must run after the layout has been
        // inflated.
        LinearLayout linearLayout = rootView.findViewById(R.id.linearLayoutCalendarAds);
        ads = new Ads(getActivity(), linearLayout);
        ads.setAdsCalendar();
    }

    /**
     * Rebuilt after every month change. It reads the showing month from DataStore for the BS line
     * and the AD months that BS month spans for the second line, then attaches the header's click
     * listeners again.
     */
    @SuppressLint("SetTextI18n")
    private void setupHeader() {

        LinearLayout linearLayoutCalendarHeader =
                rootView.findViewById(R.id.linearLayoutCurrentDate);
        TextView textViewCurrentDateBs =
                rootView.findViewById(R.id.textViewCurrentDateBS);
        TextView textViewCurrentDateAd =
                rootView.findViewById(R.id.textViewCurrentDateAD);
        String header_text_bs;

        // AD months here are 1-based, hence the - 1 when indexing _ad_months below.
        int showing_start_month = dataStore.getAdShowingStartMonth();
        int showing_end_month = dataStore.getAdShowingEndMonth();

        int showing_start_year = dataStore.getAdShowingStartYear();
        int showing_end_year = dataStore.getAdShowingEndYear();

        String header_text_ad;

        //region Header Text

        header_text_bs = DataStore.getBsMonth(getContext(),
                dataStore.getBsShowingMonth()) + ", " +
                Utils.getNumber(dataStore.getBsShowingYear(),
                        Utils.getLocale(getContext()), false);

        // A BS month spans two AD months. With start month 4 and end month 5 in one year, the text
        // is _ad_months[3] + "/" + _ad_months[4] + " " + year. Across a year end, each month is
        // printed with its own year.
        if (showing_start_year == showing_end_year) {
            // same year
            header_text_ad = dataStore._ad_months[showing_start_month - 1] + "/" +
                    dataStore._ad_months[showing_end_month - 1] + " " + showing_end_year;
        } else {
            // different year
            header_text_ad = dataStore._ad_months[showing_start_month - 1] + " " + showing_start_year +
                    "/" + dataStore._ad_months[showing_end_month - 1] + " " + showing_end_year;
        }
        //endregion

        //region Set Header Text
        textViewCurrentDateBs.setText(header_text_bs);
        textViewCurrentDateAd.setText(header_text_ad);
        //endregion

        //region Previous Button
        ImageButton imageButtonPrevious = rootView.findViewById(R.id.imageButtonPrevious);
        //endregion

        //region Next Button
        ImageButton imageButtonNext = rootView.findViewById(R.id.imageButtonNext);
        //endregion

        //region GoTo Button
        ImageButton imageButtonGoTo = rootView.findViewById(R.id.imageButtonGoTo);
        // The dialog reports the chosen month and year through GoToReadyListener, which calls
        // showMonth.
        imageButtonGoTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // prepare calendar goto event
                CalendarGoTo calendarGoTo = new CalendarGoTo(getActivity(),
                        dataStore,
                        new GoToReadyListener());
                calendarGoTo.show();

                new GTracker((App) getActivity().getApplicationContext()).trackCalendarSeek("GOTO");
            }
        });
        //endregion

        linearLayoutCalendarHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // -1 makes onLoadFinished scroll to today and blink it, whatever position was
                // stored before.
                pendingDay = -1;
                blinkOnLoad = true;

                SnackBar.show(getActivity(),
                        getActivity().getWindow().getDecorView().getRootView(),
                        getString(R.string.showing_current_month),
                        SnackBar.Type.SUCCESS);

                // go to current month
                dataStore.setBsShowingMonth(dataStore.getBsCurrentYear(),
                        dataStore.getBsCurrentMonth());
                reloadCalendar();

                new GTracker((App) getActivity().getApplicationContext()).trackCalendarSeek("SEEK RESET");
            }
        });

        imageButtonNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Next and previous land at the top of the new month without a blink. If that
                // month is the current one, reloadCalendar replaces the 0 with today's position
                // and turns blinking on.
                pendingDay = 0;
                blinkOnLoad = false;

                // The showing year and padded month are joined and parsed as one number, then
                // compared with the last month the calendar has data for. At that bound only the
                // error is shown and the showing month stays.
                if (Integer.parseInt(dataStore.getBsShowingYear()
                        + DataStore.pad(dataStore.getBsShowingMonth())) == DataStore.CAL_MAX_MONTH_BS) {
                    // last available month reached
                    SnackBar.show(getActivity(),
                            getActivity().getWindow().getDecorView().getRootView(),
                            getString(R.string.msg_calendar_not_available),
                            SnackBar.Type.ERROR);
                } else {
                    // go to next month
                    dataStore.setBsShowingMonth(dataStore.getBsShowingNextYear(),
                            dataStore.getBsShowingNextMonth());
                    reloadCalendar();
                }

                new GTracker((App) getActivity().getApplicationContext()).trackCalendarSeek("SEEK NEXT");
            }
        });

        imageButtonPrevious.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pendingDay = 0;
                blinkOnLoad = false;

                // Same joined year-and-month check, against the first available month.
                if (Integer.parseInt(dataStore.getBsShowingYear()
                        + DataStore.pad(dataStore.getBsShowingMonth())) == DataStore.CAL_MIN_MONTH_BS) {
                    // first available month reached
                    SnackBar.show(getActivity(),
                            getActivity().getWindow().getDecorView().getRootView(),
                            getString(R.string.msg_calendar_not_available),
                            SnackBar.Type.ERROR);
                } else {
                    // go to previous month
                    dataStore.setBsShowingMonth(dataStore.getBsShowingPreviousYear(),
                            dataStore.getBsShowingPreviousMonth());
                    reloadCalendar();
                }

                new GTracker((App) getActivity().getApplicationContext()).trackCalendarSeek("SEEK PREVIOUS");
            }
        });

    }

    @SuppressLint("SetTextI18n")
    private void setupCalendarViews() {
        try {
            // The whole method is built to be repeated from onCreateView, onResume, onDateChanged
            // and onConfigurationChanged: it fetches the DataStore, makes new adapters, sets
            // listeners and reattaches the loader each time.
            dataStore = ((App) getActivity().getApplicationContext()).getDataStore();

            //region RecyclerView
            recyclerAdapter = new CalendarRecyclerAdapter(getActivity());
            recyclerView = rootView.findViewById(R.id.recyclerViewCalendar);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            // The divider is added once per RecyclerView: later calls (onResume, date change)
            // reuse the same list and keep its divider.
            if (recyclerView.getItemDecorationCount() == 0)
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()
                        .getApplicationContext()));
            recyclerView.setAdapter(recyclerAdapter);
            //endregion

            //region GridView
            gridAdapter = new CalendarGridAdapter(getActivity(), dataStore);
            GridView gridView = rootView.findViewById(R.id.gridViewCalendar);
            gridView.setAdapter(gridAdapter);
            //endregion

            ImageButton imageButtonToggle = rootView.findViewById(R.id.imageButtonToggle);
            // Anything other than GONE counts as shown, so a tap in that state hides the grid; the
            // arrow icon is swapped to match.
            imageButtonToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //region Show Calendar Grid
                    LinearLayout linearLayoutCalendarGrid =
                            rootView.findViewById(R.id.linearLayoutCalendarGrid);
                    ImageButton imageButtonToggle = rootView.findViewById(R.id.imageButtonToggle);

                    if (linearLayoutCalendarGrid.getVisibility() == View.GONE) {
                        linearLayoutCalendarGrid.setVisibility(View.VISIBLE);
                        imageButtonToggle.setImageResource(R.drawable.ic_navigate_down);
                    } else {
                        linearLayoutCalendarGrid.setVisibility(View.GONE);
                        imageButtonToggle.setImageResource(R.drawable.ic_navigate_up);
                    }
                    //endregion

                    new GTracker((App) getActivity().getApplicationContext()).trackCalendarSeek("GRID TOGGLE");
                }
            });

            //region Grid Click
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Each cell carries its day in tagScrollPos, turned into a list position here
                    // (a tag of 28 becomes 27). tagShowType is -1 for a previous-month cell, 1 for
                    // a next-month cell and anything else for the shown month.
                    pendingDay = ((Integer) view.getTag(R.id.tagScrollPos)) - 1;
                    blinkOnLoad = true;

                    switch ((Integer) view.getTag(R.id.tagShowType)) {
                        case -1:
                            // The tapped day stays in pendingDay through the month change, so
                            // after the load the list scrolls to that day of the previous month
                            // and blinks it.
                            if (Integer.parseInt(dataStore.getBsShowingYear()
                                    + DataStore.pad(dataStore.getBsShowingMonth())) == DataStore.CAL_MIN_MONTH_BS) {
                                // first available month reached
                                SnackBar.show(getActivity(),
                                        getActivity().getWindow().getDecorView().getRootView(),
                                        getString(R.string.msg_calendar_not_available),
                                        SnackBar.Type.ERROR);
                            } else {
                                // go to previous month
                                dataStore.setBsShowingMonth(dataStore.getBsShowingPreviousYear(),
                                        dataStore.getBsShowingPreviousMonth());
                                reloadCalendar();
                            }

                            // Built after the month change, so formatBs gets a ddmmyyyy string for
                            // day 01 of the month now showing.
                            String text_previous = String.format(
                                    getActivity().getApplicationContext().
                                            getString(R.string.msg_showing_calendar_for),
                                    dataStore.formatBs(getContext(), "01" +
                                            DataStore.pad(dataStore.getBsShowingMonth()) +
                                            dataStore.getBsShowingYear(), "MONTH"),
                                    dataStore.formatBs(getContext(), "01" +
                                            DataStore.pad(dataStore.getBsShowingMonth()) +
                                            dataStore.getBsShowingYear(), "YYYY")
                            );

                            SnackBar.show(getActivity(),
                                    getActivity().getWindow().getDecorView().getRootView(),
                                    text_previous,
                                    SnackBar.Type.SUCCESS);

                            new GTracker((App) getActivity().getApplication())
                                    .trackCalendarSeek("GRID CLICK - PREVIOUS");

                            break;

                        case 1:
                            // show next month
                            if (Integer.parseInt(dataStore.getBsShowingYear()
                                    + DataStore.pad(dataStore.getBsShowingMonth())) == DataStore.CAL_MAX_MONTH_BS) {
                                // last available month reached
                                SnackBar.show(getActivity(),
                                        getActivity().getWindow().getDecorView().getRootView(),
                                        getString(R.string.msg_calendar_not_available),
                                        SnackBar.Type.ERROR);
                            } else {
                                // go to next month
                                dataStore.setBsShowingMonth(dataStore.getBsShowingNextYear(),
                                        dataStore.getBsShowingNextMonth());
                                reloadCalendar();
                            }

                            String text_next = String.format(
                                    getActivity().getApplicationContext().
                                            getString(R.string.msg_showing_calendar_for),
                                    dataStore.formatBs(getContext(), "01" +
                                            DataStore.pad(dataStore.getBsShowingMonth()) +
                                            dataStore.getBsShowingYear(), "MONTH"),
                                    dataStore.formatBs(getContext(), "01" +
                                            DataStore.pad(dataStore.getBsShowingMonth()) +
                                            dataStore.getBsShowingYear(), "YYYY")
                            );

                            SnackBar.show(getActivity(),
                                    getActivity().getWindow().getDecorView().getRootView(),
                                    text_next,
                                    SnackBar.Type.SUCCESS);

                            new GTracker((App) getActivity().getApplication())
                                    .trackCalendarSeek("GRID CLICK - NEXT");

                            break;

                        // A cell of the shown month needs no reload; the list already holds this
                        // month, so it scrolls and blinks at once.
                        default:
                            // blink item
                            try {
                                // scroll to day
                                scrollToDay(pendingDay, true);
                            } catch (Exception e) {
                            }

                            new GTracker((App) getActivity().getApplication())
                                    .trackCalendarSeek("GRID CLICK - CURRENT");
                    }
                }
            });
            //endregion

            // keep the showing month, or start at the current month the first time
            if (hasShownMonth) {
                // Setting the showing month to its own year and month keeps the user's place
                // across resumes, date changes and rebuilds.
                dataStore.setBsShowingMonth(dataStore.getBsShowingYear(),
                        dataStore.getBsShowingMonth());
            } else {
                dataStore.setBsShowingMonth(dataStore.getBsCurrentYear(),
                        dataStore.getBsCurrentMonth());
                hasShownMonth = true;
            }

            // initLoader reuses loader 3 if the activity already has it, attaching this fragment
            // as callbacks. Any result it already holds is delivered to onLoadFinished again,
            // which scrolls per pendingDay.
            Loader<Cursor> loader = getActivity().getSupportLoaderManager().getLoader(3);
            if (loader == null) {
                // If we did not have a loader, init it fresh
                getActivity().getSupportLoaderManager().initLoader(3, null, this);
            } else {
                // existing loader is reused
                getActivity().getSupportLoaderManager().initLoader(3, null, this);
            }

            // refresh grid
            gridAdapter.refresh();

            // refresh header
            setupHeader();
        } catch (Exception e){
        }

    }

    //region Loader Callback

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, @Nullable Bundle bundle) {
        // Only id 3 is handled; FCLoader keeps the id so loadInBackground fills the matching
        // columns.
        switch (loaderId) {
            case 3:
                return new FCLoader(getActivity(), loaderId);
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 3:
                // The adapter takes the new cursor before scrolling so the target position exists
                // in the list.
                recyclerAdapter.reload(cursor);
                // scroll to day

                if (pendingDay == -1) {
                    // today
                    try {
                        // For example, today being day 15 scrolls to position 14 and blinks it.
                        scrollToDay(dataStore.getBsCurrentDay() - 1, true);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        scrollToDay(pendingDay, blinkOnLoad);
                    } catch (Exception e) {
                    }

                    // Blinking is one-shot; a later delivery of the same loader will not blink
                    // again unless a caller sets the flag.
                    if (blinkOnLoad) blinkOnLoad = false;
                }
                // Reset so a later delivery, such as initLoader handing back the held result on
                // resume, goes to the top instead of repeating the last target.
                pendingDay = 0;

                break;

            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    //endregion

    //region Reload Calendar

    private void reloadCalendar() {
        // Restart Loader
        getActivity().getSupportLoaderManager().restartLoader(3, null, this);
        // refresh grid
        gridAdapter.refresh();

        // When navigation lands on the current month with no day chosen (pendingDay 0), today's
        // position is targeted and blinked. A day already chosen by a grid tap is kept. This runs
        // right after restartLoader, before the result is delivered.
        if (dataStore.getBsShowingMonth() == dataStore.getBsCurrentMonth() &&
                dataStore.getBsShowingYear() == dataStore.getBsCurrentYear() &&
                pendingDay == 0) {
            pendingDay = dataStore.getBsCurrentDay() - 1;
            blinkOnLoad = true;
        }

        // refresh header
        setupHeader();
    }

    //endregion

    //region Loader

    public static class FCLoader extends CursorLoader {
        private final int loaderId;

        public FCLoader(Context context, int id) {
            // CursorLoader keeps the application context, which is why loadInBackground can cast
            // getContext() to App.
            super(context);
            loaderId = id;
        }

        @Override
        public Cursor loadInBackground() {
            // A cursor with no columns is what comes back for any id other than 3.
            MatrixCursor cursor = new MatrixCursor(new String[]{});
            switch (loaderId) {
                case 3:
                    // create cursor with column names
                    cursor = new MatrixCursor(new String[]{
                            "dow", "dow_long", "date", "tithi", "event", "ad_date"
                    });

                    // Runs off the main thread. getMonthTithisEvents is passed no month, so the
                    // rows depend only on the DataStore's state at load time, and callers set the
                    // showing month before restarting the loader.
                    ArrayList<ArrayMap<String, String>> tithi_array = ((App) this.getContext()).getDataStore().
                            getMonthTithisEvents(this.getContext());

                    // One row per map, in list order; a key missing from a map puts null in that
                    // column.
                    for (int i = 0; i < tithi_array.size(); i++) {
                        // create row
                        cursor.addRow(new Object[]{
                                tithi_array.get(i).get("dow"),
                                tithi_array.get(i).get("dow_long"),
                                tithi_array.get(i).get("date"),
                                tithi_array.get(i).get("tithi"),
                                tithi_array.get(i).get("event"),
                                tithi_array.get(i).get("ad_date")
                        });
                    }

                    break;
            }

            return cursor;
        }
    }

    //endregion

    //region ReadyListener Calendar Go To Event
    final class GoToReadyListener implements CalendarGoTo.ReadyListener {

        private CalendarMonthFragment fragment = CalendarMonthFragment.this;

        @Override
        public void ready(String month, String year) {
            // Go-to picks land at the top of the chosen month without a blink, except for the
            // current month, where reloadCalendar targets today instead.
            pendingDay = 0;
            blinkOnLoad = false;

            // process goto action
            showMonth(Integer.parseInt(year), Integer.parseInt(month));
        }
    }
    //endregion

    private void showMonth(int year, int month) {

        // go to showing month
        dataStore.setBsShowingMonth(year,
                month);
        // reload calendar
        reloadCalendar();

        // The date passed to formatBs uses the class's ddmmyyyy layout with the day fixed at 01,
        // and the year is run through pad as well.
        String text_message = String.format(
                getActivity().getApplicationContext().
                        getString(R.string.msg_showing_calendar_for),
                dataStore.formatBs(getContext(), "01" +
                        DataStore.pad(month) +
                        DataStore.pad(year), "MONTH"),
                dataStore.formatBs(getContext(), "01" +
                        DataStore.pad(month) +
                        DataStore.pad(year), "YYYY")
        );

        SnackBar.show(getActivity(),
                getActivity().getWindow().getDecorView().getRootView(),
                text_message,
                SnackBar.Type.SUCCESS);
    }

    // goToBsDate should be ddmmyyyy
    public void processIfExternalDateSet(String goToBsDate) {

        // For "15032080" the year is chars 4 to 8 (2080), the month chars 2 to 4 (3) and the day
        // chars 0 to 2 (15, list position 14). A shorter string or non-digits throws from
        // substring or parseInt. showMonth restarts the loader first, and its result is delivered
        // later on the main thread, so the pendingDay set next is what onLoadFinished reads.
        showMonth(Integer.parseInt(goToBsDate.substring(4, 8)),
                Integer.parseInt(goToBsDate.substring(2, 4)));

        // day to scroll to and blink once the loader finishes
        this.pendingDay = (Integer.parseInt(goToBsDate.substring(0, 2))) - 1;
        this.blinkOnLoad = true;

        // Uses the locale-aware string from Utils and the full given date; it follows the snackbar
        // that showMonth has already shown.
        String text_message = String.format(Utils.getString(
                    getContext(),
                    Utils.getLocale(getContext()),
                    R.string.msg_showing_calendar_for),
                    dataStore.formatBs(getContext(), goToBsDate, "MONTH"),
                    dataStore.formatBs(getContext(), goToBsDate, "YYYY")
            );

        SnackBar.show(getActivity(),
                getActivity().getWindow().getDecorView().getRootView(),
                text_message,
                SnackBar.Type.SUCCESS);
    }

    //region onConfigurationChanged & scrollToDay

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the view tree in place rather than recreating the fragment, so hasShownMonth
        // and pendingDay survive and the month being shown is kept.
        super.onConfigurationChanged(newConfig);

        // re-load views
        LayoutInflater layout_inflater = LayoutInflater.from(getActivity());
        // getView() returns the root created in onCreateView, which must be a ViewGroup for this
        // cast and the inflate below.
        ViewGroup layout_container = (ViewGroup) getView();
        // The content is inflated again into the existing fragment container instead of recreating
        // the fragment. The views are then rebuilt, and the old Ads object is destroyed before a
        // fresh one is created.
        layout_container.removeAllViewsInLayout();
        rootView = layout_inflater.inflate(R.layout.fragment_calendar, layout_container);

        // load calendar
        setupCalendarViews();

        // load ads
        ads.destroy();
        setupAds();
    }

    //endregion

    private void scrollToDay(final int position, Boolean blink) {
        // Negative positions, such as a day value of 0 turned into -1, are ignored.
        if(position > -1) {
            // The Handler binds to the calling thread's looper, the main thread here. The Runnable
            // reads the recyclerView field when it runs 200 ms later, and offset 0 puts the day at
            // the top of the list.
            try {
                // show visual for current day
                if (blink) {
                    recyclerAdapter.setBlinkItem(position);
                }

                // wait to recyclerView to load
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // scroll after a short delay so the recycler view has finished loading
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);

                    }
                }, 200);
            } catch (Exception e) {
            }
        }
    }

    /**
     * When the base class reports a new date, the views are rebuilt so the list and grid follow
     * the new today; the showing month is kept because hasShownMonth is already true.
     */
    @Override
    public void onDateChanged() {
        super.onDateChanged();
        setupCalendarViews();
    }

    @Override
    public void onTimeChanged() {
        super.onTimeChanged();
    }
}
