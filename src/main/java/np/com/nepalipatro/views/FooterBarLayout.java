package np.com.nepalipatro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bar at the bottom of the news browser that holds the unread news scroller; the browser
 * slides it out of view and back with its Y translation.
 */
public class FooterBarLayout extends LinearLayout {

    public FooterBarLayout(Context context) {
        super(context);
    }

    public FooterBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
