package np.com.nepalipatro.lsdatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper for the load shedding schedule tables.
 */
public class LoadSheddingDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "loadshedding.db";
    /**
     * Raising this runs onUpgrade, which drops every table and all stored schedules.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Default constructor
     *
     * @param context the activity's context.
     */
    public LoadSheddingDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite leaves foreign keys off for each new connection, so this must run on every open;
        // a read-only connection is skipped because it cannot write anyway.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Creates the table using the schema defined in the {@link LoadSheddingContract} class.
     *
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // _ID is supplied by the importer rather than auto-assigned, so re-inserting the same
        // schedule collides on the primary key.
        final String CREATE_TABLE_EFF_DT_SQL = "CREATE TABLE " + LoadSheddingContract.EffdateEntry.TABLE_NAME +
                " (" +
                LoadSheddingContract.EffdateEntry._ID + " INTEGER PRIMARY KEY, " +
                LoadSheddingContract.EffdateEntry.COLUMN_EFF_LSINDEX + " INTEGER NOT NULL, " +
                LoadSheddingContract.EffdateEntry.COLUMN_AREA_NAME + " TEXT NOT NULL, " +
                LoadSheddingContract.EffdateEntry.COLUMN_EFF_DATE + " TEXT NOT NULL " +
                ");"
                ;
        final String CREATE_TABLE_EFF_MASTER_SQL = "CREATE TABLE " + LoadSheddingContract.LsmasterEntry.TABLE_NAME +
                " (" +
                LoadSheddingContract.LsmasterEntry._ID + " INTEGER PRIMARY KEY, " +
                LoadSheddingContract.LsmasterEntry.COLUMN_EFF_DT_ID + " INTEGER NOT NULL, " +
                LoadSheddingContract.LsmasterEntry.COLUMN_GROUP_ID + " INTEGER NOT NULL, " +
                LoadSheddingContract.LsmasterEntry.COLUMN_DAY + " INTEGER NOT NULL," +
                // effective date id is a foreign key that refers to the primary key in the eff date
                "FOREIGN KEY (" + LoadSheddingContract.LsmasterEntry.COLUMN_EFF_DT_ID + ") REFERENCES " +
                LoadSheddingContract.EffdateEntry.TABLE_NAME + " (" + LoadSheddingContract.EffdateEntry._ID + ") ON UPDATE CASCADE" +
                ");"
                ;
        final String CREATE_TABLE_EFF_DETAILS_SQL = "CREATE TABLE " + LoadSheddingContract.LsdetailsEntry.TABLE_NAME +
                " (" +
                LoadSheddingContract.LsdetailsEntry._ID + " INTEGER PRIMARY KEY, " +
                LoadSheddingContract.LsdetailsEntry.COLUMN_MASTER_ID + " INTEGER NOT NULL, " +
                LoadSheddingContract.LsdetailsEntry.COLUMN_FROM + " INTEGER NOT NULL, " +
                LoadSheddingContract.LsdetailsEntry.COLUMN_TO + " INTEGER NOT NULL, " +
                // master id is a foreign key that refers to the primary key in the eff master
                "FOREIGN KEY (" + LoadSheddingContract.LsdetailsEntry.COLUMN_MASTER_ID + ") REFERENCES " +
                LoadSheddingContract.LsmasterEntry.TABLE_NAME + " (" + LoadSheddingContract.LsmasterEntry._ID + ") ON UPDATE CASCADE" +
                ");"
                ;

        // Tables are created parent first so the REFERENCES clauses in LS_MASTER and LS_DETAILS
        // name tables that already exist.
        sqLiteDatabase.execSQL(CREATE_TABLE_EFF_DT_SQL);
        sqLiteDatabase.execSQL(CREATE_TABLE_EFF_MASTER_SQL);
        sqLiteDatabase.execSQL(CREATE_TABLE_EFF_DETAILS_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // this method is called when database upgrade is required. This just destroys and rebuilds table
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + LoadSheddingContract.EffdateEntry.TABLE_NAME);
        // Drops run parent before child; with foreign keys enforced only on open this still
        // succeeds, and onCreate then rebuilds all three empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + LoadSheddingContract.LsmasterEntry.TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + LoadSheddingContract.LsdetailsEntry.TABLE_NAME);
        onCreate(sqLiteDatabase);
    }
}
