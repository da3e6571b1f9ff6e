package np.com.nepalipatro.utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks that server responses and cached files have the JSON shape their readers parse, before
 * they are stored or parsed.
 */
public class ValidateData {

    /**
     * True for a JSON object or a JSON array.
     */
    public static boolean isJSONValid(String text) {
        return toObject(text) != null || isArray(text);
    }

    /**
     * The version check answer: an object with vname, vcode and vdb.
     */
    public static boolean isValidJsonAppVersion(String text) {
        JSONObject object = toObject(text);
        return object != null && object.has("vname") && object.has("vcode") && object.has("vdb");
    }

    /**
     * A JSON object with at least one member. The forex answer (date, source, source_url and the
     * data array) passes, and so does the year-keyed suva sait data that SuvaSaitFragment checks
     * with it, so no forex member is required here; DataLoaderForex reads them inside its own
     * try.
     */
    public static boolean isValidJsonForex(String text) {
        JSONObject object = toObject(text);
        return object != null && object.length() > 0;
    }

    /**
     * The recommended apps: a JSON array.
     */
    public static boolean isValidJsonRecommended(String text) {
        return isArray(text);
    }

    private static boolean isArray(String text) {
        if (text == null) {
            return false;
        }
        try {
            new JSONArray(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The suva sait data: an object keyed by BS year whose values are objects.
     */
    public static boolean isValidJsonSuvaSait(String text) {
        JSONObject object = toObject(text);
        if (object == null || object.length() == 0) {
            return false;
        }
        Iterator<String> years = object.keys();
        while (years.hasNext()) {
            if (object.optJSONObject(years.next()) == null) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject toObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
