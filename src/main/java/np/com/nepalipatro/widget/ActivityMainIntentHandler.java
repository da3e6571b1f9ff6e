/*
 * Turns a push-notification payload, carried as a string map in the launching intent's "data"
 * extra, into a dialog or a direct screen change. process reads the id, title, message, action,
 * type, link and options fields, then switches on type. Most types show a two-button dialog whose
 * labels the options JSON can override, and whose listeners log the click through GTracker before
 * acting on link. The "module" type opens a screen of the host activity, at once or after a
 * dialog. Any other type falls to a plain dialog, shown only when title, message and id are all
 * set.
 */
package np.com.nepalipatro.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.afollestad.materialdialogs.AlertDialogWrapper;

import java.util.HashMap;

import np.com.nepalipatro.App;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.BlogActivity;
import np.com.nepalipatro.activity.BlogDetailsActivity;
import np.com.nepalipatro.activity.DayDetailsActivity;
import np.com.nepalipatro.helpers.LinkActions;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.StringUtils;
import np.com.nepalipatro.utils.Utils;

import org.json.JSONObject;

public class ActivityMainIntentHandler {

    /**
     * Both fields are package-private because the listener classes in this package read them
     * through a handler reference; intent is also handed whole to openNews.
     */
    final Intent intent;
    final Context context;

    public ActivityMainIntentHandler(Context context, Intent intent) {
        this.intent = intent;
        this.context = context;
    }

