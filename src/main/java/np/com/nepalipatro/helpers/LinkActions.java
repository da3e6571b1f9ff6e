/*
 * Each static method builds an Intent for an outside target and starts it from the given context:
 * a store page, a web page, a mail draft, the dialer, a video URI or another app. Any exception,
 * such as no app handling the Intent, is caught and dropped, so a failed action does nothing. Most
 * paths set FLAG_ACTIVITY_NEW_TASK, which Android needs when the context is not an Activity.
 */
package np.com.nepalipatro.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import np.com.nepalipatro.activity.BrowserActivity;
import np.com.nepalipatro.utils.Utils;

/**
 * - Open external url
 * - Open external app
 * - Send a email
 * - Make a call
 */

public class LinkActions {


    public static void openMarket(Context context, String packageName) {
        try {
            try {
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                packageName = "market://details?id=" + packageName;
            } catch (Exception e) {
                packageName = "https://play.google.com/store/apps/details?id=" + packageName;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // CLEAR_TASK only takes effect together with NEW_TASK, so the target starts in a
            // cleared task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setData(Uri.parse(packageName));
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }


    /**
     * inAppBrowser true opens the in-app BrowserActivity; false hands the url to any app that
     * handles ACTION_VIEW.
     */
    public static void openUrl(Context context, String url, Boolean inAppBrowser, Boolean CLEAR_TOP) {
        try {
            // The flags are boxed Booleans, so a null throws on unboxing and the catch opens
            // nothing.
            if (inAppBrowser) {
                Intent intent = new Intent(context, BrowserActivity.class);
                if (CLEAR_TOP)
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The url is passed to the in-app browser under the "link" extra key.
                intent.putExtra("link", url);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Only NEW_TASK is set here, and CLEAR_TOP is ignored on this branch.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception ignored) {
        }
    }

    public static void openMail(Context context, String SendTo, String subject) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + SendTo));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public static void openPhone(Context context, String uri) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in, and uri must carry its
            // scheme, for example "tel:123".
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public static void openYouTube(Context context, String videoUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // videoUri must be a full URI; a bare video id would not parse to
            // something viewable.
            intent.setData(Uri.parse(videoUri));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public static void openApp(Context context, String package_name) {
        try {
            boolean isAppInstalled = Utils.isAppInstalled(context, package_name);
            // This ACTION_VIEW Intent is used only on the store branch; the installed branch
            // replaces it.
            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (isAppInstalled) {
                // When the package has no launch intent the result is null, so setFlags throws and
                // the outer catch drops the call.
                intent = context.getPackageManager().getLaunchIntentForPackage(package_name);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } else {
                String url;

                try {
                    // This is the same store check as in openMarket: the store scheme when the
                    // store app is present, the https page otherwise.
                    context.getPackageManager().getPackageInfo("com.android.vending", 0);
                    url = "market://details?id=" + package_name;
                } catch (Exception e) {
                    url = "https://play.google.com/store/apps/details?id=" + package_name;
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
        } catch (Exception ignored) {
        }
    }
}
