/*
 * Shows a news link inside a web view that is set up and loaded only once the fragment becomes
 * visible to the user. onCreate reads the news id and link from the arguments and onCreateView
 * inflates the layout. Each visible hint schedules, 500 ms later, the web view setup: settings, a
 * client that keeps clicked links in the same view, a chrome client that forwards progress and
 * titles to the hosting NewsBrowserActivity, tracking, a scroll callback and finally the load. The
 * userVisible flag, shared with those callbacks, stops hidden pages from changing the host's title
 * or progress bar.
 */
package np.com.nepalipatro.news.fragments;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import np.com.nepalipatro.App;
import np.com.nepalipatro.R;
import np.com.nepalipatro.activity.NewsBrowserActivity;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.StringUtils;
import np.com.nepalipatro.views.ObservableWebView;

public class NewsBrowserFragment extends Fragment {
    private ObservableWebView webView;
    /**
     * Sent back to the host with each progress update so it can tell which page is reporting.
     */
    long newsId;
    private String link;
    /**
     * Last title the page reported; it starts empty so the host title is cleared until a page
     * supplies one.
     */
    String pageTitle = "";
    boolean userVisible;
    private View rootView;

    /**
     * Creates the fragment without arguments; unless the caller sets "news_id" and "link", link
     * stays null and newsId stays 0.
     */
    public static NewsBrowserFragment newInstance() {
        return new NewsBrowserFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            newsId = getArguments().getLong("news_id");
            link = getArguments().getString("link");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_browser, container, false);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (userVisible) {
            // The runnable reads rootView, so onCreateView has to have run before the 500 ms delay
            // ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Restores this page's title when the user returns to it, using the title
                    // stored by onReceivedTitle, or an empty title if none came yet.
                    if (getContext() != null) {
                        if (!StringUtils.isBlank(pageTitle)) {
                            ((NewsBrowserActivity) getContext()).setTitle(pageTitle);
                        } else
                            ((NewsBrowserActivity) getContext()).setTitle("");
                    }
                    // The whole setup runs again on every visible hint, so returning to this page
                    // reloads the link.
                    webView = rootView.findViewById(R.id.webview_news_browserfragment);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.getSettings().setDisplayZoomControls(false);
                    webView.setWebViewClient(new WebViewClient() {
                        // Pre-N callback. The explicit loadUrl keeps navigation inside this view;
                        // returning true stops the web view from loading the URL a second time.
                        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                            view.stopLoading();
                            view.loadUrl(url);
                            return true;
                        }
                        @TargetApi(Build.VERSION_CODES.N)
                        @Override
                        public boolean shouldOverrideUrlLoading(final WebView view,final WebResourceRequest request) {
                            // If reading or loading the request URL throws, a toast is shown and
                            // false is returned, so the web view handles the URL itself.
                            try {
                                final Uri url = request.getUrl();
                                view.stopLoading();
                                view.loadUrl(url+"");
                                return true;
                            } catch (Exception e) {
                                Toast.makeText(getContext(), getString(R.string.msg_something_snapped), Toast.LENGTH_LONG).show();
                            }
                            return false;
                        }
                    });
                    webView.setWebChromeClient(new WebChromeClient() {
                        public void onProgressChanged(WebView view, int progress) {
                            // Progress runs from 0 to 100 and is only forwarded while this page is
                            // the visible one.
                            if (userVisible)
                                if (getContext() != null)
                                    ((NewsBrowserActivity) getContext()).invalidateProgressStatus(progress, newsId);
                        }

                        @Override
                        public void onReceivedTitle(WebView view, String title) {
                            super.onReceivedTitle(view, title);
                            // Stored even while hidden, so the next visible hint can show the
                            // title at once.
                            pageTitle = title;
                            if (userVisible && !StringUtils.isBlank(title))
                                if (getContext() != null)
                                    ((NewsBrowserActivity) getContext()).setTitle(title);
                        }

                    });
                    try {
                        // The context is the activity, so the App comes from its application
                        // context; any exception here is swallowed and only skips tracking.
                        GTracker appTracker = new GTracker((App) getContext().getApplicationContext());
                        appTracker.sendScreenName("BROWSER");
                        appTracker = new GTracker((App) getContext().getApplicationContext());
                        appTracker.sendEvent("BROWSER", "VIEW", link);
                    } catch (Exception ignored) {

                    }
                    // Passes the current and previous vertical scroll offsets to the host, which
                    // can compare them to tell the scroll direction.
                    webView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                        @Override
                        public void onScroll(int l, int t, int oldl, int oldt) {
                            ((NewsBrowserActivity) getContext()).invalidateScroller(t, oldt);
                        }
                    });
                    // These headers go only with this first load; pages opened later through the
                    // client's loadUrl(url) are requested without them.
                    final Map<String, String> headers = new HashMap<>();
                    headers.put("Referer","http://calendar-app.example/apps/android");
                    webView.loadUrl(link, headers);
                }
            }, 500);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (webView != null) {
            // Frees the web view when the fragment leaves its activity; it is null if the page
            // never became visible.
            webView.destroy();
        }
    }
}
