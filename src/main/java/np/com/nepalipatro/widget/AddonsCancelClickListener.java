/*
 * Cancel listener for an addons prompt: it closes the dialog and logs a CANCEL click under
 * category "module", passing moduleName as the link.
 */
package np.com.nepalipatro.widget;

import android.content.DialogInterface;

import np.com.nepalipatro.App;
import np.com.nepalipatro.utils.GTracker;

final class AddonsCancelClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final String moduleName;

    AddonsCancelClickListener(ActivityMainIntentHandler handler, String moduleName) {
        this.handler = handler;
        this.moduleName = moduleName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The cast needs the application object to be App.
        new GTracker((App)this.handler.context.getApplicationContext()).trackFCMDialogClick("CANCEL", "module", this.moduleName);
    }
}
