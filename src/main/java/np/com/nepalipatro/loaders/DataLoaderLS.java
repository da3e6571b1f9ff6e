/*
 * Refreshes the load-shedding schedule at most once a day. isTimeToFetch() compares the "LULT"
 * timestamp with the current time. execute() downloads the schedule, clears the three
 * load-shedding tables, refills them from the JSON response and stores a new timestamp. The
 * downloading flag blocks overlapping requests until the results callback clears it and notifies
 * each listener.
 */
package np.com.nepalipatro.loaders;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;

import java.util.ArrayList;

import np.com.nepalipatro.lsdatabase.LoadSheddingContract;
import np.com.nepalipatro.lsdatabase.LoadSheddingDbUtils;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.PrefsUtils;

public class DataLoaderLS {
    private Context context;
    public interface OnLoadCompleteListener {
        void action(HttpRequest.Status status);
    }

    private Boolean downloading = false;

    private final ArrayList listeners = new ArrayList();

    public DataLoaderLS(Context ctx) {
        this.context = ctx;
    }

    public Boolean isTimeToFetch() {
        long lastUpdate = PrefsUtils.getLong(context, "LULT", 0L);
        // A missing timestamp defaults to 0, so the first check always asks for a fetch; after
        // that, a fetch is due once more than DAY_IN_MILLIS has passed.
        if ((System.currentTimeMillis() - lastUpdate) > DateUtils.DAY_IN_MILLIS) {
            return true;
        } else {
            return false;
        }
    }

    public Boolean isDownloading() {
        return downloading;
    }

    public void execute() {
        if(isDownloading()) {
            return;
        }
        downloading = true;
        HttpRequest hr = new HttpRequest(context, "https://calendar.example/ls/getv2" , null);
        hr.appendAppInfo(true);
        hr.setOnBackgroundWorkListener(new HttpRequest.OnBackgroundWorkListener() {
            @Override
            public void performWork(HttpRequest.Status status, String response) {
                if (status == HttpRequest.Status.HTTP_SUCCESS) {
                    // Details, master and effective-date rows are all removed before the insert,
                    // so the tables hold only the new response.
                    context.getContentResolver().delete(LoadSheddingContract.LsdetailsEntry.CONTENT_URI, null, null);
                    context.getContentResolver().delete(LoadSheddingContract.LsmasterEntry.CONTENT_URI, null, null);
                    context.getContentResolver().delete(LoadSheddingContract.EffdateEntry.CONTENT_URI, null, null);

                    LoadSheddingDbUtils.inserToDbFromJson(response, context);

                    // The timestamp is written only on HTTP success, so after a failed request the
                    // next isTimeToFetch() still returns true.
                    PrefsUtils.putLong(context, "LULT", System.currentTimeMillis());
                }
            }
        });

        hr.setOnResultsListener(new HttpRequest.OnResultsListener() {
            @Override
            public void updateUI(HttpRequest.Status status, Bundle bundle) {
                // Cleared before the listeners run so one of them can start another execute().
                downloading = false;
                for (int i=0; i<listeners.size(); i++)
                {
                    OnLoadCompleteListener listener = (OnLoadCompleteListener)listeners.get(i);
                    listener.action(status);
                }
            }
        });


        hr.execute();
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener loadCompleteListener) {
        listeners.add(loadCompleteListener);
    }
}
