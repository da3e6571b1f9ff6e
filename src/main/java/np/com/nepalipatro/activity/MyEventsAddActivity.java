package np.com.nepalipatro.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import np.com.nepalipatro.App;
import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.FmeEvent;
import np.com.nepalipatro.R;
import np.com.nepalipatro.helpers.AlarmHelper;
import np.com.nepalipatro.models.MyEventsDBHelper;
import np.com.nepalipatro.utils.AnimUtils;
import np.com.nepalipatro.utils.InputFilterMinMax;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.SnackBar;
import np.com.nepalipatro.utils.Utils;

/**
 * The add screen of my events, the twin of MyEventsUpdateActivity on the same layout: name, date,
 * time or all day, repetition (none, yearly, monthly), enabled, and reminders (days before, time,
 * note). The date is picked as an AD day, today at first; the save turns it into the BS date and
 * the stored AD date through the DataStore, as the calendar and the edit screen do.
 */
public class MyEventsAddActivity extends BaseActivity {

	private CheckBox checkBoxRepeatYearly, checkBoxRepeatMonthly,
			checkBoxEventCreateEnable;
	private LinearLayout linearLayoutEventCreateReminders;
	private TextView textViewEventCreateReminderAdd;
	private TextView textViewEventCreateSelectedDate;
	private EditText editTextEventCreateEventName;
	private String[] notificationChoices;
	/** The picked AD date, yyyyMMdd. */
	private String addate;

