package np.com.nepalipatro.helpers;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives activities a base context whose resources are those of the chosen language.
 */
public class LocaleHelper {

    /**
     * A context over the given one whose configuration has the locale; the default JVM locale is
     * left as it is.
     */
    public static Context onAttach(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
