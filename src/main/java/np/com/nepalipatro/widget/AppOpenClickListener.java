package np.com.nepalipatro.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import np.com.nepalipatro.App;
import np.com.nepalipatro.utils.GTracker;

/**
 * Open-app listener. It launches the package's launcher intent; a package without one opens
 * nothing.
 */
final class AppOpenClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final String packageName;

    AppOpenClickListener(ActivityMainIntentHandler handler, String packageName) {
        this.handler = handler;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new GTracker((App)this.handler.context.getApplicationContext()).trackFCMDialogClick("OPEN APP", "app", this.packageName);
        PackageManager manager = this.handler.context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(this.packageName);
        // getLaunchIntentForPackage returns null for a package without a launcher entry.
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.handler.context.startActivity(i);
        }
    }
}
