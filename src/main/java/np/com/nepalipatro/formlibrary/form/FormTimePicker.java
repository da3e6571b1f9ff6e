/*
 * Collects a time of day through a picker dialog instead of typed text. Tapping the read-only
 * field opens a 24-hour dialog preset to the current time, and the chosen time is written back as
 * hour:minute. getValue reads the field and validates it when mandatory is "true".
 */
package np.com.nepalipatro.formlibrary.form;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;

import np.com.nepalipatro.formlibrary.R;

public class FormTimePicker extends FormWidget   implements View.OnClickListener  {
    EditText timeField;
    private String mandatory;
    private Context context;
    @Override
    public String getId() {
        return super.getId();
    }
    public FormTimePicker(final Context context, final String name, final String mandatory){
        super(context,name);
        this.context=context;
        timeField=new EditText(context);
        timeField.setLayoutParams(defaultLayoutParams);
        contentLayout.addView(timeField);
        timeField.setOnClickListener(this);
        // Not focusable, so a tap reaches onClick instead of bringing up the keyboard.
        timeField.setFocusable(false);
        // String.valueOf turns a null argument into "null", which is not "true", so a null
        // mandatory is treated as optional.
        this.mandatory=String.valueOf(mandatory);
    }

    @Override
    public void onClick(View v) {
        Calendar calendar=Calendar.getInstance();
        int hour=calendar.get(Calendar.HOUR_OF_DAY);
        int minute=calendar.get(Calendar.MINUTE);
        // The final true argument selects the 24-hour clock, matching HOUR_OF_DAY above.
        TimePickerDialog timePickerDialog=new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The numbers are not zero-padded, so hour 9 and minute 5 are written as "9:5".
                timeField.setText(hourOfDay+":"+minute);
            }
        },hour,minute,true);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
        // The DatePickerDialog constants are the shared dialog button ids, and the buttons exist
        // only once the dialog is shown.
        Button positiveButton=timePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(context,R.color.black));
        Button negativeButton=timePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ContextCompat.getColor(context,R.color.black));

    }

    /**
     * Converts the pixel size to sp and sets it back, keeping the same size; for example, 42 px at
     * a density of 3.0 becomes 14 sp.
     */
    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        timeField.setHint(hint);
        timeField.setHintTextColor(context.getResources().getColor(R.color.grey));

        float textSize = timeField.getTextSize() / scale;
        timeField.setTextSize(textSize);
    }

    @Override
    public String getQuestion() {
        return super.getQuestion();
    }

    /**
     * When mandatory, an empty field returns null, takes focus and shows an error 500 ms later
     * through a Handler on the calling thread, which needs a Looper. A filled field clears the
     * error.
     */
    @Override
    public String getValue() {
        if (mandatory.equalsIgnoreCase("true")) {


            if (timeField.getText().toString().isEmpty()) {

                timeField.requestFocus();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        timeField.setError("Please select a time to proceed.");

                    }
                }, 500);
            } else {
                timeField.setError(null);
            }


            if (timeField.getText().toString().isEmpty()) {
                return null;
            } else {
                return timeField.getText().toString();
            }
        } else {
            if (timeField.getText().toString().isEmpty()) {
                // An empty optional field returns a single space rather than "".
                return " ";
            } else {
                return timeField.getText().toString();
            }

        }


    }

}
