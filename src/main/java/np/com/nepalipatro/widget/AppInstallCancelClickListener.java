/*
 * Cancel listener for the install-app prompt: it closes the dialog and logs a CANCEL click under
 * category "app" with the package name.
 */
package np.com.nepalipatro.widget;

import android.content.DialogInterface;

import np.com.nepalipatro.App;
import np.com.nepalipatro.utils.GTracker;

final class AppInstallCancelClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final String packageName;

    AppInstallCancelClickListener(ActivityMainIntentHandler handler, String packageName) {
        this.handler = handler;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The package name goes in the link argument, as in the install button's log entry.
        new GTracker((App)this.handler.context.getApplicationContext()).trackFCMDialogClick("CANCEL", "app", this.packageName);
    }
}
