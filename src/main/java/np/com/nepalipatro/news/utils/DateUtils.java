package np.com.nepalipatro.news.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String getStringDate(Date d) {
        //This format shows date time in 12 hour clock format
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMM dd hh:mm:ss a", Locale.getDefault());
        return dateFormat.format(d);
    }

}
