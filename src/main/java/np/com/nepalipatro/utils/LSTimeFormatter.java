/*
 * Shows a pair of "HH:mm" times in a TextView as "from - to". When the "ls_time_format" preference
 * is "1", the times are shown as given. Otherwise each is reformatted to "hh:mm a", with its AM/PM
 * marker shrunk by a span. When the language setting is not English, digits are replaced by the
 * entries of Constants._nep_num.
 */
package np.com.nepalipatro.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LSTimeFormatter {

    /**
     * Both formats use Locale.US, so the AM/PM marker is two letters, and the span offsets below
     * rely on that.
     */
    private final SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a", Locale.US);
    private final SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm", Locale.US);

    private LSTimeFormatter() {
    }

    public static LSTimeFormatter getInstance() {
        return new LSTimeFormatter();
    }

    private String toDisplayTime(final String mTime) {
        try {
            return displayFormat.format(parseFormat.parse(mTime));
        } catch (ParseException e) {
            // A time that cannot be parsed is shown as "".
            return "";
        }
    }

    public void setLSTime(final Context mContext, final TextView displayLSTime, final String fromTime, final String toTime) {

        // The default "2" means 12-hour display when the preference is unset.
        final boolean is24Hour = Integer.parseInt(PrefsUtils.getString(mContext, "ls_time_format", "2")) == 1;

        //12 hrs format
        if (!is24Hour) {

            final String mFromTime = localizeDigits(mContext, toDisplayTime(fromTime));
            final String mtoTime = localizeDigits(mContext, toDisplayTime(toTime));

            String displayText = mFromTime + " - " + mtoTime;

            displayLSTime.setText(displayText, TextView.BufferType.SPANNABLE);

            Spannable spannable = (Spannable) displayLSTime.getText();
            // Example: "09:30 AM - 05:00 PM" puts the first marker at 8-2=6 and the second at
            // 8+8-2+3=17, where 3 is the length of " - ".
            final int ampmstringposition = mFromTime.length() - 2;
            spannable.setSpan(new RelativeSizeSpan(.6f), ampmstringposition, ampmstringposition + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            final int ampmstringpositionend = mFromTime.length() + mtoTime.length() - 2 + 3;
            spannable.setSpan(new RelativeSizeSpan(.6f), ampmstringpositionend, ampmstringpositionend + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            //24 hrs format
            displayLSTime.setText(localizeDigits(mContext, fromTime) + " - " + localizeDigits(mContext, toTime));
        }
    }

    private static String localizeDigits(final Context mContext, final String source) {
        final StringBuilder sb = new StringBuilder();
        if (Utils.getLSLanguage(mContext) == Constants.Languages.ENGLISH) {
            return source;
        } else {
            // Each character that parses as a single digit is replaced by its entry in _nep_num;
            // others, such as ':', spaces and letters, are copied as they are.
            for (int i = 0, sourceLength = source.length(); i < sourceLength; i++) {
                try {
                    sb.append(Constants._nep_num[Integer.parseInt(source.substring(i, i + 1))]);
                } catch (Exception e) {
                    sb.append(source.substring(i, i + 1));
                }
            }
        }
        return sb.toString();
    }
}
