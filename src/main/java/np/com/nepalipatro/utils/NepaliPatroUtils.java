package np.com.nepalipatro.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NepaliPatroUtils {

    public static final TimeZone nepalTZ = TimeZone.getTimeZone("Asia/Kathmandu");

    /*
    Returns Gregorian/AD date by default.
    If nepalTimezone is true, returns the date in Nepal Timezone
    */

    public static String getCurrentADDate(String format, Boolean nepalTimezone) {
        // An empty format falls back to yyyyMMdd, e.g. 20240131.
        if(format.equals(""))
            format = "yyyyMMdd";

        SimpleDateFormat sdf = new SimpleDateFormat(format, new Locale("en_US"));
        // Without the flag the device default time zone is used.
        if(nepalTimezone)
            sdf.setTimeZone(nepalTZ);

        return sdf.format(new Date());
    }
}
