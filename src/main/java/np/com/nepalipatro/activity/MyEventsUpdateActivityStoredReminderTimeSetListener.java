package np.com.nepalipatro.activity;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import np.com.nepalipatro.DataStore;

final class MyEventsUpdateActivityStoredReminderTimeSetListener implements
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener {
    private MyEventsUpdateActivityStoredReminderTimeListener listener;

    MyEventsUpdateActivityStoredReminderTimeSetListener(MyEventsUpdateActivityStoredReminderTimeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onTimeSet(
            TimePickerDialog view,
            int hourOfDay,
            int minute,
            int second) {
        listener.activity.hour = DataStore.pad(hourOfDay);
        listener.activity.minute = DataStore.pad(minute);
        listener.text.setText(listener.activity.hour + " : " + listener.activity.minute);
    }
}
