/*
 * Caches panchanga text per date in a small SQLite database, in Nepali and English plus a second
 * pair of text_dd columns. Every insert and read first trims the table to its newest rows by id.
 * The limit comes from the app's remote config value INIT_PANCHANGA_CACHE_COUNT. Reads return the
 * column for the current app language, or an empty string when the date is not present exactly
 * once.
 */
package np.com.nepalipatro.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import np.com.nepalipatro.App;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.Utils;

public class PanchangaDBHelper extends SQLiteOpenHelper {

    /**
     * Used to reach the App instance for remote config and to read the current language on each
     * lookup. Its application context must be an App, or the cast in trimCache fails.
     */
    private Context appContext;

    public PanchangaDBHelper(Context context) {
        // Version 2 added text_ddnp and text_dden. onCreate already includes them, so onUpgrade
        // only matters for databases created at version 1.
        super(context, ".panchanga.db", null, 2);
        appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE `panchanga` (" +
                        "id integer PRIMARY KEY AUTOINCREMENT NOT NULL," +
                        "`date`\tTEXT NOT NULL," +
                        "`text_np`\tTEXT NOT NULL," +
                        "`text_en`\tTEXT," +
                        "`text_ddnp`\tTEXT," +
                        "`text_dden`\tTEXT" +
                        ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // added ddnp and dden on the schema. alter them.
        if (oldVersion < 2) {
            String sql1 = "ALTER TABLE `panchanga` ADD COLUMN " +
                    "text_ddnp TEXT";
            // Each ALTER is tried on its own, so one failing, for example because the column
            // already exists, does not stop the other.
            try {
                db.execSQL(sql1);
            } catch (Exception ex) {
                // Ignore the failure and continue with the upgrade.
            }

            String sql2 = "ALTER TABLE `panchanga` ADD COLUMN " +
                    "text_dden TEXT";
            try {
                db.execSQL(sql2);
            } catch (Exception ex) {
                // Ignore the failure and continue with the upgrade.
            }
        }
    }

    /**
     * Trims first, so the new row is added on top of the retained set. Duplicate dates are not
     * prevented, and a duplicated date makes get and getdd return an empty string.
     */
    public long insert(String date, String text_np, String text_en, String text_ddnp, String text_dden) {
        trimCache();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", date);
        contentValues.put("text_np", text_np);
        contentValues.put("text_en", text_en);
        contentValues.put("text_ddnp", text_ddnp);
        contentValues.put("text_dden", text_dden);
        return db.insert("panchanga", null, contentValues);
    }

    public void delete(String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("panchanga", "date = ?", new String[] {String.valueOf(date)});
    }

    /**
     * Deletes rows whose id is below the smallest of the newest N ids. Example: N = 3 with ids 1
     * to 5 keeps 5, 4 and 3 and deletes 1 and 2. With fewer than N rows the minimum is the oldest
     * id, so nothing is removed. With N = 0 the minimum is NULL, the comparison is never true, and
     * nothing is removed.
     */
    private void trimCache() {
        SQLiteDatabase db = this.getWritableDatabase();
        String maxLimit = "(SELECT min(id) from (SELECT id FROM (select id from panchanga order by id desc) a LIMIT " + ((App) appContext.getApplicationContext()).getRemoteConfig().getLong("INIT_PANCHANGA_CACHE_COUNT") + ") b)";
        db.delete("panchanga", "id < " + maxLimit, null);
    }

    public String get(String date) {
        trimCache();
        String text = "";
        Cursor res = this.getReadableDatabase().rawQuery(
                "SELECT text_np, text_en FROM panchanga where date = ?", new String[] {String.valueOf(date)}
        );
        if (res.getCount() == 1) {
            res.moveToFirst();
            // Any language other than English reads the Nepali column.
            text = Utils.getLanguage(appContext) == Constants.Languages.ENGLISH
                    ? res.getString(res.getColumnIndex("text_en"))
                    : res.getString(res.getColumnIndex("text_np"));
        }
        res.close();
        return text;
    }

    /**
     * Same lookup as get, over text_ddnp and text_dden. getString returns null for a NULL column,
     * so rows inserted without these values give null rather than an empty string.
     */
    public String getdd(String date) {
        trimCache();
        String text = "";
        Cursor res = this.getReadableDatabase().rawQuery(
                "SELECT text_ddnp, text_dden FROM panchanga where date = ?", new String[] {String.valueOf(date)}
        );
        if (res.getCount() == 1) {
            res.moveToFirst();
            text = Utils.getLanguage(appContext) == Constants.Languages.ENGLISH
                    ? res.getString(res.getColumnIndex("text_dden"))
                    : res.getString(res.getColumnIndex("text_ddnp"));
        }
        res.close();
        return text;
    }

}
