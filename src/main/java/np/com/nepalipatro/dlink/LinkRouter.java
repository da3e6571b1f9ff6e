package np.com.nepalipatro.dlink;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

/**
 * Holds the activity a deep link arrived in and turns the app's own web links into intents.
 */
public class LinkRouter {

    public final LinkDispatcherActivity activity;

    /** The factory is the caller's; its methods are static, so it is not kept. */
    public LinkRouter(LinkDispatcherActivity activity, IntentFactory intentFactory) {
        this.activity = activity;
    }

    /**
     * A web page of the app's host opens the module its first path segment names ("/forex"); the
     * main screen ignores names it does not know, so any other page just opens the main screen.
     */
    public Intent webLinkIntent(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String module = segments.isEmpty() ? "" : segments.get(0).toLowerCase();
        return IntentFactory.moduleIntent(activity, "module", module);
    }
}
