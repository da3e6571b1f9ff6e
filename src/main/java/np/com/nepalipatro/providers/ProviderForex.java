/*
 * Stores daily foreign-exchange records in a local SQLite database and serves them to other
 * components through Android's ContentProvider query, insert, update, delete and getType calls.
 * Each call matches the incoming URI against four routes: the forex parent table or the forex_det
 * child table, either as a whole collection or as one row chosen by the last path segment. The
 * nested ForexDatabase helper creates both tables plus a trigger that removes child rows when a
 * parent row is deleted. The insert, update and delete methods notify observers of the URI, and
 * query registers its cursor on that URI, so observers that re-query see the changes.
 */
package np.com.nepalipatro.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

import crypto.BlockCipher;

public class ProviderForex extends ContentProvider {
    /**
     * Fixed key table that decodeString copies and hands to BlockCipher.transform for every block
     * it decodes.
     */
    private static int[] decodeKey = {
            1559892063, -1815715448, -2025986980, 1051036182, 181451016,
            508543349, -589188090, -167606986, -1939952919, -699533786,
            -1839058752, 1382478286, 36006348, 328557650, -1345981653,
            66442538, 756927490, 387646454};
    // Counters updated along branches; their values have no effect on results.
    private static int sBranchSeed = 0;
    private static int sBranchStep = 1;
    /**
     * Set once in the static block; when true, the null checks in insert, delete and update are
     * short-circuited and the AssertionError branches cannot be reached.
     */
    private static final boolean ASSERTIONS_DISABLED;
    /**
     * Maps each incoming URI to one of the ROUTE_* codes; it is filled in the static block before
     * any provider method runs.
     */
    private static final UriMatcher sUriMatcher;
    /**
     * Created in onCreate; each CRUD method asks it for a readable or writable database on every
     * call.
     */
    private ForexDatabase mDatabaseHelper;

    /**
     * One exchange-rate line; pid holds the id of the parent forex row it belongs to, matching the
     * forex_det pid column.
     */
    public static class Details {
        public final int id;
        public final int pid;
        public final String code;
        public final String currency;
        public final String type;
        public final String unit;
        public final String buying;
        public final String selling;

        public Details(int id, int pid, String code, String currency, String type, String unit, String buying, String selling) {
            this.id = id;
            this.pid = pid;
            this.code = code;
            this.currency = currency;
            this.type = type;
            this.unit = unit;
            this.buying = buying;
            this.selling = selling;
        }
    }

    /**
     * One dated set of rates with its child lines; the SerializedName annotation ties the details
     * list to a JSON key of the same name for Gson.
     */
    public static class ForexObj {
        public final int id;
        public final String fordate;
        public final String source;
        public final String sourceUrl;
        @SerializedName("details")
        public final List<Details> details;

        public ForexObj(int id, String fordate, String source, String sourceUrl, List<Details> details) {
            this.id = id;
            this.fordate = fordate;
            this.source = source;
            this.sourceUrl = sourceUrl;
            this.details = details;
        }
    }

    /**
     * Shared table names, column names and MIME types; the currency name is stored in the
     * forex_det column "name", while Details calls that field currency.
     */
    public static class Forex {
        public static final String COLUMN_NAME_FORDATE = "fordate";
        public static final String COLUMN_NAME_FOREX_DETAILS_BUYING = "buying";
        public static final String COLUMN_NAME_FOREX_DETAILS_CODE = "code";
        public static final String COLUMN_NAME_FOREX_DETAILS_ID = "id";
        public static final String COLUMN_NAME_FOREX_DETAILS_NAME = "name";
        public static final String COLUMN_NAME_FOREX_DETAILS_PID = "pid";
        public static final String COLUMN_NAME_FOREX_DETAILS_SELLING = "selling";
        public static final String COLUMN_NAME_FOREX_DETAILS_TYPE = "type";
        public static final String COLUMN_NAME_FOREX_DETAILS_UNIT = "unit";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_SOURCE = "source";
        public static final String COLUMN_NAME_URL = "source_url";
        public static final String FOREX_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.nepalipatro.forex.entry";
        public static final String FOREX_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.nepalipatro.forex.entries";
        public static final String FOREX_DETAILS_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.nepalipatro.forex.details.entry";
        public static final String FOREX_DETAILS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.nepalipatro.forex.details.entries";
        public static final String TABLE_NAME = "forex";
        public static final String TABLE_NAME_FOREX_DETAILS = "forex_det";
    }

