package np.com.nepalipatro.loaders;

import android.content.Context;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import np.com.nepalipatro.App;
import np.com.nepalipatro.models.Amessage;
import np.com.nepalipatro.models.AmessageDao;
import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the app messages shown in the today feed and replaces the stored ones with them. A
 * message the user dismissed keeps its cancelled flag when the server sends it again.
 */
public class DataLoaderAmessages {
    public Boolean isDownloading = false;
    private final Context context;
    private final ArrayList listeners = new ArrayList();

    public interface OnLoadCompleteListener {
        void action(HttpRequest.Status status);
    }

    public DataLoaderAmessages(Context ctx) {
        this.context = ctx;
    }

    /**
     * Due once INIT_CHECK_AMESSAGE_INTERVAL seconds have passed since the last successful fetch.
     */
    public Boolean isTimeToRefetch() {
        long updateTime = PrefsUtils.getLong(context, "LUAT", 0L);
        long interval = ((App) context.getApplicationContext()).getRemoteConfig().getLong("INIT_CHECK_AMESSAGE_INTERVAL");

        return (updateTime + (interval * 1000L)) < System.currentTimeMillis();
    }

    public void execute(Boolean force) {
        if (isDownloading)
            return;

        if (force || isTimeToRefetch()) {
            download();
        }
    }

    private void download() {
        isDownloading = true;

        final HttpRequest hr = new HttpRequest(context, "https://app-service.example/amessage/get", null);
        hr.appendAppInfo(true);

        hr.setOnBackgroundWorkListener(new HttpRequest.OnBackgroundWorkListener() {
            @Override
            public void performWork(HttpRequest.Status status, String respStr) {
                if (status != HttpRequest.Status.HTTP_SUCCESS)
                    return;
                try {
                    save(new JSONObject(respStr).getJSONArray("messages"));
                    PrefsUtils.putLong(context, "LUAT", System.currentTimeMillis());
                } catch (Exception e) {
                    hr.setStatus(HttpRequest.Status.HTTP_OTHERS);
                }
            }
        });

        hr.setOnResultsListener(new HttpRequest.OnResultsListener() {
            @Override
            public void updateUI(HttpRequest.Status status, Bundle bundle) {
                isDownloading = false;
                // A copy is walked, so listeners that remove themselves do not skip the next one.
                for (Object listener : new ArrayList(listeners)) {
                    ((OnLoadCompleteListener) listener).action(status);
                }
            }
        });

        hr.execute();
    }

    /**
     * Parses every message first, so a malformed response leaves the stored messages untouched.
     * Dates are Nepal wall-clock times read in the device's zone, as the today feed's expiry check
     * (SQLite's 'now','utc' shifts by that zone; 20700 s is Nepal's offset) needs in any zone.
     */
    private void save(JSONArray messages) throws Exception {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        final AmessageDao dao = ((App) context.getApplicationContext()).getDaoSession().getAmessageDao();

        Map<Long, Boolean> cancelled = new HashMap<>();
        for (Amessage old : dao.loadAll()) {
            if (old.getCancelled() != null)
                cancelled.put(old.getId(), old.getCancelled());
        }

        final List<Amessage> list = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            long id = m.getLong("id");
            list.add(new Amessage(
                    id,
                    m.getString("message_np"),
                    m.getString("message_en"),
                    m.isNull("linktype") ? null : m.getString("linktype"),
                    m.isNull("link") ? null : m.getString("link"),
                    dateFormat.parse(m.getString("stdate")),
                    m.getLong("expiry"),
                    m.isNull("aflag") ? null : m.getBoolean("aflag"),
                    m.isNull("pin") ? null : m.getBoolean("pin"),
                    m.isNull("createdt") ? null : dateFormat.parse(m.getString("createdt")),
                    m.isNull("options") ? null : m.get("options").toString(),
                    m.getLong("dorder"),
                    m.isNull("cancelled") ? cancelled.get(id) : (Boolean) m.getBoolean("cancelled")));
        }

        dao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                dao.deleteAll();
                dao.insertOrReplaceInTx(list);
            }
        });
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener loadCompleteListener) {
        listeners.add(loadCompleteListener);
    }

    public void removeOnLoadListener(OnLoadCompleteListener loadCompleteListener) {
        listeners.remove(loadCompleteListener);
    }
}
