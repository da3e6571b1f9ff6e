/*
 * The in-app browser: shows the page of the "link" extra in a WebView under a toolbar with a
 * loading bar; the toolbar shows the page title, back goes back in the page history first.
 */
package np.com.nepalipatro.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import np.com.nepalipatro.R;

public class BrowserActivity extends BaseActivity
{
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		progressBar = (ProgressBar) findViewById(R.id.progressBarWebView);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links inside the page stay in this browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTitle(title);
			}
		});

		String link = getIntent().getStringExtra("link");
		if (link != null) {
			webView.loadUrl(link);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy()
	{
		webView.destroy();
		super.onDestroy();
	}
}
