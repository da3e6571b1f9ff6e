/*
 * Shows one group's load-shedding schedule as a vertical list backed by a CursorLoader.
 * newInstance stores the group enum in the arguments and onCreate reads it back. onCreateView
 * builds the RecyclerView with an adapter that has no cursor yet. onActivityCreated then starts
 * the loader, whose query URI depends on the group, and onLoadFinished hands each result cursor to
 * the adapter. Two public helpers report the first visible, or first fully visible, adapter
 * position by scanning the laid-out children against the padded viewport.
 */
package np.com.nepalipatro.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import np.com.nepalipatro.R;
import np.com.nepalipatro.adapters.LoadSheddingAdapter;
import np.com.nepalipatro.lsdatabase.LoadSheddingContract;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.SpaceItemDecoration;

public class LoadsheddingFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String ARG_SECTION_TYPE = "loadshedding_fragment";

    /**
     * Comes only from the arguments that newInstance writes, and both onCreateView and
     * onCreateLoader call getValue on it, so the fragment has to be built through newInstance.
     */
    private Constants.LOADSHEDDING_FRAGMENT sectionType;
    private RecyclerView recyclerView;
    private LoadSheddingAdapter adapter;
    private LinearLayoutManager layoutManager;

    public LoadsheddingFragment() {
    }

    public static LoadsheddingFragment newInstance(Constants.LOADSHEDDING_FRAGMENT sectionType) {
        LoadsheddingFragment fragment = new LoadsheddingFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SECTION_TYPE, sectionType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sectionType = (Constants.LOADSHEDDING_FRAGMENT) getArguments().getSerializable(ARG_SECTION_TYPE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loader id 0 is the only loader this fragment uses. onActivityCreated runs after
        // onCreateView, so the adapter already exists by the time onLoadFinished delivers a
        // cursor.
        getLoaderManager().initLoader(0, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_loadshedding, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleview);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // remeasuring itself on each data change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(getActivity(), R.dimen.recycler_divider, true, true));

        // Rows appear only after onLoadFinished passes the query result to the adapter.
        adapter = new LoadSheddingAdapter(getActivity(), null, sectionType.getValue());
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Returns the adapter position of the first child in layout order that overlaps the padded
     * viewport at all, or NO_POSITION when no child qualifies.
     */
    public int findFirstVisibleItemPosition() {
        View child = findVisibleChild(layoutManager.getChildCount(), false, true);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    /**
     * Only a child lying wholly inside the padded viewport counts; a clipped first row is passed
     * over, and NO_POSITION comes back if nothing fits entirely.
     */
    public int findFirstCompletelyVisibleItemPosition() {
        View child = findVisibleChild(layoutManager.getChildCount(), true, false);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    /**
     * The scan measures along whichever axis the layout manager scrolls. With completelyVisible
     * set, the first fully inside child wins, and with acceptPartiallyVisible also set, the first
     * overlapping child is remembered as a fallback.
     */
    private View findVisibleChild(int childCount, boolean completelyVisible, boolean acceptPartiallyVisible) {
        OrientationHelper orientationHelper;
        if (layoutManager.canScrollVertically()) {
            orientationHelper = OrientationHelper.createVerticalHelper(layoutManager);
        } else {
            orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        final int start = orientationHelper.getStartAfterPadding();
        final int end = orientationHelper.getEndAfterPadding();
        // With zero children, next becomes -1, the loop test 0 != 0 fails at once, and null is
        // returned.
        final int next = childCount > 0 ? 1 : -1;
        View partiallyVisible = null;
        for (int i = 0; i != childCount; i += next) {
            View child = layoutManager.getChildAt(i);
            final int childStart = orientationHelper.getDecoratedStart(child);
            final int childEnd = orientationHelper.getDecoratedEnd(child);
            // Overlap test: with start 0 and end 1000, a child spanning -50..150 overlaps because
            // 150 > 0 and -50 < 1000. It is not complete, though, since -50 < 0.
            if (childStart < end && childEnd > start) {
                if (completelyVisible) {
                    if (childStart >= start && childEnd <= end) {
                        return child;
                    } else if (acceptPartiallyVisible && partiallyVisible == null) {
                        partiallyVisible = child;
                    }
                } else {
                    return child;
                }
            }
        }
        return partiallyVisible;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The URI carries the group value, so each group's fragment queries its own latest
        // schedule. The null projection, selection and sort order leave those choices to the
        // provider.
        Uri scheduleUri = LoadSheddingContract.LsdetailsEntry.buildLatestScheduleFromGroup(sectionType.getValue());
        return new CursorLoader(getActivity(), scheduleUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each reload of the content URI replaces the adapter's data with the new cursor.
        adapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
