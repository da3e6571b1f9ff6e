package np.com.nepalipatro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import np.com.nepalipatro.R;
import np.com.nepalipatro.adapters.SuvaSaitRecyclerAdapter;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.FileIO;
import np.com.nepalipatro.views.DividerItemDecoration;

import org.json.JSONObject;

/**
 * Pager page showing one year's entries from the local store file, grouped by title with sticky
 * title headers.
 */
public class SuvaSaitFragmentPager extends Fragment {

    public static final String ARG_DATA = "ARG_DATA";

    private HashMap<String, String> labels = new HashMap<>();

    private SwipeRefreshLayout swipeRefreshLayout;

    private ReloadListener reloadListener;
    private String year;

    /**
     * Parallel lists: position i holds the title and month of one row, in the order the JSON keys
     * were iterated.
     */
    private final ArrayList groupKeys = new ArrayList<String>();
    private final ArrayList itemKeys = new ArrayList<String>();
    /**
     * Keyed by title and month concatenated, so the adapter can find a row's days from the two
     * lists.
     */
    private final HashMap<String, LinkedHashMap<String, String>> itemsByKey = new HashMap<String, LinkedHashMap<String, String>>();

    public static SuvaSaitFragmentPager newInstance(int page, String year) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        args.putString("ARG_YEAR", year);
        SuvaSaitFragmentPager fragment = new SuvaSaitFragmentPager();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the year is read here; "ARG_PAGE" is stored by newInstance but not read in this
        // class.
        year = getArguments().getString("ARG_YEAR");
    }

    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_suvasait_tabs, container, false);
        RecyclerView recyclerView;
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayoutSuvaSait);

        // The listener must be set before the user pulls to refresh, or this call throws on a null
        // listener.
        swipeRefreshLayout.setOnRefreshListener(() -> reloadListener.ready(swipeRefreshLayout));
        swipeRefreshLayout.setColorSchemeResources(Constants.swipeRefreshColors);

        // Read and decoded again each time the view is built, so a refreshed store shows on the
        // next rebuild.
        String data = SuvaSaitFragment.decode(FileIO.readFile(getActivity().getApplicationContext().getApplicationInfo().dataDir + "/.sait.db"));

        // Cleared first because onCreateView can run again on the same instance and would
        // otherwise append duplicate rows.
        groupKeys.clear();
        itemKeys.clear();
        itemsByKey.clear();

        try {
            // Any parse failure, including a year absent from the data, leaves the lists empty and
            // shows an empty list rather than crashing.
            JSONObject yearContent = new JSONObject(data).getJSONObject(year);


            // Iterate through all the titles
            for (Iterator titles = yearContent.keys(); titles.hasNext(); ) {
                String currentTitle = (String) titles.next();
                JSONObject titleContent = yearContent.getJSONObject(currentTitle);

                // Iterate through all the months
                for (Iterator months = titleContent.keys(); months.hasNext(); ) {
                    String currentMonth = (String) months.next();

                    LinkedHashMap<String, String> monthlyContent = new LinkedHashMap<>();
                    JSONObject monthContent = titleContent.getJSONObject(currentMonth);

                    // Iterate through all the days
                    for (Iterator days = monthContent.keys(); days.hasNext(); ) {
                        String currentDay = (String) days.next();
                        // Each day's time is kept as its string form, so nested JSON values
                        // arrive as JSON text.
                        monthlyContent.put(currentDay, monthContent.get(currentDay).toString());
                    }

                    // Added only after a month is fully read, so the three collections stay
                    // aligned; a failure mid-month drops that month and everything after it.
                    groupKeys.add(currentTitle);
                    itemKeys.add(currentMonth);
                    itemsByKey.put(currentTitle + currentMonth, monthlyContent);
                }
            }
        } catch (Exception ignored) {
        }

        // Now setup the recycler view properly
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewSuvaSait);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // Add a decorator
        SuvaSaitRecyclerAdapter adapter = new SuvaSaitRecyclerAdapter(getActivity(), groupKeys, itemKeys, itemsByKey, year);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext()));
        // Sticky headers take the adapter's header ids, so the adapter must group rows by title.
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));

        return rootView;
    }

    public interface ReloadListener {
        void ready(SwipeRefreshLayout swipeRefreshLayout);
    }

}
