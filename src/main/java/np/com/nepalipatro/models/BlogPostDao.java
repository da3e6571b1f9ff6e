/*
 * Maps BlogPost objects to rows of the BLOG_POST SQLite table through greenDAO. Properties names
 * each column with its position, Java type and SQL name for query building. createTable lays the
 * columns out in that same order, bindValues writes an entity into statement parameters 1 to 15 in
 * that order, and readEntity reads a row back from offset+0 to offset+14, so all four must stay
 * aligned when a column is added or moved. Dates are stored as epoch milliseconds and booleans as
 * 1 or 0, while null fields leave their columns NULL.
 */
package np.com.nepalipatro.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "BLOG_POST".
*/
public class BlogPostDao extends AbstractDao<BlogPost, Long> {

    public static final String TABLENAME = "BLOG_POST";

    /**
     * Properties of entity BlogPost.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's position: the cursor index relative to
         * offset, and one less than the bind parameter index. Only Id is flagged as the primary
         * key, and it is stored in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Excerpt = new Property(3, String.class, "excerpt", false, "EXCERPT");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Thumbnail = new Property(5, String.class, "thumbnail", false, "THUMBNAIL");
        /**
         * Although typed Date, this column holds milliseconds as an INTEGER, so ordering a query
         * by Modified sorts by time. Rows with a null date hold NULL here.
         */
        public final static Property Modified = new Property(6, java.util.Date.class, "modified", false, "MODIFIED");
        /**
         * The primitive int is the one field that can never be null, which is why its column is
         * NOT NULL and is always bound.
         */
        public final static Property Comment_count = new Property(7, int.class, "comment_count", false, "COMMENT_COUNT");
        public final static Property Author = new Property(8, String.class, "author", false, "AUTHOR");
        public final static Property Categories = new Property(9, String.class, "categories", false, "CATEGORIES");
        public final static Property Comments = new Property(10, String.class, "comments", false, "COMMENTS");
        public final static Property Thumbnail_images = new Property(11, String.class, "thumbnail_images", false, "THUMBNAIL_IMAGES");
        public final static Property Tags = new Property(12, String.class, "tags", false, "TAGS");
        public final static Property Event = new Property(13, Integer.class, "event", false, "EVENT");
        /**
         * Stored as an integer that is 1, 0 or NULL, so the three states of the Boolean survive a
         * round trip: true, false and never set.
         */
        public final static Property Isread = new Property(14, Boolean.class, "isread", false, "ISREAD");
    }


    public BlogPostDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The DaoConfig carries the table's columns and database; this form also ties the DAO to the
     * DaoSession it belongs to.
     */
    public BlogPostDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, running this against a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id INTEGER PRIMARY KEY" makes the id SQLite's rowid, so a row inserted with no id gets
        // one assigned by the database.
        db.execSQL("CREATE TABLE " + constraint + "\"BLOG_POST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT," + // 2: content
                "\"EXCERPT\" TEXT," + // 3: excerpt
                "\"URL\" TEXT," + // 4: url
                "\"THUMBNAIL\" TEXT," + // 5: thumbnail
                "\"MODIFIED\" INTEGER," + // 6: modified
                "\"COMMENT_COUNT\" INTEGER NOT NULL ," + // 7: comment_count
                "\"AUTHOR\" TEXT," + // 8: author
                "\"CATEGORIES\" TEXT," + // 9: categories
                "\"COMMENTS\" TEXT," + // 10: comments
                "\"THUMBNAIL_IMAGES\" TEXT," + // 11: thumbnail_images
                "\"TAGS\" TEXT," + // 12: tags
                "\"EVENT\" INTEGER," + // 13: event
                "\"ISREAD\" INTEGER);"); // 14: isread
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a table that is not there does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOG_POST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BlogPost entity) {
        // Statements are reused from entity to entity, so this clear is what leaves a null field's
        // parameter NULL. Without it, the field would keep the value bound for the previous
        // entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, and SQLite then picks the rowid, which
            // updateKeyAfterInsert copies back into the entity.
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String excerpt = entity.getExcerpt();
        if (excerpt != null) {
            stmt.bindString(4, excerpt);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(6, thumbnail);
        }
 
        java.util.Date modified = entity.getModified();
        if (modified != null) {
            // getTime gives milliseconds since the epoch, which readEntity turns back into a Date.
            // For example, 1,000,000 ms is stored as the integer 1000000.
            stmt.bindLong(7, modified.getTime());
        }
        // Always bound, so a post whose JSON lacked comment_count (read as 0 by the loader) stores
        // 0 rather than NULL.
        stmt.bindLong(8, entity.getComment_count());
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(9, author);
        }
 
        String categories = entity.getCategories();
        if (categories != null) {
            stmt.bindString(10, categories);
        }
 
        String comments = entity.getComments();
        if (comments != null) {
            stmt.bindString(11, comments);
        }
 
        String thumbnail_images = entity.getThumbnail_images();
        if (thumbnail_images != null) {
            stmt.bindString(12, thumbnail_images);
        }
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(13, tags);
        }
 
        Integer event = entity.getEvent();
        if (event != null) {
            stmt.bindLong(14, event);
        }
 
        Boolean isread = entity.getIsread();
        if (isread != null) {
            // A null isread binds nothing and stays NULL, so inserting or replacing a row with a
            // null flag also clears any stored flag.
            stmt.bindLong(15, isread ? 1L: 0L);
        }
    }

    /**
     * This is the same mapping for a plain SQLiteStatement; it and the DatabaseStatement version
     * above must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BlogPost entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String excerpt = entity.getExcerpt();
        if (excerpt != null) {
            stmt.bindString(4, excerpt);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(6, thumbnail);
        }
 
        java.util.Date modified = entity.getModified();
        if (modified != null) {
            stmt.bindLong(7, modified.getTime());
        }
        stmt.bindLong(8, entity.getComment_count());
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(9, author);
        }
 
        String categories = entity.getCategories();
        if (categories != null) {
            stmt.bindString(10, categories);
        }
 
        String comments = entity.getComments();
        if (comments != null) {
            stmt.bindString(11, comments);
        }
 
        String thumbnail_images = entity.getThumbnail_images();
        if (thumbnail_images != null) {
            stmt.bindString(12, thumbnail_images);
        }
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(13, tags);
        }
 
        Integer event = entity.getEvent();
        if (event != null) {
            stmt.bindLong(14, event);
        }
 
        Boolean isread = entity.getIsread();
        if (isread != null) {
            stmt.bindLong(15, isread ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BlogPost readEntity(Cursor cursor, int offset) {
        // Each column is null-checked before it is read, so a NULL comes back as null rather than
        // as a number or empty text. isread is decoded as getShort != 0, so 1 gives true, 0 gives
        // false and NULL gives null.
        BlogPost entity = new BlogPost( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // excerpt
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // thumbnail
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // modified
            cursor.getInt(offset + 7), // comment_count
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // author
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // categories
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // comments
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // thumbnail_images
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // tags
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // event
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0 // isread
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BlogPost entity, int offset) {
        // This fills an existing object in place with the same mapping as the constructor form,
        // overwriting every field, including with nulls.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExcerpt(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setThumbnail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setModified(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        // This column has no null check because the NOT NULL constraint guarantees a value.
        entity.setComment_count(cursor.getInt(offset + 7));
        entity.setAuthor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCategories(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setComments(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setThumbnail_images(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTags(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEvent(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        // This applies the same three-state decoding as above, so a row never marked read reloads
        // with isread null.
        entity.setIsread(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BlogPost entity, long rowId) {
        // Called after an insert so an entity saved without an id picks up the rowid SQLite gave
        // it. The same number is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BlogPost entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(BlogPost entity) {
        // An entity whose id is null, such as one not yet inserted, counts as having no key.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that entities can be changed in place, as the second
        // readEntity and updateKeyAfterInsert do through the setters.
        return true;
    }
    

}
