/*
 * Binds Feed items into compact rows from news_recent, showing the title, article image, source
 * icon and elapsed time. The adapter also implements NewsFeedCallback and passes itself with each
 * click. The listener can then mark the feed as read in the database and ask for that row to be
 * redrawn. Requests for the source id are forwarded to the callback given at construction. Unread
 * titles are black and read ones grey, so calling markFeedAsRead followed by refreshItemChange
 * recolours the row on rebind.
 */
package np.com.nepalipatro.news.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.models.DaoSession;
import np.com.nepalipatro.news.entities.Feed;
import np.com.nepalipatro.news.interfaces.NewsFeedCallback;
import np.com.nepalipatro.news.utils.ImageUtils;

public class RecentNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements NewsFeedCallback {
    /**
     * The empty list is replaced by the constructor argument, which is kept by reference rather
     * than copied.
     */
    private List<Feed> feeds = new ArrayList<>();
    private final Context mContext;
    private final NewsAdapter.OnItemClickListener listener;
    private final NewsFeedCallback callback;

    /**
     * Package-private, so only classes in this package can create it.
     */
    RecentNewsAdapter(Context context, List<Feed> feeds, NewsAdapter.OnItemClickListener listener, NewsFeedCallback callback) {
        this.feeds = feeds;
        this.mContext = context;
        this.listener = listener;
        this.callback = callback;
    }

    public void refresh(List<Feed> feeds) {
        this.feeds = feeds;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_recent, parent, false);
        return new RecentNewsHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Feed feed = feeds.get(position);
        RecentNewsHolder newsHolder = ((RecentNewsHolder) holder);
        newsHolder.feedTitle.setText(feed.getTitle());

        // Both colours are set explicitly because recycled holders keep whatever colour the
        // previous row left.
        if(feed.getIs_read()){
            newsHolder.feedTitle.setTextColor(ContextCompat.getColor(mContext,R.color.grey_600));
        }else{
            newsHolder.feedTitle.setTextColor(ContextCompat.getColor(mContext,R.color.black));
        }

        ImageUtils.setImageResourcePicassoNews(mContext, newsHolder.feedImage, feed.getImage(), feed.getSourceObj().getIcon(), R.drawable.ic_action_google_news);
        // The source icon goes to Picasso directly for the small badge, separately from the
        // ImageUtils call above, which also receives it.
        Picasso.with(mContext).load(feed.getSourceObj().getIcon()).into(newsHolder.sourceImage);
        newsHolder.timeElapsed.setText(feed.getElapsedTime());

        // Re-attaches the click listener on every bind so it captures this row's feed, with the
        // adapter itself passed as the NewsFeedCallback.
        newsHolder.bind(feed, listener, this);
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    private static class RecentNewsHolder extends RecyclerView.ViewHolder {

        final ImageView feedImage;
        final ImageView sourceImage;
        final AutofitTextView feedTitle;
        final TextView timeElapsed;

        RecentNewsHolder(View itemView) {
            super(itemView);
            feedImage = (ImageView) itemView.findViewById(R.id.image1);
            sourceImage = (ImageView) itemView.findViewById(R.id.image2);
            feedTitle = (AutofitTextView) itemView.findViewById(R.id.text1);
            timeElapsed = (TextView) itemView.findViewById(R.id.text2);
        }

        private void bind(final Feed feed, final NewsAdapter.OnItemClickListener listener, final NewsFeedCallback fUpdate) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The position is read when the click happens, and categoryOnly is always
                    // false for this list.
                    listener.onNewsItemClick(feed, getAdapterPosition(),false,fUpdate);
                }
            });
        }
    }

    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void markFeedAsRead(Feed feed) {
        // Requires the application context to be App. The feed is flagged in memory before the
        // database update, so the same instance in feeds shows as read once its row is rebound.
        DaoSession daoSession = ((App) mContext.getApplicationContext()).getDaoSession();
        feed.setIs_read(true);
        daoSession.getFeedDao().update(feed);
    }

    @Override
    public void refreshItemChange(int changePosition) {
        notifyItemChanged(changePosition);
    }

    @Override
    public long getNewsSourceId() {
        // Delegates to the callback given at construction, since this adapter keeps no source id
        // of its own.
        return callback.getNewsSourceId();
    }
}
