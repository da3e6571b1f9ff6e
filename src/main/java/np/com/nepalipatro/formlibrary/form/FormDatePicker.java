/*
 * Collects a date through a picker dialog instead of typed text. Tapping the read-only field opens
 * a dialog preset to the current day, and the chosen date is written back into the field. getValue
 * then reads the field and validates it when mandatory is "true".
 */
package np.com.nepalipatro.formlibrary.form;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

import np.com.nepalipatro.formlibrary.R;

public class FormDatePicker extends FormWidget  implements View.OnClickListener {
    /**
     * Holds the chosen date as text; the user never types into it.
     */
    EditText dateField;
    private String mandatory;
    private Context context;
    @Override
    public String getId() {
        return super.getId();
    }
    public FormDatePicker(final Context context, final String name, final String mandatory){
        super(context,name);
        this.context=context;
        dateField=new EditText(context);
        dateField.setLayoutParams(defaultLayoutParams);
        contentLayout.addView(dateField);
        dateField.setOnClickListener(this);
        // With focus disabled, a tap goes to onClick instead of opening the keyboard.
        dateField.setFocusable(false);
        this.mandatory=mandatory;
    }

    /**
     * Each tap builds a new dialog from the current calendar date, so it opens on today rather
     * than on an earlier pick.
     */
    @Override
    public void onClick(View v) {
        Calendar calendar=Calendar.getInstance();
        int year=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH);
        int day=calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog=new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // month is zero-based
                dateField.setText(year+"/"+(month+1)+"/"+dayOfMonth);
            }
        },year,month,day);
        // The dialog's buttons exist only after show(), so they are recoloured black after it.
        datePickerDialog.show();
        Button positiveButton=datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(context,R.color.black));
        Button negativeButton=datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ContextCompat.getColor(context,R.color.black));

    }

    /**
     * getTextSize gives pixels, and dividing by scaledDensity turns them into sp, the unit
     * setTextSize takes, so the size stays the same; for example, 42 px at a density of 3.0 is set
     * back as 14 sp.
     */
    @Override
    public void setHint(String hint) {
        super.setHint(hint);
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        dateField.setHint(hint);
        dateField.setHintTextColor(context.getResources().getColor(R.color.grey));

        float textSize = dateField.getTextSize() / scale;
        dateField.setTextSize(textSize);
    }

    @Override
    public String getQuestion() {
        return super.getQuestion();
    }

    /**
     * mandatory must be non-null. When it is "true", an empty field returns null, takes focus and
     * shows an error after 500 ms, while a filled field clears the error and returns its text.
     * Otherwise the text is returned, or "" when the field is empty. new Handler() needs a thread
     * with a Looper, such as the UI thread.
     */
    @Override
    public String getValue() {
        if (mandatory.equalsIgnoreCase("true")) {


            if (dateField.getText().toString().isEmpty()) {

                dateField.requestFocus();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        dateField.setError("Please select a date to proceed.");

                    }
                }, 500);
            } else {
                dateField.setError(null);
            }


            if (dateField.getText().toString().isEmpty()) {
                return null;
            } else {
                return dateField.getText().toString();
            }
        } else {
            if (dateField.getText().toString().isEmpty()) {
                return "";
            } else {
                return dateField.getText().toString();
            }
        }

    }
}
