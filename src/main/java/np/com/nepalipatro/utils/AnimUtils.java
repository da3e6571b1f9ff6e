/*
 * Plays three slide animations loaded once from animation resources and reports when each one
 * ends. Each play method starts its shared Animation on the given view. It then installs a
 * listener that forwards the end event to an optional callback, so one instance serves every call
 * of that kind.
 */
package np.com.nepalipatro.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import np.com.nepalipatro.R;

public class AnimUtils {

    /**
     * Each Animation is created once in the constructor and reused on every call, so its listener
     * belongs to whichever call set it last.
     */
    private Animation slideDownAnim;
    private Animation slideUpAnim;
    private Animation slideRightToLeftAnim;
    private Context context;

    public AnimUtils(Context context) {

        this.context = context;

        slideDownAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top);
        slideUpAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
        slideRightToLeftAnim = AnimationUtils.loadAnimation(context, R.anim.slide_right_to_left);
    }


    /**
     * The listener is set on the shared animation, so a second call before the first one ends
     * replaces the first callback, which then never fires. A null callback is allowed and is
     * simply skipped.
     */
    public void SlideDownAnimation(final View v, final AnimationCallback animationCallback) {

        v.startAnimation(slideDownAnim);

        slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(animationCallback != null){
                    animationCallback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void SlideUpAnimation(final View v, final AnimationCallback animationCallback) {

        v.startAnimation(slideUpAnim);
        slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(animationCallback != null){
                    animationCallback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void SlideRightToLeft(final View v, final AnimationCallback animationCallback) {

        v.startAnimation(slideRightToLeftAnim);
        slideRightToLeftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(animationCallback != null){
                    animationCallback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Lets a caller chain work after a slide finishes; it is invoked on the end event only, never
     * on start or repeat.
     */
    public interface AnimationCallback {

        void onAnimationEnd();
    }


}
