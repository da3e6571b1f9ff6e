/*
 * Builds and drives the home "today" page of the calendar app, showing the current Bikram Sambat
 * and Gregorian dates, clock, sunrise and sunset, the current event or tithi, a month grid and a
 * feed of upcoming important days. onCreateView wires the views, the floating action menu, ads and
 * listeners on background downloads. refreshData, run from onResume and onDateChanged, reads the
 * shared calendar store into the static dataStore field, fills every text view and starts loader
 * 1. The IDLoader behind loader 1 reads dataStore to build the upcoming-days cursor for the feed
 * adapter. After a one second delay, refreshData also shows a darkened, cached or downloaded day
 * cover image through BackgroundBitmapDrawable.
 */
package np.com.nepalipatro.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.grantland.widget.AutofitTextView;

import np.com.nepalipatro.App;
import np.com.nepalipatro.CheckUpdate;
import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.HolidayActivity;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.DayDetailsActivity;
import np.com.nepalipatro.activity.LoadsheddingActivity;
import np.com.nepalipatro.adapters.CalendarGridAdapterForDashBoard;
import np.com.nepalipatro.adapters.ImpDaysRecyclerAdapter;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.loaders.DataLoaderAmessages;
import np.com.nepalipatro.loaders.DataLoaderBlogs;
import np.com.nepalipatro.modules.ModulesUtils;
import np.com.nepalipatro.news.DataLoaderNews;
import np.com.nepalipatro.objects.Ads;
import np.com.nepalipatro.utils.CalendarGridCalculator;
import np.com.nepalipatro.utils.CircleTransform;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.Utils;
import np.com.nepalipatro.views.DividerItemDecoration;

/**
 * Hosted as a ViewPager page whose container is the pager itself. It reacts to date and time ticks
 * from TimeAwareFragment, receives its feed cursor through the LoaderCallbacks, and handles every
 * menu button click in one onClick switch.
 */
