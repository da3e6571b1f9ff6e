/*
 * Handles the upgrade button of the app-update prompt: it closes the dialog, then opens the store
 * listing for this package through Utils.openPlayStore.
 */
package np.com.nepalipatro;

import android.view.View;

import np.com.nepalipatro.utils.Utils;

final class AppUpdateNowClickListener implements View.OnClickListener {
    private CheckUpdate checkUpdate;

    AppUpdateNowClickListener(CheckUpdate checkUpdate) {
        this.checkUpdate = checkUpdate;
    }

    @Override
    public void onClick(View v) {
        checkUpdate.appUpdateDialog.cancel();
        Utils.openPlayStore(checkUpdate.activity, "np.com.nepalipatro");
    }
}
