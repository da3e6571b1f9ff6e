/*
 * When an animation finishes, scrolls the activity's event scroll view to its bottom 200 ms later,
 * by posting the scroll to the view instead of running it inside the callback.
 */
package np.com.nepalipatro.activity;

import android.view.View;

import np.com.nepalipatro.utils.AnimUtils;

final class MyEventsAddActivityScrollCallback implements AnimUtils.AnimationCallback {
    final MyEventsAddActivity activity;

    MyEventsAddActivityScrollCallback(MyEventsAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd() {
        this.activity.scrollViewEvents.postDelayed(new Runnable() {
            @Override
            public final void run() {
                activity.scrollViewEvents.fullScroll(View.FOCUS_DOWN);
            }
        }, 200L);

    }
}
