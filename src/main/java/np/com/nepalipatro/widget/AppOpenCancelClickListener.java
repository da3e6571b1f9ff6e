/*
 * Cancel listener for the open-app prompt: it closes the dialog and logs a CANCEL click under
 * "app" with the package name, the same entry the install prompt's cancel writes.
 */
package np.com.nepalipatro.widget;

import android.content.DialogInterface;

import np.com.nepalipatro.App;
import np.com.nepalipatro.utils.GTracker;

final class AppOpenCancelClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final String packageName;

    AppOpenCancelClickListener(ActivityMainIntentHandler handler, String packageName) {
        this.handler = handler;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new GTracker((App)this.handler.context.getApplicationContext()).trackFCMDialogClick("CANCEL", "app", this.packageName);
    }
}
