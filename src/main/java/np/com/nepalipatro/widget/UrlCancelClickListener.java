/*
 * Cancel listener for a link prompt: it closes the dialog and logs a CANCEL click under category
 * "url", with the URL as the link argument.
 */
package np.com.nepalipatro.widget;

import android.content.DialogInterface;

import np.com.nepalipatro.App;
import np.com.nepalipatro.utils.GTracker;

final class UrlCancelClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final String url;

    UrlCancelClickListener(ActivityMainIntentHandler handler, String url) {
        this.handler = handler;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new GTracker((App)this.handler.context.getApplicationContext()).trackFCMDialogClick("CANCEL", "url", this.url);
    }
}
