/*
 * Shows suva sait data as one ViewPager tab per year, read from an encrypted cache file in the
 * app's data directory. loadData decrypts the cache and shows it only if its keys include the
 * current year from the app's data store; otherwise it downloads a fresh copy. After a download,
 * one listener validates the response and writes it to the file, and a second listener updates the
 * UI and redraws from the file. Each pager page gets a PageReloadListener, so a pull-to-refresh
 * triggers a download and lets the fragment stop that page's spinner. The banner ad is paused and
 * resumed with the fragment's lifecycle and with MainActivity2's search box, and a date change
 * repeats the cache check.
 */
package np.com.nepalipatro.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.objects.Ads;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.FileIO;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.MCrypt;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.SnackBar;
import np.com.nepalipatro.utils.Utils;
import np.com.nepalipatro.utils.ValidateData;
import np.com.nepalipatro.views.SlidingTabLayout;

import org.json.JSONObject;

public class SuvaSaitFragment extends TimeAwareFragment {

    /**
     * Year strings taken from the top-level JSON keys by parseYears. The pager adapter reads its
     * count, pages and titles from this list, so the list has to be filled before the adapter is
     * set.
     */
    private ArrayList years;
    private Ads ads;

    private View rootView;
    private TextView progressStatusText;
    private ProgressBar progressBar;
    private LinearLayout contentContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView noInternetImage;
    private SlidingTabLayout tabLayout;
    private Boolean loaded = false;
    /**
     * Set by loadData. Both isCacheCurrent and showCachedData read it, so loadData must run before
     * either of them.
     */
    private String dataFilePath;

    public SuvaSaitFragment() {
        // Required empty public constructor
    }

    public static SuvaSaitFragment newInstance() {
        SuvaSaitFragment fragment = new SuvaSaitFragment();
        // onAttach reads the section number: 5 is suva sait's place in the main screen's drawer.
        Bundle args = new Bundle();
        args.putInt("section_number", 5);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_suva_saits, container, false);

