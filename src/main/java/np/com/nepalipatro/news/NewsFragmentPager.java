/*
 * Shows one news category as a swipe-refreshable list of stored feeds and routes taps on those
 * feeds to a browser or a detail screen. The category and source id come from the arguments set by
 * newInstance. onCreateView builds the list, and loadData fills it from the local database. Every
 * refresh path calls loadData again, as do the detail screen's OK result and markAllNews. A pull
 * to refresh hands the fetch to the hosting MainActivity, and onDataLoadComplete stops the spinner
 * and reloads on success. Long presses toggle bookmarks and markFeedAsRead sets the read flag,
 * both written straight to the database.
 */
package np.com.nepalipatro.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.NewsBrowserActivity;
import np.com.nepalipatro.models.DaoSession;
import np.com.nepalipatro.news.adapter.NewsAdapter;
import np.com.nepalipatro.news.adapter.NewsCategoryAdapter;
import np.com.nepalipatro.news.entities.Configuration;
import np.com.nepalipatro.news.entities.ConfigurationDao;
import np.com.nepalipatro.news.entities.Feed;
import np.com.nepalipatro.news.entities.FeedDao;
import np.com.nepalipatro.news.interfaces.NewsFeedCallback;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.Utils;

import org.greenrobot.greendao.query.QueryBuilder;

public class NewsFragmentPager extends Fragment implements SwipeRefreshLayout.OnRefreshListener, NewsCategoryAdapter.OnItemClickListener, NewsFeedCallback {

    private View rootView;
    private Long categoryId;
    /**
     * Holds either a concrete source id or one of NewsAdapter's ALL_NEWS and SAVED_NEWS values. It
     * picks the filter in loadData and sets the source_only extra sent to the browser and detail
     * screens.
     */
    private int sourceId;
    private LinearLayoutManager layoutManager;

    private NewsCategoryAdapter adapter;
    private ArrayList newsList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DaoSession daoSession;
    /**
     * When false, loadData keeps only unread feeds. loadData reloads it from the
     * pref_news_show_read preference at the start of every load.
     */
    private boolean showRead = true;
    private RecyclerView recyclerView;
    private TextView loadingText;
    private boolean dataLoaded = false;

