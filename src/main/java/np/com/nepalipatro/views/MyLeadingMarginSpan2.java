/*
 * A leading-margin span that indents the first lines of the text it covers by a fixed pixel width
 * and reports its line count to the layout.
 */
package np.com.nepalipatro.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public class MyLeadingMarginSpan2 implements LeadingMarginSpan.LeadingMarginSpan2 {

    private int margin;
    private int lines;
    private boolean drawn = false;
    private int currentLine = 0;

    public MyLeadingMarginSpan2(int lines, int margin) {
        this.margin = margin;
        this.lines = lines;
    }

    public int getLeadingMargin(boolean first) {
        boolean indent = first;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (drawn) {
                currentLine++;
            } else {
                currentLine = 0;
            }
            drawn = false;
            indent = (currentLine <= lines);
        }

        return indent ? margin : 0;
    }

    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        drawn = true;
    }

    public int getLeadingMarginLineCount() {
        return lines;
    }

}