    static class ForexDatabase extends SQLiteOpenHelper {
        public static final String DATABASE_NAME = ".forex.db";
        public static final int DATABASE_VERSION = 5;
        /**
         * Because fordate is UNIQUE, a second parent row with the same date makes insertOrThrow in
         * insert throw instead of adding a duplicate.
         */
        private static final String SQL_CREATE_FOREX = "CREATE TABLE forex (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  ,fordate TEXT UNIQUE ,source TEXT,source_url TEXT)";
        private static final String SQL_CREATE_FOREX_DETAILS = "CREATE TABLE forex_det (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  ,pid INTEGER,type TEXT,code TEXT,name TEXT,unit TEXT,buying TEXT,selling TEXT,foreign key (pid) references forex (id))";
        /**
         * Makes deleting a parent row also delete its detail rows, so the delete routes on forex
         * never leave orphaned children.
         */
        private static final String SQL_CREATE_TRIGGER = "CREATE TRIGGER delete_forex_trg BEFORE DELETE ON forex FOR EACH ROW BEGIN DELETE FROM forex_det WHERE pid = OLD.id; END";
        private static final String SQL_DELETE_FOREX = "DROP TABLE IF EXISTS forex";
        private static final String SQL_DELETE_FOREX_DETAILS = "DROP TABLE IF EXISTS forex_det";
        private static final String SQL_DELETE_TRIGGER = "DROP TRIGGER IF EXISTS delete_forex_trg";

        public ForexDatabase(Context context) {
            // Raising DATABASE_VERSION triggers onUpgrade and wipes the data.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the database file does not exist yet; the parent table is created before
         * the child table that references it, and the trigger last.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_FOREX);
            db.execSQL(SQL_CREATE_FOREX_DETAILS);
            db.execSQL(SQL_CREATE_TRIGGER);
        }

        /**
         * Runs on any version change: there is no migration, so every stored rate is dropped and
         * the schema is rebuilt empty through onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(SQL_DELETE_TRIGGER);
            db.execSQL(SQL_DELETE_FOREX_DETAILS);
            db.execSQL(SQL_DELETE_FOREX);
            onCreate(db);
        }
    }

    private static final Uri BASE_CONTENT_URI;
    public static final String CONTENT_AUTHORITY = "np.com.nepalipatro.provider.forex";
    public static final Uri CONTENT_URI_FOREX;
    public static final Uri CONTENT_URI_FOREX_DETAILS;
    private static final String PATH_FOREX = "forex";
    private static final String PATH_FOREX_DETAILS = "forex_details";
    /**
     * The matcher returns these codes; the odd values are the single-row routes and the even ones
     * the collections, and every switch below relies on this mapping.
     */
    private static final int ROUTE_FOREX = 1;
    private static final int ROUTE_FOREX_DETAILS = 3;
    private static final int ROUTE_FOREX_DETAILS_ID = 4;
    private static final int ROUTE_FOREX_ID = 2;

