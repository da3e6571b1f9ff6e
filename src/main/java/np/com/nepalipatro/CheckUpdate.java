/*
 * Asks a server for the latest app and calendar-data versions and drives the prompts, downloads
 * and restart that follow. execute runs either a silent check, limited to once a day, or a forced
 * check that shows a progress dialog, posts usage stats and registers for push messages; both call
 * fetchLatestVersion, whose callback compares the remote versions with the installed ones. The
 * static helpers and the separate listener classes share state through this instance's
 * package-visible dialog and view fields: one helper creates a dialog and another later dismisses
 * or cancels it. setForce changes behaviour only if called before execute, and messages appear
 * only while snackBarView is set.
 */
package np.com.nepalipatro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import np.com.nepalipatro.firebase.SaveRegistration;
import np.com.nepalipatro.firebase.Topics;
import np.com.nepalipatro.objects.Ads;
import np.com.nepalipatro.utils.CalDB;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.SnackBar;
import np.com.nepalipatro.utils.StringUtils;
import np.com.nepalipatro.utils.Utils;
import np.com.nepalipatro.utils.ValidateData;

import org.json.JSONObject;

public class CheckUpdate {
    final Activity activity;
    View snackBarView;
    Dialog appUpdateDialog, appDataDialog;
    /**
     * appDataProgressDialog is created by DownloadAppDataClickListener and checkingProgressDialog
     * by the forced path of execute; either can be null, so every use checks first.
     */
    ProgressDialog appDataProgressDialog, checkingProgressDialog;
    private final String url;
    /**
     * Calendar-data version read from the app's DataStore once at construction and compared with
     * the server's vdb.
     */
    private final int dbVersion;
    private final String versionName;
    private final Integer versionCode;
    /**
     * False gives the silent daily check; setForce switches execute to the user-started path.
     */
    private Boolean forced = false;

