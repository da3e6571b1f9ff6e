package np.com.nepalipatro.news;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import np.com.nepalipatro.App;
import np.com.nepalipatro.models.DaoSession;
import np.com.nepalipatro.news.entities.Category;
import np.com.nepalipatro.news.entities.Feed;
import np.com.nepalipatro.news.entities.FeedDao;
import np.com.nepalipatro.news.entities.Source;
import np.com.nepalipatro.notification.AppNotifications;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the news sources, categories and feeds in one request and stores them in greenDAO. A
 * stored feed keeps its read and bookmark marks when the server sends it again. The time of the
 * last stored load is kept in the pref "NULT". A load that brings a feed newer than those stored
 * posts the news notification while the standard-news choice is on.
 */
public class DataLoaderNews {

    private static final long FETCH_INTERVAL = 30 * 60 * 1000L;

    public Boolean isDownloading = false;
    private final Context context;
    private final ArrayList<OnLoadCompleteListener> listeners = new ArrayList<>();

    public interface OnLoadCompleteListener {
        void action(HttpRequest.Status status, Bundle data);
    }

    public DataLoaderNews(Context context) {
        this.context = context;
    }

    /**
     * True when no load has been stored yet or the last one is older than 30 minutes.
     */
    public Boolean isTimeToFetch() {
        long lastUpdate = PrefsUtils.getLong(context, "NULT", 0L);
        return (System.currentTimeMillis() - lastUpdate) > FETCH_INTERVAL;
    }

    /**
     * Starts a load unless one is running; without force it also waits for isTimeToFetch. The
     * listeners get the request's status and its bundle when it ends.
     */
    public void execute(Boolean force) {
        if (isDownloading)
            return;
        if (!force && !isTimeToFetch())
            return;

        isDownloading = true;

        final HttpRequest hr = new HttpRequest(context, "https://news.example/newsv2/feeds", null);
        hr.appendAppInfo(true);

        hr.setOnBackgroundWorkListener(new HttpRequest.OnBackgroundWorkListener() {
            @Override
            public void performWork(HttpRequest.Status status, String responseText) {
                if (status != HttpRequest.Status.HTTP_SUCCESS)
                    return;
                try {
                    boolean newer = store(responseText);
                    PrefsUtils.putLong(context, "NULT", System.currentTimeMillis());
                    if (newer && PrefsUtils.getBoolean(context, "news_notification_standard_news", true)) {
                        new AppNotifications(context).showNewsNotificationApp();
                    }
                } catch (Exception e) {
                    hr.setStatus(HttpRequest.Status.HTTP_OTHERS);
                }
            }
        });

        hr.setOnResultsListener(new HttpRequest.OnResultsListener() {
            @Override
            public void updateUI(HttpRequest.Status status, Bundle bundle) {
                isDownloading = false;
                // A copy, because a listener may remove itself while it is called.
                for (OnLoadCompleteListener listener : new ArrayList<>(listeners)) {
                    listener.action(status, bundle);
                }
            }
        });

        hr.execute();
    }

    /**
     * Parses the whole response first, then writes sources, categories and feeds in one
     * transaction, so a bad response stores nothing. Answers whether it brought a feed newer than
     * the newest one stored before.
     */
    private boolean store(String responseText) throws JSONException {
        JSONObject resp = new JSONObject(responseText);

        final List<Source> sources = new ArrayList<>();
        JSONArray sourcesArr = resp.getJSONArray("sources");
        for (int i = 0; i < sourcesArr.length(); i++) {
            JSONObject o = sourcesArr.getJSONObject(i);
            sources.add(new Source(o.getLong("id"), o.getString("name"), optString(o, "icon"), optString(o, "language")));
        }

        final List<Category> categories = new ArrayList<>();
        JSONArray categoriesArr = resp.getJSONArray("categories");
        for (int i = 0; i < categoriesArr.length(); i++) {
            JSONObject o = categoriesArr.getJSONObject(i);
            categories.add(new Category(o.getLong("id"), o.getString("name"), o.optInt("priority", 0)));
        }

        final DaoSession daoSession = ((App) context.getApplicationContext()).getDaoSession();
        final FeedDao feedDao = daoSession.getFeedDao();
        final List<Feed> feeds = new ArrayList<>();
        Feed newest = feedDao.queryBuilder().orderDesc(FeedDao.Properties.Pub_date).limit(1).unique();
        boolean newer = false;
        JSONArray feedsArr = resp.getJSONArray("feeds");
        for (int i = 0; i < feedsArr.length(); i++) {
            JSONObject o = feedsArr.getJSONObject(i);
            long id = o.getLong("id");
            Feed stored = feedDao.load(id);
            Date pubDate = new Date(o.getLong("pub_date") * 1000L);
            newer |= newest != null && pubDate.after(newest.getPub_date());
            feeds.add(new Feed(id,
                    o.getString("title"),
                    o.getString("link"),
                    optString(o, "description"),
                    optString(o, "image"),
                    pubDate,
                    o.getLong("source_id"),
                    o.getLong("category_id"),
                    stored != null && stored.getIs_read(),
                    stored != null && stored.getIs_bookmarked(),
                    optString(o, "language")));
        }

        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                daoSession.getSourceDao().insertOrReplaceInTx(sources);
                daoSession.getCategoryDao().insertOrReplaceInTx(categories);
                feedDao.insertOrReplaceInTx(feeds);
            }
        });
        return newer;
    }

    /**
     * The value, or null when the key is missing or JSON null.
     */
    private static String optString(JSONObject o, String key) throws JSONException {
        return o.isNull(key) ? null : o.getString(key);
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener loadCompleteListener) {
        listeners.add(loadCompleteListener);
    }

    public void removeOnLoadListener(OnLoadCompleteListener loadCompleteListener) {
        listeners.remove(loadCompleteListener);
    }
}
