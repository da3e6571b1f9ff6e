/*
 * Receives a deep link through the launching Intent, picks a target Intent from its scheme, host
 * and path, starts it, and then closes itself. android-app links map their path to a module
 * screen, a day-details screen or the main screen, while http and https links on two fixed hosts
 * go through the router's web link handling. Any other link starts nothing, and every run ends in
 * finish().
 */
package np.com.nepalipatro.dlink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.utils.Debug;

public class LinkDispatcherActivity extends Activity {

    /**
     * The router holds this activity; its activity field is the context for every Intent built
     * below, and its webLinkIntent builds the target for the web branch.
     */
    private final LinkRouter router = new LinkRouter(this, new IntentFactory());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The outer catch only sees IllegalArgumentException from a null Uri or one without scheme
        // or host; every later failure is caught by the inner catch, so finish() in the finally
        // block runs in all cases.
        try {
            Uri data = getIntent().getData();
            Intent intent = null;
            if (data == null) {
                throw new IllegalArgumentException("Uri cannot be null");
            }
            if (data.getScheme() == null || data.getHost() == null) {
                throw new IllegalArgumentException("Uri needs a scheme and a host");
            }
            String scheme = data.getScheme().toLowerCase();
            String host = data.getHost().toLowerCase();
            data.getPath();
            try {
                if ("android-app".equals(scheme)) {
                    // Every slash is removed before matching: "/news" and "/news/" both give
                    // "news", while "/news/today" gives "newstoday" and falls to the default.
                    switch (data.getPath().replace("/", "")) {
                        case "my_events":
                            intent = IntentFactory.moduleIntent(router.activity, "module", "my_events");
                            break;
                        case "conversion":
                            intent = IntentFactory.moduleIntent(router.activity, "module", "conversion");
                            break;
                        case "rashifal":
                            intent = IntentFactory.moduleIntent(router.activity, "module", "rashifal");
                            break;
                        case "forex":
                            intent = IntentFactory.moduleIntent(router.activity, "module", "forex");
                            break;
                        case "suvasait":
                            intent = IntentFactory.moduleIntent(router.activity, "module", "suvasait");
                            break;
                        case "loadshedding":
                            intent = IntentFactory.moduleIntent(router.activity, "module", "loadshedding");
                            break;
                        case "news":
                            intent = IntentFactory.moduleIntent(router.activity, "module", "news");
                            break;
                        case "day-details":
                            // Query parameters missing from the link reach the factory as null.
                            intent = IntentFactory.dayDetailsIntent(router.activity, data.getQueryParameter("type"), data.getQueryParameter("value"));
                            break;
                        default: {
                            // unknown paths fall back to the main screen
                            intent = new Intent(router.activity, MainActivity2.class);
                            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity2 and drops
                            // the activities above it instead of stacking a new copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            break;
                        }
                    }
                } else if (("http".equals(scheme) || "https".equals(scheme))
                        && ("calendar.example".equals(host) || "www.calendar.example".equals(host))) {
                    intent = router.webLinkIntent(data);
                }
                // A null intent means no branch produced a target, so nothing is started.
                if (intent != null) {
                    router.activity.startActivity(intent);
                }
            } catch (Exception e) {
            }
        } catch (IllegalArgumentException e) {
            if (Debug.DEBUG) {
                new StringBuilder()
                        .append("Deep links - Invalid URI ")
                        .append(e)
                        .toString();
            }
        } finally {
            // Runs after a start attempt or any failure, so this dispatcher does not stay open
            // behind the screen it launched.
            finish();
        }
    }
}
