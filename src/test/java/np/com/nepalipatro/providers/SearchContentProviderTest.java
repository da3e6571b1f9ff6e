package np.com.nepalipatro.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The event search provider, registered under the authority DayDetailsActivity queries. */
@RunWith(RobolectricTestRunner.class)
public class SearchContentProviderTest {

    @Test
    public void matchesSuggestQueriesWithOrWithoutATermOnly() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String base = "content://np.com.nepalipatro.search_suggestion_provider/search_suggest_query";
        assertEquals(SearchManager.SUGGEST_MIME_TYPE, resolver.getType(Uri.parse(base)));
        assertEquals(SearchManager.SUGGEST_MIME_TYPE, resolver.getType(Uri.parse(base + "/dashain")));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(SearchContentProvider.CONTENT_URI));
    }
}
