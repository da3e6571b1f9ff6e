/*
 * Cancel listener for an open-module prompt: it closes the dialog and logs a CANCEL click under
 * category "open", with the target module as the link.
 */
package np.com.nepalipatro.widget;

import android.content.DialogInterface;

import np.com.nepalipatro.App;
import np.com.nepalipatro.utils.GTracker;

final class OpenModuleCancelClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final String target;

    OpenModuleCancelClickListener(ActivityMainIntentHandler handler, String target) {
        this.handler = handler;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new GTracker((App)this.handler.context.getApplicationContext()).trackFCMDialogClick("CANCEL", "open", this.target);
    }
}
