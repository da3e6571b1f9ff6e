/*
 * A preference whose click opens a confirmation dialog. When confirmed, it writes boolean flags
 * through PrefsUtils: five tip keys are set to true, and the app_tour and RPC keys are set to
 * false.
 */
package np.com.nepalipatro.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import np.com.nepalipatro.utils.PrefsUtils;

public class ResetTipsDialog extends DialogPreference {

    public ResetTipsDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick() {
        // Held in a final local so that the anonymous positive-button listener can reach this
        // preference's context.
        final ResetTipsDialog preference = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Enable Tips");
        builder.setMessage("This action will enable all app usage tips and app tour guide again. Do you want to enable it?");
        builder.setCancelable(true);
        builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flags are written only when the Enable button is pressed. Cancelling, or
                // dismissing the dialog, leaves all keys unchanged.
                PrefsUtils.putBoolean(preference.getContext(), "day_detail_tip_show", true);
                PrefsUtils.putBoolean(preference.getContext(), "calendar_today_tip_show", true);
                PrefsUtils.putBoolean(preference.getContext(), "forex_tip_show", true);
                PrefsUtils.putBoolean(preference.getContext(), "suva_sait_tip_show", true);
                PrefsUtils.putBoolean(preference.getContext(), "rashifal_tip_show", true);
                PrefsUtils.putBoolean(preference.getContext(), "app_tour", false);
                PrefsUtils.putBoolean(preference.getContext(), "RPC", false);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancels the dialog without writing anything.
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
