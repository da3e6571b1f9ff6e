package np.com.nepalipatro.activity;

import android.view.View;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

final class MyEventsUpdateActivity$10 implements View.OnClickListener {
    final MyEventsUpdateActivity activity;

    MyEventsUpdateActivity$10(MyEventsUpdateActivity myEventsUpdateActivity) {
        activity = myEventsUpdateActivity;
    }

    @Override
    public final void onClick(View v) {
        Calendar now = Calendar.getInstance();
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog t = com.wdullaer.materialdatetimepicker.time.TimePickerDialog
                .newInstance(
                        new MyEventsUpdateActivity$10$3(this),
                        now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE),
                        false
                );

        t.setAccentColor(0xfff44336);
        t.setVersion(TimePickerDialog.Version.VERSION_2);
        t.show(activity.getFragmentManager(), "Datepickerdialog");
    }
}
