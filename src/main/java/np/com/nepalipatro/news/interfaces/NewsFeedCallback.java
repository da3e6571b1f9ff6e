/*
 * Callback contract with three methods: one takes a position, one takes a Feed, one returns a long
 * id.
 */
package np.com.nepalipatro.news.interfaces;

import np.com.nepalipatro.news.entities.Feed;

public interface NewsFeedCallback {
    void refreshItemChange(int position);

    void markFeedAsRead(Feed feed);

    long getNewsSourceId();
}
