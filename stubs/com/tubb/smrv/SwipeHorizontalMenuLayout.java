/*
 * Stand-in for the tubb swipe menu row com.tubb.smrv.SwipeHorizontalMenuLayout, which no served
 * library holds. It lays out its children as a plain FrameLayout and never swipes, so its menu
 * is never opened.
 */
package com.tubb.smrv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeHorizontalMenuLayout extends FrameLayout {

    public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** This layout never swipes, so there is nothing to switch on or off. */
    public void setSwipeEnable(boolean swipeEnable) {
    }

    /** The menu is never opened, so there is nothing to close. */
    public void smoothCloseMenu(int duration) {
    }
}
