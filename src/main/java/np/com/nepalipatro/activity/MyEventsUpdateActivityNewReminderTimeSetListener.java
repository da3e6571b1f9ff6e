package np.com.nepalipatro.activity;

import np.com.nepalipatro.DataStore;

final class MyEventsUpdateActivityNewReminderTimeSetListener implements
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener {
    private MyEventsUpdateActivityNewReminderTimeListener listener;

    MyEventsUpdateActivityNewReminderTimeSetListener(MyEventsUpdateActivityNewReminderTimeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view,
                                int hourOfDay,
                                int minute,
                                int second) {
        listener.activity.hour = DataStore.pad(hourOfDay);
        listener.activity.minute = DataStore.pad(minute);
        listener.text.setText(listener.activity.hour + " : " + listener.activity.minute);
    }
}
