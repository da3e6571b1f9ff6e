/*
 * Fetches records from a web service and stores them through the rashifal content provider; each
 * record has a type, title, author, language, date and one column per zodiac sign. execute picks
 * what to fetch: every type on an initial load, otherwise only the types the provider reports with
 * status 0. startDownload sets the shared isDownloading flag and attaches two callbacks to the
 * request: RashifalWriter parses the JSON body with Gson and replaces rows per type in one batch,
 * and the results callback clears the flag and passes the status to every registered listener.
 * Downloads should be started through execute, because only execute checks the flag.
 */
package np.com.nepalipatro.loaders;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import np.com.nepalipatro.providers.ProviderRashifal;
import np.com.nepalipatro.utils.Debug;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.ValidateData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoaderRashifal {

    /**
     * Set true in startDownload and false in the results callback. While it is true, execute
     * returns at once, so a second call during a download is dropped rather than queued.
     */
    public Boolean isDownloading = false;
    /**
     * Raw list of OnLoadCompleteListener objects. add does not check for duplicates, so a listener
     * registered twice is called twice per download.
     */
    private final ArrayList listeners = new ArrayList();
    Context context;

    public DataLoaderRashifal(Context context) {
        this.context = context;
    }

    /**
     * Asks the provider for COUNT(type) under the alias cnt and returns that single value. It
     * returns 0 when the resolver gives back a null cursor or a cursor with no first row.
     */
    public int getMaxIdentity() {

        Cursor cursor = context.getContentResolver().query(
                ProviderRashifal.CONTENT_URI_RASHIFAL,
                new String[]{"COUNT(type) AS cnt"},
                null,
                null,
                null);

        if (cursor == null) {
            return 0;
        }

        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("cnt"));
        }
        cursor.close();
        return count;
    }

    /**
     * Collects the type of each row whose status column is 0, in cursor order. The list is empty
     * when the cursor is null or when no row has status 0.
     */
    public List<String> getInvalids() {
        List<String> list = new ArrayList();
        Cursor cursor = this.context.getContentResolver().query(
                ProviderRashifal.CONTENT_URI_RASHIFAL_INVALIDS,
                null,
                null,
                null,
                null);

        if (cursor == null) {
            return list;
        }

        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex("status")) == 0) {
                list.add(cursor.getString(cursor.getColumnIndex("type")));
            }
        }
        cursor.close();

        return list;
    }

    public void execute(Boolean isInitial) {
        if (isDownloading) {
            return;
        }

        // An initial load always requests the fixed path ending in DWMY, whatever the provider
        // currently holds.
        if (isInitial) {
            startDownload("https://app-service.example/rashifal/getv5/type/DWMY");
        } else {
            // The invalid types are joined with no separator, so types D and M give a path ending
            // in /type/DM. This works only if each type is a code that can be joined directly like
            // this.
            StringBuilder sb = new StringBuilder();
            List<String> invalids = this.getInvalids();
            if (invalids.size() > 0) {
                for (String type : invalids) {
                    sb.append(type);
                }
                startDownload("https://app-service.example/rashifal/getv5/type/" + sb.toString());
            } else {
                // There is nothing to fetch, so no request starts and no listener is called in
                // this case.
                isDownloading = false;
            }
        }
    }

    private void startDownload(String url) {

        // Set before the request is built, so a call to execute made while this request is running
        // returns early.
        isDownloading = true;

        final HttpRequest request = new HttpRequest(this.context, url, null);
        request.appendAppInfo(true);

        // The writer keeps the request so it can change the request's status when storing the
        // response fails.
        request.setOnBackgroundWorkListener(new RashifalWriter(this, request));

        request.setOnResultsListener(new HttpRequest.OnResultsListener() {
            @Override
            public final void updateUI(HttpRequest.Status status, Bundle result) {
                // The flag is cleared before listeners run, so a listener can call execute again
                // and start the next download.
                isDownloading = false;
                for (int i = 0; i < listeners.size(); i++)
                    ((DataLoaderRashifal.OnLoadCompleteListener) listeners.get(i)).action(status);
            }
        });

        request.execute();
    }

    public interface OnLoadCompleteListener {
        void action(HttpRequest.Status status);
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice needs two
     * removals.
     */
    public void removeOnLoadListener(OnLoadCompleteListener listener) {
        this.listeners.remove(listener);
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Turns a successful HTTP response into provider rows. It uses the loader's context to reach
     * the content resolver.
     */
    private static final class RashifalWriter implements HttpRequest.OnBackgroundWorkListener {
        private static boolean enabled = true;
        private static int seed = 83;
        private static char[] table = {};
        private static boolean checked = true;
        private static int slot = 0;
        private static int cursor = 1;
        private DataLoaderRashifal loader;
        private HttpRequest request;

        RashifalWriter(DataLoaderRashifal rashifal, HttpRequest request) {
            this.loader = rashifal;
            this.request = request;
        }

        @Override
        public final void performWork(HttpRequest.Status status, String result) {
            // For any status other than HTTP_SUCCESS, nothing is parsed or written and the status
            // is left unchanged.
            if (status != HttpRequest.Status.HTTP_SUCCESS) {
                return;
            }
            int index = cursor + 53;
            slot = index % 128;
            // A body that is not valid JSON is ignored without changing the status.
            if (!ValidateData.isJSONValid(result)) {
                return;
            }
            index = cursor + 25;
            slot = index % 128;
            try {
                JSONArray jArray = (JSONArray) new JSONObject(result).get("");
                Type type = new RashifalListType(this).getType();

                List<ProviderRashifal.RashifalObj> rListObj = new Gson().fromJson(jArray.toString(), type);

                // For each record, a delete of existing rows with the same type is queued before
                // its insert. A repeated download therefore replaces rows instead of adding more.
                // If one response holds two records with the same type, the second delete removes
                // the first insert, so only the last record is kept.
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                for (ProviderRashifal.RashifalObj currentRashifalObj : rListObj) {
                    operations.add(ContentProviderOperation.newDelete(ProviderRashifal.CONTENT_URI_RASHIFAL)
                            .withSelection("type=?", new String[]{currentRashifalObj.type}).build());
                    operations.add(ContentProviderOperation.newInsert(ProviderRashifal.CONTENT_URI_RASHIFAL)
                            .withValue("type", currentRashifalObj.type)
                            .withValue("title", currentRashifalObj.title)
                            .withValue("author", currentRashifalObj.author)
                            .withValue("lang", currentRashifalObj.lang)
                            .withValue("aries", currentRashifalObj.aries)
                            .withValue("taurus", currentRashifalObj.taurus)
                            .withValue("gemini", currentRashifalObj.gemini)
                            .withValue("cancer", currentRashifalObj.cancer)
                            .withValue("", currentRashifalObj.leo)
                            .withValue("virgo", currentRashifalObj.virgo)
                            .withValue("libra", currentRashifalObj.libra)
                            .withValue("scorpio", currentRashifalObj.scorpio)
                            .withValue("sagittarius", currentRashifalObj.sagittarius)
                            .withValue("capricorn", currentRashifalObj.capricorn)
                            .withValue("aquarius", currentRashifalObj.aquarius)
                            .withValue("pisces", currentRashifalObj.pisces)
                            .withValue("todate", currentRashifalObj.todate)
                            .build());
                }

                // The deletes and inserts are applied together in one applyBatch call.
                // notifyChange runs only if the batch succeeds; it passes no observer and
                // syncToNetwork false.
                try {
                    this.loader.context.getContentResolver().applyBatch(decodeBytes(new byte[]{}).intern(), operations);

                    this.loader.context.getContentResolver().notifyChange(ProviderRashifal.CONTENT_URI_RASHIFAL, null, false);
                } catch (Exception e) {
                    // The status becomes HTTP_OTHERS only when Debug.DEBUG is set; otherwise a
                    // failed batch leaves the success status in place.
                    if (Debug.DEBUG) {
                        this.request.setStatus(HttpRequest.Status.HTTP_OTHERS);
                        return;
                    }
                    return;
                }
            } catch (JSONException e) {
                // A JSON error while reading the body is handled the same way as a failed batch:
                // the status changes only in debug builds.
                if (Debug.DEBUG) {
                    this.request.setStatus(HttpRequest.Status.HTTP_OTHERS);
                    return;
                }
                return;
            }
        }

        // Rebuilds an embedded string by looking each index up in the character table, last index first
        private static String decodeBytes(byte[] bytes) {
            try {
                char[] table = RashifalWriter.table;
                int seed = RashifalWriter.seed;
                if (enabled) {
                    char[] toReturn = new char[36];
                    int index = slot + 49;
                    cursor = index % 128;
                    for (int i = 0; i < 36; i++) {
                        toReturn[i] = (char) (table[bytes[35 - i] + 127] - seed);
                        index = slot + 67;
                        cursor = index % 128;
                    }
                    return new String(toReturn);
                }

                if (checked) {
                    char[] indices = null;
                    char[] toReturn = new char[indices.length];
                    int index = slot + 115;
                    cursor = index % 128;
                    for (int i = 0; i < toReturn.length; i++) {
                        toReturn[i] = (char) (table[indices[(toReturn.length - 1) - i] - 127] - seed);
                        index = slot + 75;
                        cursor = index % 128;
                    }
                    return new String(toReturn);
                }

                int[] indices = null;
                char[] toReturn = new char[indices.length];
                int index = slot + 93;
                cursor = index % 128;
                for (int i = 0; i < toReturn.length; i++) {
                    toReturn[i] = (char) (table[indices[(toReturn.length - 1) - i] - 127] - seed);
                    index = slot + 49;
                    cursor = index % 128;
                }
                return new String(toReturn);
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        /**
         * Thanks to the unchecked generic cast, any Throwable, including a checked one, can leave
         * decodeBytes without a throws clause. Because the cast is erased, the original object is
         * thrown unchanged.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }

        /**
         * Subclassing TypeToken keeps the generic argument List<RashifalObj> at runtime, so Gson
         * builds RashifalObj elements instead of generic maps.
         */
        private static final class RashifalListType extends TypeToken<List<ProviderRashifal.RashifalObj>> {
            private RashifalWriter outer;

            RashifalListType(RashifalWriter outer) {
                super();
                this.outer = outer;
            }
        }
    }
}
