/*
 * Builds the rashifal screen from the fragment_rashifal layout and keeps it in rootView, which
 * showSign and showTip both read, so onCreateView must inflate it before either runs. The wheel's
 * selection drives showSign, which rebuilds the entry list from the rashifal provider each time.
 * The app-wide rashifal loader gets a one-shot listener that redraws the selected sign when the
 * load ends, and onDestroyView unregisters it if the load is still running.
 */
package np.com.nepalipatro.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.loaders.DataLoaderRashifal;
import np.com.nepalipatro.providers.ProviderRashifal;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.views.WheelMenu;

/**
 * The rashifal screen: a zodiac wheel of twelve signs, starting on the sign of the
 * listPrefHoroscope setting, and the picked sign's text of each stored entry, daily, weekly,
 * monthly then yearly. It starts the rashifal load (all types when none is stored, else the
 * invalid ones) and shows the entries again when the load ends.
 */
public class RashifalFragment extends Fragment {

    /**
     * The sign columns of ProviderRashifal in wheel order; the names of horoscope_entries follow
     * the same order.
     */
    private static final String[] SIGNS = {"aries", "taurus", "gemini", "cancer", "leo", "virgo",
            "libra", "scorpio", "sagittarius", "capricorn", "aquarius", "pisces"};

    private View rootView;
    private DataLoaderRashifal rashifalLoader;
    /**
     * Kept in a field so onDestroyView can remove this exact listener instance.
     */
    private DataLoaderRashifal.OnLoadCompleteListener loadListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rashifal, container, false);

        final WheelMenu wheelMenu = (WheelMenu) rootView.findViewById(R.id.wheelMenuRashifal);
        wheelMenu.setDivCount();
        wheelMenu.setWheelImage(R.drawable.wheel);
        // The setting is stored as a string, so it is parsed here; a non-numeric value would throw
        // NumberFormatException.
        wheelMenu.setAlternateTopDiv(Integer.parseInt(PrefsUtils.getString(getContext(), "listPrefHoroscope", "0")));
        wheelMenu.setWheelChangeListener(new WheelMenu.WheelChangeListener() {
            @Override
            public void onSelectionChange(int position) {
                showSign(position);
            }
        });
        // Shows whatever is already stored before the load starts, so the screen is not blank
        // while it runs.
        showSign(wheelMenu.getSelectedPosition());
        showTip();

        rashifalLoader = ((App) getActivity().getApplicationContext()).getDataLoader().getRashifal();
        loadListener = new DataLoaderRashifal.OnLoadCompleteListener() {
            @Override
            public void action(HttpRequest.Status status) {
                // The listener removes itself on its first call, so later loads do not redraw this
                // view.
                rashifalLoader.removeOnLoadListener(this);
                // The load can end after the fragment is detached, when getActivity() and
                // getResources() are no longer usable.
                if (isAdded()) {
                    showSign(wheelMenu.getSelectedPosition());
                }
            }
        };
        rashifalLoader.setOnLoadCompleteListener(loadListener);
        // Passes true only when getMaxIdentity() is 0, that is, when nothing is stored yet.
        rashifalLoader.execute(rashifalLoader.getMaxIdentity() == 0);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Covers a load still running when the view goes, whose listener would otherwise outlive
        // the view.
        rashifalLoader.removeOnLoadListener(loadListener);
        super.onDestroyView();
    }

    /** Shows the sign's name and its text of every stored entry, or the empty text. */
    private void showSign(int sign) {
        ((TextView) rootView.findViewById(R.id.textViewRashifalSign)).setText(getResources().getStringArray(R.array.horoscope_entries)[sign]);

        LinearLayout entries = (LinearLayout) rootView.findViewById(R.id.linearLayoutRashifalEntries);
        View empty = rootView.findViewById(R.id.textViewRashifalEmpty);
        // removeAllViews also removes the empty-text view, which sits inside this layout, so it is
        // added back first.
        entries.removeAllViews();
        entries.addView(empty);

        // The projection is the title plus the picked sign's column; the CASE sorts 'D', 'W', 'M',
        // and any other type last.
        Cursor cursor = getActivity().getContentResolver().query(ProviderRashifal.CONTENT_URI_RASHIFAL,
                new String[]{"title", SIGNS[sign]}, null, null,
                "CASE type WHEN 'D' THEN 0 WHEN 'W' THEN 1 WHEN 'M' THEN 2 ELSE 3 END");
        // With no cursor there is nothing to close, and the empty text is shown.
        if (cursor == null) {
            empty.setVisibility(View.VISIBLE);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        while (cursor.moveToNext()) {
            View entry = inflater.inflate(R.layout.convertview_rashifal_entry, entries, false);
            ((TextView) entry.findViewById(R.id.textViewRashifalTitle)).setText(cursor.getString(0));
            ((TextView) entry.findViewById(R.id.textViewRashifalText)).setText(cursor.getString(1));
            entries.addView(entry);
        }
        // For example, a cursor with 0 rows leaves only the empty text visible, while 4 rows hide
        // it below the four entries.
        empty.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
        cursor.close();
    }

    private void showTip() {
        final LinearLayout tipContainer = (LinearLayout) rootView.findViewById(R.id.tip_container);
        if (!PrefsUtils.getBoolean(getContext(), "rashifal_tip_show", true)) {
            return;
        }
        ((TextView) rootView.findViewById(R.id.tip_message)).setText(getString(R.string.tip_rashifal));
        tipContainer.setVisibility(View.VISIBLE);
        ((ImageView) rootView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored as false, so showTip returns early on every later creation.
                PrefsUtils.putBoolean(v.getContext(), "rashifal_tip_show", false);
                tipContainer.setVisibility(View.GONE);
            }
        });
    }
}
