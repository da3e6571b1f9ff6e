package np.com.nepalipatro.activity;

import android.widget.ScrollView;

final class MyEventsUpdateActivity$5$3 implements Runnable {

    private MyEventsUpdateActivity$5 activity;

    MyEventsUpdateActivity$5$3(MyEventsUpdateActivity$5 myEventsUpdateActivity5) {
        activity = myEventsUpdateActivity5;
    }

    @Override
    public final void run() {
        activity.activity.mScrollViewEvents.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
