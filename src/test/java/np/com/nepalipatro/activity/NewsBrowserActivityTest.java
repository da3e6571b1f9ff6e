package np.com.nepalipatro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import np.com.nepalipatro.App;
import np.com.nepalipatro.Backend;
import np.com.nepalipatro.R;
import np.com.nepalipatro.models.DaoSession;
import np.com.nepalipatro.news.DataLoaderNews;
import np.com.nepalipatro.news.MainActivity;
import np.com.nepalipatro.news.entities.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A feed opened on Wi-Fi from the news screen goes to the in-app browser, which counts the view on
 * the backend stand-in, loads the link with the Referer header and marks the feed read once the
 * page is past 70%.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w600dp-h3000dp")
public class NewsBrowserActivityTest {

    private final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void aFeedOpenedOnWifiIsCountedLoadedAndMarkedReadPast70Percent() throws Exception {
        File data = Backend.start();
        DaoSession dao = app.getDaoSession();
        dao.getConfigurationDao().insert(new Configuration(null, 1L));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        MainActivity news = Robolectric.buildActivity(MainActivity.class).setup().get();
        DataLoaderNews loader = app.getDataLoader().getNews();
        for (int i = 0; i < 600 && loader.isDownloading; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((RecyclerView) news.findViewById(R.id.rv_categorized_news)).getChildAt(0).performClick();
        Intent intent = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101L, intent.getLongExtra("news_id", -1));

        File views = new File(data, "news_views.log");
        int counted = read(views).length();
        NewsBrowserActivity browser = Robolectric.buildActivity(NewsBrowserActivity.class, intent).setup().get();
        for (int i = 0; i < 600 && read(views).length() == counted; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("101\n", read(views).substring(counted));

        // The page sets its web view up half a second after it becomes visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        WebView web = (WebView) browser.findViewById(R.id.webview_news_browserfragment);
        assertEquals("https://news.example/story/101", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://calendar-app.example/apps/android", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 70);
        dao.clear();
        assertFalse(dao.getFeedDao().load(101L).getIs_read());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 71);
        dao.clear();
        assertTrue(dao.getFeedDao().load(101L).getIs_read());
    }

    private static String read(File f) throws Exception {
        return !f.isFile() ? "" : new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
