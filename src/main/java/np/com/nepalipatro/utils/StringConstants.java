/*
 * Holds fixed string labels as public static final fields, grouped by comments into app screens,
 * context actions, common actions, event actions and floating action button actions. Most values
 * are the field name in upper case with underscores turned into spaces, but a few differ, so match
 * on the literal value and not on the name. These are compile-time constants, so Java copies each
 * value into every class that reads it. A changed value only reaches those classes once they are
 * recompiled.
 */
package np.com.nepalipatro.utils;

public class StringConstants {

    /**
     * Stands alone above the grouped sections and follows the usual name-to-value pattern.
     */
    public static final String menu = "MENU";

    // APP
    public static final String home = "HOME";
    /**
     * The value does not follow the field name, so it cannot be derived by upper-casing the name.
     */
    public static final String amessage = "APP MESSAGE";
    public static final String modules = "MODULES";
    public static final String rashifal = "RASHIFAL";
    public static final String calendar = "CALENDAR";
    public static final String today = "TODAY";
    public static final String calendar_goto = "CALENDAR GOTO";
    public static final String day_details = "DAY DETAILS";
    public static final String my_events = "MY EVENTS";
    public static final String my_events_add = "MY EVENTS ADD";
    public static final String my_events_update = "MY EVENTS UPDATE";
    public static final String important_events = "IMPORTANT EVENTS";
    public static final String add_to_calendar = "ADD TO CALENDAR";
    public static final String date_picker = "DATE PICKER";
    public static final String wheel = "WHEEL";
    public static final String conversion = "CONVERSION";
    public static final String load_shedding = "LOAD SHEDDING";
    public static final String load_shedding_settings = "LOAD SHEDDING SETTINGS";
    /**
     * This is the only lowercase value here, and String.equals is case-sensitive, so "news" and
     * "NEWS" never compare equal.
     */
    public static final String news = "news";
    public static final String news_view = "NEWS VIEW";
    public static final String news_settings = "NEWS SETTINGS";
    public static final String app_events = "APP EVENTS";
    public static final String blog = "BLOG";
    public static final String blog_details = "BLOG DETAILS";
    public static final String category = "CATEGORY";
    public static final String tips = "TIPS";
    public static final String about = "ABOUT";
    public static final String privacy_policy = "PRIVACY POLICY";
    /**
     * Notification labels join the word NOTIFICATION with a feature, and the news feature has two
     * of them, one ending in APP and one in FCM.
     */
    public static final String notification_calendar = "NOTIFICATION CALENDAR";
    public static final String notification_load_shedding = "NOTIFICATION LOAD SHEDDING";
    public static final String notification_news_app = "NOTIFICATION NEWS APP";
    public static final String notification_news_fcm = "NOTIFICATION NEWS FCM";
    public static final String notification_rashifal = "NOTIFICATION RASHIFAL";
    public static final String notification_myevents = "NOTIFICATION MY EVENTS";
    public static final String app_settings = "APP SETTINGS";
    public static final String connect_with_us = "CONNECT WITH US";

    // CONTEXT ACTION
    public static final String faq = "FAQ";
    /**
     * The literal here differs from what the field name would give, so look it up rather than
     * rebuilding it from the name.
     */
    public static final String whats_new = "WHATS INIT";
    public static final String view = "VIEW";
    public static final String cancel = "CANCEL";
    public static final String change = "CHANGE";

    // COMMON
    public static final String from = "FROM";
    public static final String add = "ADD";
    public static final String share = "SHARE";
    public static final String rate = "RATE";
    public static final String browser = "BROWSER";
    public static final String search = "SEARCH";
    public static final String update_check = "UPDATE CHECK";
    public static final String feedback = "FEEDBACK";
    public static final String more = "MORE";
    public static final String settings = "SETTINGS";
    public static final String forex = "FOREX";
    public static final String widget = "WIDGET";

    // EVENTS ACTION
    public static final String label = "LABEL";
    public static final String click = "CLICK";

    /**
     * Sits under the events section but after its listed pair, with no group comment of its own.
     */
    public static final String normal = "NORMAL";

    // FAB ACTION
    public static final String action = "ACTION";
    /**
     * The value is the short form FAB rather than the field name spelled out.
     */
    public static final String floating_action_button = "FAB";

    /**
     * This and the next two labels stand after the FAB section without a group comment.
     */
    public static final String convert = "CONVERT";

    public static final String refresh = "REFRESH";

    public static final String sticky = "STICKY";

}
