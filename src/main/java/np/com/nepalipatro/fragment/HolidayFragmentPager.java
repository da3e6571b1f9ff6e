/*
 * Shows one year's government holidays in a RecyclerView grouped under sticky month headers, read
 * from a JSON file in the app's data directory. loadHolidays parses that file with Gson, derives
 * the sorted distinct BS months and the holidays whose BS year matches this page's year, and hands
 * both to the adapter. Pull-to-refresh starts LoadTask on a new thread. The shared DataLoader then
 * reports through HolidaysCallback, which reruns loadHolidays on the main thread whether the fetch
 * succeeded or failed.
 */
package np.com.nepalipatro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.adapters.HolidayRecyclerAdapter;
import np.com.nepalipatro.loaders.DataLoader;
import np.com.nepalipatro.models.HolidaysModel;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.FileIO;
import np.com.nepalipatro.utils.ValidateData;
import np.com.nepalipatro.views.DividerItemDecoration;

public class HolidayFragmentPager extends Fragment {

    public static final String ARG_DATA = "ARG_DATA";

    SwipeRefreshLayout swipeRefresh;
    private ReloadListener reloadListener;

    private RecyclerView recyclerView;
    private HolidayRecyclerAdapter adapter;


    private List<HolidaysModel.Holiday> holidays;
    private HashMap<String, String> cache = new HashMap<>();
    private String dbPath = "";
    private String jsonText;
    private Gson gson;
    private ArrayList months, holidaysOfYear;
    private String year;

    private HolidaysModel holidaysModel;

    DataLoader dataLoader;

    public static HolidayFragmentPager newInstance(int page, String year) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        args.putString("ARG_YEAR", year);
        HolidayFragmentPager fragment = new HolidayFragmentPager();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The year is kept as a string and parsed to int in loadHolidays, so ARG_YEAR must hold
        // digits.
        year = getArguments().getString("ARG_YEAR");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_holiday_tabs, container, false);

        holidays = new ArrayList<>();
        months = new ArrayList<>();
        holidaysOfYear = new ArrayList<>();

        // Path of the JSON holiday file that loadHolidays reads on each call.
        dbPath = getActivity().getApplicationContext().getApplicationInfo().dataDir + "/government_holidays_v1.db";

        // initialize recycler view
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewHolidays);

        dataLoader =  ((App) getContext().getApplicationContext()).getDataLoader();
        gson = new Gson();

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutHolidays);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the shown year's list before the background fetch; loadHolidays later
                // replaces it with a fresh list.
                holidaysOfYear.clear();
                // The fetch runs off the main thread, and its callbacks post back to the main
                // thread.
                Thread thread = new Thread(new LoadTask(HolidayFragmentPager.this));
                thread.start();

            }
        });
        swipeRefresh.setColorSchemeResources(Constants.swipeRefreshColors);

        // The first load runs before the adapter exists, so refreshViews skips the adapter and
        // only the fields are filled; the adapter below is then built from them.
        loadHolidays();

        adapter = new HolidayRecyclerAdapter(getActivity(), months, holidaysOfYear, year);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext()));


        // Using section header decoration
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));

        return view;
    }

    private void refreshViews() {
        if (adapter != null)
            adapter.RefreshContents(months, holidaysOfYear, year);
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
    }


    private ArrayList collectMonths() {
        ArrayList<Integer> monthList = new ArrayList<>();
        HashSet<Integer> mSet = new HashSet<>();

        if (holidays.size() > 0) {
            for (int i = 0; i < holidays.size(); i++) {
                monthList.add(Integer.valueOf(holidays.get(i).getBs().getMonth()));
            }
            // A HashSet drops duplicates and the sort restores order, so months 3, 1, 3 become 1,
            // 3.
            mSet.addAll(monthList);
            monthList.clear();
            monthList.addAll(mSet);
            Collections.sort(monthList);
        }
        return monthList;
    }

    private ArrayList holidaysForYear(int year) {
        ArrayList<HolidaysModel.Holiday> holidayYearList = new ArrayList<>();

        if (holidays.size() > 0) {
            for (HolidaysModel.Holiday holiday : holidays) {
                // Compares the BS year string with the page year; for year 2080, only holidays
                // whose BS year is "2080" are kept.
                if (holiday.getBs().getYear().equalsIgnoreCase(String.valueOf(year)))
                    holidayYearList.add(holiday);
            }
        }

        return holidayYearList;
    }

    final void loadHolidays() {
        // Stops the refresh indicator up front so it ends even when the JSON is invalid or parses
        // to null.
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        jsonText = FileIO.readUtf8File(dbPath);

        // Invalid JSON leaves the previously loaded lists untouched.
        if (ValidateData.isJSONValid(jsonText)) {
            holidaysModel = gson.fromJson(jsonText, HolidaysModel.class);
            if (holidaysModel != null) {
                // months and holidaysOfYear are replaced with new lists rather than edited, and
                // refreshViews passes the new ones to the adapter.
                holidays = holidaysModel.getHolidays();
                months = collectMonths();
                holidaysOfYear = holidaysForYear(Integer.parseInt(year));
                refreshViews();
            }
        }
    }

    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    public interface ReloadListener {
        void ready(SwipeRefreshLayout swipeRefresh);
    }

}
