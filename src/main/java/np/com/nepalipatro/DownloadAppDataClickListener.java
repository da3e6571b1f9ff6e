/*
 * Starts a calendar-data download the user has approved: it closes the prompt, opens a horizontal
 * progress dialog scaled 0 to 100, and stores it on CheckUpdate so that AppDataProgressListener
 * and AppDataDownloadListener can update and close it. It then downloads from the primary
 * location.
 */
package np.com.nepalipatro;

import android.app.ProgressDialog;
import android.view.View;

final class DownloadAppDataClickListener implements View.OnClickListener {
    private CheckUpdate checkUpdate;

    DownloadAppDataClickListener(CheckUpdate checkUpdate) {
        this.checkUpdate = checkUpdate;
    }

    @Override
    public void onClick(View v) {
        checkUpdate.appDataDialog.cancel();

        checkUpdate.appDataProgressDialog = new ProgressDialog(checkUpdate.activity);
        checkUpdate.appDataProgressDialog.setMessage("Downloading App-Data...");
        checkUpdate.appDataProgressDialog.setIndeterminate(false);
        checkUpdate.appDataProgressDialog.setMax(100);
        checkUpdate.appDataProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancellable, so the dialog stays until the result listener dismisses it or the app
        // restarts.
        checkUpdate.appDataProgressDialog.setCancelable(false);
        checkUpdate.appDataProgressDialog.show();
        CheckUpdate.downloadAppData(checkUpdate, "https://app.example/app/android/caldbv4.bin");
    }
}
