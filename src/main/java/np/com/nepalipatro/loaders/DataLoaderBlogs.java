package np.com.nepalipatro.loaders;

import android.content.Context;
import android.os.Bundle;

import com.squareup.okhttp.RequestBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import np.com.nepalipatro.App;
import np.com.nepalipatro.models.BlogPost;
import np.com.nepalipatro.models.BlogPostDao;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.PrefsUtils;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads blog posts (the latest ones, those newer or older than a date, or one by id) into
 * BlogPostDao, and posts comments. Every answer is a list of posts that is stored over the rows
 * with the same ids; a stored post keeps its isread flag.
 */
public class DataLoaderBlogs {
    public Boolean isDownloading = false;
    private final Context context;
    private final ArrayList<OnLoadCompleteListener> listeners = new ArrayList<>();

    private static final String URL_POSTS = "https://calendar.example/blog/get";
    private static final String URL_COMMENT = "https://calendar.example/blog/comment";

    public interface OnLoadCompleteListener {
        void action(HttpRequest.Status status);
    }

    /**
     * What the value given to execute means: nothing (the latest posts), a yyyyMMddHHmmss date
     * the posts must be newer or older than, or a post id. ID_IGNORE fetches one post that the
     * today feed's blog cards then leave out, as it is reached through a message or notification.
     */
    public enum FilterType {NONE, DATE_GT, DATE_LT, ID, ID_IGNORE}

    public enum DateType {MAX, MIN}

    public DataLoaderBlogs(Context ctx) {
        this.context = ctx;
    }

    private BlogPostDao getDao() {
        return ((App) context.getApplicationContext()).getDaoSession().getBlogPostDao();
    }

    /**
     * Due once INIT_CHECK_BLOG_INTERVAL seconds have passed since the last successful fetch of
     * the latest or newer posts.
     */
    public Boolean isTimeToRefetch() {
        long updateTime = PrefsUtils.getLong(context, "LUBT", 0L);
        long interval = ((App) context.getApplicationContext()).getRemoteConfig().getLong("INIT_CHECK_BLOG_INTERVAL");

        return (updateTime + (interval * 1000L)) < System.currentTimeMillis();
    }

    /**
     * The number of stored posts.
     */
    public int getMaxIdentity() {
        return (int) getDao().count();
    }

    /**
     * The modified date of the newest (MAX) or oldest (MIN) stored post, or null with none.
     */
    public Date getDate(DateType type) {
        QueryBuilder<BlogPost> query = getDao().queryBuilder().where(BlogPostDao.Properties.Modified.isNotNull());
        if (type == DateType.MAX) {
            query.orderDesc(BlogPostDao.Properties.Modified);
        } else {
            query.orderAsc(BlogPostDao.Properties.Modified);
        }
        List<BlogPost> posts = query.limit(1).list();
        return posts.isEmpty() ? null : posts.get(0).getModified();
    }

    /**
     * A running download makes this return at once unless force is set; the caller's listener
     * then hears about the running one.
     */
    public void execute(boolean force, final FilterType filterType, long value) {
        if (isDownloading && !force)
            return;

        isDownloading = true;

        String url = URL_POSTS;
        switch (filterType) {
            case DATE_GT:
                url += "/gt/" + value;
                break;
            case DATE_LT:
                url += "/lt/" + value;
                break;
            case ID:
            case ID_IGNORE:
                url += "/id/" + value;
                break;
            default:
                break;
        }

        final HttpRequest hr = new HttpRequest(context, url, null);
        hr.appendAppInfo(true);

        hr.setOnBackgroundWorkListener(new HttpRequest.OnBackgroundWorkListener() {
            @Override
            public void performWork(HttpRequest.Status status, String respStr) {
                if (status != HttpRequest.Status.HTTP_SUCCESS)
                    return;
                try {
                    save(respStr, filterType == FilterType.ID_IGNORE);
                    if (filterType == FilterType.NONE || filterType == FilterType.DATE_GT) {
                        PrefsUtils.putLong(context, "LUBT", System.currentTimeMillis());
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
                notifyListeners(status);
            }
        });

        hr.execute();
    }

    /**
     * Posts a comment form (post_id, name, email, content). The answer is the post with its
     * comments, which is stored like any fetched post.
     */
    public void submitComment(RequestBody requestBody) {
        final HttpRequest hr = new HttpRequest(context, URL_COMMENT, requestBody);
        hr.appendAppInfo(true);

        hr.setOnBackgroundWorkListener(new HttpRequest.OnBackgroundWorkListener() {
            @Override
            public void performWork(HttpRequest.Status status, String respStr) {
                if (status != HttpRequest.Status.HTTP_SUCCESS)
                    return;
                try {
                    save(respStr, false);
                } catch (Exception e) {
                    hr.setStatus(HttpRequest.Status.HTTP_OTHERS);
                }
            }
        });

        hr.setOnResultsListener(new HttpRequest.OnResultsListener() {
            @Override
            public void updateUI(HttpRequest.Status status, Bundle bundle) {
                notifyListeners(status);
            }
        });

        hr.execute();
    }

    /**
     * Stores the posts of a {"posts": [...]} answer. author, categories, comments and
     * thumbnail_images are kept as their JSON text; modified is read in the device's time zone,
     * so getDate gives back the server's own yyyyMMddHHmmss value.
     */
    private void save(String respStr, boolean ignore) throws Exception {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        JSONArray posts = new JSONObject(respStr).getJSONArray("posts");
        BlogPostDao dao = getDao();

        List<BlogPost> list = new ArrayList<>();
        for (int i = 0; i < posts.length(); i++) {
            JSONObject p = posts.getJSONObject(i);
            long id = p.getLong("id");

            Boolean isread = Boolean.TRUE;
            if (!ignore) {
                BlogPost old = dao.load(id);
                isread = old == null ? null : old.getIsread();
            }

            list.add(new BlogPost(
                    id,
                    text(p, "title"),
                    text(p, "content"),
                    text(p, "excerpt"),
                    text(p, "url"),
                    text(p, "thumbnail"),
                    dateFormat.parse(p.getString("modified")),
                    p.optInt("comment_count", 0),
                    text(p, "author"),
                    text(p, "categories"),
                    text(p, "comments"),
                    text(p, "thumbnail_images"),
                    text(p, "tags"),
                    p.isNull("event") ? null : p.getInt("event"),
                    isread));
        }
        dao.insertOrReplaceInTx(list);
    }

    /**
     * A field as text: strings as they are, objects and arrays as their JSON, null when absent.
     */
    private static String text(JSONObject o, String key) throws Exception {
        return o.isNull(key) ? null : o.get(key).toString();
    }

    private void notifyListeners(HttpRequest.Status status) {
        // A copy is walked, so listeners that remove themselves do not skip the next one.
        for (OnLoadCompleteListener listener : new ArrayList<>(listeners)) {
            listener.action(status);
        }
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener loadCompleteListener) {
        listeners.add(loadCompleteListener);
    }

    public void removeOnLoadListener(OnLoadCompleteListener loadCompleteListener) {
        listeners.remove(loadCompleteListener);
    }
}
