/*
 * Fetches the panchanga for a given BS date into a local file, parses it and replaces that date's
 * row through PanchangaDBHelper. execute() runs the download when forced, or when the
 * remote-config interval since the "LUPT" timestamp has passed. downloadPanchanga() does the work
 * in the calling thread and holds the downloading flag only while it runs. delete() removes
 * Amessage rows through the app's DAO session.
 */
package np.com.nepalipatro.loaders;

import android.content.Context;

import java.util.ArrayList;

import np.com.nepalipatro.App;
import np.com.nepalipatro.models.PanchangaDBHelper;
import np.com.nepalipatro.utils.FileIO;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.Utils;
import np.com.nepalipatro.utils.ValidateData;

import org.json.JSONObject;

public class DataLoaderPanchanga {
    private Context context;
    private boolean downloading = false;

    private final String url;

    private final ArrayList listeners;

    private PanchangaDBHelper dbHelper;

    public interface OnPanchangaLoadCompleteListener {
        void action(HttpRequest.Status status);
    }

    public DataLoaderPanchanga(Context ctx) {
        url = "https://calendar.example/panchanga/getv443dd";

        listeners = new ArrayList();

        this.context = ctx;
        this.dbHelper = new PanchangaDBHelper(context);
    }

    public Boolean isTimeToRefetch() {
        long updateTime = PrefsUtils.getLong(this.context, "LUPT", 0L);
        // The interval is read in seconds and scaled to milliseconds. With an interval of 3600 and
        // a stored time of 0, the sum is 3600000, which is already past, so a refetch is due.
        long interval = ((App) context).getRemoteConfig().getLong("INIT_CHECK_AMESSAGE_INTERVAL");

        if ((updateTime + (interval*1000)) < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    public void execute(final Boolean force, String bsDate) {
        if(this.downloading)
            return;

        // force skips the interval check but not the downloading guard above.
        if (force.booleanValue()) {
            downloadPanchanga(bsDate);
        } else if (isTimeToRefetch()) {
            downloadPanchanga(bsDate);
        }
    }

    private void downloadPanchanga(String bsDate) {
        this.downloading = true;
        String remoteData;
        try {
            if (Utils.isNetworkAvailable(this.context)) {
                // The response is saved to .panchanga in the app's data directory and read back;
                // only a status of 0 leads to parsing.
                int dStatus = Utils.download(url +"/bs/"+ bsDate, this.context.getApplicationInfo().dataDir+"/.panchanga");

                if (dStatus == 0) {

                    remoteData = FileIO.readFile(this.context.getApplicationInfo().dataDir+"/.panchanga");
                    if(ValidateData.isJSONValid(remoteData)) {
                        try {
                            JSONObject jObject = new JSONObject(remoteData);

                            String lagana = jObject.getString("");
                            String sthiti  = jObject.getString("");
                            String tarin = jObject.getString("");
                            String tithi  = jObject.getString("");

                            // Deleting the date's row first keeps one row per BS date.
                            dbHelper.delete(bsDate);
                            dbHelper.insert(bsDate, lagana, sthiti, tarin, tithi);

                        } catch (Exception e) {
                        }
                    }
                }
                // The timestamp is updated whenever the network was available, even if the
                // download or parse failed, so the next attempt waits a full interval.
                PrefsUtils.putLong(this.context, "LUPT", System.currentTimeMillis());
            }
        } catch (Exception localException) {
        }
        // Reached even after an exception, since both catch blocks swallow it.
        this.downloading = false;
    }

    public void removeOnLoadListener(DataLoaderAmessages.OnLoadCompleteListener loadCompleteListener) {
        listeners.clear();
    }

    public void delete(Context ctx, long id) {

        // An id of -1 deletes every Amessage row; any other id deletes the row with that key.
        if(id == -1){
            ((App) ctx).getDaoSession().getAmessageDao().deleteAll();
        }else{
            ((App) ctx).getDaoSession().getAmessageDao().deleteByKey(id);
        }
    }

    public void setOnLoadCompleteListener(OnPanchangaLoadCompleteListener loadCompleteListener) {
        this.listeners.add(loadCompleteListener);
    }

    /**
     * Clears every registered listener, whichever listener is passed.
     */
    public void removeOnLoadListener(OnPanchangaLoadCompleteListener loadCompleteListener) {
        this.listeners.clear();
    }
}
