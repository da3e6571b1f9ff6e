/*
 * Video listener: it closes the dialog, logs an OPEN VIDEO click under "youtube", and opens the
 * URL with ACTION_VIEW.
 */
package np.com.nepalipatro.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import np.com.nepalipatro.App;
import np.com.nepalipatro.utils.GTracker;

final class VideoWatchClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final String videoUrl;

    VideoWatchClickListener(ActivityMainIntentHandler handler, String videoUrl) {
        this.handler = handler;
        this.videoUrl = videoUrl;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new GTracker((App)this.handler.context.getApplicationContext()).trackFCMDialogClick("OPEN VIDEO", "youtube", this.videoUrl);
        // ACTION_VIEW hands the URL to whichever app claims it; startActivity throws
        // ActivityNotFoundException when none does.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(this.videoUrl));
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.handler.context.startActivity(intent);
    }
}
