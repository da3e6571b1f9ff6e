/*
 * Cancel listener for a mail prompt: it closes the dialog and logs a CANCEL click under category
 * "mail", passing the mail address as the link.
 */
package np.com.nepalipatro.widget;

import android.content.DialogInterface;

import np.com.nepalipatro.App;
import np.com.nepalipatro.utils.GTracker;

final class MailCancelClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final String mailAddress;

    MailCancelClickListener(ActivityMainIntentHandler handler, String mailAddress) {
        this.handler = handler;
        this.mailAddress = mailAddress;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new GTracker((App)this.handler.context.getApplicationContext()).trackFCMDialogClick("CANCEL", "mail", this.mailAddress);
    }
}
