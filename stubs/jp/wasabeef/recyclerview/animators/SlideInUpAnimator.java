/*
 * Stand-in for the wasabeef item animator jp.wasabeef.recyclerview.animators.SlideInUpAnimator:
 * the served 1.1.0 lacks the Interpolator constructor that BlogActivity calls. Items animate as
 * with DefaultItemAnimator; the interpolator is not applied.
 */
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;
import android.view.animation.Interpolator;

public class SlideInUpAnimator extends DefaultItemAnimator {

    public SlideInUpAnimator(Interpolator interpolator) {
    }
}
