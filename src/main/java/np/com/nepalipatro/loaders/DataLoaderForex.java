/*
 * Downloads the day's foreign exchange rates and stores them through ProviderForex as one master
 * row per date plus one detail row per currency. execute() builds the dated URL. Its background
 * callback validates and parses the JSON, replaces any master row for the response date, and
 * inserts detail rows linked by the new row's id. The results callback then clears isDownloading
 * and calls every registered listener in order. isTimeToFetch() and getMaxIdentity() query the
 * same table so callers can decide whether to call execute(). Every method except the listener
 * ones needs the Context constructor, because the no-argument constructor leaves context null.
 */
package np.com.nepalipatro.loaders;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import np.com.nepalipatro.App;
import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.providers.ProviderForex;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.Utils;
import np.com.nepalipatro.utils.ValidateData;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataLoaderForex {
    /**
     * Set by execute() before the request starts and cleared only in the results callback, so a
     * second execute() while a request is pending does nothing.
     */
    public Boolean isDownloading = false;
    Context context;
    /**
     * Raw list of OnLoadCompleteListener; a listener added twice is called twice.
     */
    private final ArrayList listeners = new ArrayList();

    // Character table and offset used by decode()
    private static char[] charTable = {};
    private static int charOffset = 82;

    public interface OnLoadCompleteListener {
        void action(HttpRequest.Status status);
    }

    public DataLoaderForex(Context ctx) {
        this.context = ctx;
    }

    public DataLoaderForex() {
    }

    /**
     * Returns the number of forex master rows (COUNT(id)), not a largest id, or 0 when the query
     * yields no cursor or no row.
     */
    public int getMaxIdentity() {
        int maxId = 0;

        final String[] PROJECTION = new String[]{"COUNT(id) AS cnt"};

        Cursor cursor = context.getContentResolver().query(ProviderForex.CONTENT_URI_FOREX, PROJECTION, null, null, null);

        if (cursor == null) {
            return maxId;
        }

        if (cursor.moveToFirst()) {
            maxId = cursor.getInt(cursor.getColumnIndex("cnt"));
        }

        cursor.close();

        return maxId;
    }

    /**
     * Returns false once a master row exists whose fordate starts with today's AD date in
     * yyyy-MM-dd form. Comparing only the first 10 characters lets stored values that carry a time
     * part still match. A null cursor counts as no data, so the answer is true.
     */
    public Boolean isTimeToFetch() {


        String currentDate = Utils.getCurrentADDate("yyyy-MM-dd");

        final String[] PROJECTION = new String[]{"COUNT(id) AS cnt"};
        final String SELECTION = "substr(fordate, 1, 10) = ?";
        final String[] SELECTION_ARGS = new String[]{currentDate};

        Cursor cursor = context.getContentResolver().query(ProviderForex.CONTENT_URI_FOREX, PROJECTION, SELECTION, SELECTION_ARGS, null);

        if (cursor == null) {
            return true;
        }

        int cnt = 0;

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            cnt = cursor.getInt(cursor.getColumnIndex("cnt"));
        }

        cursor.close();


        if (cnt > 0)
            return false;

        return true;
    }

    /**
     * A null forex_date means today: the current BS date is converted to AD and formatted as
     * yyyy-MM-dd. The context must be the App instance because of the cast below.
     */
    public void execute(String forex_date) {

        if (isDownloading)
            return;

        isDownloading = true;

        DataStore ds = ((App) context).getDataStore();
        String forex_url = "";
        if (forex_date == null) {
            forex_date = ds.formatAd(ds.getAdByBs(ds.getBsCurrentDate()), "yyyy-MM-dd");
        }
        forex_url += "https://calendar.example/forex/getv4/" + "dt/" + forex_date;

        final HttpRequest hr = new HttpRequest(context, forex_url, null);
        hr.appendAppInfo(true);

        hr.setOnBackgroundWorkListener(new HttpRequest.OnBackgroundWorkListener() {
            @Override
            public void performWork(HttpRequest.Status status, String response) {
                if (status == HttpRequest.Status.HTTP_SUCCESS) {

                    // Invalid JSON ends the work with nothing deleted or written.
                    if (!ValidateData.isValidJsonForex(response))
                        return;

                    try {
                        JSONObject resp = new JSONObject(response);
                        JSONArray respArr = (JSONArray) resp.get("data");

                        Gson gson = new Gson();
                        Type t = new TypeToken<List<ProviderForex.Details>>() {
                        }.getType();
                        List<ProviderForex.Details> detailsList = gson.fromJson(respArr.toString(), t);

                        // Removing rows for the response date before inserting makes a repeated
                        // download for that date replace the old master row instead of adding
                        // another.
                        context.getContentResolver().delete(ProviderForex.CONTENT_URI_FOREX, "fordate= ?", new String[]{resp.getString("date")});

                        ContentValues values = new ContentValues();
                        values.put("source", resp.getString("source"));
                        values.put("source_url", resp.getString("source_url"));
                        values.put("fordate", resp.getString("date"));

                        Uri uri = context.getContentResolver().insert(ProviderForex.CONTENT_URI_FOREX, values);

                        if (uri == null) {
                            return;
                        }

                        // The new master row's id comes from the last path segment of the returned
                        // URI, and a non-numeric segment throws into the catch below. The id
                        // becomes pid on every detail row, which is why the master insert must
                        // come first.
                        long insertId = Integer.parseInt(uri.getLastPathSegment());

                        if (insertId > 0) {
                            // An empty data array leaves only the master row.
                            if (detailsList.size() <= 0) {
                                return;
                            }

                            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

                            for (int i = 0; i < detailsList.size(); i++) {
                                ProviderForex.Details det = detailsList.get(i);

                                // Buying and selling are stored as strings built by concatenation
                                // with an empty string.
                                operations.add(ContentProviderOperation.newInsert(ProviderForex.CONTENT_URI_FOREX_DETAILS)
                                        .withValue("pid", insertId)
                                        .withValue("code", det.code)
                                        .withValue("name", det.currency)
                                        .withValue("unit", det.unit)
                                        .withValue("type", det.type)
                                        .withValue("buying", "" + det.buying)
                                        .withValue("selling", "" + det.selling)
                                        .build());
                            }

                            // All detail inserts go in one applyBatch call, whose first argument
                            // is the provider authority, here built by decode().
                            context.getContentResolver().applyBatch(decode(new byte[]{}).intern(), operations);

                        } else {
                            return;
                        }

                    } catch (Exception e) {
                        // Any parse, insert or batch failure marks the request HTTP_OTHERS instead
                        // of leaving its success status.
                        hr.setStatus(HttpRequest.Status.HTTP_OTHERS);
                        return;
                    }
                }

            }
        });

        hr.setOnResultsListener(new HttpRequest.OnResultsListener() {
            @Override
            public void updateUI(HttpRequest.Status status, Bundle bundle) {
                // Cleared before notifying so a listener may call execute() again at once.
                isDownloading = false;

                for (int i=0; i<listeners.size(); i++)
                {
                    OnLoadCompleteListener listener = (OnLoadCompleteListener)listeners.get(i);
                    listener.action(status);
                }

            }
        });


        hr.execute();

    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener loadCompleteListener) {
        listeners.add(loadCompleteListener);
    }

    /**
     * Removes one occurrence of the listener; a listener that was never added is ignored.
     */
    public void removeOnLoadListener(OnLoadCompleteListener loadCompleteListener)
    {
        listeners.remove(loadCompleteListener);
    }

    // Rebuilds a 33-character string by looking up each index, in reverse order, in the character table
    private static String decode(byte[] indices) {
        char[] decoded = new char[33];
        for (int i = 0; i < 33; i++) {
            // Output position i reads indices[32 - i], so the last byte gives the first character:
            // for i = 0 it reads indices[32], and for i = 32 it reads indices[0]. Adding 127
            // shifts the signed byte before the table lookup.
            decoded[i] = (char) (charTable[indices[32 - i] + 127] - charOffset);
        }
        return new String(decoded);
    }

}
