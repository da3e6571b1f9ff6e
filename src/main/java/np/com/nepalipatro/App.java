/*
 * The application: holds the calendar store, the data loaders, the greenDAO session and the
 * remote config for every screen.
 */
package np.com.nepalipatro;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import np.com.nepalipatro.loaders.DataLoader;
import np.com.nepalipatro.models.DaoMaster;
import np.com.nepalipatro.models.DaoSession;
import np.com.nepalipatro.models.DatabaseOpenHelper;

public class App extends Application
{
	private DataLoader dataLoader;
	private DaoSession daoSession;
	private FirebaseRemoteConfig remoteConfig;

	@Override
	public void onCreate()
	{
		super.onCreate();
		FacebookSdk.sdkInitialize(this);
		remoteConfig = FirebaseRemoteConfig.getInstance();
		remoteConfig.setDefaults(R.xml.remote_config_defaults);
	}

	public DataStore getDataStore()
	{
		return Singleton.getInstance(getApplicationInfo().dataDir + "/.caldb.bin").getDataStore();
	}

	public synchronized DataLoader getDataLoader()
	{
		if (dataLoader == null)
		{
			dataLoader = new DataLoader(this);
		}
		return dataLoader;
	}

	public synchronized DaoSession getDaoSession()
	{
		if (daoSession == null)
		{
			daoSession = new DaoMaster(new DatabaseOpenHelper(this, "nepalipatro.db").getWritableDb()).newSession();
		}
		return daoSession;
	}

	public FirebaseRemoteConfig getRemoteConfig()
	{
		return remoteConfig;
	}
}
