/*
 * Link listener: it closes the dialog, logs the click under "url", then passes the URL and the
 * in-app browser choice to LinkActions.openUrl, with false as the last argument.
 */
package np.com.nepalipatro.widget;

import android.content.DialogInterface;

import np.com.nepalipatro.App;
import np.com.nepalipatro.helpers.LinkActions;
import np.com.nepalipatro.utils.GTracker;

final class UrlOpenClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final Boolean inAppBrowser;
    private final String label;
    private final String url;

    UrlOpenClickListener(ActivityMainIntentHandler handler, String label, String url, Boolean inAppBrowser) {
        this.handler = handler;
        this.label = label;
        this.url = url;
        this.inAppBrowser = inAppBrowser;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The button label is logged as the action, so the log records the text the user saw.
        new GTracker((App)this.handler.context.getApplicationContext()).trackFCMDialogClick(this.label, "url", this.url);
        LinkActions.openUrl(this.handler.context, this.url, this.inAppBrowser, false);
    }
}
