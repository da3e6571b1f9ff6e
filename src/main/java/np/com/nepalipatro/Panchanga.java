/*
 * Fetches panchanga data for one date and reports the outcome through a Handler. The constructor
 * either downloads fresh JSON on a worker thread, or reports cached data at once. It downloads
 * when forced, or when the database has nothing for the date. Downloaded np, en, dd_np and dd_en
 * values replace that date's row in PanchangaDBHelper. Every reported outcome goes through
 * sendResult, which reads the stored row back, decodes it and closes the helper.
 */
package np.com.nepalipatro;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import np.com.nepalipatro.models.PanchangaDBHelper;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.FileIO;
import np.com.nepalipatro.utils.MCrypt;
import np.com.nepalipatro.utils.Utils;
import np.com.nepalipatro.utils.ValidateData;

import org.json.JSONObject;

public class Panchanga
{

	private final PanchangaDBHelper dbHelper;
	private final String date;
	private final Context context;
	private final Handler handler;
	private final String apiUrl = "https://calendar.example/panchanga/getv443dd";

	/**
	 * forceUpdate is unboxed, so passing null throws NullPointerException. The status codes sent
	 * are: 0 for stored or cached data, 1 for invalid JSON or an unexpected error, 2 for a
	 * download result of 1 or a parse or database failure, 3 when np and dd_np are both empty, and
	 * 4 when there is no network.
	 */
	public Panchanga(final Context context, Handler loadHanderPanchanga, final String date, Boolean forceUpdate)
	{
		this.dbHelper = new PanchangaDBHelper(context);
		this.date = date;
		this.context = context;
		this.handler = loadHanderPanchanga;

		// start new thread
		if (forceUpdate)
		{
			new Thread() {
				@Override
				public void run()
				{
					try
					{
						if (Utils.isNetworkAvailable(context))
						{
							// Both branches download to the same hidden file in the app data
							// directory and then read it back; a return value of 0 means the file
							// is ready to read.
							int downloadResult = Utils.download(apiUrl + "/bs/" + date, context.getApplicationInfo().dataDir + "/.panchanga");
							if (downloadResult == 0)
							{
								String data = FileIO.readFile(context.getApplicationInfo().dataDir + "/.panchanga");
								if (ValidateData.isJSONValid(data))
								{
									try
									{
										String data_np = "";
										String data_en = "";
										String data_dd_np = "";
										String data_dd_en = "";
										JSONObject jsonObject = new JSONObject(data);
										data_np = jsonObject.getString("np");
										data_en = jsonObject.getString("en");
										data_dd_np = jsonObject.getString("dd_np");
										data_dd_en = jsonObject.getString("dd_en");
										
										// An empty np together with an empty dd_np means there is
										// nothing for this date. The existing row is left
										// untouched, and status 3 still carries whatever was
										// stored earlier.
										if ( data_np.equals("") && data_dd_np.equals("") ) {
											sendResult(3);
											return;
										}

										// When only dd data is present, np becomes a single space,
										// because an empty result from dbHelper.get(date) is what
										// the non-forced path treats as nothing cached.
										if ( data_np.equals("") ) {
											data_np = " ";
										}


										// delete old records
										dbHelper.delete(date);
										// insert new records
										dbHelper.insert(date, data_np, data_en, data_dd_np, data_dd_en);
									}
									catch (Exception ex)
									{
										sendResult(2);
										return;
									}

									sendResult(0);
								} else
								{
									sendResult(1);
									return;
								}
							} else if (downloadResult == 1)
							{
								sendResult(2);
							}
						} else
						{
							sendResult(4);
							return;
						}
					}
					catch (Exception ex)
					{
						sendResult(1);
					}
				}
			}.start();
		} else
		{
			// A non-empty stored value skips the network entirely, and the result is sent
			// synchronously on the caller's thread instead of from a worker.
			if (dbHelper.get(date).equals(""))
			{
				new Thread() {
					@Override
					public void run()
					{
						try
						{
							if (Utils.isNetworkAvailable(context))
							{
								int downloadResult = Utils.download(apiUrl + "/bs/" + date, context.getApplicationInfo().dataDir + "/.panchanga");
								if (downloadResult == 0)
								{
									String data = FileIO.readFile(context.getApplicationInfo().dataDir + "/.panchanga");
									if (ValidateData.isJSONValid(data))
									{
										try
										{
											String data_np = "";
											String data_en = "";
											String data_dd_np = "";
											String data_dd_en = "";
											JSONObject jsonObject = new JSONObject(data);
											data_np = jsonObject.getString("np");
											data_en = jsonObject.getString("en");
											data_dd_np = jsonObject.getString("dd_np");
											data_dd_en = jsonObject.getString("dd_en");

											if ( data_np.equals("") && data_dd_np.equals("") ) {
												sendResult(3);
												return;
											}

											if ( data_np.equals("") ) {
												data_np = " ";
											}


											// delete old records
											dbHelper.delete(date);
											// insert new records
											dbHelper.insert(date, data_np, data_en, data_dd_np, data_dd_en);
										}
										catch (Exception ex)
										{
											sendResult(2);
											return;
										}

										sendResult(0);
									} else
									{
										sendResult(1);
										return;
									}
								} else if (downloadResult == 1)
								{
									sendResult(2);
								}
							} else
							{
								sendResult(4);
								return;
							}
						}
						catch (Exception ex)
						{
							sendResult(1);
						}
					}
				}.start();
			} else
			{
				dbHelper.close();
				sendResult(0);
			}
		}
	}

	/**
	 * Builds the message as "status" plus "data" and "data_dd". Each stored string is reversed,
	 * decrypted with the MCrypt key pair from Constants, then base64-decoded. A failure in either
	 * step yields an empty string for that key only, so failure statuses still carry cached text
	 * when it exists.
	 */
	private void sendResult(int status)
	{
		MCrypt mCrypt = new MCrypt(Constants.piv, Constants.psk);
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("status", status);

		try
		{
			String encrypted = new StringBuilder(dbHelper.get(date)).reverse().toString();
			bundle.putString("data", Utils.base64Decode(new String(mCrypt.decrypt(encrypted))));
		}
		catch (Exception ex)
		{
			bundle.putString("data", "");
		}

		try
		{
			String encryptedDd = new StringBuilder(dbHelper.getdd(date)).reverse().toString();
			bundle.putString("data_dd", Utils.base64Decode(new String(mCrypt.decrypt(encryptedDd))));
		}
		catch (Exception ex)
		{
			bundle.putString("data_dd", "");
		}

		msg.setData(bundle);
		// Every outcome ends here, so the helper is closed once reading is done; sendMessage then
		// hands the bundle to the handler's own thread.
		dbHelper.close();
		handler.sendMessage(msg);
	}
}
