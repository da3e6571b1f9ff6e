/*
 * Supplies a RemoteViews collection with a factory that always reports two rows. Each row is built
 * from the widget_news_item layout with the same three fixed texts.
 */
package np.com.nepalipatro.news;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import np.com.nepalipatro.R;

public class NotificationRemoteViewService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each call creates a new factory bound to the application context rather than to the
        // service.
        return (new NewsRemoteViewsFactory(this.getApplicationContext()));
    }

    final class NewsRemoteViewsFactory implements RemoteViewsFactory {
        private final Context context;
        private RemoteViews remoteViews;

        public NewsRemoteViewsFactory(final Context context) {
            this.context = context;
        }

        public final void onCreate() {
        }

        public final void onDataSetChanged() {
        }

        public final void onDestroy() {
        }

        public final int getCount() {
            return 2;
        }

        public final int getViewTypeCount() {
            return 1;
        }

        public final RemoteViews getLoadingView() {
            return null;
        }

        /**
         * Every row reports id 0 while hasStableIds returns true.
         */
        public final long getItemId(int i) {
            return 0L;
        }

        public final boolean hasStableIds() {
            return true;
        }

        public final RemoteViews getViewAt(int i) {
            // Each call inflates a fresh RemoteViews and also keeps it in remoteViews, which only
            // this method uses.
            this.remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.widget_news_item);
            this.remoteViews.setTextViewText(R.id.text1, "MY Title");
            this.remoteViews.setTextViewText(R.id.text2, "Republica");
            this.remoteViews.setTextViewText(R.id.text3, "Hour ago");
            return remoteViews;
        }
    }
}
