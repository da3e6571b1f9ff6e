/*
 * Binds a list of Feed items into cards inflated from recent_news_large_image. Each card shows the
 * title, source name, elapsed time, an HTML-rendered excerpt, read/unread colours, a bookmark
 * marker and an image set through ImageUtils. On phones the excerpt is wrapped in a
 * MyLeadingMarginSpan2 sized from the image height and the excerpt's font; on tablets it is set
 * without a span. Taps and long presses on a card, and taps on the bookmark icon, look up the feed
 * for the holder's row and pass it, with the NewsFeedCallback given at construction, to the
 * OnItemClickListener. Refresh swaps the backing list and redraws every row.
 */
package np.com.nepalipatro.news.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import np.com.nepalipatro.R;
import np.com.nepalipatro.news.entities.Feed;
import np.com.nepalipatro.news.interfaces.NewsFeedCallback;
import np.com.nepalipatro.news.utils.ImageUtils;
import np.com.nepalipatro.utils.Utils;
import np.com.nepalipatro.views.MyLeadingMarginSpan2;

public class NewsCategoryAdapter extends RecyclerView.Adapter<NewsCategoryAdapter.NewsViewHolder> {
    private final OnItemClickListener onItemClickListener;
    private Context context;
    private List<Feed> feedsList;
    /**
     * Written by each click handler just before it calls the listener, so it holds whichever feed
     * was tapped last; binding never reads it.
     */
    private Feed feedItem;
    /**
     * Not used for binding; it is handed unchanged to every onNewsItemClick and
     * onNewsLongItemClick call so the receiver can report back through it.
     */
    private NewsFeedCallback fUpdate;

    /**
     * Overwritten on every phone-layout bind before it is read, so the starting value of 3 never
     * reaches the span.
     */
    private int MaxRows =3;

