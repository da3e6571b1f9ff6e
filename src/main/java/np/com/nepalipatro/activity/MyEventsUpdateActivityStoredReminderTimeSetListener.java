package np.com.nepalipatro.activity;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import np.com.nepalipatro.DataStore;

final class MyEventsUpdateActivityStoredReminderTimeSetListener implements
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener {
    private MyEventsUpdateActivityStoredReminderTimeListener activity;

    MyEventsUpdateActivityStoredReminderTimeSetListener(MyEventsUpdateActivityStoredReminderTimeListener myEventsUpdateActivity6) {
        activity = myEventsUpdateActivity6;
    }

    @Override
    public final void onTimeSet(
            TimePickerDialog view,
            int hourOfDay,
            int minute,
            int g) {
        activity.activity.hour = DataStore.pad(hourOfDay);
        activity.activity.minute = DataStore.pad(minute);
        activity.text.setText(activity.activity.hour + " : " + activity.activity.minute);
    }
}
