/*
 * Serves three load-shedding tables, EFF_DT, LS_MASTER and LS_DETAILS, through a content provider.
 * A static UriMatcher turns each incoming URI into a numeric code, and every public operation
 * switches on that code. Codes 100, 200 and 300 map one-to-one onto a table for plain query,
 * insert, delete and bulk insert. Codes 301 to 303 are read-only joined queries that combine a
 * group and a day taken from the URI with a location index read from preferences. Query cursors
 * are registered for change notification on their URI, while only bulkInsert and the public
 * notifyChange send such notifications.
 */
package np.com.nepalipatro.lsdatabase;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.sql.SQLException;

import np.com.nepalipatro.utils.PrefsUtils;

public class LoadSheddingProvider extends ContentProvider {

    /**
     * Created once in onCreate; each operation asks it for a readable or writable database per
     * call rather than keeping one open.
     */
    private LoadSheddingDbHelper dbHelper;

    /**
     * Built once when the class loads and shared by all instances; a URI matching no pattern
     * yields NO_MATCH, which falls to each switch's default branch.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Must equal the authority the provider is registered under, or no incoming URI will match
        // any pattern below.
        final String authority = "np.com.nepalipatro";

        uriMatcher.addURI(authority, "effectivedate", 100);
        uriMatcher.addURI(authority, "lsmaster", 200);
        uriMatcher.addURI(authority, "lsdetails", 300);

        // In these patterns * matches any single path segment and # only a segment of digits, so
        // lsdetails/abc/3 gives 301 but lsdetails/abc/x gives NO_MATCH.
        uriMatcher.addURI(authority, "lsdetails/*/#", 301);
        uriMatcher.addURI(authority, "lsdetails/*/#/#", 302);
        // Code 303 needs two text segments before the two numbers, so lsdetails/a/b/1/2 is 303
        // while lsdetails/a/1/2 is 302.
        uriMatcher.addURI(authority, "lsdetails/*/*/#/#", 303);
        return uriMatcher;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new LoadSheddingDbHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        // Example :- content://np.com.nepalipatro/lsdetails/*/#
        // Example :- content://np.com.nepalipatro/lsdetails/*/#/#
        // Example :- content://np.com.nepalipatro/lsdetails/*/*/#/#

        String groupId;
        String groupDay;
        int locationIndex;

