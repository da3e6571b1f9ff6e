package np.com.nepalipatro.utils;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

/**
 * Downloads the calendar data file in the background through HttpRequest into the cache dir and,
 * when it arrived non-empty, moves it over dataDir/.caldb.bin. Progress goes to the progress
 * listener in percent (from the download thread), the outcome to the results listener on the UI
 * thread. The listeners may be set right after download(), before the request ends.
 */
public class CalDB {
    private static final String FILE_NAME = ".caldb.bin";

    private final Context context;
    private OnDownloadProgressListener progressListener;
    private OnDownloadResultsListener resultsListener;

    public CalDB(Context context) {
        this.context = context;
    }

    public void download(String url) {
        HttpRequest request = new HttpRequest(context, url, null);
        request.setBinary(true);
        request.setDownloadFileName(FILE_NAME);
        request.setOnProgressListener(new HttpRequest.OnProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                if (progressListener != null && contentLength > 0) {
                    progressListener.update(100L * bytesRead / contentLength);
                }
            }
        });
        request.setOnResultsListener(new HttpRequest.OnResultsListener() {
            @Override
            public void updateUI(HttpRequest.Status status, Bundle bundle) {
                Constants.DataStatus result;
                if (status == HttpRequest.Status.HTTP_NO_NETWORK) {
                    result = Constants.DataStatus.ERROR_NO_NETWORK;
                } else if (status != HttpRequest.Status.HTTP_SUCCESS) {
                    result = Constants.DataStatus.ERROR_DATA_FETCH;
                } else {
                    result = install() ? Constants.DataStatus.SUCCESS : Constants.DataStatus.ERROR_DATA_ACTIONS;
                }
                if (resultsListener != null) {
                    resultsListener.updateUI(result);
                }
            }
        });
        request.execute();
    }

    /**
     * Moves the downloaded file over the calendar data file; an empty download is dropped and the
     * old file kept.
     */
    private boolean install() {
        File downloaded = new File(context.getCacheDir(), FILE_NAME);
        if (downloaded.length() == 0) {
            downloaded.delete();
            return false;
        }
        return downloaded.renameTo(new File(context.getApplicationInfo().dataDir, FILE_NAME));
    }

    public void setOnProgressListener(OnDownloadProgressListener listener) {
        this.progressListener = listener;
    }

    public void setOnDownloadResultsListener(OnDownloadResultsListener listener) {
        this.resultsListener = listener;
    }

    public interface OnDownloadProgressListener {
        void update(long number);
    }

    public interface OnDownloadResultsListener {
        void updateUI(Constants.DataStatus status);
    }
}
