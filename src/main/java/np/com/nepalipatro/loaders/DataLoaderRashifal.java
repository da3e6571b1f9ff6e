package np.com.nepalipatro.loaders;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import np.com.nepalipatro.providers.ProviderRashifal;
import np.com.nepalipatro.utils.HttpRequest;

public class DataLoaderRashifal {

    public Boolean isDownloading = false;
    private final ArrayList listeners = new ArrayList();
    Context context;

    public DataLoaderRashifal(Context context) {
        this.context = context;
    }

    public int getMaxIdentity() {

        Cursor cursor = context.getContentResolver().query(
                ProviderRashifal.CONTENT_URI_RASHIFAL,
                new String[]{"COUNT(type) AS cnt"},
                null,
                null,
                null);

        if (cursor == null) {
            return 0;
        }

        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("cnt"));
        }
        cursor.close();
        return count;
    }

    public List<String> getInvalids() {
        List<String> list = new ArrayList();
        Cursor cursor = this.context.getContentResolver().query(
                ProviderRashifal.CONTENT_URI_RASHIFAL_INVALIDS,
                null,
                null,
                null,
                null);

        if (cursor == null) {
            return list;
        }

        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex("status")) == 0) {
                list.add(cursor.getString(cursor.getColumnIndex("type")));
            }
        }
        cursor.close();

        return list;
    }

    public void execute(Boolean isInitial) {
        if (isDownloading) {
            return;
        }

        if (isInitial) {
            startDownload("https://app-service.example/rashifal/getv5/type/DWMY");
        } else {
            StringBuilder sb = new StringBuilder();
            List<String> invalids = this.getInvalids();
            if (invalids.size() > 0) {
                for (String type : invalids) {
                    sb.append(type);
                }
                startDownload("https://app-service.example/rashifal/getv5/type/" + sb.toString());
            } else {
                isDownloading = false;
            }
        }
    }

    private void startDownload(String url) {

        isDownloading = true;

        final HttpRequest request = new HttpRequest(this.context, url, null);
        request.appendAppInfo(true);

        request.setOnBackgroundWorkListener(new DataLoaderRashifal$4(this, request));

        final DataLoaderRashifal loader = this;

        request.setOnResultsListener(new HttpRequest.OnResultsListener() {
            @Override
            public final void updateUI(HttpRequest.Status status, Bundle result) {
                loader.isDownloading = false;
                for (int i = 0; i < loader.listeners.size(); i++)
                    ((DataLoaderRashifal.OnLoadCompleteListener) loader.listeners.get(i)).action(status);
            }
        });

        request.execute();
    }

    public interface OnLoadCompleteListener {
        void action(HttpRequest.Status status);
    }

    public void removeOnLoadListener(OnLoadCompleteListener listener) {
        this.listeners.remove(listener);
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        this.listeners.add(listener);
    }
}
