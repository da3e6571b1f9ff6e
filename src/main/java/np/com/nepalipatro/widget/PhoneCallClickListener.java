/*
 * Handles the call button of a push-message dialog: it dismisses the dialog, logs the click with
 * the phone link, then starts a view intent on that link, whose scheme, such as tel:, picks the
 * app that handles it.
 */
package np.com.nepalipatro.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import np.com.nepalipatro.App;
import np.com.nepalipatro.utils.GTracker;

final class PhoneCallClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final String phone;

    PhoneCallClickListener(ActivityMainIntentHandler handler, String phone) {
        this.handler = handler;
        this.phone = phone;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new GTracker((App)this.handler.context.getApplicationContext()).trackFCMDialogClick("CALL NOW", "phone", this.phone);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(this.phone));
        // Required when the handler's context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.handler.context.startActivity(intent);
    }
}
