/*
 * Closes the app-update prompt built by CheckUpdate.showAppUpdateDialog when the user defers the
 * upgrade, and does nothing else.
 */
package np.com.nepalipatro;

import android.view.View;

final class AppUpdateLaterClickListener implements View.OnClickListener {
    private CheckUpdate checkUpdate;

    AppUpdateLaterClickListener(CheckUpdate checkUpdate) {
        this.checkUpdate = checkUpdate;
    }

    @Override
    public void onClick(View v) {
        checkUpdate.appUpdateDialog.cancel();
    }
}
