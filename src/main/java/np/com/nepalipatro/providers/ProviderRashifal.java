/*
 * Keeps horoscope entries in a private SQLite database and serves them through two content URIs.
 * The rashifal route passes query, insert and delete straight to the table. The invalids route
 * runs a fixed query against today's date. Cursors from both routes watch CONTENT_URI_RASHIFAL, so
 * an insert or delete on rashifal also tells invalids cursors to reload. update always throws, so
 * an entry is replaced by a delete followed by an insert.
 */
package np.com.nepalipatro.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import np.com.nepalipatro.utils.Utils;

/**
 * Stores the horoscope entries, one row per type letter (D daily, W weekly, M monthly, Y yearly)
 * with the text of each of the twelve signs and the date it holds until (todate, yyyy-MM-dd).
 * The invalids URI lists each type the server serves with status 1 while a stored entry of it
 * holds until today or later, and 0 when it is missing or past its date.
 */
public class ProviderRashifal extends ContentProvider {

    /**
     * One entry as the server sends it; Gson fills the fields by name.
     */
    public static class RashifalObj {
        /**
         * This one-letter type is the value that SQL_INVALIDS compares against D, W, M and Y.
         */
        public String type;
        public String title;
        public String author;
        public String lang;
        public String aries;
        public String taurus;
        public String gemini;
        public String cancer;
        public String leo;
        public String virgo;
        public String libra;
        public String scorpio;
        public String sagittarius;
        public String capricorn;
        public String aquarius;
        public String pisces;
        /**
         * SQL_INVALIDS compares this as text with today's yyyy-MM-dd. That gives date order only
         * while both use the same zero-padded form.
         */
        public String todate;
    }

    static class RashifalDatabase extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = ".rashifal.db";
        /**
         * The columns after id have the same names as RashifalObj's fields.
         */
        private static final String SQL_CREATE_RASHIFAL = "CREATE TABLE rashifal (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, type TEXT, title TEXT, author TEXT, lang TEXT, aries TEXT, taurus TEXT, gemini TEXT, cancer TEXT, leo TEXT, virgo TEXT, libra TEXT, scorpio TEXT, sagittarius TEXT, capricorn TEXT, aquarius TEXT, pisces TEXT, todate TEXT)";

        RashifalDatabase(Context context) {
            // Version 1; raising it runs onUpgrade, which drops every stored entry.
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_RASHIFAL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Stored entries are discarded, not migrated, so invalids reports 0 for every type
            // until entries are inserted again.
            db.execSQL("DROP TABLE IF EXISTS rashifal");
            onCreate(db);
        }
    }

    public static final String CONTENT_AUTHORITY = "np.com.nepalipatro.provider.rashifal";
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final Uri CONTENT_URI_RASHIFAL = BASE_CONTENT_URI.buildUpon().appendPath("rashifal").build();
    /**
     * This URI is query-only, because insert and delete reject it.
     */
    public static final Uri CONTENT_URI_RASHIFAL_INVALIDS = BASE_CONTENT_URI.buildUpon().appendPath("invalids").build();
    private static final int ROUTE_RASHIFAL = 1;
    private static final int ROUTE_INVALIDS = 2;
    /**
     * The types the server serves, as the loader's first download asks for them ("DWMY").
     */
    private static final String SQL_INVALIDS = "SELECT t.type AS type, EXISTS (SELECT 1 FROM rashifal r WHERE r.type = t.type AND r.todate >= ?) AS status"
            + " FROM (SELECT 'D' AS type UNION ALL SELECT 'W' UNION ALL SELECT 'M' UNION ALL SELECT 'Y') t";
    /**
     * Any other path matches NO_MATCH, and query, insert and delete then throw
     * UnsupportedOperationException.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(CONTENT_AUTHORITY, "rashifal", ROUTE_RASHIFAL);
        sUriMatcher.addURI(CONTENT_AUTHORITY, "invalids", ROUTE_INVALIDS);
    }

    private RashifalDatabase mDatabaseHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is built here; SQLiteOpenHelper opens or creates the file on the first
        // getReadableDatabase or getWritableDatabase call.
        this.mDatabaseHelper = new RashifalDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = this.mDatabaseHelper.getReadableDatabase();
        Cursor cursor;
        switch (sUriMatcher.match(uri)) {
            case ROUTE_RASHIFAL:
                // Projection, selection and sort order are used as the caller gives them.
                cursor = db.query("rashifal", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ROUTE_INVALIDS:
                // The query always yields four rows, one per type. If a D row's todate equals
                // today, D gets status 1, since the test is >=. If W's only row is dated
                // yesterday, or Y has no row, that type gets 0.
                cursor = db.rawQuery(SQL_INVALIDS, new String[]{Utils.getCurrentADDate("yyyy-MM-dd")});
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Both routes observe the rashifal URI, which is the only URI insert and delete notify.
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_RASHIFAL);
        return cursor;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        if (sUriMatcher.match(uri) != ROUTE_RASHIFAL) {
            throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
        }
        long id = this.mDatabaseHelper.getWritableDatabase().insertOrThrow("rashifal", null, values);
        // false asks for no network sync on this change.
        getContext().getContentResolver().notifyChange(uri, null, false);
        return Uri.parse(CONTENT_URI_RASHIFAL + "/" + id);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        if (sUriMatcher.match(uri) != ROUTE_RASHIFAL) {
            throw new UnsupportedOperationException("Delete not supported on URI: " + uri);
        }
        // A null selection deletes every row; the count of deleted rows is returned.
        int rowsAffected = this.mDatabaseHelper.getWritableDatabase().delete("rashifal", selection, selectionArgs);
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null, false);
        return rowsAffected;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Rows cannot be changed in place; callers delete the old entry and insert the new one.
        throw new UnsupportedOperationException("Update not supported on URI: " + uri);
    }
}
