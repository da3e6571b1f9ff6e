package np.com.nepalipatro.activity;

import np.com.nepalipatro.utils.AnimUtils;

final class MyEventsUpdateActivity$5 implements AnimUtils.AnimationCallback {
    final MyEventsUpdateActivity activity;

    MyEventsUpdateActivity$5(MyEventsUpdateActivity myEventsUpdateActivity) {
        activity = myEventsUpdateActivity;
    }

    @Override
    public final void onAnimationEnd() {

        activity.mScrollViewEvents.postDelayed(
                new MyEventsUpdateActivity$5$3(this),
                200L
        );

    }
}
