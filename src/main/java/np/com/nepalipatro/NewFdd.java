package np.com.nepalipatro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Iterator;

import np.com.nepalipatro.adapters.DayDetailAdapter;
import np.com.nepalipatro.fragment.SuvaSaitFragment;
import np.com.nepalipatro.utils.FileIO;

import org.json.JSONObject;

/**
 * One page of DayDetailsActivity's pager: the DayDetailAdapter of one BS date (ddMMyyyy), i.e. its
 * panchanga and the auspicious times that the stored suva sait data (.sait.db) has for that day.
 */
public class NewFdd extends Fragment {

    private static final String ARG_BSDATE = "bsdate";

    public static NewFdd newInstance(String bsdate) {
        Bundle args = new Bundle();
        args.putString(ARG_BSDATE, bsdate);
        NewFdd fragment = new NewFdd();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String bsdate = getArguments().getString(ARG_BSDATE);
        View rootView = inflater.inflate(R.layout.fragment_day_details, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewDayDetails);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new DayDetailAdapter(getActivity(), bsdate, getSuvaSaits(bsdate), this));
        return rootView;
    }

    /**
     * Title ("English~Nepali") to time of each suva sait on the date; the data is year, title,
     * month, day. Empty when there is no stored data or nothing on that day.
     */
    private HashMap<String, String> getSuvaSaits(String bsdate) {
        HashMap<String, String> saits = new HashMap<>();
        String data = SuvaSaitFragment.decode(FileIO.readFile(getActivity().getApplicationInfo().dataDir + "/.sait.db"));
        try {
            JSONObject year = new JSONObject(data).getJSONObject(bsdate.substring(4, 8));
            for (Iterator titles = year.keys(); titles.hasNext(); ) {
                String title = (String) titles.next();
                JSONObject month = year.getJSONObject(title).optJSONObject(bsdate.substring(2, 4));
                if (month != null && month.has(bsdate.substring(0, 2))) {
                    saits.put(title, month.getString(bsdate.substring(0, 2)));
                }
            }
        } catch (Exception ignored) {
        }
        return saits;
    }
}
