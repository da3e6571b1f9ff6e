/*
 * Main-thread step after a successful holiday load that makes the pager reread its holiday data
 * file.
 */
package np.com.nepalipatro.fragment;

final class CompletionRunnable implements Runnable {
    private HolidaysCallback callback;

    CompletionRunnable(HolidaysCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.loadTask.pager.loadHolidays();
    }
}
