/*
 * Makes a TextView's text flow beside another view. It measures the target view, works out how
 * many text lines the target's height covers, and attaches a MyLeadingMarginSpan2 that indents
 * that many lines by the target's width.
 */
package np.com.nepalipatro.views;

import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FlowTextHelper {

    /**
     * Set to true only on API level 8 (Froyo) and above. Otherwise tryFlowText returns without
     * changing the text.
     */
    private static boolean flowEnabled = false;
    static {
        final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        if (sdkVersion >= Build.VERSION_CODES.FROYO) {
            flowEnabled = true;
        }
    }

    public static void tryFlowText(String text, View targetView, TextView textView, Display display) {

        if (!flowEnabled) {
            return;
        }

        targetView.measure(display.getWidth(), display.getHeight());
        int targetViewHeight = targetView.getMeasuredHeight();
        int targetViewWidth = targetView.getMeasuredWidth();
        float textSize = textView.getPaint().getTextSize();
        // The text size is used as the line height, and the result is rounded up. For example, a
        // 100px tall target with 30px text gives ceil(3.33) = 4 indented lines.
        int allowedLines = (int) Math.ceil(targetViewHeight / textSize);

        final SpannableString ss = new SpannableString(text);

        // The span runs over characters 0 to allowedLines, cut to the text's length, since setSpan
        // throws past its end.
        ss.setSpan(new MyLeadingMarginSpan2(allowedLines, targetViewWidth), 0, Math.min(allowedLines, ss.length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(ss);

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // Setting RIGHT_OF to 0 removes that rule, so the TextView is no longer placed to the
        // right of another view. The margin span now supplies the offset.
        params.getRules()[RelativeLayout.RIGHT_OF] = 0;
    }

}
