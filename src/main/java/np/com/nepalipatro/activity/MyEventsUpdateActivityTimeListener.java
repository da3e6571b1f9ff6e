/*
 * Opens a time picker for the event-edit screen when its view is clicked, starting at the current
 * hour and minute in 12-hour mode. The picked time goes to MyEventsUpdateActivityTimeSetListener,
 * which reads this listener's activity and text fields.
 */
package np.com.nepalipatro.activity;

import android.view.View;
import android.widget.EditText;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

final class MyEventsUpdateActivityTimeListener implements View.OnClickListener {
    /**
     * Package-private so that MyEventsUpdateActivityTimeSetListener can store the picked time on
     * the activity and show it in this field.
     */
    final MyEventsUpdateActivity activity;
    final EditText text;

    MyEventsUpdateActivityTimeListener(MyEventsUpdateActivity myEventsUpdateActivity, EditText editText) {
        activity = myEventsUpdateActivity;
        text = editText;
    }

    @Override
    public final void onClick(View v) {
        Calendar now = Calendar.getInstance();
        TimePickerDialog timePickerDialog = TimePickerDialog
                .newInstance(
                        new MyEventsUpdateActivityTimeSetListener(this),
                        now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE),
                        false
                );

        timePickerDialog.setAccentColor(0xfff44336);
        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);
        timePickerDialog.show(activity.getFragmentManager(), "Datepickerdialog");

    }
}
