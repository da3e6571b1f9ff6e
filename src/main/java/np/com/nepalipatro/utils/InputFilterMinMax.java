/*
 * Limits a numeric input field to an inclusive range between two bounds, which may be given in
 * either order. It checks the current text with the typed characters appended.
 */
package np.com.nepalipatro.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private final int min;
    private final int max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // With bounds 1 and 12, the text "1" plus "5" gives 15, which is out of range, so ""
            // drops the typing. Non-numeric text also yields "", while null keeps the edit.
            int input = Integer.parseInt(dest.toString() + source.toString());
            if (max > min) {
                if (isInRange(min, max, input))
                    return null;
            } else {
                if (isInRange(max, min, input))
                    return null;
            }
        } catch (NumberFormatException nfe) { }
        return "";
    }

    private boolean isInRange(int bound, int otherBound, int value) {
        return otherBound > bound ? value >= bound && value <= otherBound : value >= otherBound && value <= bound;
    }
}
