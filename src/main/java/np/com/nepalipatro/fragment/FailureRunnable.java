/*
 * Main-thread step after a failed holiday load that still makes the pager reread the data file.
 */
package np.com.nepalipatro.fragment;

final class FailureRunnable implements Runnable {
    private HolidaysCallback callback;

    FailureRunnable(HolidaysCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.loadTask.pager.loadHolidays();
    }
}