    /**
     * Packs the arguments that onCreate reads back. putLong unboxes mCatId, so a null category
     * throws here. The position is stored under ARG_PAGE, but onCreate reads only the category and
     * source id.
     */
    public static NewsFragmentPager newInstance(int position, Long mCatId, int sourceId) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", position);
        args.putLong("ARG_CAT_ID", mCatId);
        args.putInt("SRC_ID", sourceId);
        NewsFragmentPager fragment = new NewsFragmentPager();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        categoryId = getArguments().getLong("ARG_CAT_ID");
        sourceId   = getArguments().getInt("SRC_ID");
        dataLoaded = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater pInflater, @Nullable ViewGroup pContainer, @Nullable Bundle pSavedInstanceState) {
        rootView          = pInflater.inflate(R.layout.fragment_category_news, pContainer, false);
        swipeRefreshLayout = rootView.findViewById(R.id.swipelayout_fragment_categorizednews);
        recyclerView       = rootView.findViewById(R.id.rv_categorized_news);
        loadingText        = rootView.findViewById(R.id.loading_news_category);

        newsList = new ArrayList<>();
        swipeRefreshLayout.setColorSchemeResources(Constants.swipeRefreshColors);
        swipeRefreshLayout.setOnRefreshListener(this);
        daoSession = ((App)getContext().getApplicationContext()).getDaoSession();
        adapter = new NewsCategoryAdapter(getContext(), newsList, this, this);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        showRead = PrefsUtils.getBoolean(getContext(), "pref_news_show_read", true);
        // daoSession and the adapter are assigned above, and this first load needs both, since
        // loadData queries one and refreshes the other.
        loadData();
        return rootView;
    }

    public void loadData() {
        // Any exception in the query or in the view updates ends the load and leaves the views as
        // they were.
        try {
            showRead = PrefsUtils.getBoolean(getContext(), "pref_news_show_read", true);
            // Keeps only this fragment's category, newest first by publication date.
            QueryBuilder<Feed> queryOb = daoSession.getFeedDao().queryBuilder().where(FeedDao.Properties.Category_id.eq(categoryId)).orderDesc(FeedDao.Properties.Pub_date);
            // The join keeps only feeds whose source id has a matching Configuration row, the same
            // rows SelectSourcesActivity counts for its source total.
            queryOb.join(FeedDao.Properties.Source_id, Configuration.class, ConfigurationDao.Properties.Source_id);
            // -404: all sources, -403: bookmarked only
            if (this.sourceId != NewsAdapter.ALL_NEWS) {
                if (this.sourceId != NewsAdapter.SAVED_NEWS) queryOb.where(FeedDao.Properties.Source_id.eq(this.sourceId));
            }
            // The bookmarked view adds only the bookmark filter, with no source filter.
            if (this.sourceId == NewsAdapter.SAVED_NEWS) queryOb.where(FeedDao.Properties.Is_bookmarked.eq(true));
             // Example: with show-read off, a category holding three feeds, one of them read,
             // lists the two unread ones.
             if (!showRead) queryOb.where(FeedDao.Properties.Is_read.eq(showRead));
            List<Feed> newsfeed = queryOb.list();
            // An empty result hides the list and shows loadingText with the all-read message,
            // whether the category has no feeds or every feed was filtered away.
            if (newsfeed.size() > 0) {
                adapter.Refresh(newsfeed);
                loadingText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(adapter);
            } else {
                loadingText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadingText.setText(getString(R.string.news_all_news_read));
            }
        } catch (Exception e) {
        }

    }

    public void RefreshCategorizedContent() {
        loadData();
    }

    @Override
    public void onRefresh() {
        // The refresh is passed on only once onCreateView has run, and the host must be a
        // MainActivity for the cast to succeed.
        if (swipeRefreshLayout != null) {
            dataLoaded = false;
            ((MainActivity) getContext()).updateOperation(categoryId);
        }
    }

    @Override
    public void onMoreItemClick(int sourceId, int CategoryId, String categoryName) {
        // Opens MoreNewsActivity for the tapped source and category and passes the name as the
        // category_title extra.
        Intent categorizedNews = new Intent(getContext(), MoreNewsActivity.class);
        categorizedNews.putExtra("source_id", sourceId);
        categorizedNews.putExtra("category_id", CategoryId);
        categorizedNews.putExtra("category_title", categoryName);
        startActivity(categorizedNews);
    }

    public void RefreshPage() {
        // Redraws the current rows without querying the database again.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onNewsItemClick(Feed newsItem, int position, boolean categoryOnly, NewsFeedCallback fUpdater) {

        // Tells the host which category page is active before anything opens.
        if (categoryId != null) ((MainActivity)getContext()).setPagerstate(categoryId);
        // A position of -1 skips the row redraw.
        if (fUpdater != null && position != -1) fUpdater.refreshItemChange(position);
        // Sources on the exception list always open in the detail screen, whatever the remote
        // setting says.
        if (newsItem != null && newsItem.getSource_id() != null && Utils.sourceOnExceptionList(getActivity(), newsItem.getSource_id())) {
            openDetail(newsItem, categoryOnly);
            return;
        }

            Constants.ConnectivityType connType = Utils.getConnectivityType(getContext());
            Long option = ((App)getContext().getApplicationContext()).getRemoteConfig().getLong("INIT_NP_NEWS_URL_OPTIONS");

            // The remote-config value picks how a feed opens. 0 opens the browser on Wi-Fi and the
            // detail screen otherwise, 1 always opens the browser, 2 and 3 open the detail screen,
            // and any other value opens nothing.
            switch (option.intValue()) {
                case 0:
                    if (connType == Constants.ConnectivityType.WIFI) {
                        openBrowser(newsItem, categoryOnly);
                    } else {
                        openDetail(newsItem, categoryOnly);
                    }
                    break;
                case 1:
                    openBrowser(newsItem, categoryOnly);
                    break;
                case 2:
                    openDetail(newsItem, categoryOnly);
                    break;
                case 3:
                    openDetail(newsItem, categoryOnly);
                    break;
                default:
                    break;
            }
    }

    private void openBrowser(Feed newsItem, boolean enableCategoryFilter) {
        try {
            // Any exception while sending the analytics event is caught, so the browser still
            // opens.
            GTracker tracker = new GTracker((App)FacebookSdk.getApplicationContext());
            tracker.sendEvent(newsItem.getSourceObj().getName(), "VIEW", newsItem.getSourceObj().getName() + " " + newsItem.getTitle());
        } catch (Exception e) {}
        long sourceId = this.sourceId;
        long lID = newsItem.getId();
        String newsURL = newsItem != null ? newsItem.getLink() : "";
        Intent webView = new Intent(getContext(), NewsBrowserActivity.class);
        webView.putExtra("link", newsURL);
        webView.putExtra("news_id", lID);
        webView.putExtra("category_only", enableCategoryFilter);
        // source_only is true only for a positive source id.
        webView.putExtra("source_only", (sourceId > 0L));
        webView.putExtra("show_read", PrefsUtils.getBoolean(getContext(), "pref_news_show_read", true));
        webView.putExtra("feed_bookmarked", newsItem.getIs_bookmarked());
        // The same id goes out twice, as news_id and as feed_id.
        webView.putExtra("feed_id", lID);
        startActivity(webView);
    }

    private void openDetail(Feed newsItem, boolean enableCategoryFilter) {
        long sourceId = this.sourceId;
        Intent mNews = new Intent(getContext(), NewsDetailPagerActivity.class);
        mNews.putExtra("feed_id", newsItem.getId());
        mNews.putExtra("category_only", enableCategoryFilter);
        mNews.putExtra("source_only", (sourceId > 0L));
        mNews.putExtra("show_read", PrefsUtils.getBoolean(getContext(), "pref_news_show_read", true));
        mNews.putExtra("feed_bookmarked", newsItem.getIs_bookmarked());

        // Started for a result, so that onActivityResult reloads the list under request code 1993
        // when the detail screen returns RESULT_OK.
        startActivityForResult(mNews, 1993);
    }

    @Override
    public void onNewsBookMarkItemClicked(Feed newsItem, int position, boolean enableCategoryFilter) { }

    @Override
    public void onNewsLongItemClick(Feed newsItem, int position, boolean enableCategoryFilter, NewsFeedCallback fUpdate) {
        boolean mark = false;
        // mark holds the new state. An unbookmarked item becomes bookmarked and the snackbar says
        // so, while a bookmarked one is cleared and the snackbar reports the removal.
        if (!newsItem.getIs_bookmarked()) mark = true;
        newsItem.setIs_bookmarked(!newsItem.getIs_bookmarked());
        // Written at once so a later loadData, including the bookmarked view's query, sees the
        // change. notifyItemChanged redraws only this row.
        daoSession.update(newsItem);
        adapter.notifyItemChanged(position);
        String status =  mark ? getString(R.string.news_bookmarked_text) : getString(R.string.news_bookmark_removed) ;
        Snackbar.make(swipeRefreshLayout, status, Snackbar.LENGTH_LONG).setAction("Action", null).show();

    }

    @Override
    public void markFeedAsRead(Feed newsItem) {
        // Sets the flag and writes the row. The list is not reloaded here, so the row stays
        // visible until the next loadData.
        newsItem.setIs_read(true);
        daoSession.getFeedDao().update(newsItem);
    }

    public void Refresh() {
    }

    public void RefreshAll() {
        loadData();

    }

    public void Refresh(boolean mRead) {
        showRead = mRead;
        loadData();
    }

    @Override
    public void refreshItemChange(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public long getNewsSourceId() { return 0; }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves the list as it is. Only request 1993 triggers a reload.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 1993:
                loadData();
                break;
        }
    }

    public void onDataLoadComplete(HttpRequest.Status result, Bundle bundle) {
        dataLoaded = true;
        // Stops the pull-to-refresh spinner whatever the result.
        if (swipeRefreshLayout.isRefreshing())  swipeRefreshLayout.setRefreshing(false);
        // Only a successful fetch triggers a reload from the database.
        if (result == HttpRequest.Status.HTTP_SUCCESS) loadData();
        // When Feed.getCount reports zero, the whole list area is hidden. loadingText then
        // explains why: the no-network status gets the connection message, and any other status
        // gets the generic retry message.
        if (Feed.getCount(getContext().getApplicationContext()) == 0) {
            swipeRefreshLayout.setVisibility(View.GONE);
            if (result == HttpRequest.Status.HTTP_NO_NETWORK) {
                loadingText.setText("No internet connection, please connect to internet and try again.");
            } else {
                loadingText.setText("Something snapped, please try again.");
            }
        }
        else
            {
            // Stored feeds bring the list back even when this fetch failed.
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This marks every unread feed in the category as read, one update per row. Source -404 covers
     * all sources and, as in loadData, -403 the bookmarked feeds.
     */
    public void markAllNews(Long category, int source_id) {
         // Starts from unread feeds only, so rows already read are not rewritten. This query has
         // no Configuration join, so it also marks feeds whose source has no Configuration row.
         QueryBuilder<Feed> queryOb = daoSession.getFeedDao().queryBuilder().where(FeedDao.Properties.Is_read.eq(false));
         // Both special source ids are excluded here, so neither becomes a literal source_id
         // filter.
         if (source_id != NewsAdapter.ALL_NEWS && source_id != NewsAdapter.SAVED_NEWS) queryOb.where(FeedDao.Properties.Source_id.eq(source_id));
         if (source_id == NewsAdapter.SAVED_NEWS) queryOb.where(FeedDao.Properties.Is_bookmarked.eq(true));
         queryOb.where(FeedDao.Properties.Category_id.eq(category));
         List<Feed> newsfeed = queryOb.list();
         for (Feed newsItem : newsfeed) {
             newsItem.setIs_read(true);
             daoSession.getFeedDao().update(newsItem);
         }
         // Reloads so the new read flags show. Called with this fragment's own category and source
         // while show-read is off, the reload finds nothing and shows the all-read message.
         loadData();
    }
}