public class CalendarTodayFragment extends TimeAwareFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private FloatingActionButton rssFab, loadSheddingFab;
    private CalendarGridAdapterForDashBoard gridAdapter;
    ViewPager viewPager;
    private FloatingActionMenu fabMenu;
    private LinearLayout messageLayout;
    private TextView tipMessage;
    private ImageView tipCancel;
    View tipContainer;
    private TextView adDateText, bsDayText, dayOfWeekText, timeText, bsMonthYearText, sunriseText, sunsetText;
    private View rootView;
    /**
     * Cached display strings start empty, so a store failure in refreshData leaves these views
     * blank instead of null.
     */
    private String adDate = "", bsDay = "", dayOfWeek = "", bsMonthYear = "", sunriseTime = "", sunsetTime = "";
    private ImageView eventImage;
    private CalendarGridCalculator gridCalculator;
    private AutofitTextView eventNameText;
    private List<CalendarGridCalculator.CalendarGrid> calendarGrid;
    /**
     * Used by formatDate so the shown date and clock follow Nepal time whatever the device zone
     * is.
     */
    private static final TimeZone nepalTimeZone = TimeZone.getTimeZone("Asia/Kathmandu");
    ImpDaysRecyclerAdapter impDaysAdapter;
    private String currentEvent = "";
    private Ads ads;
    /**
     * Static so the static IDLoader can read it on its background thread. It is only assigned
     * inside refreshData, so it stays null until the first refresh reaches the store.
     */
    static DataStore dataStore;

    public CalendarTodayFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching because the pager attaches the returned page
        // itself.
        rootView = inflater.inflate(R.layout.fragment_new_calendar_today, container, false);
        View view = rootView.findViewById(R.id.middle_bar);
        // The cast assumes the container passed in is the hosting ViewPager; page switches in the
        // click handlers use this reference.
        viewPager = (ViewPager) container;
        messageLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutMessage);
        tipContainer = rootView.findViewById(R.id.today_tip_container);
        tipCancel = (ImageView) rootView.findViewById(R.id.cancel);
        tipMessage = (TextView) rootView.findViewById(R.id.tip_message);

        gridCalculator = new CalendarGridCalculator(getContext());
        View v = rootView;
        adDateText = (TextView) v.findViewById(R.id.addate);
        bsDayText = (TextView) v.findViewById(R.id.bsday);
        dayOfWeekText = (TextView) v.findViewById(R.id.dow);
        bsMonthYearText = (TextView) v.findViewById(R.id.bsmonthyear);
        timeText = (TextView) v.findViewById(R.id.time);
        sunriseText = (TextView) v.findViewById(R.id.textViewTodaySunRise);
        sunsetText = (TextView) v.findViewById(R.id.textViewTodaySunSet);
        LinearLayout top = (LinearLayout) v.findViewById(R.id.top);
        GridView gridView = (GridView) v.findViewById(R.id.gridViewCalendar);
        gridAdapter = new CalendarGridAdapterForDashBoard(getActivity(), null);
        gridView.setAdapter(gridAdapter);

        // Tapping the top date block opens the calendar page and moves it to today's Bikram Sambat
        // date.
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The date is read before the delay so the runnable uses the value current at
                    // tap time. If dataStore is still null this throws, and the catch below shows
                    // the failure toast.
                    final String date = dataStore.getBsCurrentDate();
                    // After 200 ms the pager animates to page 1, then the activity's
                    // calendarFragmentGoToDate hook gets the captured date. A failure in that hook
                    // is swallowed so the page switch still stands.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(1, true);
                            try {
                                ((MainActivity2) getContext()).calendarFragmentGoToDate.date(date);
                            } catch (Exception e) {

                            }

                        }
                    }, 200);
                    new GTracker((App) getActivity().getApplication()).trackCalendarSlider("SLIDER - DATE WRAPPER - CALENDAR");
                } catch (Exception e) {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), getString(R.string.process_complete_failed_message), Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });


        fabMenu = (FloatingActionMenu) rootView.findViewById(R.id.fabmenu);
        rssFab = (FloatingActionButton) rootView.findViewById(R.id.menu_rss);
        FloatingActionButton myEventsFb = (FloatingActionButton) rootView.findViewById(R.id.menu_myevents);
        FloatingActionButton rashifalFb = (FloatingActionButton) rootView.findViewById(R.id.menu_rashifal);
        FloatingActionButton calendarFb = (FloatingActionButton) rootView.findViewById(R.id.menu_calendar);
        FloatingActionButton forexFb = (FloatingActionButton) rootView.findViewById(R.id.menu_forex);
        FloatingActionButton dateconversionFb = (FloatingActionButton) rootView.findViewById(R.id.menu_date_conversion);
        FloatingActionButton holidaysFb = (FloatingActionButton) rootView.findViewById(R.id.menu_governmentholidays);
        loadSheddingFab = (FloatingActionButton) rootView.findViewById(R.id.menu_ls);

        timeText = (TextView) rootView.findViewById(R.id.time);
        eventNameText = (AutofitTextView) rootView.findViewById(R.id.event_name);
        eventImage = (ImageView) rootView.findViewById(R.id.imImage);

        rssFab.setOnClickListener(this);
        rashifalFb.setOnClickListener(this);
        calendarFb.setOnClickListener(this);
        myEventsFb.setOnClickListener(this);
        forexFb.setOnClickListener(this);
        dateconversionFb.setOnClickListener(this);
        holidaysFb.setOnClickListener(this);
        loadSheddingFab.setOnClickListener(this);
        // The middle bar shares this fragment's onClick and is handled by its R.id.middle_bar
        // case.
        view.setOnClickListener(this);

        // The feed adapter gets the pager so its items can move between pages. It starts empty and
        // is filled by onLoadFinished and the reload calls below.
        impDaysAdapter = new ImpDaysRecyclerAdapter(getActivity(), viewPager);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewToday);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        recyclerView.hasFixedSize();
        recyclerView.setAdapter(impDaysAdapter);

        ((MainActivity2) getContext()).setSearchBoxStateInterface(new MainActivity2.SearchBoxState() {
            @Override
            public void onSearchBoxOpened() {
                ads.pause();
                fabMenu.setVisibility(View.GONE);
            }

            @Override
            public void onSearchBoxClosed() {
                // A null ad view means the ad was never built, so it is set up fresh instead of
                // resumed. The same check runs in onResume.
                if (ads.getAdView() == null) {
                    ads.setAdsToday();
                } else {
                    ads.resume();
                }
                fabMenu.setVisibility(View.VISIBLE);
            }
        });

        // The ad banner is built into its container only when the fragment is attached to an
        // activity.
        if (getActivity() != null) {
            LinearLayout adContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutTodayAds);
            ads = new Ads(getActivity(), adContainer);
            ads.setAdsToday();
        }


        // If the shared blog download is still running, a one-shot listener refreshes the feed
        // when it ends, whatever the status.
        final DataLoaderBlogs dataLoaderBlogs = ((App) getActivity().getApplicationContext()).getDataLoader().getDataLoaderBlogs();
        if (dataLoaderBlogs.isDownloading) {
            dataLoaderBlogs.setOnLoadCompleteListener(new DataLoaderBlogs.OnLoadCompleteListener() {
                @Override
                public void action(HttpRequest.Status status) {
                    // The listener removes itself first, so later downloads do not call into this
                    // fragment's adapter again.
                    dataLoaderBlogs.removeOnLoadListener(this);
                    impDaysAdapter.loadBlogPosts();
                    impDaysAdapter.loadTodayBlogPosts();
                    // totalItemCount is reset to -1 before notifyDataSetChanged so the adapter
                    // recounts its rows.
                    impDaysAdapter.totalItemCount = -1;
                    impDaysAdapter.notifyDataSetChanged();
                }
            });
        }

        // Same one-shot pattern for the message download, reloading only the adapter's message
        // section.
        final DataLoaderAmessages amessages = ((App) getActivity().getApplicationContext()).getDataLoader().getAmessages();
        if (amessages.isDownloading) {
            amessages.setOnLoadCompleteListener(new DataLoaderAmessages.OnLoadCompleteListener() {
                @Override
                public void action(HttpRequest.Status status) {
                    amessages.removeOnLoadListener(this);
                    impDaysAdapter.loadAmessage();
                    impDaysAdapter.totalItemCount = -1;
                    impDaysAdapter.notifyDataSetChanged();
                }
            });
        }

        // Same one-shot pattern for news; this listener's callback also gets a data bundle, which
        // is ignored here.
        final DataLoaderNews news = ((App) getActivity().getApplicationContext()).getDataLoader().getNews();
        if (news.isDownloading) {
            news.setOnLoadCompleteListener(new DataLoaderNews.OnLoadCompleteListener() {
                @Override
                public void action(HttpRequest.Status status, Bundle data) {
                    news.removeOnLoadListener(this);
                    impDaysAdapter.loadNews();
                    impDaysAdapter.totalItemCount = -1;
                    impDaysAdapter.notifyDataSetChanged();
                }
            });
        }




        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the views exist because fabModuleUpdate changes the visibility of the news
        // and load-shedding buttons found in onCreateView.
        fabModuleUpdate();
    }

    /**
     * Shared click handler for the floating menu buttons and the middle bar. It returns at once
     * when detached, since every case needs the activity.
     */
    @Override
    public void onClick(View v) {

        if (getActivity() == null) {
            return;
        }

        // The menu is closed without animation before any navigation so it is not left open behind
        // the next screen.
        if (fabMenu != null && fabMenu.isOpened()) {
            fabMenu.close(false);
        }

        // Most cases log the tap through GTracker, then act after 250 ms so the menu close
        // finishes first. Navigation goes through the activity's selectNavigationItem index,
        // except the calendar case, which switches the pager to page 1. Load shedding and holidays
        // open their own activities.
        switch (v.getId()) {

            case R.id.menu_rss:
                new GTracker((App) getActivity().getApplication()).trackFab("NEWS");
                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity2) getActivity()).selectNavigationItem(7);
                        }
                    }, 250);
                } catch (Exception e) {

                }
                break;

            case R.id.menu_myevents:
                new GTracker((App) getActivity().getApplication()).trackFab("MY EVENTS");
                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity2) getActivity()).selectNavigationItem(1);
                        }
                    }, 250);
                } catch (Exception e) {

                }
                break;

            case R.id.menu_rashifal:
                new GTracker((App) getActivity().getApplication()).trackFab("RASHIFAL");
                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity2) getActivity()).selectNavigationItem(3);
                        }
                    }, 250);
                } catch (Exception e) {

                }
                break;

            case R.id.menu_calendar:
                new GTracker((App) getActivity().getApplication()).trackFab("CALENDAR");
                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(1, true);
                        }
                    }, 250);
                } catch (Exception e) {

                }
                break;

            case R.id.menu_forex:
                new GTracker((App) getActivity().getApplication()).trackFab("FOREX");
                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity2) getActivity()).selectNavigationItem(4);
                        }
                    }, 250);
                } catch (Exception e) {

                }

                break;

            case R.id.menu_date_conversion:
                new GTracker((App) getActivity().getApplication()).trackFab("DATE CONVERSION");
                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity2) getActivity()).selectNavigationItem(2);
                        }
                    }, 250);
                } catch (Exception e) {

                }
                break;

            // Unlike the other buttons, holidays opens at once and sends no tracker event.
            case R.id.menu_governmentholidays:
                startActivity(new Intent(getContext(), HolidayActivity.class));
                break;

            case R.id.menu_ls:
                new GTracker((App) getActivity().getApplication()).trackFab("LOAD SHEDDING");
                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(getActivity(), LoadsheddingActivity.class));
                        }
                    }, 250);
                } catch (Exception e) {

                }
                break;
            // Opens today's day details with the Bikram Sambat date under the "bsdate" extra. The
            // activity, not the fragment, starts it for a result with request code 1000, and a
            // slide animation replaces the default transition.
            case R.id.middle_bar:
                try {
                    new GTracker((App) getActivity().getApplication()).trackCalendarSlider("SLIDER BAR");
                    String todayDate = dataStore.getBsCurrentDate();
                    Intent intent = new Intent(getContext(), DayDetailsActivity.class);
                    intent.putExtra("bsdate", todayDate);
                    getActivity().startActivityForResult(intent, 1000);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_from_top);
                    new GTracker((App) getActivity().getApplication()).trackCalendarSlider("SLIDER - DATE WRAPPER - DAY DETAILS");
                } catch (Exception e) {
                    if (getContext() != null) {
                        Toast.makeText(getContext(), getString(R.string.process_complete_failed_message), Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }

    }



    private void updateTime() {
        // Prints the Nepal-time clock with an "NST" suffix, for example "07:45 PM NST";
        // onTimeChanged calls this alone, without a full refresh.
        timeText.setText(formatDate("hh:mm a", true) + " NST");
    }

    /**
     * Reloads every value on the page. Each step sits in its own try block so one failing part,
     * such as the store, the tip or the update check, does not stop the rest. When reloadImage is
     * true, a cover image load is queued to run one second later.
     */
    private void refreshData(Boolean reloadImage) {

        if (getActivity() != null) {

            try {

                // Sunrise and sunset come from fixed coordinates passed to the
                // SunriseSunsetCalculator with the Kathmandu zone, for today's device date.
                Location location = new Location("26.70", "86.15");
                SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(location, "Asia/Kathmandu");
                Calendar officialSunrise = Calendar.getInstance();
                sunriseTime = calculator.getOfficialSunriseForDate(officialSunrise);
                Calendar officialSunset = Calendar.getInstance();
                sunsetTime = calculator.getOfficialSunsetForDate(officialSunset);

                // Full English month name, for example "April 14, 2025", taken in Nepal time.
                adDate = formatDate("MMMM d, yyyy", true);

                // What comes from the calendar store stops here when the store cannot be read;
                // the rest of the page still runs.
                try {
                    // dataStore is assigned here, before initLoader or restartLoader run below, so
                    // IDLoader normally finds it set.
                    dataStore = ((App) getActivity().getApplicationContext()).getDataStore();
                    // The "~GH" and "~null" markers are removed from the event text before it is
                    // shown or combined with the tithi.
                    currentEvent = dataStore.getCurrentEvent(getContext()).replaceAll("~GH" ,"").replaceAll("~null", "");
                    bsDay = "" + Utils.getNumber(dataStore.getBsCurrentDay(), Utils.getLocale(getContext()), false);
                    dayOfWeek = DataStore.getDow(getContext(), dataStore.getAdCurrentDow());
                    bsMonthYear = dataStore.formatBs(getContext(), dataStore.getBsCurrentDate(), "MONTH, YYYY");

                    // The month grid is only recomputed when the calculator exists. Otherwise
                    // calendarGrid keeps its last value, which may still be null on the first run.
                    if (gridCalculator != null) {
                        gridCalculator.setDb(dataStore);
                        calendarGrid = gridCalculator.computeGrid();
                    }
                } catch (Exception e) {
                }

                try {
                    // Joins tithi and event: both present gives "tithi - event", one present shows
                    // only that one, and neither clears the label. getCurrentTithi is read again
                    // in each test rather than stored.
                    if (currentEvent.equals("") && !dataStore.getCurrentTithi(getContext()).equals("")) {
                        eventNameText.setText(dataStore.getCurrentTithi(getContext()));
                    } else if (!currentEvent.equals("") && dataStore.getCurrentTithi(getContext()).equals("")) {
                        eventNameText.setText(currentEvent);
                    } else if (currentEvent.equals("") && dataStore.getCurrentTithi(getContext()).equals("")) {
                        eventNameText.setText("");
                    } else {
                        eventNameText.setText(dataStore.getCurrentTithi(getContext()) + " - " + currentEvent);
                    }
                } catch (Exception e) {

                }


                // Loader 1 is created on the first refresh and restarted later, so each refresh
                // reruns IDLoader and onLoadFinished hands the new cursor to the feed.
                if (getActivity() != null) {
                    Loader loader = getActivity().getSupportLoaderManager().getLoader(1);
                    if (loader == null) {
                        getActivity().getSupportLoaderManager().initLoader(1, null, this);
                    } else {
                        getActivity().getSupportLoaderManager().restartLoader(1, null, this);
                    }
                }


                sunriseText.setText(sunriseTime);
                sunsetText.setText(sunsetTime);
                adDateText.setText(adDate);
                bsDayText.setText(bsDay);
                dayOfWeekText.setText(dayOfWeek);
                bsMonthYearText.setText(bsMonthYear);
                updateTime();
                try {
                    // getEventIds gives today's event ids, and loadEventImage starts from the
                    // first. If the store is unreadable, the old image stays.
                    loadEventImage(dataStore.getEventIds(dataStore.getBsCurrentDate()), 1);
                } catch (Exception e) {
                }

                try {

                    // Both views are hidden first, so the tip shows only when the preference below
                    // is still true.
                    tipContainer.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    // The tip preference defaults to true, so the tip shows until the user taps
                    // its cancel icon. That tap stores false and hides the tip for later
                    // refreshes.
                    if (PrefsUtils.getBoolean(getContext(), "calendar_today_tip_show", true)) {

                        try {
                            boolean show = PrefsUtils.getBoolean(getContext(), "calendar_today_tip_show", true);
                            if (show) {
                                tipMessage.setText(getString(R.string.tip_calendar_today_swipe_left));
                                tipContainer.setVisibility(View.VISIBLE);
                                tipCancel = (ImageView) rootView.findViewById(R.id.cancel);
                                tipCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        PrefsUtils.putBoolean(getContext(), "calendar_today_tip_show", false);
                                        tipContainer.setVisibility(View.GONE);
                                    }
                                });

                            } else {
                                tipContainer.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {

                        }
                    }

                } catch (Exception e) {

                }


                // Gets whatever calendarGrid holds, possibly null or a previous grid if the store
                // step failed.
                gridAdapter.refresh(calendarGrid);


                // Each refresh runs a new update check, which reports on a snackbar anchored to
                // the activity's root view.
                try {
                    CheckUpdate checkUpdate = new CheckUpdate(getActivity());
                    checkUpdate.setSnackBarView(getActivity().getWindow().getDecorView().getRootView());
                    checkUpdate.execute();
                } catch (Exception e) {

                }


                // Reloads every feed section; onDateChanged calls reloadAll again after this
                // method returns.
                if (impDaysAdapter != null) {
                    impDaysAdapter.reloadAll();
                }

            } catch (Exception e) {
            }
        }

        // The delayed block only changes the cover behind the header, so it runs after the rest of
        // the page has been filled.
        if (reloadImage) {

            try {

                final Handler handler = new Handler();
                // Runs on the main thread one second later. By then the fragment may be detached,
                // and the resulting exceptions are caught below.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            final RelativeLayout coverLayout = (RelativeLayout) rootView.findViewById(R.id.collapseframe);

                            // The cache file name is the padded day, the padded month and the year
                            // joined together, so each Bikram Sambat date has its own cached
                            // image.
                            String filename = DataStore.pad(dataStore.getBsCurrentDay()) + DataStore.pad(dataStore.getBsCurrentMonth()) + dataStore.getBsCurrentYear();
                            final String fullfilepath = getActivity().getCacheDir().getPath() + "/" + filename;

                            // A cached image is shown at once through the darkening, cover-scaling
                            // drawable with alpha 0.9. A file that does not decode as a bitmap is
                            // skipped with no download.
                            if (Utils.isFileExsist(fullfilepath)) {
                                Bitmap bm = BitmapFactory.decodeFile(fullfilepath);
                                if (bm == null) {
                                    return;
                                }
                                BackgroundBitmapDrawable mActionBarBackgroundDrawable = new BackgroundBitmapDrawable(getActivity().getResources(), bm);

                                // setBackground exists only from Jelly Bean on; older devices need
                                // the deprecated setBackgroundDrawable.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    coverLayout.setBackgroundDrawable(mActionBarBackgroundDrawable);
                                } else {
                                    coverLayout.setBackground(mActionBarBackgroundDrawable);
                                }

                                coverLayout.setAlpha(0.9f);

                            } else {

                                // Without a cached file the cover is cleared first, so a previous
                                // day's image is not left showing while the download runs or is
                                // skipped.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    coverLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                } else {
                                    coverLayout.setBackgroundResource(android.R.color.transparent);
                                }


                                // Download policy preference, default "0": 2 never downloads, 0
                                // downloads only on Wi-Fi, 1 downloads on any connection. Other
                                // numbers pass every check.
                                int dayImageSetting = Integer.parseInt(PrefsUtils.getString(getActivity(), "listPrefDayImage", "0"));

                                if (dayImageSetting == 2) {
                                    return;
                                }

                                Constants.ConnectivityType connectivity = Utils.getConnectivityType(getActivity());

                                // For example setting 0 on a mobile connection returns here, and
                                // setting 1 stops only when there is no connection.
                                if (dayImageSetting == 0 && connectivity != Constants.ConnectivityType.WIFI) {
                                    return;
                                }

                                if (dayImageSetting == 1 && connectivity == Constants.ConnectivityType.NONE) {
                                    return;
                                }


                                // after a failed download, wait an hour before trying again
                                if (PrefsUtils.getLong(getContext(), "dayImageFailedInterval", 0) + 60 * 60 * 1000 < System.currentTimeMillis()) {

                                    // The request URL ends with the same file name as the cache
                                    // file, and setDownloadFileName gives that name to the saved
                                    // response.
                                    String url = "https://calendar-images.example/calendar/getimage/dt/" + filename;
                                    HttpRequest req = new HttpRequest(getContext().getApplicationContext(), url, null);
                                    // Binary mode with a download file name makes the request
                                    // store the image on disk; the success branch then decodes it
                                    // from fullfilepath, the same path the cache check used.
                                    req.setBinary(true);
                                    req.appendAppInfo(true);
                                    req.setDownloadFileName(filename);
                                    req.setOnResultsListener(new HttpRequest.OnResultsListener() {
                                        @Override
                                        public void updateUI(HttpRequest.Status status, Bundle data) {

                                            // Only HTTP_SUCCESS decodes and shows the file. Any
                                            // other status records the current time, which blocks
                                            // new attempts for 3,600,000 ms, one hour.
                                            if (status == HttpRequest.Status.HTTP_SUCCESS) {

                                                try {
                                                    Bitmap bm = BitmapFactory.decodeFile(fullfilepath);
                                                    if (bm == null) {
                                                        return;
                                                    }
                                                    BackgroundBitmapDrawable mActionBarBackgroundDrawable = new BackgroundBitmapDrawable(getActivity().getResources(), bm);

                                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                        coverLayout.setBackgroundDrawable(mActionBarBackgroundDrawable);
                                                    } else {
                                                        coverLayout.setBackground(mActionBarBackgroundDrawable);
                                                    }

                                                    coverLayout.setAlpha(0.9f);

                                                } catch (Exception e) {

                                                }
                                            } else {
                                                // For example a failure at time T stores T, and the
                                                // next download can start only once T plus one hour
                                                // is earlier than the clock.
                                                PrefsUtils.putLong(getContext(), "dayImageFailedInterval", System.currentTimeMillis());
                                            }
                                        }
                                    });
                                    req.execute();

                                }


                            }

                        } catch (Exception e) {

                        }

                    }
                }, 1000);
            } catch (Exception e) {

            }

        }


    }

    /**
     * Formats the current moment with the given SimpleDateFormat pattern. Locale.US keeps digits
     * and month names in English, and adlocale picks Nepal time over the device zone.
     */
    private static String formatDate(String format, Boolean adlocale) {

        // An empty pattern falls back to "yyyyMMdd", for example "20250414".
        if (format.equals("")) {
            format = "yyyyMMdd";
        }

        String strDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        // When false, the formatter keeps the device default zone. Every call in this fragment
        // passes true.
        if (adlocale) {
            sdf.setTimeZone(nepalTimeZone);
        }
        strDate = sdf.format(new Date());
        return strDate;

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loader 1 is the only loader this fragment starts, so the id is not checked.
        return new IDLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter gets the upcoming-days cursor, which may be the empty fallback cursor from
        // IDLoader.
        impDaysAdapter.reload(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds the ad if it was never built, otherwise resumes it, then refreshes the whole page
        // including the cover image.
        if (ads.getAdView() == null) {
            ads.setAdsToday();
        } else {
            ads.resume();
        }

        refreshData(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        ads.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        ads.destroy();
        // Loader 1 belongs to the activity's loader manager, not the fragment's, so it is
        // destroyed here to stop it outliving this fragment.
        Loader loader = getActivity().getSupportLoaderManager().getLoader(1);
        if (loader != null) {
            getActivity().getSupportLoaderManager().destroyLoader(1);
        }

        super.onDestroy();

    }

    /**
     * Loads one event image into the circular view. index is 1-based, and on a load error the next
     * id is tried in turn.
     */
    private void loadEventImage(final Integer[] ids, final int index) {

        // With no events a blank drawable replaces any earlier image.
        if (ids.length == 0) {
            Picasso.with(getContext())
                    .load(R.drawable.blank)
                    .into(eventImage);
            return;
        }

        // index 1 reads ids[0]. For three ids, a failure at index 1 tries 2, then 3, and a failure
        // at 3 stops because 3 > 3 is false, so the blank placeholder remains.
        String url = "https://calendar-images.example/calendar/getimageeid/id/" + ids[index - 1];

        final CalendarTodayFragment fragment = this;
        Picasso.with(getContext())
                .load(url)
                .placeholder(R.drawable.blank)
                .transform(new CircleTransform())
                .into(eventImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // fall back to the next event's image
                        int maxIndex = ids.length;
                        if (maxIndex > index) {
                            fragment.loadEventImage(ids, index + 1);
                        }
                    }
                });

    }

    /**
     * Returns true when the back press only closed an open floating menu, with animation, and
     * false so the caller can handle it otherwise.
     */
    public boolean onBackPressed() {
        if (fabMenu != null && fabMenu.isOpened()) {
            fabMenu.close(true);
            return true;

        }
        return false;

    }

    /**
     * Matches button visibility to the module switches: a disabled module hides its button, and an
     * enabled one is shown again only if it is currently gone.
     */
    public void fabModuleUpdate() {

        if (getContext() == null) {
            return;
        }

        if (!ModulesUtils.isModuleEnabled(getActivity().getApplicationContext(), "module_switch_news")) {
            rssFab.setVisibility(View.GONE);
        } else if (rssFab.getVisibility() == View.GONE) {
            rssFab.setVisibility(View.VISIBLE);
        }

        if (!ModulesUtils.isModuleEnabled(getActivity().getApplicationContext(), "module_switch_ls")) {
            loadSheddingFab.setVisibility(View.GONE);
        } else if (loadSheddingFab.getVisibility() == View.GONE) {
            loadSheddingFab.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Draws the header cover bitmap scaled to fill its bounds, cropping the overflow around the
     * center, and darkened by a lighting filter.
     */
    public class BackgroundBitmapDrawable extends BitmapDrawable {
        private final Matrix matrix = new Matrix();
        /**
         * Starts at 0, so the first non-empty bounds always build the matrix. A later drop in
         * height keeps the matrix from the largest height seen.
         */
        private int lastHeight;
        private boolean initialized = false;
        private CalendarTodayFragment owner;

        public BackgroundBitmapDrawable(Resources res, Bitmap bitmap) {
            super(res, bitmap);
            owner = CalendarTodayFragment.this;

        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            try {
                // Only growth in height rebuilds the matrix; width changes at the same or a
                // smaller height do not.
                if (bounds.height() > lastHeight) {
                    // The bounds grew, so scale the bitmap to cover them, centered
                    lastHeight = bounds.height();
                    Bitmap bitmap = getBitmap();
                    RectF src = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
                    float bitmapWidth = src.width();
                    float bitmapHeight = src.height();
                    float widthRatio, heightRatio, translateX = 0f, translateY = 0f;

                    // Compares aspect ratios by cross-multiplying. For a 1000x500 bitmap in
                    // 720x480 bounds, 480000 > 360000, so the scale is 480/500 = 0.96, the width
                    // becomes 960, and translateX = (720 - 960) * 0.5 = -120, cropping 120 px from
                    // each side.
                    if (bitmapWidth * bounds.height() > bitmapHeight * bounds.width()) {
                        heightRatio = (float) bounds.height() / (float) bitmapHeight;
                        widthRatio = heightRatio;
                        translateX = (bounds.width() - (bitmapWidth * widthRatio)) * 0.5f;
                    } else {

                        widthRatio = (float) bounds.width() / (float) bitmapWidth;
                        heightRatio = widthRatio;
                        translateY = (bounds.height() - (bitmapHeight * heightRatio)) * 0.5f;
                    }
                    // Scaling is set first and the translation is added after it, so the centering
                    // offsets are in bounds pixels, not bitmap pixels.
                    matrix.setScale(widthRatio, heightRatio);
                    matrix.postTranslate(translateX, translateY);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void draw(Canvas canvas) {
            try {
                Paint paint = new Paint();
                // The multiply color is the same gray in every channel, so the image is darkened
                // without a tint and the header text stays readable; the add color is 0.
                paint.setColorFilter(new LightingColorFilter(0xFF838383, 0));

                canvas.drawBitmap(getBitmap(), matrix, paint);
            } catch (Exception e) {

            }
        }


    }

    /**
     * On a date change the whole page is refreshed, the cover image included, and the feed is
     * reloaded again afterwards.
     */
    @Override
    public void onDateChanged() {
        super.onDateChanged();
        refreshData(true);
        if (impDaysAdapter != null) {
            impDaysAdapter.reloadAll();
        }


    }

    /**
     * A time tick only updates the clock text and leaves the rest of the page alone.
     */
    @Override
    public void onTimeChanged() {
        super.onTimeChanged();
        updateTime();
    }

    /**
     * Static so it holds no fragment reference. It reads the static dataStore instead, which
     * refreshData sets before starting the loader.
     */
    public static class IDLoader extends CursorLoader {
        public IDLoader(Context context) {
            super(context);
        }

        @Override
        public Cursor loadInBackground() {
            try {
                // Runs on the loader's background thread. If dataStore is null or the query
                // throws, the loader returns an empty one-column cursor so the feed still loads.
                return dataStore.getUpComingImpDays(getContext());
            } catch (Exception e) {
                // Without the calendar store there are no upcoming days; the feed shows the rest.
                return new MatrixCursor(new String[]{"data"});
            }
        }
    }

}
