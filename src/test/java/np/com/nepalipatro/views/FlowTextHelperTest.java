/*
 * Checks that FlowTextHelper wraps a two-letter caption, set beside a 600-pixel-high image, in one
 * MyLeadingMarginSpan2.
 */
package np.com.nepalipatro.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowTextHelperTest {

    @Test
    public void aShortCaptionBesideATallImageFlows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View image = new View(activity);
        // This is taller than the caption's 100-pixel layout height.
        image.setMinimumHeight(600);
        TextView caption = new TextView(activity);
        caption.setLayoutParams(new RelativeLayout.LayoutParams(100, 100));

        FlowTextHelper.tryFlowText("Hi", image, caption, activity.getWindowManager().getDefaultDisplay());
        // A single span covers both characters.
        assertEquals(1, ((Spanned) caption.getText()).getSpans(0, 2, MyLeadingMarginSpan2.class).length);
    }
}
