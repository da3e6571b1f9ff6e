/*
 * Receives the loader's outcome and posts a runnable to the main thread either way, so
 * loadHolidays runs where views may be touched.
 */
package np.com.nepalipatro.fragment;

import com.google.android.gms.tasks.TaskExecutors;

import np.com.nepalipatro.helpers.Interface;

final class HolidaysCallback implements Interface.HolidaysLoaderCallback {

    final LoadTask loadTask;

    HolidaysCallback(LoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void onCompletion() {
        TaskExecutors.MAIN_THREAD.execute(new CompletionRunnable(this));
    }

    @Override
    public void onFailure() {
        TaskExecutors.MAIN_THREAD.execute(new FailureRunnable(this));
    }
}
