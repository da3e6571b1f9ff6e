/*
 * Lets the user edit one saved personal calendar event, with its name, repeat rule, enabled flag,
 * optional time of day and a list of reminders, and then writes the result back. onCreate loads
 * the event row and its reminder rows through MyEventsDBHelper, fills the fixed widgets and builds
 * one card per reminder. The add button builds further cards and the clear icon removes them. Each
 * card's fields carry tags ending in a shared index, and saveReminder uses those tags to find the
 * fields again when it rebuilds the event, its reminders, its remote copy and the alarms.
 */
package np.com.nepalipatro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import np.com.nepalipatro.App;
import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.FmeEvent;
import np.com.nepalipatro.R;
import np.com.nepalipatro.helpers.AlarmHelper;
import np.com.nepalipatro.models.MyEventsDBHelper;
import np.com.nepalipatro.utils.AnimUtils;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.GTracker;
import np.com.nepalipatro.utils.InputFilterMinMax;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.SnackBar;
import np.com.nepalipatro.utils.Utils;

/**
 * Screen state lives in fields set up in onCreate. dbe, bsdate, addate and eventId must be loaded
 * before the reminder builders or saveReminder run.
 */
public class MyEventsUpdateActivity extends BaseActivity {

	/**
	 * Yearly and monthly are kept mutually exclusive by their listeners, which lets repeate be
	 * stored as the single code 0, 1 or 2.
	 */
	private CheckBox checkBoxRepeatYearly, checkBoxRepeatMonthly,
			checkBoxEventCreateEnable;
	private LinearLayout linearLayoutEventCreateReminders;
	private TextView textViewEventCreateReminderAdd;
	/**
	 * Loaded from the event row in onCreate. bsdate and addate are reused when the repeat labels
	 * are built and when the event is saved again.
	 */
	private String description, bsdate, addate;
	private EditText editTextEventCreateEventName;
	private DataStore ds;
	/**
	 * Copy of the stored enable column, where 1 means the event checkbox starts checked.
	 */
	private int enable = 0;
	/**
	 * Stored repeat code: 1 is yearly, 2 is monthly, and 0 or anything else leaves both checkboxes
	 * as the layout sets them.
	 */
	private int repeate = 0;
	/**
	 * eventTime holds the stored four-character "HHMM" string, or null for an all-day event.
	 * saveReminder later overwrites it with the "HH : MM" text of etEventTime.
	 */
	private String eventTime, eventTimeHour, eventTimeMinute;
	/**
	 * Scratch value rewritten for each reminder row in populateReminderInput, holding that row's
	 * time as digits without a separator.
	 */
	private String alarmTime;
	private TextView tvReminderText;
	/**
	 * Backs every reminder spinner and has one entry, built in onCreate from R.string.notify.
	 */
	private String[] notificationChoices;

	// for update
	private int eventId;
	/**
	 * Opened in onCreate and used by populateReminderInput and saveReminder, each of which calls
	 * close when it is done.
	 */
	private MyEventsDBHelper dbe;
	/**
	 * Used when at least one reminder card exists: it puts the add button below the reminder list,
	 * centred.
	 */
	private RelativeLayout.LayoutParams remindersLayoutParams;
	/**
	 * Used when no reminder card exists: it puts the add button to the right of the reminder
	 * label.
	 */
	private RelativeLayout.LayoutParams emptyRemindersLayoutParam;
	/**
	 * Package-private so that ScrollDownRunnable can scroll it after a new card has slid in.
	 */
	ScrollView mScrollViewEvents;
    /**
     * Shared "HH"/"MM" scratch written by the all-day listener and by addReminderInput from the
     * notification-time preference.
     */
    String hour = "";
    String minute = "";
	private RelativeLayout containerReminders;
	EditText etEventTime;
    private AppCompatCheckBox eventAllDaySwitch;
    private RelativeLayout containerEventTime;

