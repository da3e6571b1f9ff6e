/*
 * Compose listener for a mail prompt: it hands the address and subject to LinkActions.openMail.
 */
package np.com.nepalipatro.widget;

import android.content.DialogInterface;

import np.com.nepalipatro.helpers.LinkActions;

final class MailComposeClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final String address;
    private final String subject;

    MailComposeClickListener(ActivityMainIntentHandler handler, String address, String subject) {
        this.handler = handler;
        this.address = address;
        this.subject = subject;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // It neither dismisses the dialog nor logs the click, unlike the other listeners in this
        // package.
        LinkActions.openMail(this.handler.context, this.address, this.subject);
    }
}
