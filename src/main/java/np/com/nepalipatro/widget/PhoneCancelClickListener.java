/*
 * Cancel listener for a phone prompt: it closes the dialog and logs a CANCEL click under category
 * "phone", passing the phone link as the link.
 */
package np.com.nepalipatro.widget;

import android.content.DialogInterface;

import np.com.nepalipatro.App;
import np.com.nepalipatro.utils.GTracker;

final class PhoneCancelClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final String phone;

    PhoneCancelClickListener(ActivityMainIntentHandler handler, String phone) {
        this.handler = handler;
        this.phone = phone;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new GTracker((App)this.handler.context.getApplicationContext()).trackFCMDialogClick("CANCEL", "phone", this.phone);
    }
}
