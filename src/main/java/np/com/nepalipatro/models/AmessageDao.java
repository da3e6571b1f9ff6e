/*
 * Maps Amessage objects to rows of the AMESSAGE table for the greenDAO base class. The base class
 * calls bindValues to fill insert and update statements, and readEntity or readKey to rebuild
 * objects from cursor rows. The Properties ordinals fix the column order that every step shares:
 * the column with ordinal n is bound at parameter n+1 and read at cursor offset+n. Booleans are
 * stored as 0 or 1 integers and dates as epoch milliseconds. Nullable columns stay NULL by being
 * left unbound after clearBindings.
 */
package np.com.nepalipatro.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "AMESSAGE".
*/
public class AmessageDao extends AbstractDao<Amessage, Long> {

    /**
     * Must match the table name written out in createTable and dropTable.
     */
    public static final String TABLENAME = "AMESSAGE";

    /**
     * Properties of entity Amessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each first argument is the column's position, and it must agree with its place in
         * createTable, bindValues and readEntity; only Id is flagged as primary key and maps to
         * column _id.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Message_np = new Property(1, String.class, "message_np", false, "MESSAGE_NP");
        public final static Property Message_en = new Property(2, String.class, "message_en", false, "MESSAGE_EN");
        public final static Property Linktype = new Property(3, String.class, "linktype", false, "LINKTYPE");
        public final static Property Link = new Property(4, String.class, "link", false, "LINK");
        public final static Property Stdate = new Property(5, java.util.Date.class, "stdate", false, "STDATE");
        /**
         * Expiry and Dorder are primitive long, matching NOT NULL columns, while the Boolean
         * properties allow null.
         */
        public final static Property Expiry = new Property(6, long.class, "expiry", false, "EXPIRY");
        public final static Property Aflag = new Property(7, Boolean.class, "aflag", false, "AFLAG");
        public final static Property Pin = new Property(8, Boolean.class, "pin", false, "PIN");
        public final static Property Createdt = new Property(9, java.util.Date.class, "createdt", false, "CREATEDT");
        public final static Property Options = new Property(10, String.class, "options", false, "OPTIONS");
        public final static Property Dorder = new Property(11, long.class, "dorder", false, "DORDER");
        public final static Property Cancelled = new Property(12, Boolean.class, "cancelled", false, "CANCELLED");
    }


    public AmessageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also links the DAO to its session, as DaoSession does when it builds each DAO.
     */
    public AmessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing database does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns without NOT NULL are the ones bindValues may leave unbound and readEntity checks
        // with isNull; the others are bound without any check.
        db.execSQL("CREATE TABLE " + constraint + "\"AMESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"MESSAGE_NP\" TEXT NOT NULL ," + // 1: message_np
                "\"MESSAGE_EN\" TEXT NOT NULL ," + // 2: message_en
                "\"LINKTYPE\" TEXT," + // 3: linktype
                "\"LINK\" TEXT," + // 4: link
                "\"STDATE\" INTEGER NOT NULL ," + // 5: stdate
                "\"EXPIRY\" INTEGER NOT NULL ," + // 6: expiry
                "\"AFLAG\" INTEGER," + // 7: aflag
                "\"PIN\" INTEGER," + // 8: pin
                "\"CREATEDT\" INTEGER," + // 9: createdt
                "\"OPTIONS\" TEXT," + // 10: options
                "\"DORDER\" INTEGER NOT NULL ," + // 11: dorder
                "\"CANCELLED\" INTEGER);"); // 12: cancelled
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AMESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Amessage entity) {
        // The statement is reused across entities, so earlier bindings are cleared first, and any
        // parameter not bound below then goes in as NULL.
        stmt.clearBindings();
        // Both message texts and stdate are bound without a null check, so they must be set on the
        // entity; a null stdate fails at getTime.
        stmt.bindLong(1, entity.getId());
        stmt.bindString(2, entity.getMessage_np());
        stmt.bindString(3, entity.getMessage_en());
 
        String linktype = entity.getLinktype();
        if (linktype != null) {
            stmt.bindString(4, linktype);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(5, link);
        }
        stmt.bindLong(6, entity.getStdate().getTime());
        stmt.bindLong(7, entity.getExpiry());
 
        Boolean aflag = entity.getAflag();
        if (aflag != null) {
            // Booleans are written as 1 for true and 0 for false, matching the != 0 test used when
            // reading.
            stmt.bindLong(8, aflag ? 1L: 0L);
        }
 
        Boolean pin = entity.getPin();
        if (pin != null) {
            stmt.bindLong(9, pin ? 1L: 0L);
        }
 
        java.util.Date createdt = entity.getCreatedt();
        if (createdt != null) {
            // Dates are written as milliseconds since the epoch, the same value new Date(long)
            // takes when reading back.
            stmt.bindLong(10, createdt.getTime());
        }
 
        String options = entity.getOptions();
        if (options != null) {
            stmt.bindString(11, options);
        }
        stmt.bindLong(12, entity.getDorder());
 
        Boolean cancelled = entity.getCancelled();
        if (cancelled != null) {
            stmt.bindLong(13, cancelled ? 1L: 0L);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for callers holding a raw SQLiteStatement;
     * both must change together whenever a column does.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Amessage entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindString(2, entity.getMessage_np());
        stmt.bindString(3, entity.getMessage_en());
 
        String linktype = entity.getLinktype();
        if (linktype != null) {
            stmt.bindString(4, linktype);
        }
 
        String link = entity.getLink();
        if (link != null) {
            stmt.bindString(5, link);
        }
        stmt.bindLong(6, entity.getStdate().getTime());
        stmt.bindLong(7, entity.getExpiry());
 
        Boolean aflag = entity.getAflag();
        if (aflag != null) {
            stmt.bindLong(8, aflag ? 1L: 0L);
        }
 
        Boolean pin = entity.getPin();
        if (pin != null) {
            stmt.bindLong(9, pin ? 1L: 0L);
        }
 
        java.util.Date createdt = entity.getCreatedt();
        if (createdt != null) {
            stmt.bindLong(10, createdt.getTime());
        }
 
        String options = entity.getOptions();
        if (options != null) {
            stmt.bindString(11, options);
        }
        stmt.bindLong(12, entity.getDorder());
 
        Boolean cancelled = entity.getCancelled();
        if (cancelled != null) {
            stmt.bindLong(13, cancelled ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read at offset + 0 because id has ordinal 0.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Amessage readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, which lets one row carry
        // several entities; each column is read at offset plus its ordinal. Example: a stored
        // AFLAG of 1 gives true, 0 gives false and NULL gives null.
        Amessage entity = new Amessage( //
            cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // message_np
            cursor.getString(offset + 2), // message_en
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // linktype
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // link
            new java.util.Date(cursor.getLong(offset + 5)), // stdate
            cursor.getLong(offset + 6), // expiry
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // aflag
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // pin
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // createdt
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // options
            cursor.getLong(offset + 11), // dorder
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0 // cancelled
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Amessage entity, int offset) {
        // Refills an existing entity in place from the same column layout, instead of creating a
        // new object.
        entity.setId(cursor.getLong(offset + 0));
        entity.setMessage_np(cursor.getString(offset + 1));
        entity.setMessage_en(cursor.getString(offset + 2));
        entity.setLinktype(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLink(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStdate(new java.util.Date(cursor.getLong(offset + 5)));
        entity.setExpiry(cursor.getLong(offset + 6));
        entity.setAflag(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setPin(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setCreatedt(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setOptions(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDorder(cursor.getLong(offset + 11));
        entity.setCancelled(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Amessage entity, long rowId) {
        // After an insert, the SQLite row id is written back into the entity and returned as its
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Amessage entity) {
        // Returns the entity's id, or null only when the entity itself is null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Amessage entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    

}
