/*
 * Maps Feed objects to the FEED table through greenDAO's AbstractDao, with eleven columns in a
 * fixed order. bindValues writes an entity into a statement, readEntity builds or refills one from
 * a cursor row, and attachEntity gives each attached entity the session so its source and category
 * relations can resolve. pub_date is stored as epoch milliseconds and the read and bookmark flags
 * as NOT NULL 0/1 integers. The property ordinals, bind indexes, cursor offsets and createTable
 * column order all have to agree.
 */
package np.com.nepalipatro.news.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import np.com.nepalipatro.models.DaoSession;

/** 
 * DAO for table "FEED".
*/
public class FeedDao extends AbstractDao<Feed, Long> {

    public static final String TABLENAME = "FEED";

    /**
     * Properties of entity Feed.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Link = new Property(2, String.class, "link", false, "LINK");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Image = new Property(4, String.class, "image", false, "IMAGE");
        /**
         * Declared as a Date but stored as an INTEGER of epoch milliseconds; ordering by it sorts
         * by time.
         */
        public final static Property Pub_date = new Property(5, java.util.Date.class, "pub_date", false, "PUB_DATE");
        /**
         * Joined against CONFIGURATION.SOURCE_ID by the news list query.
         */
        public final static Property Source_id = new Property(6, Long.class, "source_id", false, "SOURCE_ID");
        public final static Property Category_id = new Property(7, Long.class, "category_id", false, "CATEGORY_ID");
        /**
         * boolean.class matches the NOT NULL column; queries compare it with true or false.
         */
        public final static Property Is_read = new Property(8, boolean.class, "is_read", false, "IS_READ");
        public final static Property Is_bookmarked = new Property(9, boolean.class, "is_bookmarked", false, "IS_BOOKMARKED");
        public final static Property Language = new Property(10, String.class, "language", false, "LANGUAGE");
    }

    /**
     * Set only by the two-argument constructor and passed on to each entity in attachEntity.
     */
    private DaoSession daoSession;


    /**
     * With this constructor daoSession stays null, so attached feeds get no session and their
     * relation getters throw.
     */
    public FeedDao(DaoConfig config) {
        super(config);
    }
    
    public FeedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Keeps the session for attachEntity.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // IS_READ and IS_BOOKMARKED are NOT NULL, so bindValues always binds them, unlike the
        // nullable columns.
        db.execSQL("CREATE TABLE " + constraint + "\"FEED\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"LINK\" TEXT," + // 2: link
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"IMAGE\" TEXT," + // 4: image
                "\"PUB_DATE\" INTEGER," + // 5: pub_date
                "\"SOURCE_ID\" INTEGER," + // 6: source_id
                "\"CATEGORY_ID\" INTEGER," + // 7: category_id
                "\"IS_READ\" INTEGER NOT NULL ," + // 8: is_read
                "\"IS_BOOKMARKED\" INTEGER NOT NULL ," + // 9: is_bookmarked
                "\"LANGUAGE\" TEXT);"); // 10: language
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FEED\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Feed entity) {
        // Cleared so unbound nullable columns become NULL rather than carrying the previous feed's
        // values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(3, link);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(5, image);
        }
 
        java.util.Date pub_date = entity.getPub_date();
        if (pub_date != null) {
            // Example: a Date of 1,000 ms after the epoch is stored as 1000; readEntity turns it
            // back into the same Date.
            stmt.bindLong(6, pub_date.getTime());
        }
 
        Long source_id = entity.getSource_id();
        if (source_id != null) {
            stmt.bindLong(7, source_id);
        }
 
        Long category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindLong(8, category_id);
        }
        // true binds 1 and false binds 0, matching the != 0 test used when reading.
        stmt.bindLong(9, entity.getIs_read() ? 1L: 0L);
        stmt.bindLong(10, entity.getIs_bookmarked() ? 1L: 0L);
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(11, language);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Feed entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(3, link);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(5, image);
        }
 
        java.util.Date pub_date = entity.getPub_date();
        if (pub_date != null) {
            stmt.bindLong(6, pub_date.getTime());
        }
 
        Long source_id = entity.getSource_id();
        if (source_id != null) {
            stmt.bindLong(7, source_id);
        }
 
        Long category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindLong(8, category_id);
        }
        stmt.bindLong(9, entity.getIs_read() ? 1L: 0L);
        stmt.bindLong(10, entity.getIs_bookmarked() ? 1L: 0L);
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(11, language);
        }
    }

    @Override
    protected final void attachEntity(Feed entity) {
        // Called for entities the DAO loads or inserts, not for a Feed built by hand and never
        // saved.
        super.attachEntity(entity);
        // Loaded feeds get the session, so their source and category relations can resolve.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Feed readEntity(Cursor cursor, int offset) {
        // A NULL in is_read or is_bookmarked (rows from before the version 3 migration added
        // is_bookmarked) reads as false.
        Feed entity = new Feed( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // link
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // image
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // pub_date
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // source_id
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // category_id
            cursor.getShort(offset + 8) != 0, // is_read
            cursor.getShort(offset + 9) != 0, // is_bookmarked
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // language
        );
        // The new entity carries no session here; attachEntity supplies it.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Feed entity, int offset) {
        // Refills an existing object in place, with the same column order and null handling as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLink(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // The stored millisecond value becomes a Date again; a NULL column gives a null date.
        entity.setPub_date(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setSource_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setCategory_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        // Any nonzero stored value reads as true.
        entity.setIs_read(cursor.getShort(offset + 8) != 0);
        entity.setIs_bookmarked(cursor.getShort(offset + 9) != 0);
        entity.setLanguage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Feed entity, long rowId) {
        // The SQLite row id becomes the feed id, because _id is an INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Feed entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Feed entity) {
        // A feed whose id is still null counts as having no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // True allows update(), which the news screens use to save read and bookmark flags.
        return true;
    }
    

}
