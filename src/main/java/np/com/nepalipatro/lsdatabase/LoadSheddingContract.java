/*
 * Builds the content URIs, MIME types and table and column names for three linked tables:
 * effective dates per area, master rows per group and day, and detail rows holding from and to
 * times. Each nested entry appends its own path to one base URI under a shared authority. The
 * details entry also builds "latest" and "latest/single" URIs carrying a group id and a day, and
 * its getters read those values back by path-segment position. Builders and getters must therefore
 * keep the same segment layout.
 */
package np.com.nepalipatro.lsdatabase;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Defines the columns and names for all tables in the ls db.
 */
public class LoadSheddingContract {

    /**
     * Shared by every URI and MIME type below, so all three tables resolve under this one
     * authority.
     */
    public static final String CONTENT_AUTHORITY = "np.com.nepalipatro";
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * One path segment per table. Each becomes the first path segment of that table's URIs.
     */
    public static final String PATH_EFFDT = "effectivedate";
    public static final String PATH_LSMASTER = "lsmaster";
    public static final String PATH_LSDETAILS = "lsdetails";

    /**
     * Rows for each effective schedule date and area. _ID comes from BaseColumns, and master rows
     * point to it through EFF_DT_ID.
     */
    public static final class EffdateEntry implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_EFFDT).build();

        /**
         * MIME type for multi-row results, e.g.
         * "vnd.android.cursor.dir/np.com.nepalipatro/effectivedate".
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/"
                        + PATH_EFFDT;
        /**
         * MIME type for a single-row result, the same as above with the "vnd.android.cursor.item"
         * prefix.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/"
                        + PATH_EFFDT;

        public static final String TABLE_NAME = "EFF_DT";
        public static final String COLUMN_EFF_LSINDEX = "LS_INDEX";
        public static final String COLUMN_AREA_NAME = "AREA_NAME";
        public static final String COLUMN_EFF_DATE = "DATE";

        public static Uri buildEffectiveDateUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Reads the last path segment as a long. ContentUris.parseId returns -1 when there is no
         * segment and throws NumberFormatException when the segment is not numeric.
         */
        public static long getIdFromUri(Uri uri) {
            return ContentUris.parseId(uri);
        }

    }

    /**
     * One row per effective date, group and day. EFF_DT_ID links to EffdateEntry._ID, and detail
     * rows link here through MASTER_ID.
     */
    public static final class LsmasterEntry implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_LSMASTER).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/"
                        + PATH_LSMASTER;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/"
                        + PATH_LSMASTER;

        public static final String TABLE_NAME = "LS_MASTER";
        public static final String COLUMN_EFF_DT_ID = "EFF_DT_ID";
        public static final String COLUMN_GROUP_ID = "GROUP_ID";
        public static final String COLUMN_DAY = "DAY";

        public static Uri buildLsMasterUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static long getIdFromUri(Uri uri) {
            return ContentUris.parseId(uri);
        }
    }

    /**
     * Time ranges for one master row. The importer writes FROM_TIME and TO_TIME as "HH:mm"
     * strings.
     */
    public static final class LsdetailsEntry implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_LSDETAILS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/"
                        + PATH_LSDETAILS;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/"
                        + PATH_LSDETAILS;

        public static final String TABLE_NAME = "LS_DETAILS";
        public static final String COLUMN_MASTER_ID = "MASTER_ID";
        public static final String COLUMN_FROM = "FROM_TIME";
        public static final String COLUMN_TO = "TO_TIME";


        public static Uri buildLsDetailsUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }


        public static Uri buildLatestScheduleFromGroup(long id) {
            return ContentUris.withAppendedId(
                    CONTENT_URI.buildUpon().appendPath("latest").build(), id);
        }

        /**
         * For id 5 and day 3, the path segments are [lsdetails, latest, 5, 3]. getGroupIdFromUri
         * and getGroupDayFromUri read indexes 2 and 3.
         */
        public static Uri buildLatestScheduleFromGroupDay(long id, long day) {
            return ContentUris.withAppendedId(
                    ContentUris.withAppendedId(
                            CONTENT_URI.buildUpon().appendPath("latest").build(),
                            id), day);
        }

        /**
         * For id 5 and day 3, the path segments are [lsdetails, latest, single, 5, 3]. The extra
         * "single" segment shifts the group and day to indexes 3 and 4, read by the two
         * ForSingleDay getters.
         */
        public static Uri buildScheduleForSingleDay(long id, long day) {
            return ContentUris.withAppendedId(
                    ContentUris.withAppendedId(
                            CONTENT_URI.buildUpon().appendPath("latest").build().buildUpon().appendPath("single").build(),
                            id), day);
        }

        /**
         * Fits only URIs from the two "latest" builders. A URI with fewer segments makes get throw
         * IndexOutOfBoundsException.
         */
        public static String getGroupIdFromUri(Uri uri) {
            return uri.getPathSegments().get(2);
        }

        /**
         * Fits only URIs from buildLatestScheduleFromGroupDay, where segment 3 is the day.
         */
        public static String getGroupDayFromUri(Uri uri) {
            return uri.getPathSegments().get(3);
        }

        /**
         * For "single" URIs, segment 2 is the literal "single", so the group id sits at index 3.
         */
        public static String getGroupIdFromUriForSingleDay(Uri uri) {
            return uri.getPathSegments().get(3);
        }

        /**
         * Reads the day at index 4 of a URI from buildScheduleForSingleDay.
         */
        public static String getGroupDayFromUriSingleDay(Uri uri) {
            return uri.getPathSegments().get(4);
        }


    }

}
