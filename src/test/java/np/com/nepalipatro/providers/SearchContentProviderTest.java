/*
 * Tests the search suggestion provider through the resolver. Its type lookup accepts the
 * suggest-query path with or without a term and rejects the provider's own content URI. A query
 * with a Nepali term returns one English suggestion built from a stubbed calendar store. That
 * store goes into the Singleton's static instance and is cleared in finally, because static state
 * outlives the test.
 */
package np.com.nepalipatro.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.util.ArrayMap;

import java.util.Collections;
import java.util.List;

import np.com.nepalipatro.MyEventsFixture;
import np.com.nepalipatro.Singleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The event search provider, registered under the authority DayDetailsActivity queries. */
@RunWith(RobolectricTestRunner.class)
public class SearchContentProviderTest {

    @Test
    public void matchesSuggestQueriesWithOrWithoutATermOnly() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String base = "content://np.com.nepalipatro.search_suggestion_provider/search_suggest_query";
        assertEquals(SearchManager.SUGGEST_MIME_TYPE, resolver.getType(Uri.parse(base)));
        assertEquals(SearchManager.SUGGEST_MIME_TYPE, resolver.getType(Uri.parse(base + "/dashain")));
        // CONTENT_URI is not one of the matched suggest paths, so getType throws.
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(SearchContentProvider.CONTENT_URI));
    }

    @Test
    public void suggestsAnEventWhoseNameBeginsWithTheTerm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With the language set to en, the suggestion text comes out as the English name, Dashain,
        // although the query term is the Nepali one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("listPrefLanguage", "en").commit();
        // The real store needs the hidden reader: one made without its constructor answers instead.
        Object unsafe = ReflectionHelpers.getStaticField(Class.forName("sun.misc.Unsafe"), "theUnsafe");
        // allocateInstance builds the Singleton without running its constructor, and the
        // EventStore set into it is made the same way.
        Singleton singleton = (Singleton) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Singleton.class);
        ReflectionHelpers.setField(singleton, "dataStore", unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, EventStore.class));
        ReflectionHelpers.setStaticField(Singleton.class, "instance", singleton);
        try {
            Uri uri = Uri.parse("content://np.com.nepalipatro.search_suggestion_provider/search_suggest_query")
                    .buildUpon().appendPath("दशैं").build();
            Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
            assertTrue(cursor.moveToFirst());
            // The text is the English name joined by " - " to the stubbed days-left string.
            assertEquals("Dashain - 5 days left", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            // Only the single stubbed event matches, so there is one row.
            assertEquals(1, cursor.getCount());
        } finally {
            ReflectionHelpers.setStaticField(Singleton.class, "instance", null);
        }
    }

    /** One event, Dashain, on 10 Asoj of the current year 2083. */
    static class EventStore extends MyEventsFixture.ListStore {
        @Override
        public ArrayMap<String, String> getEvents() {
            // Keys are event ids as strings, and each value joins the Nepali and English names
            // with a tilde.
            ArrayMap<String, String> events = new ArrayMap<>();
            events.put("7", "दशैं~Dashain");
            return events;
        }

        @Override
        public List<String> getBsByEventId(int year, int id) {
            // Only year 2083 with event 7 has a date, so a lookup for any other year or id finds
            // none.
            return year == 2083 && id == 7 ? Collections.singletonList("10062083") : Collections.<String>emptyList();
        }

        @Override
        public int getBsCurrentYear() {
            return 2083;
        }

        @Override
        public String getAdByBs(String bsDate) {
            // This is a fixed answer whatever the BS date, and the days-left stub below ignores
            // its argument anyway.
            return "20261026";
        }

        @Override
        public String getDaysLeft(Context ctx, String ad_date) {
            return "5 days left";
        }
    }
}
