package np.com.nepalipatro.activity;

import np.com.nepalipatro.DataStore;

final class MyEventsUpdateActivityNewReminderTimeSetListener implements
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener {
    private MyEventsUpdateActivityNewReminderTimeListener activity;

    MyEventsUpdateActivityNewReminderTimeSetListener(MyEventsUpdateActivityNewReminderTimeListener myEventsUpdateActivity4) {
        activity = myEventsUpdateActivity4;
    }

    @Override
    public final void onTimeSet(com.wdullaer.materialdatetimepicker.time.TimePickerDialog view,
                                int hourOfDay,
                                int minute,
                                int g) {
        activity.activity.hour = DataStore.pad(hourOfDay);
        activity.activity.minute = DataStore.pad(minute);
        activity.text.setText(activity.activity.hour + " : " + activity.activity.minute);
    }
}
