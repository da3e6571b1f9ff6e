package np.com.nepalipatro.models;

import android.content.Context;

import np.com.nepalipatro.news.entities.CategoryDao;
import np.com.nepalipatro.news.entities.ConfigurationDao;
import np.com.nepalipatro.news.entities.FeedDao;
import np.com.nepalipatro.news.entities.SourceDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AmessageDao.createTable(db, ifNotExists);
        BlogPostDao.createTable(db, ifNotExists);
        FeedDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        ConfigurationDao.createTable(db, ifNotExists);
        SourceDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AmessageDao.dropTable(db, ifExists);
        BlogPostDao.dropTable(db, ifExists);
        FeedDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        ConfigurationDao.dropTable(db, ifExists);
        SourceDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AmessageDao.class);
        registerDaoClass(BlogPostDao.class);
        registerDaoClass(FeedDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(ConfigurationDao.class);
        registerDaoClass(SourceDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}; upgrades
     * are left to the subclass.
     */
    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

}
