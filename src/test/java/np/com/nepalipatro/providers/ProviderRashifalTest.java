/*
 * Checks the rashifal content provider together with the loader's bookkeeping over it. Inserts
 * through the resolver raise the loader's max identity and take a type off its invalid list only
 * when that entry's todate is still ahead. Queries return the stored column by type, and deleting
 * by type reverses both the identity and the invalid list.
 */
package np.com.nepalipatro.providers;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.Arrays;

import np.com.nepalipatro.App;
import np.com.nepalipatro.loaders.DataLoaderRashifal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderRashifalTest {

    @Test
    public void entriesAreStoredCountedCheckedForValidityAndDeletedByType() {
        App app = (App) RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        DataLoaderRashifal loader = app.getDataLoader().getRashifal();
        // A fresh database has no rows, so all four types count as invalid.
        assertEquals(0, loader.getMaxIdentity());
        assertEquals(Arrays.asList("D", "W", "M", "Y"), loader.getInvalids());

        insert(resolver, "D", "2999-12-31");
        insert(resolver, "W", "2000-01-01");
        assertEquals(2, loader.getMaxIdentity());
        // W stays invalid because its todate of 2000-01-01 is past, while D's 2999-12-31 still
        // lies ahead.
        assertEquals(Arrays.asList("W", "M", "Y"), loader.getInvalids());

        Cursor cursor = resolver.query(ProviderRashifal.CONTENT_URI_RASHIFAL, new String[]{"leo"}, "type=?", new String[]{"D"}, null);
        cursor.moveToFirst();
        assertEquals("D leo", cursor.getString(0));
        cursor.close();

        // As the loader replaces an entry: the stored one of its type goes first.
        assertEquals(1, resolver.delete(ProviderRashifal.CONTENT_URI_RASHIFAL, "type=?", new String[]{"D"}));
        // With D's row gone the identity drops from 2 to 1, and D turns invalid again.
        assertEquals(1, loader.getMaxIdentity());
        assertEquals(Arrays.asList("D", "W", "M", "Y"), loader.getInvalids());
    }

    private static void insert(ContentResolver resolver, String type, String todate) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("leo", type + " leo");
        values.put("todate", todate);
        resolver.insert(ProviderRashifal.CONTENT_URI_RASHIFAL, values);
    }
}
