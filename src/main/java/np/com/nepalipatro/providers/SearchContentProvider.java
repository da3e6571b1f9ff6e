/*
 * Answers search-suggestion queries by matching the typed text against the calendar's event names
 * and returning one cursor row per dated occurrence. query loads the DataStore and its event map
 * once, on the first call, and keeps them in instance fields for later calls. Matching events are
 * looked up in three Bikram Sambat years: the current year, then the next, then the previous. Each
 * match is expanded into formatted BS/AD dates and a days-left text. The URI matcher is filled in
 * a static block before any call, and delete, insert and update always throw.
 */
package np.com.nepalipatro.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import java.util.List;

import np.com.nepalipatro.App;
import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.Utils;

public class SearchContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://np.com.nepalipatro.search_suggestion_provider/search");

    private static short[] shortKeyTable;

    private static int charOffset = (int)1435629649;
    private static int keyOffset = (int)76;
    private static int indexBase = (int)-517724177;
    /**
     * decodeString reads this table whenever it is non-null and falls back to shortKeyTable only
     * when it is null.
     */
    private static byte[] byteKeyTable = new byte[]{-35, -47, 43, 35, -41, 45, -46, -63, 33, 47, -42,
            37, -47, -34, (byte)46, -48, 34, -46, -60, 39, -43, 33, -63, 44, 34, -107, 111, 45, (byte)46,
            -61, 33, -41, 45, -37, 33, -37, 39, -112, (byte)17, 46, -36, -27, 110, -46, (byte)0};

    private static final String AUTHORITY = "np.com.nepalipatro.search_suggestion_provider";

    private static final int SEARCH_SUGGEST = 1;

    /**
     * The order of these columns must match the order of values in every addRow call in query,
     * because MatrixCursor fills its columns by position.
     */
    private static final String[] SEARCH_SUGGEST_COLUMNS = {
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_ICON_1,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA
    };

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Both fields stay unset until the first query; eventMap starts as an empty map so it is never
     * null before then.
     */
    private DataStore dataStore;
    private ArrayMap eventMap = new ArrayMap();
    static {
        // Both the bare suggestion path and any single segment below it map to the same code, so
        // query handles them alike.
        uriMatcher.addURI(decodeString((short)0, 517724177, (byte)-48, -1435629539, -31).intern(), "search_suggest_query", SEARCH_SUGGEST);
        uriMatcher.addURI(decodeString((short)0, 517724177, (byte)-48, -1435629539, -31).intern(), "search_suggest_query/*", SEARCH_SUGGEST);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Any URI the matcher does not recognise is rejected, not given a default type.
        switch (uriMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The last path segment is the typed text; lowering its case here and each event string
        // below makes the match case-insensitive.
        String query = uri.getLastPathSegment().toLowerCase();

        // The null check keeps the DataStore and event map from being reloaded on later queries.
        if (dataStore == null) {
            dataStore = ((App) getContext().getApplicationContext()).getDataStore();
            eventMap = dataStore.getEvents();
        }

        switch (uriMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                // The initial capacity is only a hint, and the cursor grows as rows are added.
                MatrixCursor cursor = new MatrixCursor(SEARCH_SUGGEST_COLUMNS, 1);



                // Shorter input returns the empty cursor with columns but no rows, so "da" yields
                // nothing while "das" searches.
                if(query.length() > 2) {
                    for (Object key : eventMap.keySet()) {
                        // This is a substring match over the whole stored value, so text in either
                        // language's name part can produce a hit.
                        int position = eventMap.get(key).toString().toLowerCase().indexOf(query.toLowerCase());
                        if (position >= 0) {

                            // The value holds the Nepali name before "~" and the other name after
                            // it; item[1] is read below, so a value without "~" would fail there.
                            String item[] = eventMap.get(key).toString().split("~");

                            // The map key must parse as an integer event id; each BS date returned
                            // for this year becomes its own row.
                            List<String> bsList = dataStore.getBsByEventId(dataStore.getBsCurrentYear(), Integer.parseInt(key.toString()));

                            if (bsList.size() > 0) {
                                for (String bs : bsList) {
                                    if (!bs.equals("")) {
                                        // The display language is checked again for each row, and
                                        // it picks which half of the split value is shown.
                                        String eventname = Utils.getLanguage(getContext()) == Constants.Languages.NEPALI ? item[0] : item[1];


                                        String ad = dataStore.getAdByBs(bs);
                                        // The AD date is derived from the BS one, so a row shows
                                        // both calendars, for example a BS date followed by " - "
                                        // and the AD date in "dd MMM yyyy" form.
                                        String formatteddate = dataStore.formatBs(getContext(), bs, "DD MONTH, YYYY DY") + " - " + dataStore.formatAd(ad, "dd MMM yyyy");


                                        // add new row to the cursor
                                        cursor.addRow(new String[]{String.valueOf(key), eventname + " - " + dataStore.getDaysLeft(getContext(), ad), formatteddate, dataStore.getDaysLeft(getContext(), ad), String.valueOf(key), bs});
                                    }
                                }
                            }

                        }
                    }

                    //next year search
                    for (Object key : eventMap.keySet()) {
                        int position = eventMap.get(key).toString().toLowerCase().indexOf(query.toLowerCase());
                        if (position >= 0) {

                            String item[] = eventMap.get(key).toString().split("~");

                            // Runs the same match again for next year's dates, so these rows
                            // follow every current-year row.
                            List<String> bsList = dataStore.getBsByEventId(dataStore.getBsCurrentYear()+1, Integer.parseInt(key.toString()));

                            if (bsList.size() > 0) {
                                for (String bs : bsList) {
                                    if (!bs.equals("")) {
                                        String eventname = Utils.getLanguage(getContext()) == Constants.Languages.NEPALI ? item[0] : item[1];


                                        String ad = dataStore.getAdByBs(bs);
                                        String formatteddate = dataStore.formatBs(getContext(), bs, "DD MONTH, YYYY DY") + " - " + dataStore.formatAd(ad, "dd MMM yyyy");


                                        // add new row to the cursor
                                        cursor.addRow(new String[]{String.valueOf(key), eventname + " - " + dataStore.getDaysLeft(getContext(), ad), formatteddate, dataStore.getDaysLeft(getContext(), ad), String.valueOf(key), bs});
                                    }
                                }
                            }

                        }
                    }






                    //last year search
                    for (Object key : eventMap.keySet()) {
                        int position = eventMap.get(key).toString().toLowerCase().indexOf(query.toLowerCase());
                        if (position >= 0) {

                            String item[] = eventMap.get(key).toString().split("~");

                            // The previous year's occurrences are added last, so they sit at the
                            // end of the suggestion list.
                            List<String> bsList = dataStore.getBsByEventId(dataStore.getBsCurrentYear()-1, Integer.parseInt(key.toString()));

                            if (bsList.size() > 0) {
                                for (String bs : bsList) {
                                    if (!bs.equals("")) {
                                        String eventname = Utils.getLanguage(getContext()) == Constants.Languages.NEPALI ? item[0] : item[1];


                                        String ad = dataStore.getAdByBs(bs);
                                        String formatteddate = dataStore.formatBs(getContext(), bs, "DD MONTH, YYYY DY") + " - " + dataStore.formatAd(ad, "dd MMM yyyy");


                                        // add new row to the cursor
                                        cursor.addRow(new String[]{String.valueOf(key), eventname + " - " + dataStore.getDaysLeft(getContext(), ad), formatteddate, dataStore.getDaysLeft(getContext(), ad), String.valueOf(key), bs});
                                    }
                                }
                            }

                        }
                    }



                }
                // The same cursor comes back whether or not any rows were added.
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
    /* decoding starts */
    // Builds a string backwards from the key table: each char is the previous one plus the xor-ed table entry.
    private static String decodeString(short shift, int index, byte xorKey, int charSeed, int lengthSeed) {
        StringBuilder strBuilder = new StringBuilder();
        // A sum of exactly -1 is a signal to read the length from the key table at indexBase +
        // index instead.
        int length = keyOffset + lengthSeed;
        boolean lengthFromTable = (length == -1);
        if (lengthFromTable) {
            if (byteKeyTable != null) {
                length = (byte)(byteKeyTable[indexBase + index] + keyOffset);
            } else {
                length = (short)(shortKeyTable[indexBase + index] + keyOffset);
            }
        }
        // A zero or negative length returns an empty string.
        if (length <= 0) {
            return strBuilder.toString();
        }
        // The last table entry that will be used; the loop walks downward from it, taking one
        // entry per character after the first. One is added when the length itself came from the
        // table.
        int tempIndex = index + length - 2 + indexBase + (lengthFromTable ? 1 : 0);
        // The first character comes straight from the seed, not from the table.
        char current = (char)(charOffset + charSeed);
        strBuilder.append(current);
        // Each table entry is shifted, narrowed to byte or short, XORed with xorKey and added to
        // the previous character, so every character depends on all the ones before it.
        for (int k = 1; k < length; k++) {
            if (byteKeyTable != null) {
                current = (char)(((byte)(byteKeyTable[tempIndex--] + shift) ^ xorKey) + current);
            } else {
                current = (char)(((short)(shortKeyTable[tempIndex--] + shift) ^ xorKey) + current);
            }
            strBuilder.append(current);
        }
        return strBuilder.toString();
    }

}
