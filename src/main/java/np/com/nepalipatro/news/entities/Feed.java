/*
 * One news item as stored in the FEED table, filled and saved by FeedDao. The source and category
 * relations are loaded lazily: each getter compares the current foreign key with the key it last
 * loaded for and queries the session only when they differ. FeedDao's attachEntity hands in the
 * session, so only entities it has attached can resolve relations; a new or detached Feed throws
 * instead. getElapsedTime turns pub_date into relative text, and getCount counts rows through the
 * App's session.
 */
package np.com.nepalipatro.news.entities;

import android.content.Context;

import org.greenrobot.greendao.DaoException;

import np.com.nepalipatro.App;
import np.com.nepalipatro.models.DaoSession;

/**
 * Entity mapped to table "FEED": one news item. It has to-one relations to its Source
 * (source_id) and Category (category_id), resolved on first access while attached to a session.
 */
public class Feed {

    private Long id;
    private String title;
    private String link;
    private String description;
    private String image;
    private java.util.Date pub_date;
    private Long source_id;
    private Long category_id;
    private boolean is_read;
    private boolean is_bookmarked;
    private String language;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cached result of getSourceObj; sourceObj__resolvedKey records the source_id it was loaded
     * for.
     */
    private Source sourceObj;
    private transient Long sourceObj__resolvedKey;

    /**
     * Cached result of getCategoryObj, paired with categoryObj__resolvedKey in the same way.
     */
    private Category categoryObj;
    private transient Long categoryObj__resolvedKey;

    public Feed() {
    }

    /**
     * Argument order matches the column order FeedDao.readEntity passes.
     */
    public Feed(Long id, String title, String link, String description, String image, java.util.Date pub_date, Long source_id, Long category_id, boolean is_read, boolean is_bookmarked, String language) {
        this.id = id;
        this.title = title;
        this.link = link;
        this.description = description;
        this.image = image;
        this.pub_date = pub_date;
        this.source_id = source_id;
        this.category_id = category_id;
        this.is_read = is_read;
        this.is_bookmarked = is_bookmarked;
        this.language = language;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // FeedDao.attachEntity calls this; without a session the relation getters throw.
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public java.util.Date getPub_date() {
        return pub_date;
    }

    public void setPub_date(java.util.Date pub_date) {
        this.pub_date = pub_date;
    }

    public Long getSource_id() {
        return source_id;
    }

    public void setSource_id(Long source_id) {
        this.source_id = source_id;
    }

    public Long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Long category_id) {
        this.category_id = category_id;
    }

    /**
     * Primitive flag, so never null; a new Feed starts unread and unbookmarked.
     */
    public boolean getIs_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public boolean getIs_bookmarked() {
        return is_bookmarked;
    }

    public void setIs_bookmarked(boolean is_bookmarked) {
        this.is_bookmarked = is_bookmarked;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /** To-one relationship, resolved on first access. */
    public Source getSourceObj() {
        Long __key = this.source_id;
        // Reloads on the first call or after source_id changes; e.g. a cached key of 3 with
        // source_id now 7 triggers a new load. A null source_id keeps the cached key null, so the
        // check repeats on every call.
        if (sourceObj__resolvedKey == null || !sourceObj__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SourceDao targetDao = daoSession.getSourceDao();
            // The load runs outside the lock; only storing the object and its key is synchronized,
            // so the two always change together.
            Source sourceObjNew = targetDao.load(__key);
            synchronized (this) {
                sourceObj = sourceObjNew;
                sourceObj__resolvedKey = __key;
            }
        }
        return sourceObj;
    }

    /** To-one relationship, resolved on first access. */
    public Category getCategoryObj() {
        Long __key = this.category_id;
        // Same check as for the source: reload when never resolved or when category_id differs
        // from the cached key.
        if (categoryObj__resolvedKey == null || !categoryObj__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CategoryDao targetDao = daoSession.getCategoryDao();
            // Loads the category by category_id through the session's CategoryDao.
            Category categoryObjNew = targetDao.load(__key);
            synchronized (this) {
                categoryObj = categoryObjNew;
                categoryObj__resolvedKey = __key;
            }
        }
        return categoryObj;
    }

    /**
     * How long ago the item was published, e.g. "5 minutes ago"; empty when the date is unknown.
     */
    public String getElapsedTime() {
        // A null pub_date gives an empty string instead of a time phrase.
        if (pub_date == null) {
            return "";
        }
        // Minutes are the smallest unit reported, and a pub_date later than now yields future
        // wording such as "in 2 hours".
        return android.text.format.DateUtils.getRelativeTimeSpanString(pub_date.getTime(),
                System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The number of stored feeds.
     */
    public static int getCount(Context context) {
        // The long row count from the DAO is cast to int.
        return (int) ((App) context.getApplicationContext()).getDaoSession().getFeedDao().count();
    }

}