        // Unknown codes throw rather than return null, so callers may only pass the patterns
        // registered above.
        switch (uriMatcher.match(uri)) {

            case 100:
                // Plain table reads pass the caller's projection, selection, arguments and sort
                // order straight through, with no grouping or having clause.
                cursor = dbHelper.getReadableDatabase().query(
                        "EFF_DT",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;

            case 200:
                cursor = dbHelper.getReadableDatabase().query(
                        "LS_MASTER",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;

            case 300:
                cursor = dbHelper.getReadableDatabase().query(
                        "LS_DETAILS",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;

            case 301:

                // The location index is read under the key ls_locatino and is 0 when that key is
                // unset.
                groupId = LoadSheddingContract.LsdetailsEntry.getGroupIdFromUri(uri);
                locationIndex = PrefsUtils.getInt(getContext(), "ls_locatino", 0);

                // Subquery A picks the latest DATE for this location from EFF_DT, and SQLite takes
                // the bare _id from that same max row. If no EFF_DT row matches, A is one row with
                // null _id, so the inner join yields an empty cursor. The left join keeps a master
                // day that has no LS_DETAILS rows, with null time columns. The caller's
                // projection, selection and sortOrder are ignored here, and rows come in ascending
                // detail _id order.
                cursor = dbHelper.getReadableDatabase().rawQuery(
                        "SELECT A.DATE,B.DAY,C._id,C.FROM_TIME,C.TO_TIME " +
                                "FROM (SELECT _id,max(DATE) as DATE,LS_INDEX from EFF_DT" +
                                " where LS_INDEX='" + locationIndex + "') as A " +
                                "inner join LS_MASTER as B on A._id = B.EFF_DT_ID " +
                                "left join LS_DETAILS as C on B._id = C.MASTER_ID " +
                                "where B.GROUP_ID = ? " +
                                "order by C._id asc", new String[]{groupId});
                break;

            case 302:
                groupId = LoadSheddingContract.LsdetailsEntry.getGroupIdFromUri(uri);
                groupDay = LoadSheddingContract.LsdetailsEntry.getGroupDayFromUri(uri);
                locationIndex = PrefsUtils.getInt(getContext(), "ls_locatino", 0);

                // Same join as code 301, narrowed to one day by the second bound argument; with no
                // ORDER BY, row order is whatever SQLite produces.
                cursor = dbHelper.getReadableDatabase().rawQuery(
                        "SELECT A.DATE,B.DAY,C._id,C.FROM_TIME,C.TO_TIME " +
                                "FROM (SELECT _id,max(DATE) as DATE from EFF_DT " +
                                " where LS_INDEX='" + locationIndex + "') as A " +
                                "inner join LS_MASTER as B on A._id = B.EFF_DT_ID " +
                                "left join LS_DETAILS as C on B._id = C.MASTER_ID " +
                                "where B.GROUP_ID = ? and B.DAY = ?", new String[]{groupId, groupDay});
                break;

            case 303:

                // Uses separate contract helpers because this URI carries one more text segment
                // before the two numbers.
                groupId = LoadSheddingContract.LsdetailsEntry.getGroupIdFromUriForSingleDay(uri);
                groupDay = LoadSheddingContract.LsdetailsEntry.getGroupDayFromUriSingleDay(uri);
                locationIndex = PrefsUtils.getInt(getContext(), "ls_locatino", 0);
                // Only a plain sort direction may be put into the SQL text
                String sortDirection = sortOrder != null && "desc".equalsIgnoreCase(sortOrder.trim()) ? "desc" : "asc";

                // With limit 1 the cursor holds at most one detail row for the group and day: the
                // lowest detail _id by default, or the highest for desc. Example: a sortOrder of "
                // DESC " trims and matches, giving desc; null or "FROM_TIME" gives asc.
                cursor = dbHelper.getReadableDatabase().rawQuery(
                        "SELECT A.DATE,B.DAY,C._id,C.FROM_TIME,C.TO_TIME " +
                                "FROM (SELECT _id,max(DATE) as DATE from EFF_DT " +
                                " where LS_INDEX='" + locationIndex + "') as A " +
                                "inner join LS_MASTER as B on A._id = B.EFF_DT_ID " +
                                "left join LS_DETAILS as C on B._id = C.MASTER_ID " +
                                "where B.GROUP_ID = ? and B.DAY = ? " +
                                "order by C._id " + sortDirection + " limit 1", new String[]{groupId, groupDay});
                break;

            default:
                throw new UnsupportedOperationException("Unknown Uri : " + uri);
        }
        // With a null resolver the cursor is returned without a notification URI; otherwise it is
        // tied to the query URI, so a later notifyChange on that URI tells observers to reload.
        try {
            if (getContext().getContentResolver() == null) {
                return cursor;
            }
        } catch (Exception e) {

        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Every matched code, including the joined lookups 301 to 303, reports a directory MIME
        // type; unmatched URIs give null instead of throwing.
        switch (uriMatcher.match(uri)) {
            case 100:
                return "vnd.android.cursor.dir/np.com.nepalipatro/effectivedate";
            case 200:
                return "vnd.android.cursor.dir/np.com.nepalipatro/lsmaster";
            case 300:
                return "vnd.android.cursor.dir/np.com.nepalipatro/lsdetails";
            case 301:
                return "vnd.android.cursor.dir/np.com.nepalipatro/lsdetails";
            case 302:
                return "vnd.android.cursor.dir/np.com.nepalipatro/lsdetails";
            case 303:
                return "vnd.android.cursor.dir/np.com.nepalipatro/lsdetails";
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri returnUri = null;

        long _id;
        // A failed insert is swallowed and null is returned
        switch (uriMatcher.match(uri)) {
            case 100:
                _id = db.insert("EFF_DT", null, contentValues);
                try {
                    // SQLiteDatabase.insert returns -1 on failure, so only an id above 0 becomes
                    // the item URI built by the contract.
                    if (_id > 0) {
                        returnUri = LoadSheddingContract.EffdateEntry.buildEffectiveDateUri(_id);
                    } else {
                        throw new SQLException("No Row inserted into " + uri);
                    }
                } catch (SQLException e) {

                }
                break;
            case 200:
                _id = db.insert("LS_MASTER", null, contentValues);
                try {
                    if (_id > 0) {
                        returnUri = LoadSheddingContract.LsmasterEntry.buildLsMasterUri(_id);
                    } else {
                        throw new SQLException("No Row inserted into " + uri);
                    }
                } catch (SQLException e) {

                }
                break;
            case 300:
                _id = db.insert("LS_DETAILS", null, contentValues);
                try {
                    if (_id > 0) {
                        returnUri = LoadSheddingContract.LsdetailsEntry.buildLsDetailsUri(_id);
                    } else {
                        throw new SQLException("No Row inserted into " + uri);
                    }
                } catch (SQLException e) {

                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown Uri : " + uri);
        }
        // No change notification is sent for single inserts; callers that need observers updated
        // can call notifyChange.
        return returnUri;
    }

    /**
     * Tells observers of uri to reload, with no originating observer; insert and delete do not do
     * this on their own, so code writing through them must call it.
     */
    public void notifyChange(Uri uri) {
        try {
            if (getContext().getContentResolver() == null) {
                return;
            }
        } catch (Exception e) {

        }
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Only the three table codes delete, and the joined lookup codes throw. Selection and
        // arguments go straight to SQLite, so a null selection removes every row of the table. No
        // notification is sent.
        final int match = uriMatcher.match(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsDeleted;
        switch (match) {
            case 100:
                rowsDeleted = db.delete(
                        "EFF_DT",
                        selection,
                        selectionArgs
                );
                break;
            case 200:
                rowsDeleted = db.delete(
                        "LS_MASTER",
                        selection,
                        selectionArgs
                );
                break;
            case 300:
                rowsDeleted = db.delete(
                        "LS_DETAILS",
                        selection,
                        selectionArgs
                );
                break;
            default:
                throw new UnsupportedOperationException("Unknown Uri : " + uri);

        }

        return rowsDeleted;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Writes all rows into one table inside a single transaction and returns how many inserts gave
     * a positive row id.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int returnCount = 0;
        final int match = uriMatcher.match(uri);
        // An empty array returns 0 before any transaction or notification, though the writable
        // database has already been opened.
        if (values.length == 0) {
            return 0;
        }
        switch (match) {
            case 100:
                try {
                    // If any insert throws, setTransactionSuccessful is skipped and endTransaction
                    // in finally rolls back the whole batch; the exception itself is not passed
                    // on.
                    db.beginTransaction();
                    for (ContentValues value : values) {
                        long rowId = db.insert("EFF_DT", null, value);
                        if (rowId > 0) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {

                } finally {
                    db.endTransaction();
                }
                try {
                    if (getContext().getContentResolver() == null) {
                        return returnCount;
                    }
                } catch (Exception e) {

                }
                // Observers of the table URI are told to reload after the transaction has ended,
                // whether it committed or rolled back.
                getContext().getContentResolver().notifyChange(uri, null);
                return returnCount;
            case 200:
                try {
                    db.beginTransaction();
                    for (ContentValues value : values) {
                        long rowId = db.insert("LS_MASTER", null, value);
                        if (rowId > 0) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {

                } finally {
                    db.endTransaction();
                }
                try {
                    if (getContext().getContentResolver() == null) {
                        return returnCount;
                    }
                } catch (Exception e) {

                }
                getContext().getContentResolver().notifyChange(uri, null);
                return returnCount;
            case 300:
                try {
                    db.beginTransaction();
                    for (ContentValues value : values) {
                        long rowId = db.insert("LS_DETAILS", null, value);
                        if (rowId > 0) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {

                } finally {
                    db.endTransaction();
                }
                try {
                    if (getContext().getContentResolver() == null) {
                        return returnCount;
                    }
                } catch (Exception e) {

                }
                getContext().getContentResolver().notifyChange(uri, null);
                return returnCount;
            // Unknown URIs give 0 here, rather than the exception thrown by insert, delete and
            // query.
            default:
                return 0;
        }
    }
}
