package np.com.nepalipatro.loaders;

import np.com.nepalipatro.utils.CalDB;
import np.com.nepalipatro.utils.Constants;
import np.com.nepalipatro.utils.HttpRequest;

final class DataLoaderCaldb$2 implements CalDB.OnDownloadResultsListener {
    private DataLoaderCaldb loader;
    private String url;
    DataLoaderCaldb$2(DataLoaderCaldb caldb, String s) {
        this.loader = caldb;
        this.url=s;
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
