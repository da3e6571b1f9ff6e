/*
 * Cancel listener for a store prompt: it closes the dialog and logs a CANCEL click under category
 * "market", passing the package name as the link.
 */
package np.com.nepalipatro.widget;

import android.content.DialogInterface;

import np.com.nepalipatro.App;
import np.com.nepalipatro.utils.GTracker;

final class MarketCancelClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final String packageName;

    MarketCancelClickListener(ActivityMainIntentHandler handler, String packageName) {
        this.handler = handler;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new GTracker((App)this.handler.context.getApplicationContext()).trackFCMDialogClick("CANCEL", "market", this.packageName);
    }
}
