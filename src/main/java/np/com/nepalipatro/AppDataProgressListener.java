/*
 * Forwards download progress into the app-data progress dialog when one is open. The long is
 * narrowed to int and read against the dialog's maximum of 100 set in
 * DownloadAppDataClickListener.
 */
package np.com.nepalipatro;

import np.com.nepalipatro.utils.CalDB;

final class AppDataProgressListener implements CalDB.OnDownloadProgressListener {
    private CheckUpdate checkUpdate;

    AppDataProgressListener(CheckUpdate checkUpdate) {
        this.checkUpdate = checkUpdate;
    }

    @Override
    public void update(long number) {
        if (checkUpdate.appDataProgressDialog != null) {
            checkUpdate.appDataProgressDialog.setProgress((int) number);
        }
    }
}