    public CheckUpdate(Activity activity) {
        this.activity = activity;

        DataStore mDataStore = ((App)activity.getApplicationContext()).getDataStore();
        PackageInfo pInfo = null;

        PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        try {
            pInfo = packageManager.getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {}

        dbVersion = mDataStore.getDBVersion();

        // If the package lookup failed, the fields fall back to "" and 0; the blank name then
        // fails Integer.parseInt in the version callback, which lands in its error message.
        if(pInfo == null) {
            versionName = "";
            versionCode = 0;
        } else {
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        }

        url = "https://app.example/apps/android/act/vc";
    }

    public void execute() {
        try {
            // Silent path: nothing is shown and the method returns early, so the push-token
            // registration below runs only on the forced path.
            if(!forced) {
                if(Utils.isNetworkAvailable(activity)) {
                    Boolean fetch = false;

                    // check at most once a day
                    Long lut = PrefsUtils.getLong(activity, "lastUpdateTime", 0L);
                    // With lut = 0 on first run the check always fires; after that it fires once
                    // more than 24 hours have passed. The time is saved before the request, so a
                    // failed request still waits a full day.
                    if(lut + DateUtils.DAY_IN_MILLIS < System.currentTimeMillis()) {
                        PrefsUtils.putLong(activity, "lastUpdateTime", System.currentTimeMillis());
                        fetch = true;
                    }

                    if(fetch) {
                        // On the silent path, messages are refetched only when their own schedule
                        // marks them stale.
                        if(((App)activity.getApplicationContext()).getDataLoader().getAmessages().isTimeToRefetch()) {
                            ((App)activity.getApplicationContext()).getDataLoader().executeAmessages(true);
                        }
                        Ads.downloadAndSaveConfig(activity);
                        fetchLatestVersion();
                    }
                }
                return;
            } else {
                if(Utils.isNetworkAvailable(activity)) {
                    checkingProgressDialog = ProgressDialog.show(activity,"", activity.getString(R.string.checking_for_update));

                    // The forced check refreshes messages regardless of schedule, unless a
                    // download of them is already running.
                    if(!((App)activity.getApplicationContext()).getDataLoader().getAmessages().isDownloading) {
                        ((App)activity.getApplicationContext()).getDataLoader().executeAmessages(true);
                    }
                    Ads.downloadAndSaveConfig(activity);

                    fetchLatestVersion();

                    // Usage ping carrying the session counter and the Wi-Fi MAC address, which
                    // stays null when the Wi-Fi service is unavailable; app info is appended to
                    // the request.
                    WifiManager mainWifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    String macAddress = null;
                    if (mainWifi != null) {
                        WifiInfo wifiInfo = mainWifi.getConnectionInfo();
                        macAddress = wifiInfo.getMacAddress();
                    }

                    RequestBody formBody = new FormEncodingBuilder()
                            .addEncoded("count", "" + Utils.getSessionCounter(activity))
                            .addEncoded("mac", macAddress)
                            .build();

                    HttpRequest httpRequest = new HttpRequest(activity.getApplicationContext(), "https://app.example/apps/android/stats/ok", formBody);
                    httpRequest.appendAppInfo(true);
                    httpRequest.execute();
                } else {
                    // Without network the forced check only reports the error and stops.
                    String message = activity.getString(R.string.msg_no_internet);
                    SnackBar.Type type = SnackBar.Type.ERROR;
                    if(snackBarView != null) {
                        SnackBar.show(activity, snackBarView, message, type);
                    }
                    return;
                }
            }
        } catch (Exception err) {
            // Any exception in either path ends execute here, skipping the registration step.
            return;
        }

        try {
            // Get token
            String token = FirebaseInstanceId.getInstance().getToken();
            // With a token available, the device joins the all-users topic and the token is sent
            // to the server; any failure in this step is ignored.
            if(!StringUtils.isBlank(token)) {
                // subscribe to the topic for all users
                Topics topics = new Topics();
                topics.subscribeAllUsers();
                // register on server
                SaveRegistration saveRegistration = new SaveRegistration(activity, token);
                saveRegistration.send();
            }
        } catch (Exception err) {
            //ignored
        }
    }

    public void setSnackBarView(View view) {
        this.snackBarView = view;
    }

    public void setForce() {
        this.forced = true;
    }

    // asynchronously check for latest version
    private void fetchLatestVersion() {
        // The request runs asynchronously; the callback reads forced, dbVersion and snackBarView
        // as they stand when the reply arrives.
        HttpRequest httpRequest = new HttpRequest(activity.getApplicationContext(), url, null);
        httpRequest.appendAppInfo(true);
        final CheckUpdate checkUpdate = this;
        httpRequest.setOnResultsListener(new HttpRequest.OnResultsListener() {
            @Override
            public void updateUI(HttpRequest.Status status, Bundle data) {
                // Dismissed first so that every reply, including failures, ends the checking
                // spinner; statuses other than HTTP_SUCCESS show nothing else.
                if(checkingProgressDialog != null) {
                    checkingProgressDialog.dismiss();
                }

                if(HttpRequest.Status.HTTP_SUCCESS == status) {
                    String response = data.getString("RESPONSE_TEXT", "");
                    if(ValidateData.isValidJsonAppVersion(response)) {
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            String mVersionName = mainObject.getString("vname");
                            Integer mVersionCode = mainObject.getInt("vcode");
                            Integer mDBVersionCode = mainObject.getInt("vdb");

                            // The version name is compared as digits with the dots removed, e.g.
                            // "2.1.5" becomes 215; a zero in any remote field is treated as
                            // unusable data.
                            if(Integer.parseInt(mVersionName.replace(".", "")) == 0 ||
                                    mVersionCode == 0 ||
                                    mDBVersionCode == 0) {
                                String message = activity.getString(R.string.msg_something_snapped);
                                SnackBar.Type type = SnackBar.Type.ERROR;
                                if(snackBarView != null) {
                                    SnackBar.show(activity, snackBarView, message, type);
                                }
                                return;
                            }

                            boolean updateFound = false;

                            if(mDBVersionCode > dbVersion) {
                                updateFound = true;

                                // Automatic download happens only on the silent path with the
                                // preference on, which defaults to true; no progress dialog exists
                                // then. A forced check, or the preference turned off, asks the
                                // user instead.
                                if(!forced && PrefsUtils.getBoolean(activity, "checkPrefAutoUpdateAppData", true)) {
                                    CheckUpdate.downloadAppData(checkUpdate, "https://app.example/app/android/caldbv4.bin");
                                } else {
                                    CheckUpdate.showAppDataDialog(checkUpdate);
                                }
                            }

                            // Either a higher code or a higher flattened name counts: installed
                            // "2.1.5" (215) against remote "2.2.0" (220) triggers the prompt. Both
                            // this block and the data block above can fire on one reply.
                            if(mVersionCode > versionCode || Integer.parseInt(mVersionName.replace(".", "")) > Integer.parseInt(versionName.replace(".", ""))) {
                                updateFound = true;

                                CheckUpdate.showAppUpdateDialog(checkUpdate, mVersionName, String.valueOf(mVersionCode));
                            }

                            if(!updateFound) {
                                if(checkingProgressDialog != null) {
                                    checkingProgressDialog.dismiss();
                                }

                                // "No updates" is reported only to a user who asked for the check;
                                // the silent check stays quiet.
                                if(forced) {
                                    if(snackBarView != null) {
                                        SnackBar.show(activity, snackBarView, activity.getString(R.string.no_updates_found), SnackBar.Type.SUCCESS);
                                    }
                                }
                            }
                            // Returning here skips the error message below, which is reached only
                            // when the JSON fails validation or parsing or comparison throws.
                            return;
                        } catch (Exception err) {
                            //ignored
                        }
                    }

                    if(snackBarView != null) {
                        SnackBar.show(activity, snackBarView, activity.getString(R.string.msg_something_snapped), SnackBar.Type.ERROR);
                    }
                }
            }
        });
        httpRequest.execute();
    }

