/*
 * Shows the date passed in the "bsdate" extra as a swipeable pager of day pages, each a NewFdd
 * fragment for that date shifted by some number of days. The pager opens at MID_ITEM, and getItem
 * asks the shared DataStore to seek by (position - MID_ITEM) days, so swiping moves backward or
 * forward in time. A search overlay queries a content provider as the user types. Picking a result
 * either returns the date to the caller with result code 1000 or opens a new instance on that
 * date. The banner ad pauses on pause and while search is open, resumes on resume and on close,
 * and is destroyed in onDestroy.
 */
package np.com.nepalipatro.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.lapism.searchview.SearchView;

import np.com.nepalipatro.App;
import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.NewFdd;
import np.com.nepalipatro.R;
import np.com.nepalipatro.adapters.SearchAdapter;
import np.com.nepalipatro.objects.Ads;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.Utils;

public class DayDetailsActivity extends BaseActivity {



    /**
     * Starting page and zero-offset point of the pager, half of getCount's 1000000: position
     * 500001 shows the day after bsdate and 499999 the day before.
     */
    private final int MID_ITEM = 500000;


    private DataStore ds;
    private Toolbar toolbar;
    private Ads ads;
    /**
     * Anchor date that every page date is derived from; getItem also falls back to it when seeking
     * fails.
     */
    private String bsdate;
    /**
     * Stays null until setSearchView finds the view, and onOptionsItemSelected dereferences it.
     */
    private SearchView mSearchView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_day_details);
        // Must be set before the pager adapter is attached, because getItem reads ds through the
        // enclosing activity.
        ds = ((App) getApplicationContext()).getDataStore();




        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar()!=null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // Routes the navigation icon through onBackPressed so the same slide-out animation is
        // used.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Requires the launching intent to carry extras; if getExtras() returns null this line
        // throws.
        bsdate = getIntent().getExtras().getString("bsdate");

        ViewPager vp = (ViewPager) findViewById(R.id.viewPagerDayDetails);
        DayDetailsPagerAdapter vpa = new DayDetailsPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        vp.setAdapter(vpa);
        // Called after setAdapter so the first visible page is bsdate itself, offset zero.
        vp.setCurrentItem(MID_ITEM);




        // Locks the screen to portrait whenever getScreenSize reports zero or less.
        if(Utils.getScreenSize(this)<=0){
            Utils.getScreenSize(this);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayoutDayDetailsAds);
        // Ads keeps the ad inside this layout, and the lifecycle methods below forward pause,
        // resume and destroy to it.
        ads = new Ads(this, ll);
        ads.setAdsDayDetails();

        GTracker gTracker = new GTracker((App) getApplication());
        gTracker.sendScreenName("DAY DETAILS");
        // Runs after ads is created, because the search open and close listeners call into ads.
        setSearchView();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.day_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // Every item returns true below, so any selected item is reported as handled.
            case R.id.searchview:
                mSearchView.open(true);
                break;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If no ad view exists yet, the ad is loaded again; otherwise the existing view is
        // resumed.
        if (ads.getAdView()==null){
            ads.setAdsDayDetails();
        }else {
            ads.resume();
        }

    }

    @Override
    public void onPause() {
        ads.pause();
        super.onPause();
    }

    private void setSearchView() {

        // A one-element array lets the anonymous listener reassign the cursor, since captured
        // locals must be effectively final.
        final Cursor[] cursor = new Cursor[1];
        final SearchAdapter searchAdapter = new SearchAdapter(cursor[0], this);
        searchAdapter.setHasStableIds(true);;
        searchAdapter.setDisplayMessage(getString(R.string.tip_search));
        mSearchView = (SearchView) findViewById(R.id.searchViewPersistent);
        if (mSearchView != null) {
            mSearchView.setVersion(SearchView.VERSION_MENU_ITEM);
            mSearchView.setVersionMargins(SearchView.VERSION_MARGINS_MENU_ITEM);
            mSearchView.setTheme(SearchView.THEME_LIGHT, false);
            mSearchView.setHint(R.string.search);
            mSearchView.setTextSize(16.0F);
            mSearchView.setDivider(true);
            mSearchView.setVoice(false);
            mSearchView.setVoiceText("Voice Search (Experimental)");
            mSearchView.setAnimationDuration(300);
            mSearchView.setShadowColor(ContextCompat.getColor(this, R.color.search_shadow_layout));
            mSearchView.setShadow(false);



            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    mSearchView.close(false);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    // Length 0 shows the tip, 1 or 2 characters show the minimum-length message
                    // with no cursor, and 3 or more query the provider; for example "ab" gives the
                    // message while "abc" runs a query.
                    if (newText.length() == 0) {
                        cursor[0] = null;
                        searchAdapter.setDisplayMessage(getString(R.string.tip_search));
                        searchAdapter.setCursor(cursor[0]);

                    } else if (newText.length()>0 && newText.length() < 3) {
                        cursor[0] = null;
                        searchAdapter.setDisplayMessage(getString(R.string.msg_atleast_3_character));
                        searchAdapter.setCursor(cursor[0]);

                    } else {

                        // The typed text is appended as the last path segment of the query URI.
                        String uriString = "content://np.com.nepalipatro.search_suggestion_provider/search_suggest_query/" + newText;

                        cursor[0] = getApplicationContext().getContentResolver().query(Uri.parse(uriString), null, null, null, null);
                        // Only an empty result changes the message; otherwise the previous message
                        // is left as it was.
                        if (cursor[0].getCount() == 0) {
                            searchAdapter.setDisplayMessage(getString(R.string.msg_search_no_result));
                        }
                        searchAdapter.setCursor(cursor[0]);
                        cursor[0].close();
                    }
                    searchAdapter.notifyDataSetChanged();
                    return false;
                }


            });

            mSearchView.setOnOpenCloseListener(new SearchView.OnOpenCloseListener() {
                @Override
                public boolean onOpen() {
                    // Keeps the ad paused for as long as the search overlay is open.
                    ads.pause();
                    return false;
                }

                @Override
                public boolean onClose() {
                    // Mirrors onResume: a missing ad view is reloaded, an existing one is resumed.
                    if(ads.getAdView() == null){
                        ads.setAdsDayDetails();
                    }else{
                        ads.resume();
                    }
                    return false;
                }
            });


            mSearchView.setAdapter(searchAdapter);
            searchAdapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(String typeid, String date) {

                    mSearchView.close(true);
                    try {

                        // "EVENT" hands the date back to the caller and finishes; "DAYS" starts
                        // this activity again on that date; any other typeid only closes the
                        // search.
                        if(typeid.equals("EVENT")){
                            Intent returnDate = new Intent();
                            returnDate.putExtra("bsdate", date);
                            // Result code 1000 with the "bsdate" extra is what the caller receives
                            // from this screen.
                            setResult(1000, returnDate);
                            finish();
                            overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_from_bottom);
                        }else if(typeid.equals("DAYS")){
                            Intent dayDetailsIntent = new Intent(getBaseContext(), DayDetailsActivity.class);
                            dayDetailsIntent.putExtra("bsdate", date);
                            dayDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(dayDetailsIntent);
                            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_from_top);

                            GTracker gTracker = new GTracker((App) getApplication());
                            gTracker.trackSearch("EVENT - "+date);


                        }





                    }catch (Exception ignored){

                    }
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        ads.destroy();
        super.onDestroy();
    }

    /**
     * Virtual, nearly endless pager: each position maps to a day offset from bsdate.
     */
    public class DayDetailsPagerAdapter extends FragmentStatePagerAdapter {

        private DayDetailsActivity activity;

        public DayDetailsPagerAdapter(FragmentManager fm, Context c){
            super(fm);
            activity = DayDetailsActivity.this;
        }


        @Override
        public int getCount() {
            return 1000000;
        }


        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and rebuild every page whenever the
            // data set is reported as changed.
            return POSITION_NONE;
        }


        @Override
        public Fragment getItem(int position) {
            String d=null, seekedate;

            // Position MID_ITEM skips the DataStore; position 500003, for example, asks seekDays
            // for bsdate plus 3 days.
            if(position==MID_ITEM){
                d = bsdate;
            }
            else{
                d = activity.ds.seekDays(bsdate, position-MID_ITEM);
            }

            // A null result from seekDays shows the anchor date rather than an empty page.
            if(d==null) seekedate = bsdate;
            else seekedate=d;
            return NewFdd.newInstance(seekedate);
        }

        @Override
        public Parcelable saveState() {
            // super.saveState() may return null when there is nothing to save, so a fresh Bundle
            // guarantees a non-null result.
            Bundle bundle = (Bundle) super.saveState();
            if (bundle == null) {
                bundle = new Bundle();
            }
            // Replaces the saved fragment-state array with null so saved pages are not restored
            // from it, leaving getItem to rebuild them.
            bundle.putParcelableArray("states", null);
            return bundle;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so the exit uses the top and bottom slide animations.
        overridePendingTransition(R.anim.slide_in_from_top,R.anim.slide_out_from_bottom);
    }

    /**
     * Sets the toolbar's translationY to dy, an absolute value rather than an added one, over 100
     * ms; dy of -56, for example, moves the toolbar 56 pixels up.
     */
    public void onScroll(int dy) {

        ObjectAnimator slideY = ObjectAnimator.ofFloat(toolbar,"translationY",dy);
        slideY.setInterpolator(new LinearInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(slideY);
        set.setDuration(100);
        set.start();
    }
}
