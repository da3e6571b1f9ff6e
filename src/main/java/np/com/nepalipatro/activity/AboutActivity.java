package np.com.nepalipatro.activity;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import np.com.nepalipatro.App;
import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.R;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.Utils;

public class AboutActivity extends BaseActivity
{
	private final String APP_DESCRIPTION = "We are a team of socially conscious, energetic and young " +
			"professionals with an enthusiasm to contribute towards the Nepalese society. " +
			"The overwhelming users in our facebook application - 'Sample Calendar' and the heart touching feedback mails we received were the motivation behind this social work. " +
			"Lets make this an endeavor to serve where your small contribution can make a huge difference in promoting Nepal further. " +

			"\r\n\r\n" +

			"It was just an application made out of fun when we started Sample Calendar (as an application in facebook) - but when the usability aspect of the application became apparent, as Nepali users staying abroad found it easy and handy to remember certain important events and days because of the Nepali date displayed, we were energiized to make it a full-fledged application and improve it further to enhance its services." +

			"\r\n\r\n" +

			"We intend to improve this application for a social cause. " +
			"Nepali dates, events and festivals be remembered and promoted using this tool - " +
			"so we envision this application not only as a static calendar but an interactive tool where user themselves can contribute to the Nepalese society by providing information on Nepalese events/festivals or by organising events and promoting them." +

			"\r\n\r\n" +

			"Hope we have been able to touch the lives of many. " +
			"In the days to come, we hope our small effort will flourish in a way every Nepali users will help us promote our work in the whole world.";


	private final String APP_DESCLAIMER = "This application is available on an 'as is' basis. We have compiled the information from various sources. " +
			"Hence, we cannot guarantee the accuracy, adequacy, " +
			"completeness or availability of any information and is not responsible for any errors or omissions " +
			"or for the results obtained from the use of the information provided. " +
			"In no event shall samplecalendar be liable for any direct, indirect, " +
			"special or consequential damages in connection with the use of " +
			"the data/information contained herein.";

	private final String[] APP_CONTRIBUTERS = {
			"Alex Doe (alex.doe@mail.example)",
			"Sam Roe (sam.roe@mail.example)",
			"Chris Poe (chris.poe@mail.example)",
			"Jamie Loe (jamie.loe@mail.example)"

	};

	private final String[] SPECIAL_THANKS = {"Asst. Prof. Robin Hale (PhalitJyotishacharya)", "Taylor Reed", "Jordan Lake", "Casey Hill", "Morgan Dale", "Riley Stone"};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_aboutnp);

		// A screen size of zero or less from Utils.getScreenSize locks this screen to portrait;
		// larger sizes keep the default orientation.
		if (Utils.getScreenSize(this) <= 0 ) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Failures while enabling the home button are swallowed, so the screen still opens, only
		// without the up arrow.
		try
		{
			if (getSupportActionBar() != null)
			{
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}
		catch (Exception ex)
		{

		}

		toolbar.setTitle(getString(R.string.about_us));

		// The data store is used only for the database version shown in the version line.
		DataStore ds = ((App) getApplicationContext()).getDataStore();

		PackageInfo pInfo = null;

		PackageManager manager = this.getPackageManager();

		try
		{
			// pInfo stays null when the package is not found, which selects the "Version: N/A"
			// text below.
			pInfo = manager.getPackageInfo(this.getPackageName(), 0);

		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		TextView version = (TextView) findViewById(R.id.textViewAboutVersion);
		TextView description = (TextView) findViewById(R.id.textViewAboutDescription);
		TextView disclaimer = (TextView) findViewById(R.id.textViewAboutDisclaimer);
		TextView copyright = (TextView) findViewById(R.id.textViewCopyright);
		ListView contributors = (ListView) findViewById(R.id.listViewAboutContributors);
		ListView specialThanks = (ListView) findViewById(R.id.listViewAboutSpecialThanks);

		if (pInfo != null)
		{
			// Shows the version name, the version code in parentheses, then the database version
			// after a dash.
			version.setText("Version: " + pInfo.versionName + " (" + pInfo.versionCode + ") - " + ds.getDBVersion());
		}
		else
		{
			version.setText("Version: N/A");
		}

		description.setText(this.APP_DESCRIPTION);
		disclaimer.setText(this.APP_DESCLAIMER);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		copyright.setText("Copyright \u00a9 " + year + ", - All Rights Reserved \r\n" + "Sample Calendar" + "\r\n" + "http://calendar.example");

		// Each array entry becomes one row through the single-line template layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.template_listview_single, APP_CONTRIBUTERS);
		contributors.setAdapter(adapter);
		// This must run after setAdapter, because the height helper returns early when the list
		// has no adapter.
		setListViewHeightBasedOnChildren(contributors);

		ArrayAdapter<String> adapterSpecialThanks = new ArrayAdapter<>(this, R.layout.template_listview_single, SPECIAL_THANKS);
		specialThanks.setAdapter(adapterSpecialThanks);
		setListViewHeightBasedOnChildren(specialThanks);

		// screen name for analytics
		new GTracker((App) getApplication()).sendScreenName("ABOUT");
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
	 * Gives a ListView an explicit height equal to all its rows, so every entry shows instead of
	 * the list scrolling within a smaller box. Each row is built fresh with no recycled view. It
	 * is then measured with measure(0, 0), an unspecified spec that gives its natural height.
	 */
	private static void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}

		int totalHeight = 0;

		for (int i = 0, len = listAdapter.getCount(); i < len; i++)
		{
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count minus 1. For example, six rows of 40 px with
		// a 2 px divider give 240 + 10 = 250 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		// requestLayout makes the new height take effect on the next layout pass.
		listView.requestLayout();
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
