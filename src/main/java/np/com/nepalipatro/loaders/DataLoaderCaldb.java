package np.com.nepalipatro.loaders;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import np.com.nepalipatro.App;
import np.com.nepalipatro.utils.CalDB;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.Utils;
import np.com.nepalipatro.utils.ValidateData;

import org.json.JSONObject;

public class DataLoaderCaldb {

    /**
     * Set before a check starts and cleared only when listeners have been notified, so it stays
     * true through a follow-up download.
     */
    public Boolean isDownloading = false;
    private Boolean checkFailed = false;
    /**
     * Listeners are added without a duplicate check, so one added twice is notified twice.
     */
    final ArrayList listeners = new ArrayList();
    Context context;

    public DataLoaderCaldb(Context con) {
        this.context = con;
    }

    /**
     * Stores the time of this update check and notifies all listeners.
     */
    static void notifyLoadComplete(DataLoaderCaldb caldb, HttpRequest.Status status) {
        // Stored on every outcome, failure included, so a failed check also postpones the next
        // isTimeToFetch.
        PrefsUtils.putLong(caldb.context, "LUCT", System.currentTimeMillis());
        for (int i = 0; i < caldb.listeners.size(); i++) {
            OnLoadCompleteListener listener = (OnLoadCompleteListener) caldb.listeners.get(i);
            listener.action(status);
        }
    }

    /**
     * Downloads the caldb from the given url; the result is handled by {@link CalDbDownloadListener}.
     */
    static void downloadCalDb(DataLoaderCaldb caldb, String url) {
        CalDB calDB = new CalDB(caldb.context);
        calDB.download(url);
        calDB.setOnDownloadResultsListener(new CalDbDownloadListener(caldb, url));
    }

    /**
     * Checks if the configured update check interval has passed since the last update check.
     *
     * @return {@code true} if the interval has passed since the last update check.
     */
    public Boolean isTimeToFetch() {
        // With no stored time the default of 0 makes any positive interval count as passed.
        Long lastUpdateCheckTime = PrefsUtils.getLong(context, "LUCT", 0L);
        // The interval is in seconds: 86400 becomes 86,400,000 ms. The context must be the App
        // instance or the cast throws.
        return ((System.currentTimeMillis() - lastUpdateCheckTime) > ((App) context).getRemoteConfig().getLong("INIT_CHECK_UPDATE_INTERVAL") * 1000L);
    }

    /**
     * Check if caldb is valid.
     *
     * @param context The context to use.
     * @return {@code true} if caldb is valid.
     */
    public Boolean isValidCalDb(Context context) {
        return Utils.isFileExsist(context.getApplicationInfo().dataDir + "/.caldb.bin") && Utils.isValidCalDbFile(context, ".caldb.bin");
    }

    /**
     * Copies caldb from assets if it exists.
     */
    public void copyCalDbAsset() {
        // The data store is reset only when a copy actually happened.
        if (Utils.assetExists(context, "files/caldbv4.bin")) {
            Utils.copyAsset(context.getAssets(), "files/caldbv4.bin", context.getApplicationInfo().dataDir + "/.caldb.bin");
            Utils.resetDataStoreNoWait(context);
        }
    }


    public void excecute() {

        // A second call while a check or download is running does nothing.
        if (this.isDownloading) return;
        this.isDownloading = true;
        this.checkFailed = false;

        HttpRequest request = new HttpRequest(context, "https://calendar-data.example/apps/android/act/vc", null);
        request.appendAppInfo(true);

        final DataLoaderCaldb loader = this;

        request.setOnBackgroundWorkListener(new HttpRequest.OnBackgroundWorkListener() {
            @Override
            public void performWork(HttpRequest.Status status, String response) {
                // A non-JSON response, a missing "vdb" or a parse error falls through to the
                // failure path below.
                if (status == HttpRequest.Status.HTTP_SUCCESS && ValidateData.isJSONValid(response)) {
                    try {
                        JSONObject objResponse = new JSONObject(response);
                        // Only a server value above 453 starts a download; 453 or lower is handled
                        // like a failure and ends the run.
                        if (objResponse.getInt("vdb") > 453) {
                            //need to download new database
                            DataLoaderCaldb.downloadCalDb(loader, "https://calendar-data.example/app/android/caldbv4.bin");
                            return;
                        }
                    } catch (Exception e) {
                    }
                }
                // Runs before updateUI, which notifies only when this flag is set. The download
                // path leaves it false and reports through CalDbDownloadListener.
                checkFailed = true;
            }
        });

        request.setOnResultsListener(new HttpRequest.OnResultsListener() {
            @Override
            public void updateUI(HttpRequest.Status status, Bundle results) {
                if (checkFailed) {
                    DataLoaderCaldb.notifyLoadComplete(loader, status);
                    loader.isDownloading = false;
                }
            }
        });


        request.execute();
    }


    public interface OnLoadCompleteListener {
        void action(HttpRequest.Status status);
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        listeners.add(listener);
    }

    public void removeOnLoadListener(OnLoadCompleteListener listener) {
        listeners.remove(listener);
    }

    static final class CalDbDownloadListener implements CalDB.OnDownloadResultsListener {
        private DataLoaderCaldb loader;
        private String url;
        CalDbDownloadListener(DataLoaderCaldb caldb, String url) {
            this.loader = caldb;
            this.url=url;
        }
        @Override
        public void updateUI(Constants.DataStatus result) {
            if (result == Constants.DataStatus.SUCCESS) {
                DataLoaderCaldb.notifyLoadComplete(this.loader, HttpRequest.Status.HTTP_SUCCESS);
                loader.isDownloading = false;
            } else {
                //failed, check if this is first try, if so try the fallback url
                if (this.url.equals("https://calendar-data.example/app/android/caldbv4.bin")) {
                    DataLoaderCaldb.downloadCalDb(this.loader, "https://drive.google.com/uc?export=download&id=YOUR_FILE_ID");
                } else {
                    //failed, do nothing
                    DataLoaderCaldb.notifyLoadComplete(this.loader, HttpRequest.Status.HTTP_OTHERS);
                    loader.isDownloading = false;
                }
            }
        }
    }

}
