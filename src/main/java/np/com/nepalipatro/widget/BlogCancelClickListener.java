/*
 * Cancel listener for a blog prompt: it closes the dialog and logs a CANCEL click under category
 * "blog", with the notification link as the link argument.
 */
package np.com.nepalipatro.widget;

import android.content.DialogInterface;

import np.com.nepalipatro.App;
import np.com.nepalipatro.utils.GTracker;

final class BlogCancelClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final String link;

    BlogCancelClickListener(ActivityMainIntentHandler handler, String link) {
        this.handler = handler;
        this.link = link;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new GTracker((App)this.handler.context.getApplicationContext()).trackFCMDialogClick("CANCEL", "blog", this.link);
    }
}
