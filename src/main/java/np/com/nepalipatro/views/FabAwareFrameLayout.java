/*
 * A CoordinatorLayout that closes an open FloatingActionMenu, a sibling view, when a touch starts,
 * and consumes that touch instead of passing it to its children.
 */
package np.com.nepalipatro.views;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.github.clans.fab.FloatingActionMenu;

public class FabAwareFrameLayout extends CoordinatorLayout {

    public FabAwareFrameLayout(Context context) {
        super(context);
    }

    public FabAwareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FabAwareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Requires the parent to be a FrameLayout whose second child, at index 1, is the
        // FloatingActionMenu. Any other layout makes this cast throw.
        FloatingActionMenu fab = (FloatingActionMenu) ((FrameLayout) this.getParent()).getChildAt(1);
        if (ev.getAction() == MotionEvent.ACTION_DOWN && fab.isOpened()) {
            fab.close(true);
            // Intercepting the down event takes the whole gesture, so the tap that closes the menu
            // never reaches the content below.
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }

    }
}