    public NewsCategoryAdapter(Context context, List<Feed> feedsList, OnItemClickListener listener,NewsFeedCallback callback) {
        this.context = context;
        this.feedsList = feedsList;
        this.onItemClickListener = listener;
        this.fUpdate=callback;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_news_large_image, parent, false);
        return new NewsViewHolder(view);
    }


    @Override
    public void onBindViewHolder(NewsViewHolder newsViewHolder, int position) {
        // The isTablet resource picks between the wrapped excerpt for phones and the plain excerpt
        // for tablets, and it is read again on every bind.
        boolean istablet=context.getResources().getBoolean(R.bool.isTablet);
        Feed feedItems = feedsList.get(position);
        newsViewHolder.newsTitle.setText(feedItems.getTitle());
        newsViewHolder.newsSource.setText(feedItems.getSourceObj().getName());
        newsViewHolder.timeAgo.setText(feedItems.getElapsedTime());
        if(!istablet) {
            Spanned spanned;
            // API 24 and later take the mode flag, while older releases only offer the
            // one-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(feedItems.getDescription(), Html.FROM_HTML_MODE_LEGACY);
            } else {
                spanned = Html.fromHtml(feedItems.getDescription());
            }

            int imageHeight = Utils.dpToPixel(context, 96);
            // Line height is the font's bottom minus its top, each truncated to int before
            // subtracting, so top -40.6 and bottom 10.9 give 10 - (-40) = 50. If dpToPixel returns
            // 192 for the image, MaxRows is 192 / 50 = 3 by integer division.
            int row_height = (int) newsViewHolder.excerpt.getPaint().getFontMetrics().bottom - (int) newsViewHolder.excerpt.getPaint().getFontMetrics().top;
            MaxRows = imageHeight / row_height;

            SpannableString spannableString = new SpannableString(spanned);
            int leadingmargin = Utils.dpToPixel(context, 12);
            // The span covers the whole excerpt and receives MaxRows - 1 lines plus a margin of
            // the image height and the 12dp gap. In the example above, that is 2 lines and 192 +
            // 24 = 216 if the gap converts to 24.
            spannableString.setSpan(new MyLeadingMarginSpan2(MaxRows - 1, imageHeight + leadingmargin), 0, spannableString.length(), 0);
            newsViewHolder.excerpt.setText(spannableString);
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                newsViewHolder.excerpt.setText(Html.fromHtml(feedItems.getDescription(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                newsViewHolder.excerpt.setText(Html.fromHtml(feedItems.getDescription()));
            }
        }

        // Both branches set colours because holders are recycled; otherwise a read row's grey
        // would stay on an unread row bound into the same holder later.
        if (feedItems.getIs_read()) {
            newsViewHolder.newsTitle.setTextColor(ContextCompat.getColor(context, R.color.grey_500));
            newsViewHolder.excerpt.setTextColor(ContextCompat.getColor(context, R.color.grey_500));
        } else {
            newsViewHolder.newsTitle.setTextColor(ContextCompat.getColor(context, R.color.grey_800));
            newsViewHolder.excerpt.setTextColor(ContextCompat.getColor(context, R.color.grey_600));
        }

        // GONE rather than INVISIBLE takes the icon out of the layout for unbookmarked rows, and
        // both states are set for the same recycling reason.
        if(feedItems.getIs_bookmarked()){
            newsViewHolder.ivbookmark.setVisibility(View.VISIBLE);
        }else{
            newsViewHolder.ivbookmark.setVisibility(View.GONE);
        }

        // Passes the article image, the source icon and a placeholder drawable to ImageUtils,
        // which decides what the ImageView shows.
        ImageUtils.setImageResourcePicassoNews(context, newsViewHolder.newsImage, feedItems.getImage(), feedItems.getSourceObj().getIcon(), R.drawable.ic_action_google_news);
    }

    @Override
    public int getItemCount() {
        return feedsList.size();
    }


    /**
     * Implemented by the hosting screen; within this adapter, only onNewsItemClick and
     * onNewsLongItemClick are ever called.
     */
    public interface OnItemClickListener {
        void onNewsItemClick(Feed newsFeedItem, int position, boolean categoryOnly, NewsFeedCallback fUpdate);
        void onNewsLongItemClick(Feed newsFeedItem, int position, boolean categoryOnly, NewsFeedCallback fUpdate);
        void onNewsBookMarkItemClicked(Feed newsFeedItem, int position, boolean bookmark);
        void onMoreItemClick(int sourceId, int categoryId, String categoryTitle);
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        final TextView newsTitle;
        final TextView newsSource;
        final TextView timeAgo;
        final ImageView newsImage;
        final TextView excerpt;
        final ImageView ivbookmark;

        final int MIN_DISTANCE = 40;
        float x1,x2;

        public NewsViewHolder(View view) {
            super(view);
            newsTitle = (TextView) view.findViewById(R.id.news_title);
            newsSource = (TextView) view.findViewById(R.id.news_source);
            timeAgo = (TextView) view.findViewById(R.id.news_time_ago);
            newsImage = (ImageView) view.findViewById(R.id.news_image);
            excerpt = (TextView) view.findViewById(R.id.excerpt);
            ivbookmark=(ImageView)view.findViewById(R.id.iv_favouritenews);

            // Listeners are attached once per holder and look up the row at click time, so a
            // recycled holder reports the row it currently shows.
            final NewsViewHolder holder=this;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedItem = feedsList.get(holder.getLayoutPosition());
                    // When the stored news view position is 0 the item click is reported with
                    // categoryOnly false; any other value reports true.
                    if(Utils.getNewsViewPosition(context)==0) {
                        onItemClickListener.onNewsItemClick(feedItem, holder.getAdapterPosition(), false,fUpdate);
                    }else{
                        onItemClickListener.onNewsItemClick(feedItem, holder.getAdapterPosition(), true,fUpdate);
                    }
                }
            });

            // Returning true consumes the long press, so no ordinary click fires after it.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    feedItem = feedsList.get(holder.getLayoutPosition());
                    onItemClickListener.onNewsLongItemClick(feedItem, holder.getAdapterPosition(), true,fUpdate);
                    return true;
                }
            });

            ivbookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedItem = feedsList.get(holder.getLayoutPosition());
                    onItemClickListener.onNewsLongItemClick(feedItem, holder.getAdapterPosition(), true,fUpdate);
                }
            });


        }
    }

    /**
     * Keeps the passed list by reference instead of copying it, then rebinds every visible row.
     */
    public void Refresh(List<Feed> feeds){
        this.feedsList=feeds;
        notifyDataSetChanged();
    }
}
