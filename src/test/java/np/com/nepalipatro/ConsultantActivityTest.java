/*
 * Robolectric tests of the consultant module. The first test opens drawer item 8 of MainActivity2
 * and feeds it a Google sign-in result. It then opens ConsultantActivity from the request link,
 * fills the form that NewFormBuilder builds, and checks what the local backend started by Backend
 * stores and sends back. The second test builds a one-field form directly to check the contact
 * length rule. Every wait here idles the main looper between short sleeps so that posted work and
 * server replies can land.
 */
package np.com.nepalipatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import np.com.nepalipatro.formlibrary.NewFormBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ConsultantActivityTest {

    /**
     * Idles the main looper after selecting the item so the module's views exist before lookup.
     * Returning the module container keeps later lookups inside that module.
     */
    private static View consultant(MainActivity2 main) {
        main.selectNavigationItem(8);
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.moduleContainer);
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 s. It waits for the activity to finish
     * when finishing is true, and otherwise for the form container to gain children. On timeout it
     * returns without failing, so the caller's next assertion is what fails.
     */
    private static void waitFor(Activity activity, boolean finishing, ViewGroup form) throws Exception {
        for (int i = 0; i < 200 && (finishing ? !activity.isFinishing() : form.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Collects EditText views depth-first in child order, so the list follows layout order. The
     * test indexes it as name, contact, question.
     */
    private static void edits(View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                edits(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void signedInUserSendsTheFormWithTheAccountEmailAndReadsTheReply() throws Exception {
        File data = Backend.start();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        View signIn = consultant(main).findViewById(R.id.google_signin_consultant);
        assertEquals(View.VISIBLE, signIn.getVisibility());

        // The host's sign-in screen answers with the chosen account, which it also keeps.
        ((ViewGroup) signIn).getChildAt(0).performClick();
        // The pending sign-in request is popped here, and its intent is reused so that
        // receiveResult answers that same request.
        ShadowActivity.IntentForResult signInIntent = shadowOf(main).getNextStartedActivityForResult();
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"email\": \"reader@mail.example\", "
                + "\"expirationTime\": \"4102444800\", \"obfuscatedIdentifier\": \"1\", \"grantedScopes\": [\"email\"]}");
        zzp.zzd(main).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        shadowOf(main).receiveResult(signInIntent.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        // The same screen now offers the request.
        View request = main.findViewById(R.id.tv_consultant_request);
        assertEquals(View.VISIBLE, request.getVisibility());
        request.performClick();
        ShadowActivity.IntentForResult requestIntent = shadowOf(main).getNextStartedActivityForResult();
        // The form activity is built from the intent the module started, so the extras the module
        // put on it reach ConsultantActivity.
        ConsultantActivity form = Robolectric.buildActivity(ConsultantActivity.class, requestIntent.intent).setup().get();
        ViewGroup container = (ViewGroup) form.findViewById(R.id.container_form);
        // The form's fields appear only later, so they are collected only once the container has
        // children.
        waitFor(form, false, container);
        List<EditText> fields = new ArrayList<>();
        edits(container, fields);
        // Exactly three inputs are expected, and the indices below depend on that.
        assertEquals(3, fields.size());

        // name, contact, question: the mandatory question left empty stops the submission
        fields.get(0).setText("Ram");
        fields.get(1).setText("9800000000");
        shadowOf(form).clickMenuItem(R.id.menu_consulation_done);
        // idleFor advances the looper clock by one second so delayed work from the menu action
        // runs before the error is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Please enter this field.", fields.get(2).getError().toString());
        // The backend writes submitted responses under firebase/Api/Np/Response in its data
        // folder. The folder's absence shows the refused form sent nothing.
        File responses = new File(data, "firebase/Api/Np/Response");
        assertFalse(responses.exists());

        fields.get(2).setText("Which month suits a wedding?");
        shadowOf(form).clickMenuItem(R.id.menu_consulation_done);
        // Waiting with finishing true means the form closes itself once the send has gone through.
        waitFor(form, true, container);
        // The assertion message is the stored text, so a failure shows what was actually sent.
        String stored = new String(Files.readAllBytes(responses.listFiles()[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("Which month suits a wedding?") && stored.contains("9800000000")
                && stored.contains("reader@mail.example"));

        Intent reply = shadowOf(form).getResultIntent();
        // The form's result intent is delivered to the main activity as the reply to the request.
        // The module must then show the text of Response.message in the backend folder, trimmed.
        shadowOf(main).receiveResult(requestIntent.intent, Activity.RESULT_OK, reply);
        String message = new String(Files.readAllBytes(new File(data, "firebase/Api/Np/Response.message").toPath()), StandardCharsets.UTF_8).trim();
        assertEquals(message, ((TextView) main.findViewById(R.id.tv_info_consultant)).getText().toString());

        // Reopened, the module takes the kept account's email for the request.
        consultant(main).findViewById(R.id.tv_consultant_request).performClick();
        // The second request takes its email extra from the account kept earlier, with no new
        // sign-in result given.
        assertEquals("reader@mail.example", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("INTENT_EXTRA_EMAIL"));
        zzp.zzd(main).clear();
    }

    @Test
    public void aContactNumberOfTheWrongLengthIsRefusedUntilMended() throws Exception {
        NewFormBuilder builder = new NewFormBuilder();
        LinearLayout layout = new LinearLayout(RuntimeEnvironment.getApplication());
        // Builds a single optional input named contact. The length check still applies to a
        // non-empty value although mandatory is false.
        builder.initFormView(RuntimeEnvironment.getApplication(), layout, "[{\"id\": \"2\", \"title\": \"Contact\", "
                + "\"name\": \"contact\", \"type\": \"input\", \"hint\": \"\", \"mandatory\": \"false\", \"options\": \"\"}]");
        List<EditText> fields = new ArrayList<>();
        edits(layout, fields);
        fields.get(0).setText("98000");
        // Five digits make getAsString throw instead of returning text. Ten digits pass and give a
        // "title : value" line ending in a newline.
        assertThrows(Exception.class, builder::getAsString);
        fields.get(0).setText("9800000000");
        assertEquals("Contact : 9800000000\n", builder.getAsString());
    }
}
