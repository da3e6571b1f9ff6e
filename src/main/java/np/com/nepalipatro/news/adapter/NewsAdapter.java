/*
 * Builds a RecyclerView of news feeds read from the greenDAO session, in one of two layouts chosen
 * by Utils.getNewsViewPosition. With value 0, every matching feed is shown as one flat list,
 * newest first. Otherwise adapter position 0 is reserved for a horizontal carousel of up to ten
 * recent feeds, followed by category headers, up to six feeds per category and a "more" footer.
 * The load methods fill list, recentList and the row count size; getItemCount, getItemViewType and
 * onBindViewHolder then map positions onto list. The adapter passes itself as the NewsFeedCallback
 * so click handlers can mark feeds read and redraw single rows.
 */
package np.com.nepalipatro.news.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.models.DaoSession;
import np.com.nepalipatro.news.entities.Category;
import np.com.nepalipatro.news.entities.CategoryDao;
import np.com.nepalipatro.news.entities.Configuration;
import np.com.nepalipatro.news.entities.ConfigurationDao;
import np.com.nepalipatro.news.entities.Feed;
import np.com.nepalipatro.news.entities.FeedDao;
import np.com.nepalipatro.news.entities.Source;
import np.com.nepalipatro.news.interfaces.NewsFeedCallback;
import np.com.nepalipatro.news.utils.ImageUtils;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.Utils;
import np.com.nepalipatro.views.MyLeadingMarginSpan2;

