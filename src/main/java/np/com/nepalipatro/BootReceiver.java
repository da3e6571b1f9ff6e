package np.com.nepalipatro;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.JobIntentService;

import np.com.nepalipatro.helpers.AlarmHelper;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.Utils;

/**
 * Receives the boot broadcast and rebuilds the app's alarms, since scheduled alarms do not survive
 * a device restart.
 */
public class BootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		BootReceiver.initialStartup(context, intent);
	}
	
	// Re-arms the app's alarms and enqueues the received intent for the alarm service.
	public static void initialStartup(final Context context, final Intent intent)
	{
		// The load-shedding alarm of each minute re-arms only itself: arming the daily alarms again
		// each minute would draw a new prefetch time each time, and would move one that is due in
		// that very minute to the next day.
		if (AlarmHelper.ACTION_LOAD_SHEDDING.equals(intent.getAction()))
		{
			AlarmHelper.setLoadSheddingAlarm(context);
		}
		else
		{
			Utils.reinitAppAlarams(context);
		}
		
		// The received intent is passed on unchanged; job id 1000 must stay the same for every
		// enqueue of this service.
		JobIntentService.enqueueWork(context, AlarmHelper.TimeTickAlarmIntentService.class, 1000, intent);
	}
	
	/**
	 * Enables this boot receiver, once.
	 */
	
	public static void bootReceiverEnable(final Context context)
	{
		// The preference flag makes this run once, so the package manager is not called again on
		// every startup.
		if (!PrefsUtils.getBoolean(context, "BOOT_RECEIVER_ENABLED", false))
		{
			ComponentName receiver = new ComponentName(context, BootReceiver.class);
			PackageManager pm = context.getPackageManager();
			// DONT_KILL_APP keeps the running process alive while the component state changes.
			pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
			PrefsUtils.putBoolean(context, "BOOT_RECEIVER_ENABLED", true);
		}
	}
}
