/*
 * Drives the main screen's handling of push-message data. Each test opens MainActivity2 with a
 * data map in its intent. It then checks either what the handler starts at once, or the dialog it
 * shows and the activity its positive button starts. open keeps the built activity in main, so
 * tapPositive has to follow the open whose dialog it taps, and it reads the next activity started
 * from that one.
 */
package np.com.nepalipatro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;

import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.BlogActivity;
import np.com.nepalipatro.activity.BlogDetailsActivity;
import np.com.nepalipatro.activity.BrowserActivity;
import np.com.nepalipatro.activity.DayDetailsActivity;
import np.com.nepalipatro.activity.LoadsheddingActivity;
import np.com.nepalipatro.fragment.ForexFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainIntentHandlerTest {

    /**
     * The activity from the latest open call, from which tapPositive reads started activities.
     */
    private MainActivity2 main;

    /** The main screen started with a "data" extra (key, value, ...), as a push message starts it. */
    private MainActivity2 open(String... data) {
        HashMap<String, String> map = new HashMap<>();
        // Arguments come as key, value pairs, so an odd count runs past the array end at data[i +
        // 1].
        for (int i = 0; i < data.length; i += 2) {
            map.put(data[i], data[i + 1]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class).putExtra("data", map);
        main = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
        return main;
    }

    /** Taps the positive button of the dialog shown; what that started. */
    private Intent tapPositive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // This is null when the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void dialogTypesDoTheirActionOnThePositiveButton() {
        // An app that is not installed leads to its store page, built from the package name.
        open("type", "app", "link", "com.example.radio", "title", "Radio", "message", "Listen");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.radio", tapPositive().getDataString());

        // installed, but without a launcher entry: nothing to open
        PackageInfo tools = new PackageInfo();
        tools.packageName = "com.example.tools";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tools);
        open("type", "app", "link", "com.example.tools", "title", "Tools", "message", "Open");
        assertNull(tapPositive());

        open("type", "market", "link", "com.example.dictionary", "title", "Dictionary", "message", "New");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.dictionary", tapPositive().getDataString());

        // The options JSON gives the button label and the mail subject, which arrives as
        // EXTRA_SUBJECT.
        open("type", "mail", "link", "info@calendar.example", "message", "Write to us",
                "options", "{\"label\": \"WRITE\", \"subject\": \"Hello\"}");
        Intent mail = tapPositive();
        assertEquals("mailto:info@calendar.example", mail.getDataString());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        open("type", "youtube", "link", "https://video.example/watch?v=1", "title", "Video");
        assertEquals("https://video.example/watch?v=1", tapPositive().getDataString());

        // The tel: link is passed on unchanged as the intent data.
        open("type", "phone", "link", "tel:014000000", "title", "Call us");
        assertEquals("tel:014000000", tapPositive().getDataString());

        // With inappbroswer set to 1, the link goes to BrowserActivity as a "link" extra, and that
        // screen then loads it in its WebView.
        open("type", "url", "link", "https://calendar.example/page", "title", "Read",
                "options", "{\"label\": \"READ\", \"inappbroswer\": \"1\"}");
        Intent browser = tapPositive();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://calendar.example/page", browser.getStringExtra("link"));
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, browser).setup().get();
        assertEquals("https://calendar.example/page", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // An open type names a screen of the app by its link.
        open("type", "open", "link", "loadshedding", "title", "Schedule");
        assertEquals(LoadsheddingActivity.class.getName(), tapPositive().getComponent().getClassName());
    }

    @Test
    public void moduleLinksOpenTheirScreens() {
        // These two module links act without any tap: forex fills the module container, and
        // day_details starts its activity with the options date as the bsdate extra.
        open("type", "module", "link", "forex");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.moduleContainer) instanceof ForexFragment);

        open("type", "module", "link", "day_details", "options", "{\"date\": \"2082-09-03\"}");
        Intent day = shadowOf(main).getNextStartedActivity();
        assertEquals(DayDetailsActivity.class.getName(), day.getComponent().getClassName());
        assertEquals("2082-09-03", day.getStringExtra("bsdate"));

        // The options id opens that one post and is read as a long, while the message's own id of
        // 7 is not what the screen receives.
        open("type", "module", "link", "blog", "id", "7", "title", "New post", "options", "{\"id\": \"42\"}");
        Intent post = tapPositive();
        assertEquals(BlogDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(42L, post.getLongExtra("POST_ID", 0));

        // Without an options id, the same link opens the blog list.
        open("type", "module", "link", "blog", "id", "8", "title", "New posts");
        assertEquals(BlogActivity.class.getName(), tapPositive().getComponent().getClassName());
    }

    @Test
    public void aMessageWithoutTypeShowsItsDialogOnlyWithTitleMessageAndId() {
        // Kept so the test can tell by identity whether open shows a new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        open("title", "Holiday", "message", "Offices are closed");
        // Without an id no dialog is shown, so the latest one is still the earlier one.
        assertSame(before, ShadowDialog.getLatestDialog());

        open("title", "Holiday", "message", "Offices are closed", "id", "12");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Holiday", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(!dialog.isShowing());
    }
}
