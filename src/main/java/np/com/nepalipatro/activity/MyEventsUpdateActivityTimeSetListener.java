/*
 * Takes the time picked in the dialog that MyEventsUpdateActivityTimeListener opens, keeps it on
 * the activity as padded hour and minute strings, and writes it into that listener's EditText.
 */
package np.com.nepalipatro.activity;

import np.com.nepalipatro.DataStore;

final class MyEventsUpdateActivityTimeSetListener implements
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener {
    private MyEventsUpdateActivityTimeListener listener;

    MyEventsUpdateActivityTimeSetListener(MyEventsUpdateActivityTimeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view,
                                int hourOfDay,
                                int minute,
                                int second) {
        // The dialog's seconds value is dropped, and only hour and minute are stored. The text
        // shows them as hour, " : ", minute.
        listener.activity.hour = DataStore.pad(hourOfDay);
        listener.activity.minute = DataStore.pad(minute);
        listener.text.setText(listener.activity.hour + " : " + listener.activity.minute);
    }
}