    /**
     * Returns with nothing shown when the intent has no "data" extra. A missing key keeps its
     * default: id becomes "0" and the rest become empty, so a payload without a type reaches the
     * fallback check at the end.
     */
    public void process() {

        String title = "";
        String message = "";
        String action = "";
        String type = "";
        String id = "0";
        String link = "";
        String options = "";

        if (!intent.hasExtra("data")) {
            return;
        }

        // The extra must deserialize to a HashMap of strings; any other Serializable type fails
        // this cast with ClassCastException.
        final HashMap<String, String> data = (HashMap<String, String>) intent.getSerializableExtra("data");

        if (data.containsKey("id")) {
            id = data.get("id");
        }
        if (data.containsKey("title")) {
            title = data.get("title");
        }
        if (data.containsKey("message")) {
            message = data.get("message");
        }
        if (data.containsKey("action")) {
            action = data.get("action");
        }
        if (data.containsKey("type")) {
            type = data.get("type");
        }
        if (data.containsKey("link")) {
            link = data.get("link");
        }
        if (data.containsKey("options")) {
            options = data.get("options");
        }

        // Copies are needed because the anonymous listeners below may capture only effectively
        // final locals, and the originals were reassigned from the map above.
        String finalLink = link;
        String finalId = id;
        String finalTitle = title;
        String finalMessage = message;
        String finalOptions = options;

        // Every matched case returns, so only an empty or unknown type reaches the fallback after
        // the switch.
        switch (type) {
            case "app":
                String label_open = "OPEN APP";
                String label_install = "INSTALL APP";

                // Empty options or a missing key makes JSONObject throw, and the empty catch keeps
                // whatever was set before the throw. Example: {"label_open":"Play"} sets
                // label_open to "Play", then fails on label_install, which stays "INSTALL APP".
                try {
                    JSONObject jsonObject = new JSONObject(finalOptions);
                    label_open = jsonObject.get("label_open").toString();
                    label_install = jsonObject.get("label_install").toString();
                } catch (Exception e) {

                }

                // An installed package gets the open dialog and returns; otherwise control falls
                // to the install dialog below.
                if (Utils.isAppInstalled(context, link)) {
                    new AlertDialogWrapper.Builder(context)
                            .setTitle(title)
                            .setMessage(message)
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The cast needs the application object to be App; every
                                    // logging call in this file relies on that.
                                    new GTracker((App) context.getApplicationContext())
                                            .trackFCMDialogClick("CANCEL", "app", finalLink);
                                }
                            })
                            .setPositiveButton(label_open, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    new GTracker((App) context.getApplicationContext())
                                            .trackFCMDialogClick("OPEN APP", "app", finalLink);

                                    // getLaunchIntentForPackage returns null when the package has
                                    // no launcher entry. In that case nothing is started.
                                    PackageManager manager = context.getPackageManager();
                                    Intent i = manager.getLaunchIntentForPackage(finalLink);
                                    if (i != null) {
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(i);
                                    }
                                }
                            })
                            .show();

                    return;
                }

                new AlertDialogWrapper.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new GTracker((App) context.getApplicationContext())
                                        .trackFCMDialogClick("CANCEL", "app", finalLink);
                            }
                        })
                        .setPositiveButton(label_install, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new GTracker((App) context.getApplicationContext())
                                        .trackFCMDialogClick("INSTALL APP", "app", finalLink);

                                String marketLink = "market://details?id=" + finalLink;

                                // Use the web store link when the Play Store app is missing
                                try {
                                    // getPackageInfo throws NameNotFoundException for an absent
                                    // package, and the broad catch turns that into the web URL.
                                    context.getPackageManager().getPackageInfo("com.android.vending", 0);
                                } catch (Exception e) {
                                    marketLink = "https://play.google.com/store/apps/details?id=" + finalLink;
                                }

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context
                                // is not an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse(marketLink));
                                context.startActivity(intent);
                            }
                        })
                        .show();

                return;

            case "mail":
                String mail_label = "COMPOSE MAIL";
                String mail_subject = "";

                // The label is read before the subject, so options with a label but no subject
                // throw after the label is set, and the catch puts the default label back; the
                // subject then stays empty.
                try {
                    JSONObject jsonObject = new JSONObject(finalOptions);
                    mail_label = jsonObject.get("label").toString();
                    mail_subject = jsonObject.get("subject").toString();
                } catch (Exception e) {
                    mail_label = "COMPOSE MAIL";
                }

                String finalMailSubject = mail_subject;
                // The dialog title here is the subject from options, not the payload's title.
                new AlertDialogWrapper.Builder(context)
                        .setTitle(mail_subject)
                        .setMessage(message)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new GTracker((App) context.getApplicationContext())
                                        .trackFCMDialogClick("CANCEL", "mail", finalLink);
                            }
                        })
                        .setPositiveButton(mail_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This button neither dismisses nor logs; it only hands the
                                // address held in link and the subject to LinkActions.openMail.
                                LinkActions.openMail(context, finalLink, finalMailSubject);
                            }
                        })
                        .show();
                return;

            case "youtube":

                String youtube_label = "WATCH VIDEO";

                try {
                    JSONObject jsonObject = new JSONObject(options);
                    youtube_label = jsonObject.get("label").toString();
                } catch (Exception e) {

                }

                new AlertDialogWrapper.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new GTracker((App) context.getApplicationContext())
                                        .trackFCMDialogClick("CANCEL", "youtube", finalLink);
                            }
                        })
                        .setPositiveButton(youtube_label, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new GTracker((App) context.getApplicationContext())
                                        .trackFCMDialogClick("OPEN VIDEO", "youtube", finalLink);

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // link is used as a full URI, so which app opens depends on its
                                // scheme and host; if no app matches, startActivity throws
                                // ActivityNotFoundException.
                                intent.setData(Uri.parse(finalLink));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        })
                        .show();
                return;

            case "url":
                String url_label = "OPEN LINK";
                Boolean inAppBrowser = false;

                // As with mail, a label present with inappbroswer missing throws after the label
                // is set, so the catch restores "OPEN LINK" and inAppBrowser stays false.
                try {
                    JSONObject jsonObject = new JSONObject(finalOptions);
                    url_label = jsonObject.get("label").toString();
                    // Only a value whose text is exactly "1" turns the in-app browser on: 1 or "1"
                    // give true, while "true" or 0 give false.
                    inAppBrowser = jsonObject.get("inappbroswer").toString().equals("1");

                } catch (Exception e) {
                    url_label = "OPEN LINK";
                }

                String finalUrlLabel = url_label;
                Boolean finalInAppBrowser = inAppBrowser;
                new AlertDialogWrapper.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new GTracker((App) context.getApplicationContext())
                                        .trackFCMDialogClick("CANCEL", "url", finalLink);
                            }
                        })
                        .setPositiveButton(url_label, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new GTracker((App) context.getApplicationContext())
                                        .trackFCMDialogClick(finalUrlLabel, "url", finalLink);

                                LinkActions.openUrl(context, finalLink, finalInAppBrowser, false);
                            }
                        })
                        .show();
                return;

            case "phone":
                String phone_label = "CALL";

                try {
                    JSONObject jsonObject = new JSONObject(finalOptions);
                    phone_label = jsonObject.get("label").toString();
                } catch (Exception e) {

                }

                new AlertDialogWrapper.Builder(context)
                        .setTitle(finalTitle)
                        .setMessage(finalMessage)
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new GTracker((App) context.getApplicationContext())
                                        .trackFCMDialogClick("CANCEL", "phone", finalLink);
                            }
                        })
                        .setPositiveButton(phone_label, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new GTracker((App) context.getApplicationContext())
                                        .trackFCMDialogClick("CALL NOW", "phone", finalLink);

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // link is parsed as is and sent with ACTION_VIEW, so it has to
                                // carry its own scheme, for example tel: followed by the number.
                                intent.setData(Uri.parse(finalLink));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        })
                        .show();
                return;
            case "market":
                String update_label = "UPGRADE APP";
                String install_label = "INSTALL APP";


                // The install label is read first. If update_label is missing, the catch restores
                // the install default and update_label keeps "UPGRADE APP", so a custom install
                // label on its own is dropped.
                try {
                    JSONObject jsonObject = new JSONObject(finalOptions);
                    install_label = jsonObject.get("install_label").toString();
                    update_label = jsonObject.get("update_label").toString();
                } catch (Exception e) {
                    install_label = "INSTALL APP";
                }


                String button_label = install_label;

                // The package in link picks the label: installed means update_label, else
                // install_label. The button opens the same store page either way.
                if (Utils.isAppInstalled(context, link)) {
                    button_label = update_label;
                }

                String finalButtonLabel = button_label;
                new AlertDialogWrapper.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new GTracker((App) context.getApplicationContext())
                                        .trackFCMDialogClick("CANCEL", "market", finalLink);
                            }
                        })
                        .setPositiveButton(button_label, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The action logged is the label actually shown on the button,
                                // where the app case logs fixed strings.
                                new GTracker((App) context.getApplicationContext())
                                        .trackFCMDialogClick(finalButtonLabel, "market", finalLink);

                                String marketLink = "market://details?id=" + finalLink;

                                // Use the web store link when the Play Store app is missing
                                try {
                                    context.getPackageManager().getPackageInfo("com.android.vending", 0);
                                } catch (Exception e) {
                                    marketLink = "https://play.google.com/store/apps/details?id=" + finalLink;
                                }

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse(marketLink));
                                context.startActivity(intent);
                            }
                        })
                        .show();
                return;

            case "open":
                String target_label = "OPEN";

                try {
                    JSONObject jsonObject = new JSONObject(finalOptions);
                    target_label = jsonObject.get("label").toString();
                } catch (Exception e) {

                }

                String finalTargetLabel = target_label;
                new AlertDialogWrapper.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new GTracker((App) context.getApplicationContext())
                                        .trackFCMDialogClick("CANCEL", "open", finalLink);
                            }
                        })
                        .setPositiveButton(target_label, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new GTracker((App) context.getApplicationContext())
                                        .trackFCMDialogClick(finalTargetLabel, "open", finalLink);

                                // Only the "loadshedding" and "news" links act after the click;
                                // any other link just closes the dialog and logs. Both casts need
                                // the context to be MainActivity2.
                                if (finalLink.equals("loadshedding")) {
                                    ((MainActivity2) context).openLoadShedding(data);
                                    return;
                                }

                                // Inside this listener intent resolves to the handler's field, so
                                // openNews receives the original launch intent.
                                if (finalLink.equals("news")) {
                                    ((MainActivity2) context).openNews(intent);
                                    return;
                                }
                            }
                        })
                        .show();
                return;

            case "module":

                // Most modules open at once. blog and addons ask first, and calendar shows the
                // plain dialog. A link matching no case does nothing.
                switch (finalLink) {
                    case "my_events":
                        ((MainActivity2) context).openMyEvents();
                        break;
                    case "loadshedding":
                        ((MainActivity2) context).openLoadShedding(data);
                        break;
                    case "rashifal":
                        ((MainActivity2) context).openRashifal();
                        break;
                    case "forex":
                        ((MainActivity2) context).openForex();
                        break;
                    case "conversion":
                        ((MainActivity2) context).openConversion();
                        break;
                    case "suvasait":
                        ((MainActivity2) context).openSait();
                        break;
                    case "day_details":

                        if (!StringUtils.isBlank(title) || !StringUtils.isBlank("")) {
                            break;
                        }

                        String bsDate;

                        // options must hold a "date" key; bad or missing JSON breaks out of the
                        // switch and nothing opens.
                        try {
                            JSONObject jsonObject = new JSONObject(options);
                            bsDate = jsonObject.get("date").toString();

                        } catch (Exception e) {
                            break;
                        }

                        Intent intent = new Intent(context, DayDetailsActivity.class);
                        // The "bsdate" extra carries the date text from options unchanged.
                        intent.putExtra("bsdate", bsDate);
                        ((MainActivity2) context).startActivityForResult(intent, 1000);

                        break;
                    // The local intent declared in the day_details case stays in scope for the
                    // later labels of this switch, so this.intent is written to reach the field.
                    case "news":
                        ((MainActivity2) context).openNews(this.intent);
                        break;

                    case "blog":

                        String post_id = "";
                        String blog_label = context.getString(R.string.blog_learn_more);

                        // Any JSON failure resets both values to an empty post id and the default
                        // label, so the button then opens the blog list. Example: {"id":"42"}
                        // gives post_id "42" and, with no label key, the locale-resolved string.
                        try {
                            JSONObject jsonObject = new JSONObject(finalOptions);

                            if (jsonObject.has("id")) {
                                post_id = jsonObject.get("id").toString();
                            }

                            if (jsonObject.has("label")) {
                                blog_label = jsonObject.getString("label");
                            } else {
                                // With no label key, the text comes from Utils.getString with the
                                // locale from Utils.getLocale instead of plain context.getString.
                                blog_label = Utils.getString(context, Utils.getLocale(context), R.string.blog_learn_more);
                            }

                        } catch (Exception e) {
                            post_id = "";
                            blog_label = context.getString(R.string.blog_learn_more);
                        }

                        String finalPost_id = post_id;
                        String finalBlog_label = blog_label;

                        new AlertDialogWrapper.Builder(context)
                                .setTitle(finalTitle)
                                .setMessage(finalMessage)
                                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                new GTracker((App) context.getApplicationContext())
                                                        .trackFCMDialogClick("CANCEL", "blog", finalLink);
                                            }
                                        }
                                )
                                .setPositiveButton(finalBlog_label, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                                new GTracker((App) context.getApplicationContext())
                                                        .trackFCMDialogClick("BLOG - " + finalTitle, "blog", finalLink);

                                                // Long.parseLong throws NumberFormatException for an
                                                // id such as "abc"; the empty catch then drops the
                                                // click, so neither screen opens.
                                                try {
                                                    // A blank post id opens the blog list, any other the
                                                    // post's details.
                                                    if (StringUtils.isBlank(finalPost_id)) {
                                                        Intent intent = new Intent(context, BlogActivity.class);
                                                        context.startActivity(intent);
                                                    } else {
                                                        Intent intent = new Intent(context, BlogDetailsActivity.class);
                                                        intent.putExtra("POST_ID", Long.parseLong(finalPost_id));
                                                        intent.putExtra("POST_ID_IGNORE", "1");
                                                        intent.putExtra("OPEN_MODULE_SOURCE", "OPEN_MODULE_SOURCE_FCM");

                                                        context.startActivity(intent);
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                )
                                .show();
                        break;
                    case "addons":
                        // Both buttons here log under category "module" with the module name as
                        // the link.
                        new AlertDialogWrapper.Builder(context)
                                .setTitle(finalTitle)
                                .setMessage(finalMessage)
                                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        new GTracker((App) context.getApplicationContext())
                                                .trackFCMDialogClick("CANCEL", "module", finalLink);
                                    }
                                })
                                .setPositiveButton("OPEN ADDONS", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        new GTracker((App) context.getApplicationContext())
                                                .trackFCMDialogClick("OPEN ADDONS", "module", finalLink);
                                        ((MainActivity2) context).openAddons();
                                    }
                                })
                                .show();
                        break;
                    case "calendar":
                        // Unlike the fallback at the end, this skips the id, title and message
                        // check.
                        showNotificationDialog(finalId, finalTitle, finalMessage);
                        break;
                }
                // Leaves process, so the fallback below never runs for module payloads, even when
                // no module matched.
                return;

        }

        // Reached only for types with no case. Example: title "Hi", message "Sale" and id "5" show
        // the dialog; an id of "0" or an empty title or message shows nothing.
        if (!title.equals("") && !message.equals("") && !id.equals("0")) {
            showNotificationDialog(id, title, message);
            return;
        }
    }

    /**
     * Single CLOSE button. The click is logged with the notification id in the place where the
     * other dialogs pass their type, and with an empty link.
     */
    private void showNotificationDialog(String finalId, String finalTitle, String finalMessage) {
        new AlertDialogWrapper.Builder(context)
                .setTitle(finalTitle)
                .setMessage(finalMessage)
                .setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new GTracker((App) context.getApplicationContext())
                                .trackFCMDialogClick("CANCEL", finalId, "");
                    }
                })
                .show();
    }
}