    /**
     * Builds the screen, loads the event given by the "eventId" extra, and wires the listeners in
     * an order the loading code relies on.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myevents_add);

		// When Utils.getScreenSize reports zero or less, the screen is locked to portrait.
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
		toolbar.setTitle(getString(R.string.update_event));

        textViewEventCreateReminderAdd = (TextView) findViewById(R.id.textViewEventCreateReminderAdd);
        tvReminderText = (TextView) findViewById(R.id.textViewEventCreateReminder);

        linearLayoutEventCreateReminders = (LinearLayout) findViewById(R.id.linearLayoutEventCreateReminders);
        TextView textViewEventCreateSelectedDate = (TextView) findViewById(R.id.textViewEventCreateSelectedDate);
        editTextEventCreateEventName = (EditText) findViewById(R.id.editTextEventCreateEventName);

        checkBoxRepeatYearly = (CheckBox) findViewById(R.id.checkBoxRepeatYearly);
        checkBoxRepeatMonthly = (CheckBox) findViewById(R.id.checkBoxRepeatMonthly);

        checkBoxEventCreateEnable = (CheckBox) findViewById(R.id.checkBoxEventCreateEnable);

        containerReminders = (RelativeLayout) findViewById(R.id.container_events_reminder);
        mScrollViewEvents = (ScrollView) findViewById(R.id.scrollview_events);

        containerEventTime = (RelativeLayout) findViewById(R.id.container_events_edit);
		etEventTime = (EditText) findViewById(R.id.tv_event_time);
		// The time field can't take focus, so a tap doesn't open the keyboard and instead reaches
		// the click listener, which forwards it to containerEventTime.
		etEventTime.setFocusable(false);
        etEventTime.setClickable(true);
		etEventTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				containerEventTime.callOnClick();
			}
		});

		eventAllDaySwitch = (AppCompatCheckBox) findViewById(R.id.switch_events_allday);
		// Registered before the event is loaded, so the setChecked calls further down already run
		// this listener and set the time row's visibility. CompoundButton only calls it when the
		// checked state actually changes.
		eventAllDaySwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							containerEventTime.setVisibility(View.GONE);
						} else {
							containerEventTime.setVisibility(View.VISIBLE);
							// When a timed event is created from an all-day one, the field is
							// prefilled from the preference "customPrefNotificationTime". For the
							// default "6:0", the parts are 6 and 0, each passed through
							// DataStore.pad.
							if (eventTime == null) {
								String tmpHM = PrefsUtils.getString(getApplicationContext(),
										"customPrefNotificationTime", "6:0");
								String[] t = tmpHM.split(":");
								hour = DataStore.pad(Integer.parseInt(t[0]));
								minute = DataStore.pad(Integer.parseInt(t[1]));
								etEventTime.setText(hour + " : " + minute);
							}
						}
					}
				});

		// The two parameter sets are built once here and swapped onto the add button by
		// validateReminderView.
		emptyRemindersLayoutParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		emptyRemindersLayoutParam.addRule(RelativeLayout.RIGHT_OF,tvReminderText.getId());

		remindersLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		remindersLayoutParams.addRule(RelativeLayout.BELOW,
				linearLayoutEventCreateReminders.getId());
		remindersLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ds = ((App) getApplicationContext()).getDataStore();

		// With no extra, eventId falls back to 0.
		eventId = getIntent().getIntExtra("eventId", 0);
		dbe = new MyEventsDBHelper(this);
		Cursor ce = dbe.getEvents(eventId);

		// move(0) is a relative move of zero rows, so the cursor stays before the first row and
		// the loop visits every row. If several rows come back, the last one's values win.
		ce.move(0);

		while (ce.moveToNext()) {
			bsdate = ce.getString(ce
					.getColumnIndex(""));
			addate = ce.getString(ce
					.getColumnIndex(""));
			description = ce.getString(ce.getColumnIndex("myevent"));
			enable = ce.getInt(ce.getColumnIndex("enable"));
			repeate = ce.getInt(ce.getColumnIndex("repeate"));
			eventTime = ce.getString(ce.getColumnIndex("time"));
			ce.isAfterLast();
		}
        ce.close();

		// A null time marks an all-day event. Otherwise the first two characters are the hour and
		// the next two the minute, so "0930" shows as "09 : 30".
		if (eventTime == null) {
			eventAllDaySwitch.setChecked(true);
		} else {
			eventAllDaySwitch.setChecked(false);
			eventTimeHour = eventTime.substring(0, 2);
			eventTimeMinute = eventTime.substring(2, 4);
			etEventTime.setVisibility(View.VISIBLE);
			etEventTime.setText(eventTimeHour + " : " + eventTimeMinute);
		}

		if (repeate == 1) {
			checkBoxRepeatYearly.setChecked(true);
			checkBoxRepeatMonthly.setChecked(false);
		} else if (repeate == 2) {
			checkBoxRepeatYearly.setChecked(false);
			checkBoxRepeatMonthly.setChecked(true);
		}

		if (enable == 1) {
			checkBoxEventCreateEnable.setChecked(true);
		} else {
			checkBoxEventCreateEnable.setChecked(false);
		}

		// Heading shows the BS date formatted as "DD MONTH, YYYY DAY", then the AD date, then the
		// description on its own line.
		textViewEventCreateSelectedDate.setText(ds
				.formatBs(this, bsdate, "DD MONTH, YYYY DAY")
				+ " - "
				+ ds.formatAd(addate, "") + "\n\r" + description);
		editTextEventCreateEventName.setText(description);

		// Must run after dbe and eventId are set, because it queries the reminders of this event.
		populateReminderInput();

		textViewEventCreateReminderAdd.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						addReminderInput();
					}
				});
		dbe.close();

		// Sets the checkbox text
		final String yearlyText = getString(R.string.myevents_repeat_year);
		// The yearly label fills the string resource's placeholder with the month and day of
		// bsdate.
		Constants.Languages currentLanguage = Utils.getLanguage(this);
		String yearlyStr;
		if (currentLanguage == Constants.Languages.ENGLISH) {

            yearlyStr = ds.formatBs(this, bsdate, "MONTH DD");
            yearlyStr = String.format(yearlyText, yearlyStr);
		} else {
			yearlyStr = ds.formatBs(this, bsdate, "MONTH DD");
			yearlyStr = String.format(yearlyText, yearlyStr);
		}
		checkBoxRepeatYearly.setText(yearlyStr);
		// Checking yearly clears monthly. Unchecking it touches nothing, so both may end up
		// unchecked.
		checkBoxRepeatYearly
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checkBoxRepeatMonthly.setChecked(false);
						}
					}
				});

		// Sets the checkbox text
        final String monthlyText = getString(R.string.myevents_repeat_month);
        String monthlyStr = "";
        currentLanguage = Utils.getLanguage(this);
        // In English the monthly label gets the day of bsdate plus the short BS era label as a
        // second argument. Other languages pass an empty string there.
        if (currentLanguage == Constants.Languages.ENGLISH) {
            monthlyStr = ds.formatBs(this, bsdate, "DD");
            monthlyStr = String.format(monthlyText, monthlyStr, getString(R.string.bikram_sambat_short));
        } else {
            monthlyStr = ds.formatBs(this, bsdate, "DD");
            monthlyStr = String.format(monthlyText, monthlyStr, "");
        }
        checkBoxRepeatMonthly.setText(monthlyStr);
		// Mirror of the yearly listener: checking monthly clears yearly.
		checkBoxRepeatMonthly
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							checkBoxRepeatYearly.setChecked(false);
						}
					}
				});

        // Taps on the time row, and taps forwarded from etEventTime, go to
        // MyEventsUpdateActivityTimeListener, which is given etEventTime to write into.
        containerEventTime.setOnClickListener(new MyEventsUpdateActivityTimeListener(this, etEventTime));

        // Reports this screen to analytics under the name "MY EVENTS UPDATE".
        new GTracker((App) getApplication()).sendScreenName("MY EVENTS UPDATE");
	}

	// Updates the text and position of the add reminder button
	private void validateReminderView() {
		// Animates the button's move and text change inside containerReminders. The branch depends
		// only on whether any reminder card is left in the list.
		TransitionManager.beginDelayedTransition(containerReminders);
		if (linearLayoutEventCreateReminders.getChildCount() > 0) {
			textViewEventCreateReminderAdd
					.setText(getString(R.string.add_another_reminder));
			textViewEventCreateReminderAdd.setLayoutParams(remindersLayoutParams);
		} else {
			textViewEventCreateReminderAdd.setLayoutParams(emptyRemindersLayoutParam);
			textViewEventCreateReminderAdd.setText(getString(R.string.add_reminder));
		}
	}

	/**
	 * Builds one card per stored reminder of eventId, in the same layout that addReminderInput
	 * uses, but filled with the stored days, type, time and note.
	 */
	private void populateReminderInput() {

		Cursor c = dbe.getReminder(eventId);
		// With no reminder rows the method returns early, so validateReminderView is not called
		// and the add button keeps its layout from XML.
		if (c.getCount() <= 0) {
			return;
		}
		String notetext = null;
		int type= 0;
		int i = 0;
		// As in onCreate, a zero relative move leaves the cursor before the first row so the loop
		// starts at row one.
		c.move(0);
		while (c.moveToNext()) {
			final int days = c.getInt(c.getColumnIndex("days"));
			type = c.getInt(c.getColumnIndex("type"));

            // A positive stored time such as 630 is padded to four digits, giving "0630". Zero or
            // less falls back to the notification-time preference, and "0600" is used if that
            // preference can't be parsed.
            if (c.getInt(c.getColumnIndex("time")) > 0) {
                int t = c.getInt(c.getColumnIndex("time"));
                alarmTime = String.format(Locale.ENGLISH, "%04d", t);
            } else {
                try {
                    String tmpHM = PrefsUtils.getString(MyEventsUpdateActivity.this,
                            "customPrefNotificationTime", "6:0");
                    String[] t = tmpHM.split(":");

                    String hourz = DataStore.pad(Integer.parseInt(t[0]));
                    String minutez = DataStore.pad(Integer.parseInt(t[1]));
                    alarmTime = hourz + minutez;
                } catch (Exception e) {
                    alarmTime = "0600";
                }
            }

			notetext = c.getString(c.getColumnIndex("note"));

			// Each reminder is a CardView holding three parts: a header with the type spinner and
			// a clear icon, a row with days and time, and a row with the note.
			final CardView cardView = new CardView(this);
			LinearLayout.LayoutParams ccardViewParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ccardViewParams.setMargins(5, 15, 5, 5);  // left, top, right, bottom
			cardView.setCardElevation(3);
			cardView.setUseCompatPadding(false);
			cardView.setLayoutParams(ccardViewParams);

			//This creates the container of the reminders
			final LinearLayout linearLayoutCreateReminder = new LinearLayout(
					this);
			DrawerLayout.LayoutParams linearLayoutParams = new DrawerLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linearLayoutParams.setMargins(0, 0, 0, 10); // left, top, right, bottom
			linearLayoutCreateReminder.setOrientation(LinearLayout.VERTICAL);
			// Every field in this card is tagged with the same index i, which saveReminder uses to
			// locate them. Cards built here get the indices 0 to n−1.
			linearLayoutCreateReminder.setTag("linearLayoutCreateReminder" + i);
			linearLayoutCreateReminder.setLayoutParams(linearLayoutParams);

			//This is the first  container of reminder
			RelativeLayout relativeLayout1 = new RelativeLayout(this);
			ViewGroup.LayoutParams relativeLayoutParams = new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			relativeLayout1.setLayoutParams(relativeLayoutParams);

			relativeLayout1.setBackgroundColor(0xffeeeeee);

			//This creates the spinner in the first container of the reminder
			final Spinner spinner = new Spinner(this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			spinner.setLayoutParams(layoutParams);
			spinner.setTag("spinnerEventCreateReminderType" + i);

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, notificationChoices);
            spinner.setAdapter(arrayAdapter);

			// Stored type 0 selects the first spinner entry, and any other value asks for position
			// 1.
			if (type == 0) {
				spinner.setSelection(0);
			} else {
				spinner.setSelection(1);
			}

			//This creates the ImageView at right side of the first container
			ImageView imageViewCreateReminderClear = new ImageView(this);
			RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
			imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imageViewCreateReminderClear.setLayoutParams(imageViewParams);
			imageViewCreateReminderClear.setImageResource(R.drawable.ic_action_content_clear_grey);
			imageViewCreateReminderClear
					.setOnClickListener(new OnClickListener() {
						// Removing the card from its parent drops it from the list that
						// saveReminder walks, and validateReminderView then moves the add button
						// to match.
						@Override
						public void onClick(View arg0) {
							((ViewGroup) cardView.getParent())
									.removeView(cardView);
							validateReminderView();
						}
					});


			//This is the line after the first container of the notification
			TextView textViewLine = new TextView(this);
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			textViewLine.setLayoutParams(textViewParams);
			textViewLine.setBackgroundColor(0xff9E9E9E);

			//This is the second  container of reminder
			LinearLayout linearLayout2 = new LinearLayout(this);
			LinearLayout.LayoutParams linearLayout2Params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linearLayout2.setLayoutParams(linearLayout2Params);
			linearLayout2.setOrientation(LinearLayout.HORIZONTAL);


			final EditText editTextDays = new EditText(this);
			LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT, 2);
			editTextDays.setLayoutParams(editTextParams );
			editTextDays.setTag("editTextCreateReminder" + i); 	// Object to "tag" to the view
			editTextDays.setText(String.valueOf(days));
			editTextDays.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER);
			editTextDays.setTextColor(ContextCompat.getColor(getApplicationContext(),
					R.color.grey_800));
			editTextDays.setInputType(InputType.TYPE_CLASS_NUMBER); // Sets the input type to numbers
			// The second setFilters call replaces the filter array from the line above, so the
			// field ends up with only InputFilterMinMax and its bounds "1" and "365".
			editTextDays.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
			editTextDays.setFilters(new InputFilter[] { new InputFilterMinMax(
					"1", "365") });

