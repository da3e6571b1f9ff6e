/*
 * Install listener: it closes the dialog, logs an INSTALL APP click under "app", and opens the
 * package's store page. It uses the market scheme when the Play Store app is present and the web
 * URL otherwise.
 */
package np.com.nepalipatro.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import np.com.nepalipatro.App;
import np.com.nepalipatro.utils.GTracker;

final class AppInstallClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final String packageName;

    AppInstallClickListener(ActivityMainIntentHandler handler, String packageName) {
        this.handler = handler;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new GTracker((App)this.handler.context.getApplicationContext()).trackFCMDialogClick("INSTALL APP", "app", this.packageName);
        String marketLink = "market://details?id=" + this.packageName;
        // Use the web store link when the Play Store app is missing
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and the catch
            // turns that into the web URL.
            this.handler.context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            marketLink = "https://play.google.com/store/apps/details?id=" + this.packageName;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(marketLink));
        this.handler.context.startActivity(intent);
    }
}
