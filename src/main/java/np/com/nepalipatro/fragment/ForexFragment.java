/*
 * Shows the forex rates already stored as soon as the view is built. It then asks the app-wide
 * forex loader to fetch today's rates and redraws from the provider when the loader reports back,
 * whatever the status. showRates does the drawing: it finds the newest forex row, queries its
 * details, sets a new adapter and sticky-header decoration, and closes the cursor it replaces. The
 * fragment owns that cursor and the loader listener, and onDestroyView gives up both.
 */
package np.com.nepalipatro.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.adapters.ForexRecyclerAdapter;
import np.com.nepalipatro.loaders.DataLoaderForex;
import np.com.nepalipatro.providers.ProviderForex;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.Utils;

/**
 * The forex screen: the rates of the latest date ProviderForex holds, grouped by type under
 * sticky headers. It starts the forex load for today's date and shows the rates again when the
 * load ends.
 */
public class ForexFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private StickyRecyclerHeadersDecoration headersDecoration;
    /**
     * The cursor the current adapter reads. It is closed when showRates replaces it or in
     * onDestroyView.
     */
    private Cursor rates;
    private DataLoaderForex forexLoader;
    /**
     * Kept so that onDestroyView can unregister the same instance the loader holds.
     */
    private DataLoaderForex.OnLoadCompleteListener loadListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forex, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewForex);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Stored rates appear before the network load, so the list is not blank while it runs.
        showRates();
        showTip();

        // The loader belongs to the application and can outlive this view, which is why the
        // listener is removed both in action and in onDestroyView.
        forexLoader = ((App) getActivity().getApplicationContext()).getDataLoader().getForex();
        loadListener = new DataLoaderForex.OnLoadCompleteListener() {
            @Override
            public void action(HttpRequest.Status status) {
                // The listener removes itself first, so one load end causes one redraw. The
                // isAdded check skips the redraw once the fragment is detached, when getActivity
                // would be null.
                forexLoader.removeOnLoadListener(this);
                if (isAdded()) {
                    showRates();
                }
            }
        };
        forexLoader.setOnLoadCompleteListener(loadListener);
        // Today's AD date in the yyyy-MM-dd pattern.
        forexLoader.execute(Utils.getCurrentADDate("yyyy-MM-dd"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the cursor is closed, so a load that ends late cannot call showRates
        // on a torn-down view.
        forexLoader.removeOnLoadListener(loadListener);
        if (rates != null) {
            rates.close();
        }
        super.onDestroyView();
    }

    /**
     * Shows the details of the forex row with the latest fordate, sorted by type so that each type
     * forms one run under its header; with none, the empty text.
     */
    private void showRates() {
        Cursor latestRates = null;
        String source = "";
        try {
            // Only the first row is used: its id selects the detail rows by pid, and its fordate
            // and source fill the heading.
            Cursor latest = getActivity().getContentResolver().query(ProviderForex.CONTENT_URI_FOREX,
                    new String[]{"id", "fordate", "source"}, null, null, "fordate DESC");
            if (latest != null) {
                if (latest.moveToFirst()) {
                    source = getString(R.string.forex_rates_of, latest.getString(1), latest.getString(2));
                    latestRates = getActivity().getContentResolver().query(ProviderForex.CONTENT_URI_FOREX_DETAILS,
                            null, "pid = ?", new String[]{latest.getString(0)}, "type, id");
                }
                latest.close();
            }
        } catch (Exception e) {
            // The provider throws on a URI it does not match; the screen then shows no rates.
        }

        // The old decoration wraps the old adapter, so it is removed here. Otherwise two
        // decorations would draw headers.
        if (headersDecoration != null) {
            recyclerView.removeItemDecoration(headersDecoration);
            headersDecoration = null;
        }
        // The replaced cursor is closed here. The new one, which may be null, becomes the
        // fragment's to close.
        if (rates != null) {
            rates.close();
        }
        rates = latestRates;

        // Null covers both no forex row and a failed query. A zero count covers a forex row with
        // no details.
        boolean empty = rates == null || rates.getCount() == 0;
        ((TextView) rootView.findViewById(R.id.textViewForexSource)).setText(source);
        rootView.findViewById(R.id.textViewForexEmpty).setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            // Clearing the adapter stops the list from reading the cursor that was just closed.
            recyclerView.setAdapter(null);
            return;
        }
        ForexRecyclerAdapter adapter = new ForexRecyclerAdapter(getActivity(), rates);
        recyclerView.setAdapter(adapter);
        headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecoration);
    }

    private void showTip() {
        final LinearLayout tipContainer = (LinearLayout) rootView.findViewById(R.id.tip_container);
        // The tip is shown by default and stays hidden on later visits once its close button has
        // stored false.
        if (!PrefsUtils.getBoolean(getContext(), "forex_tip_show", true)) {
            return;
        }
        ((TextView) rootView.findViewById(R.id.tip_message)).setText(getString(R.string.tip_forex));
        tipContainer.setVisibility(View.VISIBLE);
        ((ImageView) rootView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsUtils.putBoolean(v.getContext(), "forex_tip_show", false);
                tipContainer.setVisibility(View.GONE);
            }
        });
    }
}
