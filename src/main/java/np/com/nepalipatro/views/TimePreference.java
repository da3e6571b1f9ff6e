/*
 * Stores a time of day as an "H:M" string and edits it with a TimePicker shown in the preference
 * dialog. The string is parsed into hour and minute when the preference is initialised, and those
 * values are copied into the picker when the dialog binds. When the dialog closes with OK, the
 * picker's values are read back, offered to the change listener, and persisted. After the dialog
 * is shown, its two buttons are recoloured.
 */
package np.com.nepalipatro.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;

public class TimePreference extends DialogPreference {
    private int hour;
    private int minute;
    private TimePicker timePicker;

    public TimePreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        hour = 0;
        minute = 0;
        timePicker = null;
        setPositiveButtonText("OK");
        setNegativeButtonText("CANCEL");
    }

    /**
     * Create View of TimePicker
     */
    @Override
    protected View onCreateDialogView() {
        // A new picker is made for each dialog. onBindDialogView and onDialogClosed use this
        // field, so they rely on this method having run first.
        timePicker = new TimePicker(getContext());
        return (timePicker);
    }

    /**
     * Show the stored hour and minute in the picker
     */
    @Override
    protected void onBindDialogView(@NonNull View view) {
        super.onBindDialogView(view);
        // setHour and setMinute exist only from API 23 (M). Older platforms use the setCurrentHour
        // and setCurrentMinute pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }
    }

    /**
     * Save hour and minute into sharedPrefs
     */
    @Override
    protected void onDialogClosed(boolean result) {
        super.onDialogClosed(result);
        if (result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hour = timePicker.getHour();
                minute = timePicker.getMinute();
            } else {
                hour = timePicker.getCurrentHour();
                minute = timePicker.getCurrentMinute();
            }
            // Parts are not zero-padded, so 6:05 is saved as "6:5". onSetInitialValue splits on
            // ':' and parses each part, so it reads this form back.
            String time = String.valueOf(hour) + ":" + String.valueOf(minute);
            // The time is persisted only if the change listener accepts it. The in-memory hour and
            // minute are updated either way.
            if (callChangeListener(time)) {
                persistString(time);
            }
        }
    }

    /**
     * Method to read the default value from the preference attributes
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Gives the XML default value as a string. It is null when the attribute is absent.
        return (a.getString(index));
    }

    /**
     * Method to set hour and minute initially
     */
    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {

        String time;
        // When restoring, the persisted value is used, falling back to the XML default or else
        // "06:00". Otherwise the default is used as is and is not persisted here.
        if (restore) {
            if (defaultValue == null) {
                time = getPersistedString("06:00");
            } else {
                time = getPersistedString(defaultValue.toString());
            }
        } else {
            time = defaultValue.toString();
        }
        // Expects two numeric parts separated by ':'. A non-numeric part throws
        // NumberFormatException.
        hour = Integer.parseInt(time.split(":")[0]);
        minute = Integer.parseInt(time.split(":")[1]);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        // Opaque ARGB colour applied to the text of both dialog buttons.
        final int color = 0xFFFF5722;
        // button1 and button2 are the platform ids of the positive and negative dialog buttons,
        // looked up by name. Any exception, such as a button not being found, is caught and
        // ignored, which leaves the default colours.
        try {
            Resources resources = getContext().getResources();
            final Dialog dialog = getDialog();
            final Window window = dialog.getWindow();

            Button button = (Button) window.findViewById(resources.getIdentifier(
                    "button1", "id", "android"));
            button.setTextColor(color);

            button = (Button) window.findViewById(resources.getIdentifier(
                    "button2", "id", "android"));
            button.setTextColor(color);
        } catch (Exception e) {

        }
    }
}
