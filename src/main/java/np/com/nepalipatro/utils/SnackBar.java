/*
 * Shows a short Android toast whose background frame is picked from one of four drawables by the
 * given message type, so each kind of feedback is framed in its own drawable.
 */
package np.com.nepalipatro.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import np.com.nepalipatro.R;

public class SnackBar {

    public enum Type {
        SUCCESS,
        INFO,
        WARNING,
        ERROR;
    }

    /**
     * Chooses the frame from the type, builds a LENGTH_SHORT toast with the given context and
     * message, puts the frame on the toast's own view, then shows it. A null type throws
     * NullPointerException at the switch, because Java switches on enums cannot take null.
     */
    public static void show(Context context, View view, String message, Type type) {
        Drawable toastFrame;

        switch (type) {
            case SUCCESS: toastFrame = ContextCompat.getDrawable(context, R.drawable.toast_frame_success); break;
            case INFO: toastFrame = ContextCompat.getDrawable(context, R.drawable.toast_frame_info); break;
            case WARNING: toastFrame = ContextCompat.getDrawable(context, R.drawable.toast_frame_warning); break;
            case ERROR: toastFrame = ContextCompat.getDrawable(context, R.drawable.toast_frame_error); break;
            default: toastFrame = ContextCompat.getDrawable(context, R.drawable.toast_frame_success); break;
        }

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        View toastView = toast.getView();

        // setBackground exists only from API 16 (JELLY_BEAN), so older devices need the deprecated
        // setBackgroundDrawable. From API 30 a text toast has no view, so no frame.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            toastView.setBackgroundDrawable(toastFrame);
        } else if (toastView != null) {
            toastView.setBackground(toastFrame);
        }

        toast.show();
    }

}
