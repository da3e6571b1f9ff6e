/*
 * Open listener for a module prompt: it closes the dialog and logs the click with its label under
 * "open". It then opens load-shedding with the stored extras map, or news with the handler's
 * original intent; any other module only logs.
 */
package np.com.nepalipatro.widget;

import android.content.DialogInterface;

import java.util.HashMap;

import np.com.nepalipatro.App;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.utils.GTracker;

final class OpenModuleClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final HashMap extras;
    private final String label;
    private final String module;

    OpenModuleClickListener(ActivityMainIntentHandler handler, String label, String module, HashMap extras) {
        this.handler = handler;
        this.label = label;
        this.module = module;
        this.extras = extras;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new GTracker((App)this.handler.context.getApplicationContext()).trackFCMDialogClick(this.label, "open", this.module);
        // Both branches cast the handler's context to MainActivity2, so the context must be that
        // activity.
        if (this.module.equals("loadshedding")) {
            ((MainActivity2)this.handler.context).openLoadShedding(this.extras);
            return;
        }
        if (this.module.equals("news")) {
            ((MainActivity2)this.handler.context).openNews(this.handler.intent);
        }
    }
}
