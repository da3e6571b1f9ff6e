/*
 * Opens a time picker on click, starting at the current hour and minute, and writes the chosen
 * time back to the activity. Both parts go through DataStore.pad into the activity's hour and
 * minute fields, then are joined as hour, " : ", minute into the event time field.
 */
package np.com.nepalipatro.activity;

import android.view.View;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

import np.com.nepalipatro.DataStore;

final class MyEventsAddActivityTimeClickListener implements View.OnClickListener {
    final MyEventsAddActivity activity;

    MyEventsAddActivityTimeClickListener(MyEventsAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Calendar cur_calender = Calendar.getInstance();

        // The final false asks the picker for 12-hour display; the seconds the picker reports are
        // ignored.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {

            @Override
            public final void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                activity.hour = DataStore.pad(hourOfDay);
                activity.minute = DataStore.pad(minute);
                String time = activity.hour + " : " + activity.minute;
                activity.etEventTime.setText(time);
            }
        }, cur_calender.get(Calendar.HOUR_OF_DAY), cur_calender.get(Calendar.MINUTE), false);
        timePickerDialog.setAccentColor(0xfff44336);
        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);
        timePickerDialog.show(activity.getFragmentManager(), "Datepickerdialog");
    }
}
