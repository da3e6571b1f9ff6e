/*
 * Shows government holidays grouped by year in a tabbed ViewPager. onCreate sets up the toolbar
 * and views, fixes the data file path and starts LoadContents, which asks the shared DataLoader to
 * fetch holidays and waits for a completion or failure callback. On completion the JSON file is
 * read, checked and parsed with Gson. loadYears then turns the holidays into a newest-first list
 * of distinct years that feeds the pager adapter.
 */
package np.com.nepalipatro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import np.com.nepalipatro.activity.BaseActivity;
import np.com.nepalipatro.adapters.HolidayPagerAdapter;
import np.com.nepalipatro.helpers.Interface;
import np.com.nepalipatro.loaders.DataLoader;
import np.com.nepalipatro.models.HolidaysModel;
import np.com.nepalipatro.objects.Ads;
import np.com.nepalipatro.utils.FileIO;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.ValidateData;
import np.com.nepalipatro.views.SlidingTabLayout;

public class HolidayActivity extends BaseActivity {
	private DataLoader dataLoader;
	private Toolbar toolbar;
	private ActionBar mActionbar;
	private Context mContext;
	private RelativeLayout holidayContainer;
	private LinearLayout holidayLayoutAds;
	private SlidingTabLayout yearSlidingTablayout;
	private ViewPager holidayViewPager;
	private HolidayPagerAdapter holidayPagerAdapter;
	private ImageView ivNoInternet;
	private ProgressBar progressBarHoliday;
	private TextView tvProgressStatus;
	private Gson gson;
	private String holidayData = "";
	private HolidaysModel holidaysModel;
	private List<HolidaysModel.Holiday> holidaysLists;
	private List<HolidaysModel.Holiday> holidaysByYear;
	/**
	 * Distinct years, newest first, after loadYears; handed to the pager adapter as the tab
	 * source.
	 */
	private List<Integer> yearsLists;
	private String filePath = "";
	private Ads ads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_holidays);
		dataLoader = ((App) getApplicationContext()).getDataLoader();

		toolbar = (Toolbar) findViewById(R.id.toolbar_holidays);
		mContext = this;
		holidayContainer = (RelativeLayout) findViewById(R.id.linearLayoutHolidayContainer);
		holidayLayoutAds = (LinearLayout) findViewById(R.id.linearLayoutHolidayAds);
		yearSlidingTablayout = (SlidingTabLayout) findViewById(R.id.slidingTabLayoutYear);
		holidayViewPager = (ViewPager) findViewById(R.id.viewPagerholiday);
		ivNoInternet = (ImageView) findViewById(R.id.imageViewHolidayNoInternet);
		progressBarHoliday = (ProgressBar) findViewById(R.id.progressBarHoliday);
		tvProgressStatus = (TextView) findViewById(R.id.textViewProgressStatusHoliday);


		setSupportActionBar(toolbar);
		mActionbar = getSupportActionBar();
		mActionbar.setTitle(getString(R.string.government_holidays));
		mActionbar.setDisplayHomeAsUpEnabled(true);
		mActionbar.setHomeButtonEnabled(true);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HolidayActivity.this.finish();
			}
		});
		gson = new Gson();
		holidaysLists = new ArrayList<>();
		holidaysByYear = new ArrayList<>();
		yearsLists = new ArrayList<>();
		// The loader callback reads holidays from this file, so the path must be set before
		// LoadContents runs.
		filePath = getApplicationInfo().dataDir + "/government_holidays_v1.db";

		LoadContents();
		new GTracker((App) getApplicationContext()).sendScreenName("GOVERNMENT HOLIDAYS");
		ads=new Ads(this,holidayLayoutAds);
		ads.setAdsSait();
	}


	private void LoadContents() {
		final HolidayActivity activity = this;
		dataLoader.executeHolidays(new Interface.HolidaysLoaderCallback() {
			@Override
			public void onCompletion() {
				activity.invalidateProgressBar(View.GONE);
				holidayData = FileIO.readUtf8File(activity.filePath);
				// Content that fails the JSON check ends here with no message, leaving the
				// progress views hidden and no tabs built.
				if (!ValidateData.isJSONValid(holidayData)) return;
				holidaysModel = gson.fromJson(holidayData, HolidaysModel.class);
				if (holidaysModel != null) {
					holidaysLists = holidaysModel.getHolidays();
					loadYears();
				}


			}

			@Override
			public void onFailure() {
				// On failure the progress views are hidden and a long toast is shown, with no tabs
				// created.
				activity.invalidateProgressBar(View.GONE);
				Toast.makeText(activity, R.string.msg_something_snapped, Toast.LENGTH_LONG).show();
			}
		}, false);
	}


	private void setupPagerTabs() {
		// The adapter is created once; later calls keep the existing adapter and tabs even if
		// yearsLists has changed.
		if (holidayViewPager.getAdapter() == null) {
			holidayPagerAdapter = new HolidayPagerAdapter(HolidayActivity.this, getSupportFragmentManager(), yearsLists);
			holidayViewPager.setAdapter(holidayPagerAdapter);
			yearSlidingTablayout.setViewPager(holidayViewPager);
		}
	}

	private void loadYears() {

		this.invalidateProgressBar(View.VISIBLE);


		if (holidaysLists.size() > 0) {
			for (HolidaysModel.Holiday model : holidaysLists) {
				// Collects the bs year of each holiday, one entry per holiday, so repeated years
				// are expected here.
				yearsLists.add(Integer.valueOf(model.getBs().getYear()));
			}
		}

		this.invalidateProgressBar(View.GONE);
		// Duplicates are removed through a HashSet and the list is sorted descending, so 2079,
		// 2080, 2079 becomes 2080, 2079 and the first tab is the latest year.
		HashSet hs = new HashSet();
		hs.addAll(yearsLists);
		yearsLists.clear();
		yearsLists.addAll(hs);
		Collections.sort(yearsLists, Collections.reverseOrder());

		setupPagerTabs();
	}

	/**
	 * Shows or hides the progress bar and its status text together.
	 */
	private void invalidateProgressBar(final int status) {
		progressBarHoliday.setVisibility(status);
		tvProgressStatus.setVisibility(status);
	}
}