			TextView textViewCreateDays = new TextView(this);
			LinearLayout.LayoutParams textViewCreateDaysParams = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT, 1.5f);
			textViewCreateDays.setLayoutParams(textViewCreateDaysParams );
			textViewCreateDays.setTag("textViewCreateDays" + i);
			textViewCreateDays.setText(getString(
					R.string.days_ago) + " , ");

			// Shows the reminder time as "HH : MM". It isn't focusable, so taps go to
			// MyEventsUpdateActivityTimeListener.
			EditText editTextCreateTime = new EditText(this);
			editTextCreateTime.setLayoutParams(new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT, 3));



			// A four-digit value splits into hour and minute, so "0630" becomes "06 : 30". A
			// three-digit value such as "630" is read as a one-digit hour "6" and minute "30", and
			// the hour is passed through DataStore.pad.
			if (alarmTime.length() == 4) {
				String alarmhour = alarmTime.substring(0, 2);
				String alarmminute = alarmTime.substring(2, 4);
				editTextCreateTime.setText(alarmhour + " : " + alarmminute);
			} else if (alarmTime.length() == 3) {
				String alarmhour = alarmTime.substring(0, 1);
				String alarmminute = alarmTime.substring(1, 3);
				editTextCreateTime.setText(DataStore.pad(Integer.parseInt(alarmhour)) + " : " + alarmminute);
			}
			editTextCreateTime.setTag("edittexttime" + i);
			editTextCreateTime.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER);
			editTextCreateTime.setTextColor(ContextCompat.getColor(getApplicationContext(),
					R.color.grey_800));
			editTextCreateTime.setInputType(InputType.TYPE_CLASS_NUMBER); // Sets the input type to numbers
			editTextCreateTime.setFocusable(false);
			editTextCreateTime.setOnClickListener(new MyEventsUpdateActivityTimeListener(this, editTextCreateTime));

			TextView text = new TextView(this);
			LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT, 1);
			text.setLayoutParams(textparams);
			text.setText(getString(R.string.event_time));
			text.setTag("textviewtime" + i);

			//This is the TextView of the second container
			TextView textviewNote = new TextView(this);
			textviewNote.setText(getString(R.string.note));
			LinearLayout.LayoutParams textviewNoteParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textviewNoteParams.setMargins(15, 0, 0, 0); // left, top, right, bottom
			textviewNote.setLayoutParams(textviewNoteParams);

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
			LinearLayout.LayoutParams noteimageparams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			noteimage.setLayoutParams(noteimageparams);
			noteimage.setImageResource(R.drawable.ic_event_note);

			// inside the third container of reminder
			EditText editText = new EditText(this);
			editText.setTag("edittextcomment" + i); 	// Object to "tag" to the view
			editText.setTextColor(ContextCompat.getColor(
					getApplicationContext(), R.color.grey_800));
			editText.setHint(getString(R.string.add_note_text));
			editText.setText(notetext);
			LinearLayout.LayoutParams timeparams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			timeparams.setMargins(10, 0, 5, 0); // left, top, right, bottom
			editText.setLayoutParams(timeparams);

			// Adds the red ripple touch feedback to the time label, time field and days field.
			MaterialRippleLayout.on(text).rippleColor(0xfff44336);
			MaterialRippleLayout.on(editTextCreateTime).rippleColor(0xfff44336);
			MaterialRippleLayout.on(editTextDays).rippleColor(0xfff44336);

			//First
			relativeLayout1.addView(spinner);
			relativeLayout1.addView(imageViewCreateReminderClear);
			linearLayoutCreateReminder.addView(relativeLayout1);

			//Second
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
			// Raising the index after each card keeps the tags unique across the rows of the
			// cursor.
			i++;
			c.isAfterLast();
		}
		c.close();
		dbe.close();

		// Called once after all cards exist, so the add button is placed below a non-empty list.
		validateReminderView();
	}

	// This is the logic of the add reminder button - Shows the reminder layout
	private void addReminderInput() {
		int i = 0;
		// The tag index is the first of 1 to count that no card uses, or 0 if all of them are
		// taken. For example, with cards 0 and 1 (count 2), j=1 is found and j=2 is free, so i=2.
		// With only card 1 left (count 1), j=1 is taken, the loop ends, and i stays 0, which is
		// free again.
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
		final LinearLayout linearLayoutCreateReminder = new LinearLayout(
				this);
		DrawerLayout.LayoutParams linearLayoutParams = new DrawerLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParams.setMargins(0, 0, 0, 10); // left, top, right, bottom
		linearLayoutCreateReminder.setOrientation(LinearLayout.VERTICAL);
		linearLayoutCreateReminder.setTag("linearLayoutCreateReminder" + i);
		linearLayoutCreateReminder.setLayoutParams(linearLayoutParams);

		//This is the first  container of reminder
		RelativeLayout relativeLayout1 = new RelativeLayout(this);
		ViewGroup.LayoutParams relativeLayoutParams = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		relativeLayout1.setLayoutParams(relativeLayoutParams);

		relativeLayout1.setBackgroundColor(0xffeeeeee);

		//This creates the spinner in the first container of the reminder
		final Spinner spinner = new Spinner(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		spinner.setLayoutParams(layoutParams);
		spinner.setTag("spinnerEventCreateReminderType" + i);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, notificationChoices);
		spinner.setAdapter(arrayAdapter);

		//This creates the ImageView at right side of the first container
		ImageView imageViewCreateReminderClear = new ImageView(this);
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageViewCreateReminderClear.setLayoutParams(imageViewParams);
        imageViewCreateReminderClear.setImageResource(R.drawable.ic_action_content_clear_grey);
		imageViewCreateReminderClear
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						((ViewGroup) cardView.getParent())
								.removeView(cardView);
						validateReminderView();
					}
				});

		//This is the line after the first container of the notification
		TextView textViewLine = new TextView(this);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		textViewLine.setLayoutParams(textViewParams);
		textViewLine.setBackgroundColor(0xff9E9E9E);

		//This is the second  container of reminder
		LinearLayout linearLayout2 = new LinearLayout(this);
		LinearLayout.LayoutParams linearLayout2Params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayout2.setLayoutParams(linearLayout2Params);
		linearLayout2.setOrientation(LinearLayout.HORIZONTAL);

		EditText editTextDays = new EditText(this);
		LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 2);
		editTextDays.setLayoutParams(editTextParams);
		editTextDays.setTag("editTextCreateReminder" + i); // Object to "tag" to the view
		// A new reminder starts at 1 day, the lower bound of the InputFilterMinMax set on this
		// field.
		editTextDays.setText("1");		 // Initialize to display 1
		editTextDays.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER);
		editTextDays.setTextColor(ContextCompat.getColor(getApplicationContext(),
				R.color.grey_800));
		editTextDays.setInputType(InputType.TYPE_CLASS_NUMBER); // Sets the input type to numbers
		editTextDays.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		editTextDays.setFilters(new InputFilter[] { new InputFilterMinMax(
				"1", "365") });

		TextView textViewCreateDays = new TextView(this);
		LinearLayout.LayoutParams textViewCreateDaysParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1.5f);
		textViewCreateDays.setLayoutParams(textViewCreateDaysParams);
		textViewCreateDays.setTag("textViewCreateDays" + i);
		textViewCreateDays.setText(getString(
				R.string.days_ago) + " , ");

		EditText editTextCreateTime = new EditText(this);
		editTextCreateTime.setLayoutParams(new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 3));
		// A new reminder's time comes from the "customPrefNotificationTime" preference, default
		// "6:0". Unlike populateReminderInput, there is no fallback here if parsing fails. The
		// shared fields hour and minute are overwritten as a side effect.
		String tmpHM = PrefsUtils.getString(MyEventsUpdateActivity.this,
				"customPrefNotificationTime", "6:0");
		String[] t = tmpHM.split(":");
		hour = DataStore.pad(Integer.parseInt(t[0]));
		minute = DataStore.pad(Integer.parseInt(t[1]));
		editTextCreateTime.setText(hour + " : " + minute);
		editTextCreateTime.setTag("edittexttime" + i);
		editTextCreateTime.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER);
		editTextCreateTime.setTextColor(ContextCompat.getColor(getApplicationContext(),
				R.color.grey_800));
		editTextCreateTime.setInputType(InputType.TYPE_CLASS_NUMBER); // Sets the input type to numbers
		editTextCreateTime.setFocusable(false);
		editTextCreateTime.setOnClickListener(new MyEventsUpdateActivityTimeListener(this, editTextCreateTime));


		TextView text = new TextView(this);
		LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1);
		text.setLayoutParams(textparams);
		text.setText(getString(R.string.event_time));
		text.setTag("textviewtime" + i);


		//This is the TextView of the second container
		TextView textviewNote = new TextView(this);
		textviewNote.setText(getString(R.string.note));
		LinearLayout.LayoutParams textviewNoteParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textviewNoteParams.setMargins(15, 0, 0, 0); // left, top, right, bottom
		textviewNote.setLayoutParams(textviewNoteParams);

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
		LinearLayout.LayoutParams noteimageparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		noteimage.setLayoutParams(noteimageparams);
		noteimage.setImageResource(R.drawable.ic_event_note);

		// inside the third container of reminder
		EditText editText = new EditText(this);
		editText.setTag("edittextcomment" + i);    // Object to "tag" to the view
		editText.setTextColor(ContextCompat.getColor(
				getApplicationContext(), R.color.grey_800));
		editText.setHint(getString(R.string.add_note_text));
		LinearLayout.LayoutParams timeparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		timeparams.setMargins(10, 0, 5, 0); // left, top, right, bottom
		editText.setLayoutParams(timeparams);

		MaterialRippleLayout.on(text).rippleColor(0xfff44336);
		MaterialRippleLayout.on(editTextCreateTime).rippleColor(0xfff44336);
		MaterialRippleLayout.on(editTextDays).rippleColor(0xfff44336);

		//First
		relativeLayout1.addView(spinner);
		relativeLayout1.addView(imageViewCreateReminderClear);
		linearLayoutCreateReminder.addView(relativeLayout1);

		//Second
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

		// After the slide-down animation ends, ScrollDownCallback scrolls the page to the bottom
		// so the new card is visible.
		AnimUtils anim = new AnimUtils(this);
		anim.SlideDownAnimation(linearLayoutCreateReminder,
				new ScrollDownCallback(this));

		// Runs right after the card is added, so the button already reads as "add another" and
		// sits below the list.
		validateReminderView();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the save action that onOptionsItemSelected handles.
		getMenuInflater().inflate(R.menu.save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home closes the screen without saving anything.
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.action_save) {
			// A broadcast goes out and the screen closes only when saveReminder returns true. With
			// a blank name the screen stays open showing the error snackbar.
			if (saveReminder()) {
				sendBroadcast(new Intent(decodeString(new char[]{}).intern()));
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rebuilds the event from the screen's widgets. It deletes the old row and its remote copy,
	 * writes a new row with a fresh UUID, adds the reminders to that new row, pushes the result
	 * remotely and reschedules the alarms.
	 */
	private Boolean saveReminder() {


		String description = editTextEventCreateEventName.getText().toString();

		// Only the exact empty string is rejected, so a name made of spaces passes this check.
		if (description.equals("")) {
			SnackBar.show(
					this,
					getWindow().getDecorView().getRootView(),
					getString(R.string.msg_event_name_blank),
					SnackBar.Type.ERROR
			);

			return false;
		}

		// The UUID has to be read before deleteEvent, since it is looked up by the event id that
		// is removed next.
		String uuid = dbe.getUUIDByEventId(eventId);
		FmeEvent.deleteFromFB(uuid);

		dbe.deleteEvent(eventId);

		// event save
		int repeate = 0;
		if (checkBoxRepeatYearly.isChecked()
				|| checkBoxRepeatMonthly.isChecked()) {
			if (checkBoxRepeatYearly.isChecked()
					&& !checkBoxRepeatMonthly.isChecked()) {
				repeate = 1;
			} else {
				repeate = 2;
			}
		} else {
			repeate = 0;
		}

		// For a timed event, "09 : 30" splits into "09 " and " 30". Spaces are stripped, each part
		// goes through DataStore.pad and the parts are joined to "0930". Any failure leaves time
		// null, which the screen reads back as all-day.
		String time = null;
		if (!eventAllDaySwitch.isChecked()) {
			try {
				eventTime = etEventTime.getText().toString();
				String[] t = eventTime.split(":");

				String hour = t[0].replaceAll(" ", "");
				String minute = t[1].replaceAll(" ", "");
				hour = DataStore.pad(Integer.parseInt(hour));
				minute = DataStore.pad(Integer.parseInt(minute));
				time = hour + minute;
			} catch (Exception e) {
				time = null;
			}
		}

		// Passes the AD date reformatted to "yyyy-MM-dd" along with the new name, time and repeat
		// code.
		dbe.updateEvent(eventId, bsdate, ds.formatAd(addate, "yyyy-MM-dd"),
				description, time, repeate);

		int active = 0;
		if (checkBoxEventCreateEnable.isChecked()) {
			active = 1;
		} else {
			active = 0;
		}

		// The fresh UUID keys the new row and its remote copy. The returned id events is what the
		// reminders below are attached to.
		String uid = UUID.randomUUID().toString();
		long events = dbe.addEvent(bsdate, addate, description, time, repeate, active, uid);

		ArrayList<FmeEvent.Reminder> reminderList = new ArrayList<FmeEvent.Reminder>();

		// The walk stops once it has found as many tagged cards as there are children, raising k
		// past unused indices. With cards tagged 0 and 2, k=0 is found (i=1), k=1 is skipped and
		// k=2 is found (i=2), so the loop ends.
		int rCount = linearLayoutEventCreateReminders.getChildCount();

		if (rCount > 0) {
			int i = 0, k = 0;
			while (rCount != i) {
				if (linearLayoutEventCreateReminders
						.findViewWithTag("linearLayoutCreateReminder" + k) != null) {

					LinearLayout linearLayoutCreateReminder = (LinearLayout) linearLayoutEventCreateReminders
							.findViewWithTag("linearLayoutCreateReminder" + k);
					EditText editTextDays = (EditText) linearLayoutCreateReminder
							.findViewWithTag("editTextCreateReminder" + k);
					EditText editTextCreateTime = (EditText) linearLayoutCreateReminder
							.findViewWithTag("edittexttime" + k);
					EditText edittextcomment = (EditText) linearLayoutCreateReminder
							.findViewWithTag("edittextcomment" + k);
					// A card whose days field is empty is skipped. It still counts toward i, so
					// the walk still ends.
					if (!editTextDays.getText().toString().matches("")) {
						int days = Integer.parseInt(editTextDays.getText()
								.toString());

						// The time text "06 : 30" becomes "0630" after splitting and trimming, and
						// then the int 630, which populateReminderInput pads back to "0630".
						String mtime = TextUtils.isEmpty(editTextCreateTime.getText()) ?
								"" : editTextCreateTime.getText().toString();
						String[] t = mtime.split(":");
						mtime = t[0].trim() + t[1].trim();

						String note = edittextcomment.getText().toString();

						Spinner spinnerType = (Spinner) linearLayoutCreateReminder
								.findViewWithTag("spinnerEventCreateReminderType"
										+ k);
						int intmtime = Integer.parseInt(mtime.replaceAll(
								" ", ""));
						// Each reminder is written locally under the new event id, and the same
						// values are collected for the remote copy.
						dbe.addReminder(events,
								days,
								intmtime,
								note,
								spinnerType.getSelectedItemPosition());
						reminderList
								.add(new FmeEvent.Reminder(days, spinnerType
										.getSelectedItemPosition(), intmtime, note));
					}
					i++;
				}
				k++;
			}
		}
		dbe.close();

		// The remote copy is stored under the new uid with the same date, repeat, time and
		// reminder data that were just written locally.
		FmeEvent.addToFB(uid, new FmeEvent(
				ds.formatAd(addate, "yyyy-MM-dd"),
				bsdate,
				active,
				description,
				repeate,
				time,
				reminderList
		));

        // Alarms are cancelled and then set again only after every local row has been written.
        AlarmHelper.cancelMyEventsAlarm(getApplicationContext());
        AlarmHelper.setMyEventsAlarm(getApplicationContext());

		return true;
	}

 	/**
 	 * Adds nothing beyond the superclass, and neither does onStop.
 	 */
 	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

    /**
     * Mixed into every decoded char. The cast to char keeps only the low 16 bits of the XOR
     * result.
     */
    private static long xorKey = 2699025809473892961L;
    /**
     * Static state that decodeString updates on every call. The returned string doesn't depend on
     * it.
     */
    private static int decodeSeedA = 0;
    private static int decodeSeedB = 1;

    // The first char is the seed; every further char is XORed with its index times the seed and with the key
    private static String decodeString(char[] encoded) {
        // The first char serves only as the seed and isn't copied, so the output is one char
        // shorter than the input.
        char firstChar = encoded[0];
        char[] chars = new char[encoded.length - 1];

        decodeSeedA = (decodeSeedB + 107) % 128;
        for (int i = 1; i < encoded.length; i++) {
            decodeSeedB = (decodeSeedA + 15) % 128;
            chars[i - 1] = (char) (int) (encoded[i] ^ i * firstChar ^ xorKey);
        }
        return new String(chars);
    }

    /**
     * Holds the activity so that, after the slide-down animation, it can reach mScrollViewEvents.
     */
    static final class ScrollDownCallback implements AnimUtils.AnimationCallback {
        final MyEventsUpdateActivity activity;

        ScrollDownCallback(MyEventsUpdateActivity myEventsUpdateActivity) {
            activity = myEventsUpdateActivity;
        }

        @Override
        public final void onAnimationEnd() {

            // Posts the scroll to the scroll view's message queue, to run 200 ms after the
            // animation ends.
            activity.mScrollViewEvents.postDelayed(
                    new ScrollDownRunnable(this),
                    200L
            );

        }
    }

    /**
     * Scrolls the events page to its bottom edge, using the activity held by the callback.
     */
    static final class ScrollDownRunnable implements Runnable {

        private ScrollDownCallback callback;

        ScrollDownRunnable(ScrollDownCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void run() {
            callback.activity.mScrollViewEvents.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

}
