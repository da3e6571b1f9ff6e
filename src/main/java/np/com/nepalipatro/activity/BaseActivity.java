/*
 * Common parent for localized activities. Every subclass gets its context wrapped in English or
 * Nepali according to the stored language setting, and has its title reloaded from the manifest
 * label.
 */
package np.com.nepalipatro.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

import np.com.nepalipatro.helpers.LocaleHelper;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.Utils;

public abstract class BaseActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        resetTitle();

    }

    @Override
    protected void attachBaseContext(final Context base)
    {
        new StringBuilder("Current language is ").append(Utils.getLanguage(base));

        // Any language value other than ENGLISH falls through to the Nepali locale.
        if (Utils.getLanguage(base) == Constants.Languages.ENGLISH) {
            super.attachBaseContext(LocaleHelper.onAttach(base, new Locale("en", "US")));
        } else {
            super.attachBaseContext(LocaleHelper.onAttach(base, new Locale("ne")));
        }

    }

    private void resetTitle()
    {
        try
        {
            // setTitle(int) resolves the label against the wrapped context, so the title follows
            // the chosen language. A labelRes of 0 keeps the current title, and a failed lookup is
            // ignored.
            int labelRes = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).labelRes;
            if (labelRes != 0)
            {
                setTitle(labelRes);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {

        }
    }

}
