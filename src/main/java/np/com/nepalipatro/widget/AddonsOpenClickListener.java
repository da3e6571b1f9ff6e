/*
 * Open listener for an addons prompt: it closes the dialog, logs an OPEN ADDONS click under
 * "module" with the module name, then asks the host activity to open addons.
 */
package np.com.nepalipatro.widget;

import android.content.DialogInterface;

import np.com.nepalipatro.App;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.utils.GTracker;

final class AddonsOpenClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final String module;

    AddonsOpenClickListener(ActivityMainIntentHandler handler, String module) {
        this.handler = handler;
        this.module = module;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The handler's context must be MainActivity2, or the cast after logging throws.
        dialog.dismiss();
        new GTracker((App)this.handler.context.getApplicationContext()).trackFCMDialogClick("OPEN ADDONS", "module", this.module);
        ((MainActivity2)this.handler.context).openAddons();
    }
}