        final SuvaSaitFragment fragment = this;

        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.slidingTabLayoutYear);
        progressStatusText = (TextView) rootView.findViewById(R.id.textViewProgressStatusSuvaSait);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarSuvaSait);
        contentContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutSuvaSaitContainer);
        noInternetImage = (ImageView) rootView.findViewById(R.id.imageViewSuvaSaitNoInternet);

        // Runs after the views above are found, because showCachedData may run synchronously from
        // here and uses them.
        loadData();

        GTracker gTracker = new GTracker((App) getActivity().getApplication());
        gTracker.sendScreenName("SUVA SAIT");

        LinearLayout linearLayoutAdsSait = (LinearLayout) rootView.findViewById(R.id.linearLayoutSuvaSaitAds);
        ads = new Ads(getActivity(), linearLayoutAdsSait);
        ads.setAdsSait();

        ((MainActivity2) getContext()).setSearchBoxStateInterface(new MainActivity2.SearchBoxState() {
            @Override
            public void onSearchBoxOpened() {
                fragment.ads.pause();
            }

            @Override
            public void onSearchBoxClosed() {
                if (fragment.ads.getAdView() == null) {
                    fragment.ads.setAdsSait();
                } else {
                    fragment.ads.resume();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (rootView != null) {
                // The root view takes focus so that key events reach its listener. The listener
                // returns false, so every key is passed on unhandled.
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
                rootView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        return false;
                    }
                });
            }
        } catch (Exception e) {
        }

        // Builds the ad lazily if no ad view exists yet, then resumes it either way.
        if (ads.getAdView() == null) {
            ads.setAdsSait();
        }
        ads.resume();
    }

    @Override
    public void onPause() {
        ads.pause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        ads.destroy();
        super.onDestroy();
    }

    private void loadData() {
        dataFilePath = getActivity().getApplicationInfo().dataDir + "/.sait.db";
        // The file holds the raw encrypted response. It is decrypted on every read, and a missing
        // or unreadable file yields null from decryptResponse.
        String fileData = decryptResponse(FileIO.readFile(dataFilePath));

        // When the cache lacks the current year, the no-internet image is hidden and a download
        // starts. The view is redrawn later from the results listener.
        if (isCacheCurrent(fileData)) {
            showCachedData();
        } else {
            noInternetImage.setVisibility(View.GONE);
            fetchFromServer();
        }
    }

    // the payload is reversed, encrypted and base64 encoded
    private static String decryptResponse(String responseText) {
        MCrypt mcrypt = new MCrypt(Constants.siv, Constants.ssk);
        String decpyted = null;
        try {
            decpyted = new String(mcrypt.decrypt(new StringBuilder(responseText).reverse().toString()));
            decpyted = Utils.base64Decode(decpyted);
        } catch (Exception e) {
        }
        return decpyted;
    }

    private Boolean isCacheCurrent(String fileData) {
        // Checks that the file exists first, so a missing cache always leads to a download.
        if (!Utils.isFileExsist(dataFilePath)) return false;
        try {
            if (ValidateData.isValidJsonSuvaSait(fileData)) {
                ArrayList years = parseYears(fileData);
                int currentBsYear = ((App) getActivity().getApplicationContext()).getDataStore().getBsCurrentYear();
                // Years are stored as string keys, so the current year is turned into text before
                // the lookup. For example, 2080 becomes "2080".
                if (years.contains(currentBsYear + "")) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    private void fetchFromServer() {

        HttpRequest request = new HttpRequest(
                getContext().getApplicationContext(),
                "https://calendar-app.example/sait/getv4",
                null
        );
        final SuvaSaitFragment fragment = this;
        request.setOnBackgroundWorkListener(new HttpRequest.OnBackgroundWorkListener() {
            @Override
            public void performWork(HttpRequest.Status status, String responseText) {
                try {
                    if (getContext().getApplicationContext() == null) return;

                    if (status == HttpRequest.Status.HTTP_SUCCESS) {
                        String decyprt = decryptResponse(responseText);
                        if (ValidateData.isValidJsonForex(decyprt)) {
                            // Writes the encrypted response as received, not the decrypted text,
                            // so the file keeps the format that loadData and showCachedData
                            // decrypt. The request status then reports whether the write
                            // succeeded.
                            Boolean success = FileIO.writeFile(fragment.getActivity().getApplicationContext().getApplicationInfo().dataDir + "/.sait.db", responseText);
                            if (success) {
                                request.setStatus(HttpRequest.Status.HTTP_SUCCESS);
                            } else {
                                request.setStatus(HttpRequest.Status.HTTP_OTHERS);
                            }
                        }
                    } else if (status == HttpRequest.Status.HTTP_NO_NETWORK) {
                        request.setStatus(HttpRequest.Status.HTTP_NO_NETWORK);
                    } else {
                        request.setStatus(HttpRequest.Status.HTTP_OTHERS);
                    }
                } catch (Exception e) {
                }
            }
        });
        request.setOnResultsListener(new HttpRequest.OnResultsListener() {
            @Override
            public void updateUI(final HttpRequest.Status status, Bundle output) {
                try {
                    if (fragment.swipeRefreshLayout != null) {
                        fragment.swipeRefreshLayout.setRefreshing(false);
                    }

                    if (status == HttpRequest.Status.HTTP_SUCCESS) {
                        SnackBar.show(fragment.getActivity(), fragment.contentContainer, fragment.getString(R.string.msg_success), SnackBar.Type.SUCCESS);
                    } else if (status == HttpRequest.Status.HTTP_NO_NETWORK) {
                        SnackBar.show(fragment.getActivity(), fragment.contentContainer, fragment.getString(R.string.msg_no_internet), SnackBar.Type.ERROR);
                        fragment.progressStatusText.setText(fragment.getString(R.string.msg_no_internet));
                    } else {
                        SnackBar.show(fragment.getActivity(), fragment.contentContainer, fragment.getString(R.string.msg_something_snapped), SnackBar.Type.ERROR);
                        fragment.progressStatusText.setText(fragment.getString(R.string.msg_something_snapped));
                    }

                    // Runs for every outcome. After a failed download, an older cache still shows,
                    // or the empty state appears if no file exists.
                    fragment.showCachedData();
                } catch (Exception e) {
                }
            }
        });
        request.execute();
    }

    /**
     * Downloads and stores the cache without touching any view, using only the given context. The
     * response text comes from the output bundle under RESPONSE_TEXT.
     */
    public static void downloadSilent(final Context context) {
        HttpRequest request = new HttpRequest(
                context.getApplicationContext(),
                "https://calendar-app.example/sait/getv4",
                null
        );
        request.setOnResultsListener(new HttpRequest.OnResultsListener() {
            @Override
            public void updateUI(final HttpRequest.Status status, Bundle output) {
                if (status == HttpRequest.Status.HTTP_SUCCESS) {
                    String responseText = output.getString("RESPONSE_TEXT", "");
                    String decyprt = decryptResponse(responseText);
                    if (ValidateData.isValidJsonForex(decyprt)) {
                        // Only a response that passes validation replaces the file; any other
                        // outcome leaves the existing cache untouched.
                        FileIO.writeFile(context.getApplicationInfo().dataDir + "/.sait.db", responseText);
                    }
                }
            }
        });
        request.execute();
    }

    private void showCachedData() {
        String fileData = decryptResponse(FileIO.readFile(dataFilePath));

        // An empty or undecryptable cache shows the no-internet state and hides the content.
        if (fileData == null || fileData.equals("")) {
            noInternetImage.setVisibility(View.VISIBLE);
            progressStatusText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);
            return;
        }

        noInternetImage.setVisibility(View.GONE);
        progressStatusText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        contentContainer.destroyDrawingCache();
        // Refills the years list before the pager adapter is created or the screen is rebuilt,
        // since the adapter reads the list.
        years = parseYears(fileData);

        ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.viewPagerSait);

        // The adapter is attached only on the first successful draw. Later calls ask MainActivity2
        // to select item 5 again, the same section number that newInstance stores, instead of
        // swapping adapters.
        if (mViewPager.getAdapter() == null) {
            mViewPager.setAdapter(new SuvaSaitPagerAdapter(getChildFragmentManager()));
            tabLayout.setViewPager(mViewPager);
        } else {
            ((MainActivity2) getActivity()).selectNavigationItem(5);
        }
        showTip();
    }

    private void showTip() {
        final LinearLayout tipContainer = (LinearLayout) rootView.findViewById(R.id.tip_container);

        // The tip shows until the user closes it. The close button stores false under the same
        // key, so the tip stays hidden on later visits.
        if (PrefsUtils.getBoolean(getContext(), "suva_sait_tip_show", true)) {
            ((TextView) rootView.findViewById(R.id.tip_message)).setText(getString(R.string.tip_suva_sait));
            tipContainer.setVisibility(View.VISIBLE);

            final SuvaSaitFragment fragment = this;
            ImageView cancel = (ImageView) rootView.findViewById(R.id.cancel);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsUtils.putBoolean(fragment.getContext(), "suva_sait_tip_show", false);
                    tipContainer.setVisibility(View.GONE);
                }
            });
        } else {
            tipContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the top-level JSON keys as year strings; for example, {"2080":{},"2081":{}} gives
     * "2080" and "2081". A parse failure yields an empty list, or the keys gathered before the
     * failure.
     */
    private static ArrayList parseYears(String fileData) {
        ArrayList list = new ArrayList();
        try {
            JSONObject json = new JSONObject(fileData);
            Iterator it = json.keys();
            while (it.hasNext()) {
                list.add((String) it.next());
            }
        } catch (Exception e) {
        }
        return list;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is MainActivity2 and that arguments were set by newInstance, since it
        // reads section_number from them.
        if (context instanceof Activity) {
            ((MainActivity2) context).onSectionAttached(
                    getArguments().getInt("section_number"));
        }
    }

    /**
     * Same reverse, decrypt and base64 steps as decryptResponse, but it returns "" on failure
     * instead of null.
     */
    public static String decode(String encryptedData) {
        MCrypt mcrypt = new MCrypt(Constants.siv, Constants.ssk);
        try {
            String decyprt = new String(mcrypt.decrypt(new StringBuilder(encryptedData).reverse().toString()));
            return Utils.base64Decode(decyprt);
        } catch (Exception e) {
        }
        return "";
    }

    public class SuvaSaitPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the enclosing fragment so that every page read goes through its current years
         * list.
         */
        private SuvaSaitFragment fragment = SuvaSaitFragment.this;

        public SuvaSaitPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragment.years.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page when the data set
            // changes, so pages never keep an old year.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int i) {
            // The page number passed is 1-based: tab 0 gets 1, together with its year string.
            SuvaSaitFragmentPager p = SuvaSaitFragmentPager.newInstance(i + 1, (String) fragment.years.get(i));
            p.setReloadListener(fragment.new PageReloadListener());

            return p;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The year key is parsed as an integer and rendered in the current locale's digits. A
            // non-numeric key would throw NumberFormatException here.
            return Utils.getNumber(
                    Integer.parseInt((String) fragment.years.get(position)),
                    Utils.getLocale(fragment.getContext()),
                    false
            );
        }
    }

    final class PageReloadListener implements SuvaSaitFragmentPager.ReloadListener {
        private SuvaSaitFragment owner = SuvaSaitFragment.this;

        @Override
        public void ready(SwipeRefreshLayout swipeRefreshLayout) {
            // Starts a new download and keeps the page's SwipeRefreshLayout, so the results
            // listener can stop that page's spinner.
            owner.fetchFromServer();
            owner.swipeRefreshLayout = swipeRefreshLayout;
        }
    }

    @Override
    public void onDateChanged() {
        super.onDateChanged();
        // Repeats the cache check against the new date. When the year changes, a cache without the
        // new year triggers a download.
        loadData();
    }

    @Override
    public void onTimeChanged() {
        super.onTimeChanged();
    }
}
