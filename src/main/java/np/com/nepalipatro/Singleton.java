/*
 * Process-wide holder of one DataStore built for the current AD date. The first getInstance call
 * fixes dbPath, and later arguments are ignored.
 */
package np.com.nepalipatro;

import android.os.SystemClock;

import np.com.nepalipatro.utils.Utils;

public class Singleton
{
	private String dbPath;
	private static Singleton instance = null;
	private DataStore dataStore;
	private static long lastResetTime = 0;
	
	private Singleton(String dbPath)
	{
		this.dbPath = dbPath;
		this.resetDataStore();
	}
	
	public static synchronized Singleton getInstance(String dbPath)
	{
		if (instance == null)
		{
			instance = new Singleton(dbPath);
		}
		return instance;
	}
	
	public void resetDataStore()
	{
		// Resets are throttled: after one at 5000 ms, a call at 5600 keeps the old store, because
		// only a gap over 1000 ms rebuilds it. lastResetTime is static.
		if (SystemClock.elapsedRealtime() - lastResetTime > 1000)
		{	
			dataStore = new DataStore(dbPath, Utils.getCurrentADDate(""));
			lastResetTime = SystemClock.elapsedRealtime();
		}
	}

	public void resetDataStoreNoWait()
	{
		lastResetTime = SystemClock.elapsedRealtime();
		dataStore = new DataStore(dbPath, Utils.getCurrentADDate(""));
	}
	
	public DataStore getDataStore()
	{
		if(dataStore == null){
			this.resetDataStore();
		}
		return dataStore;
	}

}
