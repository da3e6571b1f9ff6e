/*
 * Closes the app-data prompt built by CheckUpdate.showAppDataDialog when the user chooses to be
 * asked later.
 */
package np.com.nepalipatro;

import android.view.View;

final class AppDataLaterClickListener implements View.OnClickListener {
    private CheckUpdate checkUpdate;

    AppDataLaterClickListener(CheckUpdate checkUpdate) {
        this.checkUpdate = checkUpdate;
    }

    @Override
    public void onClick(View v) {
        checkUpdate.appDataDialog.cancel();
    }
}
