/*
 * The main screen: a pager with the today page and the month calendar, a navigation drawer whose
 * positions open the modules, and the go-to-date action. Intents with a "data" extra are handed
 * to ActivityMainIntentHandler.
 */
package np.com.nepalipatro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.HashMap;

import np.com.nepalipatro.activity.AboutActivity;
import np.com.nepalipatro.activity.BaseActivity;
import np.com.nepalipatro.activity.BlogActivity;
import np.com.nepalipatro.activity.DayDetailsActivity;
import np.com.nepalipatro.activity.LoadsheddingActivity;
import np.com.nepalipatro.activity.SettingsActivity;
import np.com.nepalipatro.fragment.CalendarMonthFragment;
import np.com.nepalipatro.fragment.CalendarTodayFragment;
import np.com.nepalipatro.fragment.ConsultantFragment;
import np.com.nepalipatro.fragment.ConversionFragment;
import np.com.nepalipatro.fragment.ForexFragment;
import np.com.nepalipatro.fragment.MyEventsFragment;
import np.com.nepalipatro.fragment.RashifalFragment;
import np.com.nepalipatro.fragment.SuvaSaitFragment;
import np.com.nepalipatro.modules.ModulesSettingsActivity;
import np.com.nepalipatro.modules.ModulesUtils;
import np.com.nepalipatro.utils.Utils;
import np.com.nepalipatro.widget.ActivityMainIntentHandler;

public class MainActivity2 extends BaseActivity
{
	public interface SearchBoxState {
		void onSearchBoxOpened();
		void onSearchBoxClosed();
	}

	public interface CalendarFragmentGoToDate {
		void date(String bsDate);
	}

	public static boolean reloadView = false;