import org.greenrobot.greendao.query.QueryBuilder;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements NewsFeedCallback {

    /**
     * Sentinel source ids: ALL_NEWS means no source filter, SAVED_NEWS restricts queries to
     * bookmarked feeds; any other value is matched against Source_id.
     */
    public static final int ALL_NEWS = -404;
    public static final int SAVED_NEWS = -403;
    public static final int ITEM_VIEW_TYPE_RECENT_NEWS = 0;
    public static final int ITEM_VIEW_TYPE_HEADER = 1;
    public static final int ITEM_VIEW_TYPE_NEWS = 2;
    public static final int ITEM_VIEW_TYPE_FOOTER = 3;
    public static final int ITEM_VIEW_TYPE_EMPTY = 4;
    private final Context mContext;
    private final OnItemClickListener listener;

    /**
     * Row count excluding the empty placeholder: list.size() in list mode, or list.size() plus one
     * when the carousel has feeds in category mode.
     */
    private int size = 0;
    private int maxRows = 3;
    private List<Feed> recentList;
    private final List<Object> list = new ArrayList<Object>();
    private boolean refreshRecentNews = false;
    /**
     * Written by getItemCount and read by getItemViewType, so the count must be taken before view
     * types are asked for, which RecyclerView does.
     */
    private boolean isEmpty = false;
    private static long selectedItemId = 0L;
    private int titleLineCount = 1;
    private String defaultEmptyMsg = "There is no news at the moment";
    private String allReadEmptyMsg = "All the news have been read";
    private int sourceId;
    private boolean showRead;
    /**
     * Cached layout mode from Utils.getNewsViewPosition; 0 selects the flat list, and any other
     * value shifts positions by one for the carousel.
     */
    private int showAllList;

    public NewsAdapter(Context context, OnItemClickListener onItemClickListener) {
        mContext = context;
        listener = onItemClickListener;
        allReadEmptyMsg = context.getString(R.string.news_all_news_read);
        defaultEmptyMsg = context.getString(R.string.news_no_news);
        sourceId = ALL_NEWS;
        showRead = PrefsUtils.getBoolean(context, "pref_news_show_read", true);
        showAllList = Utils.getNewsViewPosition(context);
    }

    /**
     * In category mode loadRecentNews must run first, because it resets size to 0 or 1 and
     * loadNews then adds list.size() to it.
     */
    private void loadData(int sourceId, boolean showAll) {
        this.sourceId = sourceId;
        this.showRead = showAll;
        showAllList = Utils.getNewsViewPosition(mContext);
        DaoSession daoSession = ((App) mContext.getApplicationContext()).getDaoSession();
        if (showAllList == 0) {
            loadAllRecentNews(daoSession, sourceId, showAll);
        } else {
            loadRecentNews(daoSession, sourceId, showAll);
            loadNews(daoSession, sourceId, showAll);
        }
    }

    /**
     * Switches to another source but keeps the current showRead; any exception during loading is
     * swallowed and no change is notified.
     */
    public void refresh(int sourceId) {
        try {
            loadData(sourceId, showRead);
            // Tells the next bind of the carousel row to push the freshly loaded recentList into
            // its nested adapter.
            refreshRecentNews = true;
            notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    /**
     * Keeps the current source and only changes whether read feeds are included.
     */
    public void refresh(boolean showRead) {
        try {
            loadData(sourceId, showRead);
            refreshRecentNews = true;
            notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    /**
     * Reloads with the current source and read filter, for example after the database changed
     * elsewhere.
     */
    public void refresh() {
        try {
            loadData(sourceId, showRead);
            refreshRecentNews = true;
            notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    /**
     * This updates the database rows only. list and recentList are not reloaded, so rows show the
     * new state only if they hold the same Feed objects or after a refresh. A SAVED_NEWS id marks
     * the bookmarked feeds.
     */
    public void markAllFeedAsRead() {
        DaoSession daoSession = ((App) mContext.getApplicationContext()).getDaoSession();
        //Get news based on the source selected
        QueryBuilder<Feed> query = daoSession.getFeedDao().queryBuilder().where(FeedDao.Properties.Is_read.eq(false));
        // A real source id narrows the update to that source; ALL_NEWS adds no extra filter.
        if (sourceId != ALL_NEWS && sourceId != SAVED_NEWS)
            query.where(FeedDao.Properties.Source_id.eq(sourceId));
        if (sourceId == SAVED_NEWS)
            query.where(FeedDao.Properties.Is_bookmarked.eq(true));
        List<Feed> feeds = query.list();
        for (Feed f : feeds) {
            // Update News as Read
            f.setIs_read(true);
            daoSession.getFeedDao().update(f);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public long getNewsSourceId() {
        return sourceId;
    }

    @Override
    public void markFeedAsRead(Feed feed) {
        DaoSession daoSession = ((App) mContext.getApplicationContext()).getDaoSession();
        feed.setIs_read(true);
        daoSession.getFeedDao().update(feed);
    }

    @Override
    public void refreshItemChange(int position) {
        this.notifyItemChanged(position);
    }

    // List entry standing for a category's "more" footer
    final class FooterItem {
        final long categoryId;
        final String categoryTitle;

        public FooterItem(long cid, String title) {
            super();
            categoryId = cid;
            categoryTitle = title;
        }
    }

    /**
     * Fills the carousel with at most ten feeds and counts it as a single row, or as no row when
     * the query returns nothing.
     */
    private void loadRecentNews(DaoSession daoSession, long sourceId, boolean showAll) {
        if (sourceId == SAVED_NEWS)
            recentList = getSavedRecentNews(daoSession, sourceId, showAll, 10);
        else
            recentList = getRecentNews(daoSession, sourceId, showAll, 10);
        size = 0;
        if (recentList.size() > 0)
            size++;
    }

    /**
     * limit 0 makes getRecentNews skip its limit, so every matching feed becomes its own row.
     */
    private void loadAllRecentNews(DaoSession daoSession, long sourceId, boolean showAll) {
        list.clear();
        size = 0;
        if (sourceId == SAVED_NEWS)
            list.addAll(getAllSavedNews(daoSession, sourceId, showAll, 0));
        else list.addAll(getRecentNews(daoSession, sourceId, showAll, 0));
        size = list.size();
    }

    /**
     * Returns every bookmarked feed, newest first; sourceId, showAll and limit are not applied and
     * there is no Configuration join.
     */
    private List<Feed> getAllSavedNews(DaoSession daoSession, long sourceId, boolean showAll, int limit) {
        QueryBuilder<Feed> queryRecentNews = daoSession
                .getFeedDao()
                .queryBuilder()
                .where(FeedDao.Properties.Is_bookmarked.eq(true))
                .orderDesc(FeedDao.Properties.Pub_date);
        return queryRecentNews.list();
    }

    /**
     * Builds the category layout in list: for each category by ascending priority, a Category
     * header, then its newest feeds, then a FooterItem when the query hit its limit.
     */
    private void loadNews(DaoSession daoSession, long sourceId, boolean showAll) {
        list.clear();
        List<Category> categories = daoSession
                .getCategoryDao()
                .queryBuilder()
                .orderAsc(CategoryDao.Properties.Priority)
                .build()
                .list();
        for (Category c : categories) {
            QueryBuilder<Feed> query = daoSession
                    .getFeedDao()
                    .queryBuilder()
                    .where(FeedDao.Properties.Category_id.eq(c.getId()))
                    .orderDesc(FeedDao.Properties.Pub_date)
                    .limit(6);

            if (sourceId != ALL_NEWS && sourceId != SAVED_NEWS)
                query.where(FeedDao.Properties.Source_id.eq(sourceId));

            if (sourceId == SAVED_NEWS)
                query.where(FeedDao.Properties.Is_bookmarked.eq(true));
            if (!showAll)
                query.where(FeedDao.Properties.Is_read.eq(false));

            // Inner join on Configuration by source id, so only feeds whose source has a
            // Configuration row are listed.
            query.join(FeedDao.Properties.Source_id, Configuration.class, ConfigurationDao.Properties.Source_id);
            List<Feed> itemNews = query.build().list();
            // Categories with no matching feeds add nothing. Example: six feeds give 8 entries
            // (header, 6 feeds, footer), while four feeds give 5 entries.
            if (itemNews.size() > 0) {
                list.add(c);
                list.addAll(itemNews);
                if (itemNews.size() == 6)
                    list.add(new FooterItem(c.getId(), c.getName()));
            }
        }
        // Example: a non-empty carousel sets size to 1; categories with 6 and 3 feeds add 8 + 4 =
        // 12 entries, so size becomes 13.
        size = size + list.size();
    }

    /**
     * Bookmarked feeds, newest first, limited to sources with a Configuration row and capped only
     * when limit is non-zero.
     */
    private List<Feed> getSavedRecentNews(DaoSession daoSession, long sourceId, boolean showAll, int limit) {
        //Recent News
        QueryBuilder<Feed> queryRecentNews = daoSession
                .getFeedDao()
                .queryBuilder()
                .where(FeedDao.Properties.Is_bookmarked.eq(true))
                .orderDesc(FeedDao.Properties.Pub_date);
        queryRecentNews.join(FeedDao.Properties.Source_id, Configuration.class, ConfigurationDao.Properties.Source_id);
        if (limit != 0) {
            queryRecentNews.limit(limit);
        }
        if (sourceId != ALL_NEWS && sourceId != SAVED_NEWS)
            queryRecentNews.where(FeedDao.Properties.Source_id.eq(sourceId));

        // showAll is false inside this branch, so eq(showAll) keeps only unread feeds.
        if (!showAll)
            queryRecentNews.where(FeedDao.Properties.Is_read.eq(showAll));

        return queryRecentNews.build().list();
    }

    /**
     * Same query as the saved version without the bookmark filter; used for the carousel and for
     * the flat list.
     */
    private List<Feed> getRecentNews(DaoSession daoSession, long sourceId, boolean showAll, int limit) {
        //Recent News
        QueryBuilder<Feed> queryRecentNews = daoSession
                .getFeedDao()
                .queryBuilder()
                .orderDesc(FeedDao.Properties.Pub_date);
        queryRecentNews.join(FeedDao.Properties.Source_id, Configuration.class, ConfigurationDao.Properties.Source_id);
        if (limit != 0) {
            queryRecentNews.limit(limit);
        }
        if (sourceId != ALL_NEWS && sourceId != SAVED_NEWS)
            queryRecentNews.where(FeedDao.Properties.Source_id.eq(sourceId));
        // As above, eq(showAll) here always means Is_read = false.
        if (!showAll)
            queryRecentNews.where(FeedDao.Properties.Is_read.eq(showAll));

        return queryRecentNews.build().list();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case ITEM_VIEW_TYPE_RECENT_NEWS:
                View recentNews = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.recent_news_recycler, parent, false);
                // The carousel holder receives recentList at creation; later loads reach it only
                // through the refreshRecentNews flag in onBindViewHolder.
                viewHolder = new RecentNewsHolder(recentNews, recentList, mContext, this);
                break;
            case ITEM_VIEW_TYPE_HEADER:
                View viewCat = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.news_recent_header, parent, false);
                viewHolder = new CategoryHolder(viewCat);
                break;
            case ITEM_VIEW_TYPE_EMPTY:
                View viewEmpty = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.news_recent_empty, parent, false);
                viewHolder = new EmptyViewHolder(viewEmpty);
                break;
            case ITEM_VIEW_TYPE_FOOTER:
                View viewFooter = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.news_recent_footer, parent, false);
                viewHolder = new FooterViewHolder(viewFooter);
                break;
            // ITEM_VIEW_TYPE_NEWS and any unknown type use the large-image news row.
            default:
                View viewNews = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.recent_news_large_image, parent, false);
                viewHolder = new NewsHolder(viewNews);
                break;
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int position) {
        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE_RECENT_NEWS:
                // Rebinding the carousel while scrolling does nothing unless a refresh happened;
                // the flag is cleared so the new data is pushed only once.
                if (refreshRecentNews) {
                    RecentNewsHolder recentNewsHolder = (RecentNewsHolder) vHolder;
                    recentNewsHolder.recentNewsAdapter.refresh(recentList);
                    refreshRecentNews = false;
                }
                break;
            case ITEM_VIEW_TYPE_HEADER:
                CategoryHolder categoryHolder = (CategoryHolder) vHolder;
                // In category mode a header at position p reads list entry p - 1, which
                // getCategoryTitle resolves to the category name.
                categoryHolder.categoryTitle.setText(getCategoryTitle(position));
                break;
            case ITEM_VIEW_TYPE_FOOTER:
                ((FooterViewHolder) vHolder).bind(sourceId, getCategoryId(position), getCategoryTitle(position), listener);
                break;
            case ITEM_VIEW_TYPE_NEWS:
                boolean isTablet = mContext.getResources().getBoolean(R.bool.isTablet);
                // List mode maps positions directly to list; category mode subtracts one for the
                // carousel row at position 0.
                int pos = showAllList == 0 ? position : position - 1;
                if (list.get(pos) instanceof Feed) {
                    NewsHolder newsHolder = (NewsHolder) vHolder;
                    Feed feed = (Feed) list.get(pos);
                    newsHolder.newsTitle.setText(feed.getTitle());
                    newsHolder.newsSource.setText(feed.getSourceObj().getName());
                    newsHolder.timeAgo.setText(feed.getElapsedTime());
                    if (!isTablet) {
                        // Indent the excerpt's first lines so the text flows beside the image
                        int snippetWidth = Utils.dpToPixel(mContext, 96);
                        // Number of text lines that fit beside the image: image width divided by
                        // the font's line height (bottom - top). Example: if 96dp is 192px and a
                        // line is 50px tall, maxRows is 3 by integer division.
                        maxRows = snippetWidth / ((int) newsHolder.excerpt.getPaint().getFontMetrics().bottom - (int) newsHolder.excerpt.getPaint().getFontMetrics().top);
                        String newsTitle = feed.getTitle();
                        Spanned spanned = null;
                        // From Android N onward the flag form of fromHtml is used; older releases
                        // only have the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            spanned = Html.fromHtml(feed.getDescription(), Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            spanned = Html.fromHtml(feed.getDescription());
                        }
                        SpannableString spannableString = new SpannableString(spanned);
                        int leadingSpace = Utils.dpToPixel(mContext, 12);
                        // With those numbers, the span gets 2 lines and a margin of 192px plus the
                        // 12dp gap; the span covers the whole excerpt.
                        spannableString.setSpan(new MyLeadingMarginSpan2(maxRows - 1, snippetWidth + leadingSpace), 0, spannableString.length(), 0);
                        newsHolder.excerpt.setText(spannableString);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            newsHolder.excerpt.setText(Html.fromHtml(feed.getDescription(), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            newsHolder.excerpt.setText(Html.fromHtml(feed.getDescription()));
                        }
                    }

                    // Visibility is set on every bind because holders are recycled and may still
                    // show a previous feed's state.
                    if (feed.getIs_bookmarked()) {
                        newsHolder.ivbookmark.setVisibility(View.VISIBLE);
                    } else {
                        newsHolder.ivbookmark.setVisibility(View.GONE);
                    }
                    // Read feeds use grey_500 for both title and excerpt; unread feeds use darker
                    // greys, grey_800 for the title and grey_600 for the excerpt.
                    if (feed.getIs_read()) {
                        newsHolder.newsTitle.setTextColor(ContextCompat.getColor(mContext, R.color.grey_500));
                        newsHolder.excerpt.setTextColor(ContextCompat.getColor(mContext, R.color.grey_500));
                    } else {
                        newsHolder.newsTitle.setTextColor(ContextCompat.getColor(mContext, R.color.grey_800));
                        newsHolder.excerpt.setTextColor(ContextCompat.getColor(mContext, R.color.grey_600));
                    }
                    ImageUtils.setImageResourcePicassoNews(
                            mContext,
                            newsHolder.newsImage,
                            feed.getImage(),
                            feed.getSourceObj().getIcon(),
                            R.drawable.ic_action_google_news
                    );
                    // Listeners are attached on each bind so they capture this row's feed and not
                    // the one a recycled holder showed before.
                    newsHolder.bind(mContext, feed, listener, this);
                }
                break;
            case ITEM_VIEW_TYPE_EMPTY:
                // Message precedence: no configured sources first, then the all-news or saved
                // views, then a message naming the selected source.
                if (Source.getConfiguredList(mContext.getApplicationContext()).size() == 0) {
                    ((EmptyViewHolder) vHolder).textViewMsg.setText(mContext.getString(R.string.news_no_sourced_enabled));
                } else {
                    if (sourceId == ALL_NEWS || sourceId == SAVED_NEWS) {
                        ((EmptyViewHolder) vHolder).textViewMsg.setText(showRead ? defaultEmptyMsg : allReadEmptyMsg);
                    } else {
                        String sourceName = "";
                        if (Source.getSourceByid(mContext, sourceId) != null) {
                            sourceName = Source.getSourceByid(mContext, sourceId).getName();
                        }
                        String emptyMsg;
                        // The name is wrapped in quotes padded with spaces; when the source lookup
                        // fails or its name is empty, the two message parts are joined directly.
                        if (!sourceName.isEmpty()) {
                            emptyMsg = mContext.getString(R.string.pre_no_news_msg) + " ' " + (sourceName) + " ' " + mContext.getString(R.string.post_no_news_msg);
                        } else {
                            emptyMsg = mContext.getString(R.string.pre_no_news_msg) + mContext.getString(R.string.post_no_news_msg);
                        }
                        ((EmptyViewHolder) vHolder).textViewMsg.setText(showRead ? emptyMsg : allReadEmptyMsg);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // When nothing was loaded, a single placeholder row is reported and isEmpty makes that row
        // ITEM_VIEW_TYPE_EMPTY.
        if (size == 0) {
            isEmpty = true;
            return 1;
        } else {
            isEmpty = false;
            return size;
        }
    }

    /**
     * Looks at list entry position - 1, matching the category-mode offset. A header takes its
     * Category name, a footer its stored title, and anything else falls back to "ALL Stories".
     */
    private String getCategoryTitle(int position) {
        if (position > 0 && list.get(position - 1) instanceof Category) return ((Category) list.get(position - 1)).getName();
        else if (position > 0 && list.get(position - 1) instanceof FooterItem) return ((FooterItem) list.get(position - 1)).categoryTitle;
        return "ALL Stories";
    }

    /**
     * Returns ALL_NEWS (-404) unless list entry pos - 1 is a FooterItem.
     */
    private int getCategoryId(int pos) {
        if (pos > 0 && list.get(pos - 1) instanceof FooterItem) return (int) ((FooterItem) list.get(pos - 1)).categoryId;
        return ALL_NEWS;
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmpty) {
            return ITEM_VIEW_TYPE_EMPTY;
        } else {
            // In list mode every position indexes list directly; list holds only Feed objects
            // there, so rows resolve to news.
            if (showAllList == 0) {
                int pos = position;
                if (pos == 0 && showAllList == 1) {
                    return ITEM_VIEW_TYPE_RECENT_NEWS;
                } else if (list.get(pos) instanceof Category) {
                    return ITEM_VIEW_TYPE_HEADER;
                } else if (list.get(pos) instanceof FooterItem) {
                    return ITEM_VIEW_TYPE_FOOTER;
                } else {
                    return ITEM_VIEW_TYPE_NEWS;
                }
            } else {
                // Category mode: the row at position 0 is the carousel, and every later position p
                // reads list entry p - 1.
                int pos = position - 1;
                if (position == 0 && showAllList == 1) {
                    return ITEM_VIEW_TYPE_RECENT_NEWS;
                } else if (list.get(pos) instanceof Category) {
                    return ITEM_VIEW_TYPE_HEADER;
                } else if (list.get(pos) instanceof FooterItem) {
                    return ITEM_VIEW_TYPE_FOOTER;
                } else {
                    return ITEM_VIEW_TYPE_NEWS;
                }
            }
        }
    }

    /**
     * Implemented by the host; RecentNewsHolder casts the Context to this interface, so that
     * Context must implement it.
     */
    public interface OnItemClickListener {
        /**
         * refresh is false when the click comes from the flat list and true in category mode, as
         * read from Utils.getNewsViewPosition at click time.
         */
        void onNewsItemClick(Feed newsItem, int position, boolean refresh, NewsFeedCallback callback);

        /**
         * isSaved carries the new bookmark state after the toggle.
         */
        void onNewsBookMarkItemClicked(Feed newsItem, int position, boolean isSaved);

        void onMoreItemClick(int sourceId, int categoryId, String categoryTitle);
    }

    /**
     * Wraps a horizontal RecyclerView whose RecentNewsAdapter shows the carousel feeds and reports
     * clicks through the casted Context and the given callback.
     */
    private static class RecentNewsHolder extends RecyclerView.ViewHolder {

        final RecyclerView recentNewsRecycler;
        final RecentNewsAdapter recentNewsAdapter;

        RecentNewsHolder(View v, List<Feed> list, Context context, NewsFeedCallback callback) {
            super(v);
            recentNewsRecycler = (RecyclerView) v.findViewById(R.id.recyclerview_main);
            recentNewsRecycler.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recentNewsRecycler.setLayoutManager(mLayoutManager);
            // The cast fails with ClassCastException if the Context does not implement
            // OnItemClickListener.
            recentNewsAdapter = new RecentNewsAdapter(context, list, (OnItemClickListener) context, callback);
            recentNewsRecycler.setAdapter(recentNewsAdapter);
        }
    }

    static class NewsHolder extends RecyclerView.ViewHolder {

        final TextView newsTitle;
        final TextView newsSource;
        final TextView timeAgo;
        final ImageView newsImage;
        LinearLayout newsContainer;
        final TextView excerpt;
        final ImageView ivbookmark;
        float x1, x2;
        final int MIN_DISTANCE = 40;

        NewsHolder(View itemView) {
            super(itemView);
            newsTitle = (TextView) itemView.findViewById(R.id.news_title);
            newsSource = (TextView) itemView.findViewById(R.id.news_source);
            timeAgo = (TextView) itemView.findViewById(R.id.news_time_ago);
            newsImage = (ImageView) itemView.findViewById(R.id.news_image);
            excerpt = (TextView) itemView.findViewById(R.id.excerpt);
            ivbookmark = (ImageView) itemView.findViewById(R.id.iv_favouritenews);
        }


        /**
         * Replaces the row's click, long-click and bookmark-icon listeners; each records the feed
         * id in the static selectedItemId before notifying the listener.
         */
        public void bind(final Context context, final Feed feed, final OnItemClickListener listener, final NewsFeedCallback fUpdate) {
            itemView.refreshDrawableState();
            final NewsHolder newsHolder = this;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedItemId = feed.getId();
                    if (Utils.getNewsViewPosition(context) == 0) {
                        listener.onNewsItemClick(feed, newsHolder.getAdapterPosition(), false, fUpdate);
                    } else {
                        listener.onNewsItemClick(feed, newsHolder.getAdapterPosition(), true, fUpdate);
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectedItemId = feed.getId();
                    // Long press toggles the bookmark. In both branches the listener runs while
                    // the feed's flag is true, and the isSaved argument gives the new state.
                    if (feed.getIs_bookmarked()) {
                        newsHolder.ivbookmark.setVisibility(View.GONE);
                        listener.onNewsBookMarkItemClicked(feed, newsHolder.getAdapterPosition(), false);
                        feed.setIs_bookmarked(false);
                    } else {
                        newsHolder.ivbookmark.setVisibility(View.VISIBLE);
                        feed.setIs_bookmarked(true);
                        listener.onNewsBookMarkItemClicked(feed, newsHolder.getAdapterPosition(), true);
                    }
                    return true;
                }
            });
            ivbookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle as the long press, but it swaps the icon between outline and
                    // filled instead of changing its visibility.
                    if (feed.getIs_bookmarked()) {
                        newsHolder.ivbookmark.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite));
                        listener.onNewsBookMarkItemClicked(feed, newsHolder.getAdapterPosition(), false);
                        feed.setIs_bookmarked(false);
                    } else {
                        newsHolder.ivbookmark.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_full));
                        feed.setIs_bookmarked(true);
                        listener.onNewsBookMarkItemClicked(feed, newsHolder.getAdapterPosition(), true);
                    }
                }
            });
        }
    }

    private static class CategoryHolder extends RecyclerView.ViewHolder {
        final TextView categoryTitle;

        CategoryHolder(View v) {
            super(v);
            categoryTitle = (TextView) v.findViewById(R.id.news_category_title);
        }
    }

    /**
     * Footer row whose "more" text forwards source, category id and title to the listener.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        final TextView categoryMore;

        FooterViewHolder(View v) {
            super(v);
            categoryMore = (TextView) v.findViewById(R.id.news_category_more);
        }

        /**
         * Values are captured at bind time, so a recycled footer reports the category it was last
         * bound to.
         */
        private void bind(final int sourceId, final int categoryId, final String categoryTitle, final OnItemClickListener listener) {
            categoryMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMoreItemClick(sourceId, categoryId, categoryTitle);
                }
            });
        }

    }

    /**
     * Placeholder row whose message is chosen in onBindViewHolder.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewMsg;

        EmptyViewHolder(View v) {
            super(v);
            textViewMsg = (TextView) v.findViewById(R.id.textview_empty_news_msg);
        }
    }
}
