/*
 * Opens a time picker on click, starting at the current hour and minute, and writes the chosen
 * time into whichever EditText was given at construction, so one class serves the event time and
 * every reminder time field. The chosen hour and minute are still stored on the activity's shared
 * hour and minute fields, so the last pick from any field overwrites them.
 */
package np.com.nepalipatro.activity;

import android.view.View;
import android.widget.EditText;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

import np.com.nepalipatro.DataStore;

final class MyEventsAddActivityTimeFieldListener implements View.OnClickListener {
    final MyEventsAddActivity activity;
    final EditText text;

    MyEventsAddActivityTimeFieldListener(MyEventsAddActivity activity, EditText text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(View v) {
        Calendar cur_calender = Calendar.getInstance();

        // Starts at the current hour and minute in 12-hour mode; the seconds from the picker are
        // dropped.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {

            @Override
            public final void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                activity.hour = DataStore.pad(hourOfDay);
                activity.minute = DataStore.pad(minute);
                String time = activity.hour + " : " + activity.minute;
                text.setText(time);
            }
        }, cur_calender.get(Calendar.HOUR_OF_DAY), cur_calender.get(Calendar.MINUTE), false);
        timePickerDialog.setAccentColor(0xfff44336);
        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);
        timePickerDialog.show(activity.getFragmentManager(), "Datepickerdialog");
    }
}