	public CalendarFragmentGoToDate calendarFragmentGoToDate;
	private SearchBoxState searchBoxState;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ViewPager viewPager;
	private String[] sections;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);

		sections = getResources().getStringArray(R.array.navigation_sections);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.navigation_drawer);
		drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, sections));
		drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectNavigationItem(position);
			}
		});

		// The loaders whose time has come fetch in the background; the today page shows what they store.
		((App) getApplicationContext()).getDataLoader().executeAll(false);

		// Page 0 is the today page, page 1 the month calendar; the today page switches to page 1.
		viewPager = (ViewPager) findViewById(R.id.viewPagerMain);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? new CalendarTodayFragment() : CalendarMonthFragment.newInstance();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// The daily calendar notification's alarm (and the others) are armed from the first start on.
		Utils.reinitAppAlarams(getApplicationContext());
		new ActivityMainIntentHandler(this, getIntent()).process();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		new ActivityMainIntentHandler(this, intent).process();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (reloadView) {
			reloadView = false;
			recreate();
		}
	}

	public void setSearchBoxStateInterface(SearchBoxState searchBoxState)
	{
		this.searchBoxState = searchBoxState;
	}

	public void setCalendarFragmentGoToDate(CalendarFragmentGoToDate calendarFragmentGoToDate)
	{
		this.calendarFragmentGoToDate = calendarFragmentGoToDate;
	}

	/**
	 * Opens the module of a drawer position: 0 calendar, 1 my events, 2 conversion, 3 rashifal,
	 * 4 forex, 5 suva sait, 6 blog, 7 news, 8 consultant, 9 recommended apps, 10 settings, 11 about.
	 */
	public void selectNavigationItem(int position)
	{
		drawerList.setItemChecked(position, true);
		drawerLayout.closeDrawer(GravityCompat.START);
		switch (position) {
			case 0:
				showModule(null, 0);
				break;
			case 1:
				showModule(new MyEventsFragment(), position);
				break;
			case 2:
				showModule(ConversionFragment.newInstance(), position);
				break;
			case 3:
				showModule(new RashifalFragment(), position);
				break;
			case 4:
				showModule(new ForexFragment(), position);
				break;
			case 5:
				SuvaSaitFragment suvaSaitFragment = new SuvaSaitFragment();
				Bundle args = new Bundle();
				args.putInt("section_number", position);
				suvaSaitFragment.setArguments(args);
				showModule(suvaSaitFragment, position);
				break;
			case 6:
				startActivity(new Intent(this, BlogActivity.class));
				break;
			case 7:
				openNews(new Intent());
				break;
			case 8:
				showModule(ConsultantFragment.newInstance(), position);
				break;
			case 9:
				startActivity(new Intent(this, RecommendedApps.class));
				break;
			case 10:
				startActivity(new Intent(this, SettingsActivity.class));
				break;
			case 11:
				startActivity(new Intent(this, AboutActivity.class));
				break;
			default:
				break;
		}
	}

	/** Shows a module's fragment over the pager, or the pager again when there is none. */
	private void showModule(Fragment fragment, int position)
	{
		FragmentManager fm = getSupportFragmentManager();
		Fragment current = fm.findFragmentById(R.id.moduleContainer);
		if (fragment == null) {
			if (current != null) {
				fm.beginTransaction().remove(current).commit();
			}
			findViewById(R.id.moduleContainer).setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			onSectionAttached(position);
			return;
		}
		viewPager.setVisibility(View.GONE);
		findViewById(R.id.moduleContainer).setVisibility(View.VISIBLE);
		fm.beginTransaction().replace(R.id.moduleContainer, fragment).commit();
		onSectionAttached(position);
	}

	public void onSectionAttached(int number)
	{
		if (number >= 0 && number < sections.length) {
			setTitle(number == 0 ? getString(R.string.app_name) : sections[number]);
		}
	}

	public void openMyEvents()
	{
		selectNavigationItem(1);
	}

	public void openConversion()
	{
		selectNavigationItem(2);
	}

	public void openRashifal()
	{
		selectNavigationItem(3);
	}

	public void openForex()
	{
		selectNavigationItem(4);
	}

	public void openSait()
	{
		selectNavigationItem(5);
	}

	/** Opens the news home with the extras of the intent; nothing while the news add-on is off. */
	public void openNews(Intent intent)
	{
		if (!ModulesUtils.isModuleEnabled(getApplicationContext(), "module_switch_news")) {
			return;
		}
		Intent news = new Intent(this, np.com.nepalipatro.news.MainActivity.class);
		if (intent.getExtras() != null) {
			news.putExtras(intent.getExtras());
		}
		startActivity(news);
	}

	public void openLoadShedding(HashMap<String, String> data)
	{
		startActivity(new Intent(this, LoadsheddingActivity.class));
	}

	public void openAddons()
	{
		startActivity(new Intent(this, ModulesSettingsActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home) {
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			} else {
				drawerLayout.openDrawer(GravityCompat.START);
			}
			return true;
		}
		if (item.getItemId() == R.id.action_goto_date) {
			showGoToDate();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** The go-to-date action: the picked BS date opens in DayDetailsActivity. */
	private void showGoToDate()
	{
		final DialogDateSelector dialog = new DialogDateSelector(this, new DialogDateSelector.ReadyListener() {
			@Override
			public void ready(String date) {
				Intent intent = new Intent(MainActivity2.this, DayDetailsActivity.class);
				intent.putExtra("bsdate", date);
				startActivityForResult(intent, 1000);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (searchBoxState != null) {
					searchBoxState.onSearchBoxClosed();
				}
			}
		});
		if (searchBoxState != null) {
			searchBoxState.onSearchBoxOpened();
		}
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// DayDetailsActivity answers with a BS date: the month page jumps to it.
		if (requestCode == 1000 && resultCode == 1000 && data != null && data.hasExtra("bsdate")) {
			showModule(null, 0);
			viewPager.setCurrentItem(1, true);
			if (calendarFragmentGoToDate != null) {
				calendarFragmentGoToDate.date(data.getStringExtra("bsdate"));
			}
		}
	}
}
