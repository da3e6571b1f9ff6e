package np.com.nepalipatro.objects;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Banner ads of a screen, placed in the screen's ad container. The ad service is not part of this
 * build: no ad is ever loaded or shown, getAdView stays null and every call returns quietly.
 */
public class Ads {

    public Ads(Activity activity, LinearLayout container) {
    }

    /**
     * Would fetch and store the remote ad configuration; there is none to fetch.
     */
    public static void downloadAndSaveConfig(Activity activity) {
    }

    /**
     * The ad view shown in the container, or null while none is shown (always, here).
     */
    public View getAdView() {
        return null;
    }

    public void setAdsToday() {
    }

    public void setAdsCalendar() {
    }

    public void setAdsConversion() {
    }

    public void setAdsDayDetails() {
    }

    public void setAdsSait() {
    }

    public void setAdsForex() {
    }

    public void setAdsRecommendedApps() {
    }

    public void setAdsBlog() {
    }

    public void setAdsBlogDetail() {
    }

    public void setAdsNewsRead() {
    }

    public void setAdsNewsWebView() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
