package np.com.nepalipatro.news.entities;

import android.content.Context;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import np.com.nepalipatro.App;
import np.com.nepalipatro.models.DaoSession;

/**
 * Entity mapped to table "SOURCE": a news source. A source is configured (enabled) while a
 * Configuration row holds its id. id and name are public because adapters read them directly.
 */
public class Source {

    public Long id;
    public String name;
    private String icon;
    private String language;

    public Source() {
    }

    public Source(Long id, String name, String icon, String language) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.language = language;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Whether at least one Configuration row holds this source's id.
     */
    public boolean isConfigured(Context context) {
        DaoSession daoSession = ((App) context.getApplicationContext()).getDaoSession();
        return daoSession.getConfigurationDao().queryBuilder()
                .where(ConfigurationDao.Properties.Source_id.eq(id)).count() > 0;
    }

    /**
     * The configured sources, each once.
     */
    public static List<Source> getConfiguredList(Context context) {
        DaoSession daoSession = ((App) context.getApplicationContext()).getDaoSession();
        QueryBuilder<Source> queryBuilder = daoSession.getSourceDao().queryBuilder().distinct();
        queryBuilder.join(SourceDao.Properties.Id, Configuration.class, ConfigurationDao.Properties.Source_id);
        return queryBuilder.list();
    }

    /**
     * The source with this id, or null when there is none.
     */
    public static Source getSourceByid(Context context, int id) {
        DaoSession daoSession = ((App) context.getApplicationContext()).getDaoSession();
        return daoSession.getSourceDao().load((long) id);
    }

}
