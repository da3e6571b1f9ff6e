package np.com.nepalipatro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import np.com.nepalipatro.FmeEvent;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.MyEventsAddActivity;
import np.com.nepalipatro.adapters.MyEventsRecyclerAdapter;

/**
 * My events (drawer position 1): the stored events under upcoming, disabled and expired sticky
 * headers, each with its menu (edit, enable or disable, delete), and a button that opens the add
 * screen. The signed-in user's events are pulled from Firebase into the local database when the
 * screen is made; the list is read again each time it comes back into view.
 */
public class MyEventsFragment extends Fragment {

    private MyEventsRecyclerAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FmeEvent.migrateFbToDatabase(getActivity().getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myevents, container, false);
        adapter = new MyEventsRecyclerAdapter(getActivity(), (LinearLayout) view.findViewById(R.id.linearLayoutNoEvents));
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewMyEvents);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));

        view.findViewById(R.id.fabMyEventsAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyEventsAddActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events added, edited or synced meanwhile are shown.
        adapter.reload();
    }
}