    // download app data from the given url, reporting progress and results
    static void downloadAppData(CheckUpdate checkUpdate, String url) {
        CalDB calDB = new CalDB(checkUpdate.activity);
        // The url is handed to the result listener so it can tell whether the fallback retry still
        // applies.
        calDB.download(url);
        calDB.setOnDownloadResultsListener(new AppDataDownloadListener(checkUpdate, url));
        calDB.setOnProgressListener(new AppDataProgressListener(checkUpdate));
    }

    // ask the user whether to download new app data
    static void showAppDataDialog(CheckUpdate checkUpdate) {
        // The checking spinner is closed before the prompt so the two do not overlap.
        if(checkUpdate.checkingProgressDialog != null) {
            checkUpdate.checkingProgressDialog.dismiss();
        }

        checkUpdate.appDataDialog = new Dialog(checkUpdate.activity);
        checkUpdate.appDataDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        checkUpdate.appDataDialog.setContentView(R.layout.dialog_tpl);

        TextView title = (TextView) checkUpdate.appDataDialog.findViewById(R.id.textViewDialogTitle);
        title.setText(checkUpdate.activity.getString(R.string.new_app_data_available));
        TextView msg = (TextView) checkUpdate.appDataDialog.findViewById(R.id.textViewDialogMessage);
        msg.setText(checkUpdate.activity.getString(R.string.new_app_version_found));

        Button positive = (Button) checkUpdate.appDataDialog.findViewById(R.id.buttonDialogPositive);
        positive.setText(checkUpdate.activity.getString(R.string.update_found));
        Button negative = (Button) checkUpdate.appDataDialog.findViewById(R.id.buttonDialogNegative);
        negative.setText(checkUpdate.activity.getString(R.string.ask_me_later));

        // The positive button starts the download with a progress dialog; the negative button only
        // closes the prompt.
        positive.setOnClickListener(new DownloadAppDataClickListener(checkUpdate));
        negative.setOnClickListener(new AppDataLaterClickListener(checkUpdate));

        checkUpdate.appDataDialog.show();
    }

    /**
     * Does nothing when no snack bar view has been set.
     */
    static void showSnackBar(CheckUpdate checkUpdate, String message, SnackBar.Type type) {
        if(checkUpdate.snackBarView != null) {
            SnackBar.show(checkUpdate.activity, checkUpdate.snackBarView, message, type);
        }
    }

    // ask the user whether to upgrade to the newer app version
    static void showAppUpdateDialog(CheckUpdate checkUpdate, String newVersionName, String newVersionCode) {
        // The checking spinner is closed first, as in showAppDataDialog; the texts here are fixed
        // English strings rather than resources.
        if(checkUpdate.checkingProgressDialog != null) {
            checkUpdate.checkingProgressDialog.dismiss();
        }

        checkUpdate.appUpdateDialog = new Dialog(checkUpdate.activity);
        checkUpdate.appUpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        checkUpdate.appUpdateDialog.setContentView(R.layout.dialog_tpl);

        TextView title = (TextView) checkUpdate.appUpdateDialog.findViewById(R.id.textViewDialogTitle);
        TextView msg = (TextView) checkUpdate.appUpdateDialog.findViewById(R.id.textViewDialogMessage);

        title.setText("New app update found");
        msg.setText("We highly recommend upgrading to newer version ("+newVersionName+" - "+newVersionCode+"). Do you want to upgrade now ?");

        Button positive = (Button) checkUpdate.appUpdateDialog.findViewById(R.id.buttonDialogPositive);
        positive.setText("Update Now");
        Button negative = (Button) checkUpdate.appUpdateDialog.findViewById(R.id.buttonDialogNegative);
        negative.setText("Ask Me Later");

        positive.setOnClickListener(new AppUpdateNowClickListener(checkUpdate));
        negative.setOnClickListener(new AppUpdateLaterClickListener(checkUpdate));

        checkUpdate.appUpdateDialog.show();
    }

    // schedule the start activity shortly and exit, restarting the app
    static void restartApp(CheckUpdate checkUpdate) {
        Intent mStartActivity = new Intent(checkUpdate.activity.getApplicationContext(), StartActivity.class);
        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code.
        PendingIntent mPendingIntent = PendingIntent.getActivity(checkUpdate.activity.getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) checkUpdate.activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // The alarm opens StartActivity 100 ms from now; System.exit then ends this process, so
        // the app comes back as a new process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100L, mPendingIntent);
        System.exit(0);
    }
}
