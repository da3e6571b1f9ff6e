/*
 * The launcher: a first run (pref "app_tour" unset) goes to the app tour, every later run to the
 * main screen. Each start counts a session (sent with the app's stats).
 */
package np.com.nepalipatro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import np.com.nepalipatro.activity.AppTourActivity;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.Utils;

public class StartActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PrefsUtils.putLong(this, "sessionCounter", Utils.getSessionCounter(this) + 1);
		if (PrefsUtils.getBoolean(this, "app_tour", false)) {
			startActivity(new Intent(this, MainActivity2.class));
		} else {
			PrefsUtils.putBoolean(this, "app_tour", true);
			startActivity(new Intent(this, AppTourActivity.class));
		}
		finish();
	}
}
