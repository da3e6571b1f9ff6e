/*
 * Background job that asks the shared DataLoader for holidays and reports back through a new
 * HolidaysCallback.
 */
package np.com.nepalipatro.fragment;

final class LoadTask implements Runnable {

    final HolidayFragmentPager pager;

    LoadTask(HolidayFragmentPager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        pager.dataLoader.executeHolidays(new HolidaysCallback(this), true);
    }
}
