/*
 * Reacts to the outcome of a calendar-data download started by CheckUpdate.downloadAppData,
 * reading and closing the dialogs held on the shared CheckUpdate instance. Success restarts the
 * app after a delay. A failure from the primary location retries once from a fallback location.
 * Other failures are reported and close the progress dialog. The checking dialog is dismissed
 * after every outcome.
 */
package np.com.nepalipatro;

import android.os.Handler;

import np.com.nepalipatro.utils.CalDB;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.SnackBar;

// for result of downloading app data
final class AppDataDownloadListener implements CalDB.OnDownloadResultsListener {
    /**
     * Location this download came from; it decides whether a failure triggers the fallback retry.
     */
    private String url;
    final CheckUpdate checkUpdate;

    AppDataDownloadListener(CheckUpdate checkUpdate, String url) {
        this.checkUpdate = checkUpdate;
        this.url = url;
    }

    @Override
    public void updateUI(Constants.DataStatus status) {
        if (status == Constants.DataStatus.SUCCESS) {
            if (checkUpdate.appDataProgressDialog != null) {
                checkUpdate.appDataProgressDialog.dismiss();
            }

            CheckUpdate.showSnackBar(checkUpdate, "AppData updated, restarting app...", SnackBar.Type.SUCCESS);
            // The 4000 ms delay leaves the success message on screen before restartApp ends the
            // process.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CheckUpdate.restartApp(checkUpdate);
                }
            }, 4000L);
        } else if (status == Constants.DataStatus.ERROR_NO_NETWORK) {
            if (checkUpdate.appDataProgressDialog != null) {
                checkUpdate.appDataProgressDialog.dismiss();

                CheckUpdate.showSnackBar(checkUpdate, checkUpdate.activity.getString(R.string.msg_no_internet), SnackBar.Type.ERROR);
            }
        } else {
            if(checkUpdate.appDataProgressDialog != null) {
                CheckUpdate.showSnackBar(checkUpdate, checkUpdate.activity.getString(R.string.msg_something_snapped), SnackBar.Type.ERROR);
            }
            // Comparing against the primary location limits the retry to one attempt: the fallback
            // download gets a listener holding the fallback url, so its own failure takes the else
            // branch below instead.
            if (url.equals("https://app.example/app/android/caldbv4.bin")) {
                // retry from the fallback location
                CheckUpdate.downloadAppData(checkUpdate, "https://drive.google.com/uc?export=download&id=FILE_ID");
            } else {
                if (status == Constants.DataStatus.ERROR_DATA_FETCH) {
                    CheckUpdate.showSnackBar(checkUpdate, checkUpdate.activity.getString(R.string.msg_something_snapped), SnackBar.Type.ERROR);
                } else if (status == Constants.DataStatus.ERROR_DATA_ACTIONS) {
                    CheckUpdate.showSnackBar(checkUpdate, checkUpdate.activity.getString(R.string.msg_something_snapped), SnackBar.Type.ERROR);
                }

                // On this final failure the progress dialog is closed; on the retry path above it
                // stays open for the fallback download.
                if (checkUpdate.appDataProgressDialog != null) {
                    checkUpdate.appDataProgressDialog.dismiss();
                }
            }
        }
        if(checkUpdate.checkingProgressDialog != null) {
            checkUpdate.checkingProgressDialog.dismiss();
        }
    }
}