	private RelativeLayout.LayoutParams remindersLayoutParams;
	private RelativeLayout.LayoutParams emptyRemindersLayoutParam;
	ScrollView scrollViewEvents;
	String hour = "";
	String minute = "";
	private RelativeLayout containerReminders;
	EditText etEventTime;
	private AppCompatCheckBox eventAllDaySwitch;
	private RelativeLayout containerEventTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myevents_add);

		if (Utils.getScreenSize(this) <= 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		notificationChoices = new String[] {getString(R.string.notify)};

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(
					R.drawable.ic_action_content_clear);
		}
		toolbar.setTitle(getString(R.string.myevents_add_event));

		textViewEventCreateReminderAdd = (TextView) findViewById(R.id.textViewEventCreateReminderAdd);
		TextView tvReminderText = (TextView) findViewById(R.id.textViewEventCreateReminder);
		linearLayoutEventCreateReminders = (LinearLayout) findViewById(R.id.linearLayoutEventCreateReminders);
		textViewEventCreateSelectedDate = (TextView) findViewById(R.id.textViewEventCreateSelectedDate);
		editTextEventCreateEventName = (EditText) findViewById(R.id.editTextEventCreateEventName);
		checkBoxRepeatYearly = (CheckBox) findViewById(R.id.checkBoxRepeatYearly);
		checkBoxRepeatMonthly = (CheckBox) findViewById(R.id.checkBoxRepeatMonthly);
		checkBoxEventCreateEnable = (CheckBox) findViewById(R.id.checkBoxEventCreateEnable);
		containerReminders = (RelativeLayout) findViewById(R.id.container_events_reminder);
		scrollViewEvents = (ScrollView) findViewById(R.id.scrollview_events);

		containerEventTime = (RelativeLayout) findViewById(R.id.container_events_edit);
		etEventTime = (EditText) findViewById(R.id.tv_event_time);
		etEventTime.setFocusable(false);
		etEventTime.setClickable(true);
		etEventTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				containerEventTime.callOnClick();
			}
		});
		containerEventTime.setOnClickListener(new MyEventsAddActivityTimeFieldListener(this, etEventTime));

		eventAllDaySwitch = (AppCompatCheckBox) findViewById(R.id.switch_events_allday);
		eventAllDaySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					containerEventTime.setVisibility(View.GONE);
				} else {
					containerEventTime.setVisibility(View.VISIBLE);
					etEventTime.setText(defaultTime());
				}
			}
		});

		emptyRemindersLayoutParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		emptyRemindersLayoutParam.addRule(RelativeLayout.RIGHT_OF, tvReminderText.getId());

		remindersLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		remindersLayoutParams.addRule(RelativeLayout.BELOW,
				linearLayoutEventCreateReminders.getId());
		remindersLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// The repeat choices exclude each other.
		checkBoxRepeatYearly.setText(getString(R.string.myevents_repeat_yearly));
		checkBoxRepeatYearly.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkBoxRepeatMonthly.setChecked(false);
				}
			}
		});
		checkBoxRepeatMonthly.setText(getString(R.string.myevents_repeat_monthly));
		checkBoxRepeatMonthly.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkBoxRepeatYearly.setChecked(false);
				}
			}
		});

		textViewEventCreateReminderAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addReminderInput();
			}
		});

		setDate(Utils.getCurrentADDate(""));
		textViewEventCreateSelectedDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar picked = Calendar.getInstance();
				try {
					picked.setTime(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(addate));
				} catch (ParseException e) {
				}
				DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
						setDate(year + DataStore.pad(monthOfYear + 1) + DataStore.pad(dayOfMonth));
					}
				}, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.setAccentColor(0xfff44336);
				datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
				datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
			}
		});
	}

	/** Keeps the picked AD date (yyyyMMdd) and shows it. */
	private void setDate(String date) {
		addate = date;
		try {
			textViewEventCreateSelectedDate.setText(new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.ENGLISH)
					.format(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(date)));
		} catch (ParseException e) {
			textViewEventCreateSelectedDate.setText(date);
		}
	}

	/** The notification time of the settings ("H:M", 6:0 by default) as the time fields show it. */
	private String defaultTime() {
		String[] t = PrefsUtils.getString(this, "customPrefNotificationTime", "6:0").split(":");
		return DataStore.pad(Integer.parseInt(t[0])) + " : " + DataStore.pad(Integer.parseInt(t[1]));
	}

	// Updates the text and position of the add reminder button
	private void validateReminderView() {
		TransitionManager.beginDelayedTransition(containerReminders);
		if (linearLayoutEventCreateReminders.getChildCount() > 0) {
			textViewEventCreateReminderAdd.setText(getString(R.string.add_another_reminder));
			textViewEventCreateReminderAdd.setLayoutParams(remindersLayoutParams);
		} else {
			textViewEventCreateReminderAdd.setLayoutParams(emptyRemindersLayoutParam);
			textViewEventCreateReminderAdd.setText(getString(R.string.add_reminder));
		}
	}

	// Adds one reminder card: type, days before the event, time, note
	private void addReminderInput() {
		int i = 0;
		int count = linearLayoutEventCreateReminders.getChildCount();
		// Takes the first unused index from 1 to count, otherwise 0
		for (int j = 1; j <= count; j++) {
			if (linearLayoutEventCreateReminders
					.findViewWithTag("linearLayoutCreateReminder" + j) == null) {
				i = j;
				break;
			}
		}
		final CardView cardView = new CardView(this);
		LinearLayout.LayoutParams ccardViewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ccardViewParams.setMargins(5, 15, 5, 5);  // left, top, right, bottom
		cardView.setCardElevation(3);
		cardView.setUseCompatPadding(false);
		cardView.setLayoutParams(ccardViewParams);

		//This creates the container of the reminders
		final LinearLayout linearLayoutCreateReminder = new LinearLayout(this);
		DrawerLayout.LayoutParams linearLayoutParams = new DrawerLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParams.setMargins(0, 0, 0, 10); // left, top, right, bottom
		linearLayoutCreateReminder.setOrientation(LinearLayout.VERTICAL);
		linearLayoutCreateReminder.setTag("linearLayoutCreateReminder" + i);
		linearLayoutCreateReminder.setLayoutParams(linearLayoutParams);

		//This is the first  container of reminder
		RelativeLayout relativeLayout1 = new RelativeLayout(this);
		relativeLayout1.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		relativeLayout1.setBackgroundColor(0xffeeeeee);

		//This creates the spinner in the first container of the reminder
		final Spinner spinner = new Spinner(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		spinner.setLayoutParams(layoutParams);
		spinner.setTag("spinnerEventCreateReminderType" + i);
		spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, notificationChoices));

		//This creates the ImageView at right side of the first container
		ImageView imageViewCreateReminderClear = new ImageView(this);
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageViewCreateReminderClear.setLayoutParams(imageViewParams);
		imageViewCreateReminderClear.setImageResource(R.drawable.ic_action_content_clear_grey);
		imageViewCreateReminderClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((ViewGroup) cardView.getParent()).removeView(cardView);
				validateReminderView();
			}
		});

		//This is the second  container of reminder
		LinearLayout linearLayout2 = new LinearLayout(this);
		linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linearLayout2.setOrientation(LinearLayout.HORIZONTAL);

		EditText editTextDays = new EditText(this);
		editTextDays.setLayoutParams(new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 2));
		editTextDays.setTag("editTextCreateReminder" + i); // Object to "tag" to the view
		editTextDays.setText("1");		 // Initialize to display 1
		editTextDays.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		editTextDays.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_800));
		editTextDays.setInputType(InputType.TYPE_CLASS_NUMBER); // Sets the input type to numbers
		editTextDays.setFilters(new InputFilter[] { new InputFilterMinMax("1", "365") });

		TextView textViewCreateDays = new TextView(this);
		textViewCreateDays.setLayoutParams(new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1.5f));
		textViewCreateDays.setTag("textViewCreateDays" + i);
		textViewCreateDays.setText(getString(R.string.days_ago) + " , ");

		EditText editTextCreateTime = new EditText(this);
		editTextCreateTime.setLayoutParams(new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 3));
		editTextCreateTime.setText(defaultTime());
		editTextCreateTime.setTag("edittexttime" + i);
		editTextCreateTime.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		editTextCreateTime.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_800));
		editTextCreateTime.setInputType(InputType.TYPE_CLASS_NUMBER); // Sets the input type to numbers
		editTextCreateTime.setFocusable(false);
		editTextCreateTime.setOnClickListener(new MyEventsAddActivityTimeFieldListener(this, editTextCreateTime));

		TextView text = new TextView(this);
		text.setLayoutParams(new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1));
		text.setText(getString(R.string.event_time));
		text.setTag("textviewtime" + i);

		//This is the third container of reminder container
		LinearLayout linearLayout3 = new LinearLayout(this);
		LinearLayout.LayoutParams linearLayout3Params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayout3Params.setMargins(10, 10, 10, 10); // left, top, right, bottom
		linearLayout3.setLayoutParams(linearLayout3Params);
		linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout3.setGravity(Gravity.CENTER_VERTICAL);

		// inside the third container of reminder
		ImageView noteimage = new ImageView(this);
		noteimage.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		noteimage.setImageResource(R.drawable.ic_event_note);

		// inside the third container of reminder
		EditText editText = new EditText(this);
		editText.setTag("edittextcomment" + i);    // Object to "tag" to the view
		editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_800));
		editText.setHint(getString(R.string.add_note_text));
		LinearLayout.LayoutParams timeparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		timeparams.setMargins(10, 0, 5, 0); // left, top, right, bottom
		editText.setLayoutParams(timeparams);

		MaterialRippleLayout.on(text).rippleColor(0xfff44336);
		MaterialRippleLayout.on(editTextCreateTime).rippleColor(0xfff44336);
		MaterialRippleLayout.on(editTextDays).rippleColor(0xfff44336);

		relativeLayout1.addView(spinner);
		relativeLayout1.addView(imageViewCreateReminderClear);
		linearLayoutCreateReminder.addView(relativeLayout1);

		linearLayout2.addView(editTextDays);
		linearLayout2.addView(textViewCreateDays);
		linearLayout2.addView(text);
		linearLayout2.addView(editTextCreateTime);
		linearLayoutCreateReminder.addView(linearLayout2);

		linearLayout3.addView(noteimage);
		linearLayout3.addView(editText);
		linearLayoutCreateReminder.addView(linearLayout3);

		cardView.addView(linearLayoutCreateReminder);
		linearLayoutEventCreateReminders.addView(cardView);

		new AnimUtils(this).SlideDownAnimation(linearLayoutCreateReminder,
				new MyEventsAddActivityScrollCallback(this));

		validateReminderView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.action_save) {
			if (saveEvent()) {
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the event under a new uuid with its reminders, writes it to Firebase and arms the
	 * next reminder. A blank name is refused.
	 */
	private boolean saveEvent() {
		String description = editTextEventCreateEventName.getText().toString();
		if (description.equals("")) {
			SnackBar.show(
					this,
					getWindow().getDecorView().getRootView(),
					getString(R.string.msg_event_name_blank),
					SnackBar.Type.ERROR
			);
			return false;
		}

		int repeate = 0;
		if (checkBoxRepeatYearly.isChecked()) {
			repeate = 1;
		} else if (checkBoxRepeatMonthly.isChecked()) {
			repeate = 2;
		}

		String time = null;
		if (!eventAllDaySwitch.isChecked()) {
			try {
				String[] t = etEventTime.getText().toString().split(":");
				time = DataStore.pad(Integer.parseInt(t[0].replaceAll(" ", "")))
						+ DataStore.pad(Integer.parseInt(t[1].replaceAll(" ", "")));
			} catch (Exception e) {
				time = null;
			}
		}

		int active = checkBoxEventCreateEnable.isChecked() ? 1 : 0;

		// The BS date and the stored AD date (yyyy-MM-dd) come from the calendar store.
		DataStore ds = ((App) getApplicationContext()).getDataStore();
		String bsdate = ds.getBsByAd(addate);
		String ad = ds.formatAd(addate, "yyyy-MM-dd");

		MyEventsDBHelper dbe = new MyEventsDBHelper(this);
		String uid = UUID.randomUUID().toString();
		long eventId = dbe.addEvent(bsdate, ad, description, time, repeate, active, uid);

		ArrayList<FmeEvent.Reminder> reminderList = new ArrayList<FmeEvent.Reminder>();
		int rCount = linearLayoutEventCreateReminders.getChildCount();
		int i = 0, k = 0;
		while (rCount != i) {
			LinearLayout linearLayoutCreateReminder = (LinearLayout) linearLayoutEventCreateReminders
					.findViewWithTag("linearLayoutCreateReminder" + k);
			if (linearLayoutCreateReminder != null) {
				EditText editTextDays = (EditText) linearLayoutCreateReminder
						.findViewWithTag("editTextCreateReminder" + k);
				EditText editTextCreateTime = (EditText) linearLayoutCreateReminder
						.findViewWithTag("edittexttime" + k);
				EditText edittextcomment = (EditText) linearLayoutCreateReminder
						.findViewWithTag("edittextcomment" + k);
				Spinner spinnerType = (Spinner) linearLayoutCreateReminder
						.findViewWithTag("spinnerEventCreateReminderType" + k);
				if (!editTextDays.getText().toString().matches("")) {
					int days = Integer.parseInt(editTextDays.getText().toString());
					String[] t = editTextCreateTime.getText().toString().split(":");
					int intmtime = Integer.parseInt((t[0].trim() + t[1].trim()).replaceAll(" ", ""));
					String note = edittextcomment.getText().toString();
					dbe.addReminder(eventId, days, intmtime, note, spinnerType.getSelectedItemPosition());
					reminderList.add(new FmeEvent.Reminder(days, spinnerType.getSelectedItemPosition(), intmtime, note));
				}
				i++;
			}
			k++;
		}
		dbe.close();

		FmeEvent.addToFB(uid, new FmeEvent(ad, bsdate, active, description, repeate, time, reminderList));

		AlarmHelper.cancelMyEventsAlarm(getApplicationContext());
		AlarmHelper.setMyEventsAlarm(getApplicationContext());
		return true;
	}
}