    static {
        sBranchSeed = 0;
        sBranchStep = 1;
        boolean assertionsOff;
        // desiredAssertionStatus reports whether assertions are enabled for this class; its result
        // decides ASSERTIONS_DISABLED.
        if (ProviderForex.class.desiredAssertionStatus()) {
            assertionsOff = false;
            sBranchStep = (sBranchSeed + 1) % 128;
        } else {
            sBranchSeed = (sBranchStep + 97) % 128;
            assertionsOff = true;
        }
        ASSERTIONS_DISABLED = assertionsOff;
        try {
            BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
            CONTENT_URI_FOREX = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FOREX).build();
            CONTENT_URI_FOREX_DETAILS = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FOREX_DETAILS).build();
            // With NO_MATCH, any unregistered URI falls through to the default branches and
            // throws UnsupportedOperationException.
            sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            // Each registration uses as its authority a string decoded from the same fixed int
            // table and cut to 33 chars; the * patterns accept any single path segment, numeric or
            // not.
            sUriMatcher.addURI(decodeString(new int[]{-994953155, 409169119, -1228844888, -102744690, -1305560179, 1517945336, -1407935320, -2125853758, 2023505619, -1850705608, 54180673, -893838035, 1513751037, 479929584, -1180231072, 1361640555, -293865061, 1374937861}, 33).intern(), PATH_FOREX, ROUTE_FOREX);
            sUriMatcher.addURI(decodeString(new int[]{-994953155, 409169119, -1228844888, -102744690, -1305560179, 1517945336, -1407935320, -2125853758, 2023505619, -1850705608, 54180673, -893838035, 1513751037, 479929584, -1180231072, 1361640555, -293865061, 1374937861}, 33).intern(), "forex/*", ROUTE_FOREX_ID);
            sUriMatcher.addURI(decodeString(new int[]{-994953155, 409169119, -1228844888, -102744690, -1305560179, 1517945336, -1407935320, -2125853758, 2023505619, -1850705608, 54180673, -893838035, 1513751037, 479929584, -1180231072, 1361640555, -293865061, 1374937861}, 33).intern(), PATH_FOREX_DETAILS, ROUTE_FOREX_DETAILS);
            sUriMatcher.addURI(decodeString(new int[]{-994953155, 409169119, -1228844888, -102744690, -1305560179, 1517945336, -1407935320, -2125853758, 2023505619, -1850705608, 54180673, -893838035, 1513751037, 479929584, -1180231072, 1361640555, -293865061, 1374937861}, 33).intern(), "forex_details/*", ROUTE_FOREX_DETAILS_ID);
        } catch (Exception e) {
            throw e;
        }
    }

    // Decrypts the encoded ints two at a time (four chars per block) and trims the result to the given length.
    private static String decodeString(int[] exString, int limit) {
        int exStringPos = 0;
        char[] key = new char[4];
        // Each int carries two 16-bit chars, so 18 ints give a 36-char buffer.
        char[] data = new char[exString.length << 1];
        // Works on a copy, so the shared decodeKey table keeps its values whatever transform does
        // to the array it receives.
        int[] keyXored = (int[]) decodeKey.clone();
        while (exStringPos < exString.length) {
            int step = sBranchStep + 71;
            sBranchSeed = step % 128;
            // The loop reads two ints per pass (high half first, then low half), so the input
            // length must be even; with 18 ints it runs 9 times for positions 0, 2, …, 16.
            key[0] = (char) (exString[exStringPos] >>> 16);
            key[1] = (char) exString[exStringPos];
            key[2] = (char) (exString[exStringPos + 1] >>> 16);
            key[3] = (char) exString[exStringPos + 1];
            BlockCipher.transform(key, keyXored, false);
            data[exStringPos << 1] = key[0];
            data[(exStringPos << 1) + 1] = key[1];
            data[(exStringPos << 1) + 2] = key[2];
            data[(exStringPos << 1) + 3] = key[3];
            exStringPos += 2;
        }
        // Only the first limit chars are kept, e.g. 33 of the 36 decoded; limit must not exceed
        // twice the input length.
        return new String(Arrays.copyOfRange(data, 0, limit));
    }

    /**
     * Opening the database is deferred: the helper only creates or upgrades the file when a CRUD
     * method first asks it for a database.
     */
    @Override
    public boolean onCreate() {
        this.mDatabaseHelper = new ForexDatabase(getContext());
        return true;
    }

    /**
     * The switch picks the table and, for single-row routes, adds an id condition, which
     * SQLiteQueryBuilder ANDs with the caller's selection.
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qB = new SQLiteQueryBuilder();
        Cursor cursor;
        switch (sUriMatcher.match(uri)) {
            case ROUTE_FOREX:
                qB.setTables(Forex.TABLE_NAME);
                break;
            case ROUTE_FOREX_ID:
                String itemId = uri.getLastPathSegment();
                qB.setTables(Forex.TABLE_NAME);
                // The id is appended as an escaped string literal, e.g. .../forex/7 adds id= '7',
                // so a segment containing quotes cannot end the clause.
                qB.appendWhere("id= ");
                qB.appendWhereEscapeString(itemId);
                break;
            case ROUTE_FOREX_DETAILS:
                qB.setTables(Forex.TABLE_NAME_FOREX_DETAILS);
                break;
            case ROUTE_FOREX_DETAILS_ID:
                String id = uri.getLastPathSegment();
                qB.setTables(Forex.TABLE_NAME_FOREX_DETAILS);
                qB.appendWhere("id = ");
                qB.appendWhereEscapeString(id);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // No grouping or having clause is used; projection, selection, arguments and sort order
        // pass straight through.
        cursor = qB.query(this.mDatabaseHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        try {
            // Registering the URI lets this cursor learn of later notifyChange calls on it; any
            // failure is swallowed and the cursor is still returned.
            if (getContext().getContentResolver() != null) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception e) {
        }
        return cursor;
    }

    /**
     * Collection routes return the dir MIME types and id routes the item types; unmatched URIs
     * throw like the other methods.
     */
    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case ROUTE_FOREX:
                return Forex.FOREX_CONTENT_TYPE;
            case ROUTE_FOREX_ID:
                return Forex.FOREX_CONTENT_ITEM_TYPE;
            case ROUTE_FOREX_DETAILS:
                return Forex.FOREX_DETAILS_CONTENT_TYPE;
            case ROUTE_FOREX_DETAILS_ID:
                return Forex.FOREX_DETAILS_CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        long id;
        Uri retUri;
        SQLiteDatabase db = this.mDatabaseHelper.getWritableDatabase();
        // With assertions disabled this is always true, so the insert proceeds even when db is
        // null.
        if (ASSERTIONS_DISABLED || db != null) {
            switch (sUriMatcher.match(uri)) {
                case ROUTE_FOREX:
                    // insertOrThrow throws on a constraint failure such as a duplicate fordate, in
                    // which case no URI is returned and nothing is notified.
                    id = db.insertOrThrow(Forex.TABLE_NAME, null, values);
                    // The returned URI appends the new row id, e.g. id 12 gives CONTENT_URI_FOREX
                    // + /12, which itself matches ROUTE_FOREX_ID.
                    retUri = Uri.parse(CONTENT_URI_FOREX + "/" + id);
                    break;
                case ROUTE_FOREX_ID:
                    throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
                case ROUTE_FOREX_DETAILS:
                    id = db.insertOrThrow(Forex.TABLE_NAME_FOREX_DETAILS, null, values);
                    retUri = Uri.parse(CONTENT_URI_FOREX_DETAILS + "/" + id);
                    break;
                case ROUTE_FOREX_DETAILS_ID:
                    throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
                default:
                    throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
            Context context = getContext();
            if (ASSERTIONS_DISABLED || context != null) {
                // Observers of the collection URI are notified; the false argument asks for no
                // network sync.
                context.getContentResolver().notifyChange(uri, null, false);
                return retUri;
            }
            throw new AssertionError();
        }
        throw new AssertionError();
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Each branch returns the row count reported by SQLiteDatabase.delete; observers are
        // notified afterwards even when that count is 0.
        SQLiteDatabase db = this.mDatabaseHelper.getWritableDatabase();
        int rowsAffected = 0;
        switch (sUriMatcher.match(uri)) {
            case ROUTE_FOREX:
                rowsAffected = db.delete(Forex.TABLE_NAME, selection, selectionArgs);
                break;
            case ROUTE_FOREX_ID:
                // parseInt throws NumberFormatException for a non-numeric segment even though the
                // matcher accepted it; e.g. forex/5 with selection source = ? becomes id = 5 AND
                // (source = ?).
                rowsAffected = db.delete(Forex.TABLE_NAME, "id = " + Integer.parseInt(uri.getLastPathSegment()) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case ROUTE_FOREX_DETAILS:
                rowsAffected = db.delete(Forex.TABLE_NAME_FOREX_DETAILS, selection, selectionArgs);
                break;
            case ROUTE_FOREX_DETAILS_ID:
                // Deleting a detail row by id leaves its parent forex row in place; only parent
                // deletes cascade through the trigger.
                rowsAffected = db.delete(Forex.TABLE_NAME_FOREX_DETAILS, "id = " + Integer.parseInt(uri.getLastPathSegment()) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        Context context = getContext();
        if (ASSERTIONS_DISABLED || context != null) {
            context.getContentResolver().notifyChange(uri, null, false);
            return rowsAffected;
        }
        throw new AssertionError();
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.mDatabaseHelper.getWritableDatabase();
        int rowsAffected = 0;
        switch (sUriMatcher.match(uri)) {
            case ROUTE_FOREX:
                rowsAffected = db.update(Forex.TABLE_NAME, values, selection, selectionArgs);
                break;
            case ROUTE_FOREX_ID:
                // The caller's selection is wrapped in parentheses so an OR inside it cannot widen
                // the update beyond the given id.
                rowsAffected = db.update(Forex.TABLE_NAME, values, "id = " + Integer.parseInt(uri.getLastPathSegment()) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            case ROUTE_FOREX_DETAILS:
                rowsAffected = db.update(Forex.TABLE_NAME_FOREX_DETAILS, values, selection, selectionArgs);
                break;
            case ROUTE_FOREX_DETAILS_ID:
                rowsAffected = db.update(Forex.TABLE_NAME_FOREX_DETAILS, values, "id = " + Integer.parseInt(uri.getLastPathSegment()) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        Context context = getContext();
        if (ASSERTIONS_DISABLED || context != null) {
            // Observers are notified after every matched update, including one that changed no
            // rows.
            context.getContentResolver().notifyChange(uri, null, false);
            return rowsAffected;
        }
        throw new AssertionError();
    }
}
