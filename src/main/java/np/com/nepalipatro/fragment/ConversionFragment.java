/*
 * Hosts the date conversion screen, a two-tab ViewPager with a sliding tab strip in which each tab
 * is a ConversionPagerFragment given its page index. Page 0 converts BS to AD and page 1 converts
 * AD to BS, and that index is the only thing the adapter passes to each tab. The inner adapter
 * uses the child fragment manager because the tabs live inside this fragment, and each resume
 * reports the screen name to analytics.
 */
package np.com.nepalipatro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.views.SlidingTabLayout;

public class ConversionFragment extends Fragment {

    public static ConversionFragment newInstance() {
        ConversionFragment fragment = new ConversionFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_conversion, container, false);

        SlidingTabLayout tabLayout = (SlidingTabLayout) view.findViewById(R.id.slidingTabLayoutConversion);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPagerConversion);
        // The child manager is used because these pages are nested inside this fragment rather
        // than directly in the activity.
        ConversionPagerAdapter pagerAdapter = new ConversionPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setViewPager(viewPager);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        GTracker gTracker = new GTracker((App) getActivity().getApplication());
        gTracker.sendScreenName("CONVERSION");
    }

    //========================= Conversion Pager Adapter ================================//
    final class ConversionPagerAdapter extends FragmentStatePagerAdapter {
        private ConversionFragment fragment;

        public ConversionPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragment = ConversionFragment.this;
        }

        @Override
        public Fragment getItem(int position) {
            // The position becomes the tab's ARG_PAGE, which selects its calendar and year range.
            return ConversionPagerFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the host activity's resources, so this needs the fragment attached.
            if (position == 0) {
                return fragment.getActivity().getResources().getString(R.string.bs_to_ad);
            }
            return fragment.getActivity().getResources().getString(R.string.ad_to_bs);
        }
    }
}
