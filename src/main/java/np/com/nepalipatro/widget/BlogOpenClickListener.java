package np.com.nepalipatro.widget;

import android.content.DialogInterface;
import android.content.Intent;

import np.com.nepalipatro.App;
import np.com.nepalipatro.activity.BlogActivity;
import np.com.nepalipatro.activity.BlogDetailsActivity;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.StringUtils;

/**
 * Blog positive listener. A blank post id opens the blog list. Otherwise it opens the post
 * details, marked as coming from a notification.
 */
final class BlogOpenClickListener implements DialogInterface.OnClickListener {
    private final ActivityMainIntentHandler handler;
    private final String postId;
    private final String title;
    private final String link;
    private final String notificationId;

    BlogOpenClickListener(ActivityMainIntentHandler handler, String title, String link, String notificationId, String postId) {
        this.handler = handler;
        this.title = title;
        this.link = link;
        this.notificationId = notificationId;
        this.postId = postId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new GTracker((App)this.handler.context.getApplicationContext()).trackFCMDialogClick("BLOG - " + this.title, "blog", this.link);
        try {
            if (StringUtils.isBlank(this.postId)) {
                Intent intent = new Intent(this.handler.context, BlogActivity.class);
                this.handler.context.startActivity(intent);
            } else {
                Intent intent = new Intent(this.handler.context, BlogDetailsActivity.class);
                // Long.parseLong throws NumberFormatException on a non-numeric post id. The catch
                // below swallows it, so nothing opens and no error is shown.
                intent.putExtra("POST_ID", Long.parseLong(this.postId));
                intent.putExtra("POST_ID_IGNORE", "1");
                intent.putExtra("OPEN_MODULE_SOURCE", "OPEN_MODULE_SOURCE_FCM");
                this.handler.context.startActivity(intent);
            }
        } catch (Exception e) {
            return;
        }
    }
}
