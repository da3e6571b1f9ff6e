/*
 * Screen listing recommended apps. On create it shows the list at once if a cached recommended.db
 * file exists, then always requests a fresh list. A successful response that passes ValidateData
 * is written over that file and the list is rebuilt. An Ads object owns the ad strip and follows
 * the activity's resume, pause and destroy calls.
 */
package np.com.nepalipatro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import np.com.nepalipatro.adapters.RecommendedRecyclerAdapter;
import np.com.nepalipatro.objects.Ads;
import np.com.nepalipatro.utils.FileIO;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.Utils;
import np.com.nepalipatro.utils.ValidateData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedApps extends AppCompatActivity
{

	private Ads ads;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommended_apps);

		// Toolbar
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		toolbar.setTitle(getString(R.string.recommended_apps));

		// With no cached file, the recycler stays empty until the download succeeds.
		if (Utils.isFileExsist(getApplicationContext().getApplicationInfo().dataDir + "/recommended.db"))
		{
			showContent();
		}

		download();

		// ads
		final LinearLayout ll = (LinearLayout) findViewById(R.id.ads);
		// ads must be built here, because onResume, onPause and onDestroy dereference it without a
		// null check.
		this.ads = new Ads(this, ll);
		this.ads.setAdsForex();
	}

	private void download()
	{
		HttpRequest request = new HttpRequest(getApplicationContext(), "https://calendar.example/apps/recommended", null);

		final Activity activity = this;

		// Failed requests and responses that fail validation are ignored, leaving the cached file
		// and the current list as they were.
		request.setOnResultsListener(new HttpRequest.OnResultsListener() {
			@Override
			public void updateUI(HttpRequest.Status status, Bundle results)
			{
				String responseText = results.getString("RESPONSE_TEXT", "");

				new StringBuilder().append("Status: ").append(status).append(" Result: ").append(responseText).toString();

				if (status == HttpRequest.Status.HTTP_SUCCESS && ValidateData.isValidJsonRecommended(responseText))
				{
					// The response replaces the cached copy, so the next launch can show it before
					// the network answers.
					FileIO.writeFile(activity.getApplicationInfo().dataDir + "/" + "recommended.db", responseText);
					showContent();
				}
			}
		});

		request.setOnProgressListener(new HttpRequest.OnProgressListener() {
			@Override
			public void update(long max, long value, boolean isUploading)
			{
			}
		});

		request.execute();
	}

	public static List<HashMap<String,String>> getData(Context context) {
		List<HashMap<String,String>> listData = new ArrayList<>();

		if ( Utils.isFileExsist(context.getApplicationInfo().dataDir + "/recommended.db") ) {
			try {
				JSONArray apps = new JSONArray(FileIO.readUtf8File(context.getApplicationInfo().dataDir + "/recommended.db"));
				for (int i = 0; i < apps.length(); i++) {
					JSONObject app = apps.getJSONObject(i);
					HashMap<String,String> item = new HashMap<>();
					Iterator<String> keys = app.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						item.put(key, app.optString(key));
					}
					listData.add(item);
				}
			} catch (JSONException e) {
			}
		}

		return listData;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A new adapter is set on each call, so calling it again after a download replaces the list
	 * rather than adding to it.
	 */
	private void showContent()
	{
		RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
		recycler.setLayoutManager(new LinearLayoutManager(this));
		recycler.setAdapter(new RecommendedRecyclerAdapter(this));
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Recommended-apps ads are set only when no ad view exists yet, so returning to the screen
		// keeps the existing ad.
		if (this.ads.getAdView() == null)
			this.ads.setAdsRecommendedApps();

		this.ads.resume();
	}

	@Override
	public void onPause()
	{
		this.ads.pause();
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		this.ads.destroy();
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
