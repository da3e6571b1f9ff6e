package np.com.nepalipatro.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import np.com.nepalipatro.fragment.HolidayFragmentPager;
import np.com.nepalipatro.utils.Utils;

/**
 * Pagerview that contains viewpager of fragments
 */

public class HolidayPagerAdapter extends FragmentPagerAdapter {

	private List<Integer> years;
	private Activity activity;


	/**
	 * Constructor receiving manager, List of years in BS
	 *
	 * @param fm         Manager
	 * @param yearLists  List of years
	 */
	public HolidayPagerAdapter(Activity mActivity, FragmentManager fm , List<Integer> yearLists) {
		super(fm);
		this.years = yearLists;
		activity = mActivity;

	}


	/**
	 * Sets an appropriate parameters upon selecting a fragment
	 *
	 * @param position fragment position
	 * @return fragment fragment
	 */
	@Override
	public Fragment getItem(int position) {
		// Pages are numbered from 1 for the fragment while the list index starts at 0, so page 0
		// gets the first year in the list with number 1.
		return HolidayFragmentPager.newInstance(position + 1,String.valueOf(years.get(position)));
	}

	@Override
	public int getCount() {
		return years.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The page title is the year number formatted for the activity's locale, not the raw
		// integer.
		return Utils.getNumber(years.get(position),Utils.getLocale(activity),false);
	}

}
