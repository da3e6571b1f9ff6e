/*
 * First-run tour built on the AppIntro library, with five slides: welcome, events, panchanga,
 * rashifal and news. Each slide has a string title and description, a drawable, and the same
 * white, grey_800 and grey_600 colours. Skip and Done both lead to MainActivity2 and close the
 * tour. The context is wrapped in the user's locale, so the slide strings come out in the chosen
 * language.
 */
package np.com.nepalipatro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

import np.com.nepalipatro.R;
import np.com.nepalipatro.MainActivity2;
import np.com.nepalipatro.helpers.LocaleHelper;
import np.com.nepalipatro.utils.Utils;

public class AppTourActivity extends AppIntro
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // As on the other screens, a screen size of zero or less locks the orientation to
        // portrait.
        if (Utils.getScreenSize(this) <= 0 ) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

        // Slides are shown in the order they are added here.
        addSlide(AppIntroFragment.newInstance(
                getString(R.string.app_tour_welcome),
                getString(R.string.app_tour_welcome_desc),
                R.drawable.promo2,
                ContextCompat.getColor(this, R.color.white),
                ContextCompat.getColor(this, R.color.grey_800),
                ContextCompat.getColor(this, R.color.grey_600)

        ));

        addSlide(AppIntroFragment.newInstance(
                getString(R.string.app_tour_events),
                getString(R.string.app_tour_events_desc),
                R.drawable.promo3,
                ContextCompat.getColor(this, R.color.white),
                ContextCompat.getColor(this, R.color.grey_800),
                ContextCompat.getColor(this, R.color.grey_600)
        ));

        addSlide(AppIntroFragment.newInstance(
                getString(R.string.app_tour_panchanga),
                getString(R.string.app_tour_panchanga_desc),
                R.drawable.promo5,
                ContextCompat.getColor(this, R.color.white),
                ContextCompat.getColor(this, R.color.grey_800),
                ContextCompat.getColor(this, R.color.grey_600)
        ));


        addSlide(AppIntroFragment.newInstance(
                getString(R.string.app_tour_rashifal),
                getString(R.string.app_tour_rashifal_desc),
                R.drawable.wheel,
                ContextCompat.getColor(this, R.color.white),
                ContextCompat.getColor(this, R.color.grey_800),
                ContextCompat.getColor(this, R.color.grey_600)
        ));

        addSlide(AppIntroFragment.newInstance(
                getString(R.string.app_tour_news),
                getString(R.string.app_tour_news_desc),
                R.drawable.promo4,
                ContextCompat.getColor(this, R.color.white),
                ContextCompat.getColor(this, R.color.grey_800),
                ContextCompat.getColor(this, R.color.grey_600)
        ));



        // The progress button stays enabled, skipping is allowed and the status bar is hidden; the
        // bottom bar is coloured deep orange.
        setProgressButtonEnabled(true);
        showSkipButton(true);

        showStatusBar(false);

        setFadeAnimation();

        setBarColor(ContextCompat.getColor(getApplicationContext(), R.color.deep_orange_500));

        setFadeAnimation();

    }

    @Override
    public void onSkipPressed(Fragment currentFragment)
    {
        // super runs first so the library completes its own handling before the tour is left.
        super.onSkipPressed(currentFragment);
        // Do something when users tap on Skip button.
        startMainActivity();
    }

    @Override
    public void onDonePressed(Fragment currentFragment)
    {
        super.onDonePressed(currentFragment);
        // Do something when users tap on Done button.
        startMainActivity();
    }

    /**
     * finish() removes the tour from the back stack, so pressing Back on the main screen does not
     * return to it.
     */
    private void startMainActivity()
    {
        Intent intent = new Intent(this, MainActivity2.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        // This class extends AppIntro rather than BaseActivity, so it applies the locale itself.
        // It uses Utils.getLocale instead of the language switch in BaseActivity.
        super.attachBaseContext(LocaleHelper.onAttach(base, Utils.getLocale(base)));
    }
}
