package np.com.nepalipatro.activity;

import np.com.nepalipatro.DataStore;

final class MyEventsUpdateActivity$10$3 implements
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener {
    private MyEventsUpdateActivity$10 activity;

    MyEventsUpdateActivity$10$3(MyEventsUpdateActivity$10 myEventsUpdateActivity10) {
        activity = myEventsUpdateActivity10;
    }

    @Override
    public final void onTimeSet(
            com.wdullaer.materialdatetimepicker.time.TimePickerDialog view,
            int hourOfDay,
            int minute,
            int g) {
        activity.activity.hour = DataStore.pad(hourOfDay);
        activity.activity.minute = DataStore.pad(minute);
        activity.activity.etEventTime.setText(activity.activity.hour + " : "
                + activity.activity.minute);
    }
}
