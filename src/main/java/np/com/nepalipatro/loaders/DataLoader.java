/*
 * Coordinates the app's background data refreshes and builds a local holidays cache. One Context
 * is shared by eight per-feature downloaders. Each execute method checks that loader's downloading
 * flag and refresh timing, then runs the work on AsyncTask's thread pool through LoaderTask. The
 * calendar database is the exception: it is called directly. executeHolidays runs entirely on the
 * calling thread, reading holiday rows from the DataStore for three BS years and writing them as
 * one JSON file whose db_version decides whether it must be rebuilt.
 */
package np.com.nepalipatro.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import np.com.nepalipatro.App;
import np.com.nepalipatro.DataStore;
import np.com.nepalipatro.helpers.Interface;
import np.com.nepalipatro.models.HolidaysModel;
import np.com.nepalipatro.modules.ModulesUtils;
import np.com.nepalipatro.news.DataLoaderNews;
import np.com.nepalipatro.utils.FileIO;
import np.com.nepalipatro.utils.ValidateData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoader {
    /**
     * Shared with every loader. executeHolidays casts it to App, so it must be the App instance
     * for that method to work.
     */
    private final Context context;

    // Data downloaders
    private final DataLoaderCaldb caldbLoader;
    private final DataLoaderForex forexLoader;
    private final DataLoaderAmessages amessagesLoader;
    private final DataLoaderRashifal rashifalLoader;
    private final DataLoaderLS lsLoader;
    private final DataLoaderNews newsLoader;
    private final DataLoaderBlogs blogsLoader;
    private final DataLoaderPanchanga panchangaLoader;


    /**
     * All eight loaders are created here, up front, with the same context.
     */
    public DataLoader(Context context) {
        this.context = context;
        caldbLoader = new DataLoaderCaldb(context);
        forexLoader = new DataLoaderForex(context);
        amessagesLoader = new DataLoaderAmessages(context);
        rashifalLoader = new DataLoaderRashifal(context);
        lsLoader = new DataLoaderLS(context);
        newsLoader = new DataLoaderNews(context);
        blogsLoader = new DataLoaderBlogs(context);
        panchangaLoader = new DataLoaderPanchanga(context);
    }

    /**
     * The force value must be non-null: each branch unboxes it in a `force || ...` test, which
     * throws on null. Order of dispatch is LS, calendar database, forex, rashifal, messages, news,
     * then blogs, and a loader already downloading is skipped.
     */
    public void executeAll(Boolean force) {
          executeLS(force);

        if (!caldbLoader.isDownloading) {
            // An invalid database is replaced from the bundled asset and fetched at once, whatever
            // force or timing says.
            if (!caldbLoader.isValidCalDb(context)) {
                caldbLoader.copyCalDbAsset();
                caldbLoader.excecute();
            } else {
                new StringBuilder("Database check type ")
                        .append(force)
                        .append(" and time to check ")
                        .append(caldbLoader.isTimeToFetch());
                // With a valid database, a fetch happens only when forced or when the loader
                // reports that its refresh time has come.
                if (force || caldbLoader.isTimeToFetch()) {
                    caldbLoader.excecute();
                }
            }
        }

          executeForex(force);
          executeRashifal(force);
          executeAmessages(force);
          executeNews(force);

        // Blogs are handled inline with the same rule as the execute methods: not already
        // downloading, and either forced or due for a refetch.
        if (!blogsLoader.isDownloading && (force || blogsLoader.isTimeToRefetch())) {
            new LoaderTask(this, DataLoadType.BLOG, force).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // Builds the cached holidays file for the current, previous and next BS years
    public void executeHolidays(Interface.HolidaysLoaderCallback callback,  boolean isCheck) {
        // The cast and the version read happen before the try block. A failure here propagates to
        // the caller without either callback being invoked.
        DataStore ds = ((App)context).getDataStore();
        List<Integer> list = new ArrayList<Integer>();

        JSONObject ja_u = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        Gson gson = new Gson();
        ArrayList<ArrayMap<String, String>> holidays;
        ArrayList<ArrayMap<String, String>> event_holidays = new ArrayList<>();
        ArrayList<ArrayMap<String, String>> holidays_all = new ArrayList<>();
        String fullPath;
        String line;

        // This version is stamped into the cache file and compared on the next call to decide
        // whether a rebuild is needed.
        int db_version = ds.getDBVersion();

        // Years are processed in the order current, previous, next, and entries are appended to
        // the JSON array in that order.
        int year = ds.getBsCurrentYear();
        list.add(year);
        list.add(year - 1);
        list.add(year + 1);

        try {
            fullPath = context.getApplicationInfo().dataDir +"/government_holidays_v1.db";

            // Deleting the cache before it is read means a previously written file cannot trigger
            // the early return below.
            if (isCheck) FileIO.removeFile(fullPath);
            line = FileIO.readUtf8File(fullPath);

            if(ValidateData.isJSONValid(line)) {
                HolidaysModel model = gson.fromJson(line, HolidaysModel.class);
                // A matching version returns early. Because the return is inside try, finally
                // still runs, so the callback gets onCompletion without onFailure.
                if(model.getDbVersion() == db_version) {
                    return;
                }
                // An older file is deleted. A newer one is not deleted here, but it still falls
                // through and is rebuilt and overwritten below.
                if(model.getDbVersion() < db_version) {
                    FileIO.removeFile(fullPath);
                }
            }

            // The file layout is {"db_version": n, "holidays": [ {bs, tithi, event, dow_long, dow,
            // ad}, ... ]}.
            ja_u.put("db_version", db_version);

            // Three years times twelve months gives thirty-six getHolidays calls. Months with no
            // rows add nothing.
            for (int i = 0; i < list.size(); i++) {

                for (int h = 1; h < 13; h++) {
                    holidays = ((App)context).getDataStore().getHolidays(context, h, list.get(i));
                    String bs_month;
                    String bs_year;
                    String bs_day;
                    String tithi_np;
                    String tithi_en;
                    String dow_long_np;
                    String dow_long_en;
                    String dow_np;
                    String dow_en;
                    String event_np;
                    String event_en;

                    if(holidays.size() > 0) {
                        for(int k = 0; k < holidays.size();k++) {

                            JSONObject ja_ad = new JSONObject();
                            JSONObject ja_bs = new JSONObject();
                            JSONObject ja_tithi = new JSONObject();
                            JSONObject ja_event = new JSONObject();
                            JSONObject ja_dow = new JSONObject();
                            JSONObject ja_json = new JSONObject();
                            JSONObject ja_dow_long = new JSONObject();

                            // TextUtils.isEmpty is true for both null and "", so a missing key
                            // becomes "" rather than being omitted.
                            dow_long_np = (!TextUtils.isEmpty(holidays.get(k).get("dow_long_ne"))) ? holidays.get(k).get("dow_long_ne") : "";
                            dow_long_en = (!TextUtils.isEmpty(holidays.get(k).get("dow_long_en"))) ? holidays.get(k).get("dow_long_en") : "";
                            dow_np = (!TextUtils.isEmpty(holidays.get(k).get("dow_ne"))) ? holidays.get(k).get("dow_ne") : "";
                            dow_en = (!TextUtils.isEmpty(holidays.get(k).get("dow_en"))) ? holidays.get(k).get("dow_en") : "";

                            // Only the day comes from the row; the year and month come from the
                            // loop. For example, year 2080, h = 1 and date "15" give
                            // {"year":"2080","month":"1","day":"15"}, all as strings.
                            bs_day = (!TextUtils.isEmpty(holidays.get(k).get("date"))) ? holidays.get(k).get("date") : "";
                            bs_year = String.valueOf(list.get(i));
                            bs_month = String.valueOf(h);
                            ja_bs.put("year", bs_year);
                            ja_bs.put("month",bs_month);
                            ja_bs.put("day", bs_day);
                            ja_json.put("bs",ja_bs);


                            tithi_np = (!TextUtils.isEmpty(holidays.get(k).get("tithi_np"))) ? holidays.get(k).get("tithi_np") : "";

                            tithi_en = (!TextUtils.isEmpty(holidays.get(k).get("tithi_en"))) ? holidays.get(k).get("tithi_en") : "";

                            event_np = (!TextUtils.isEmpty(holidays.get(k).get("event_np"))) ? holidays.get(k).get("event_np") : "";

                            event_en =  (!TextUtils.isEmpty(holidays.get(k).get("event_en"))) ? holidays.get(k).get("event_en") : "";

                            // Output key names differ from the source keys for the day-of-week
                            // pairs: dow_long_ne becomes "ne", while tithi and event keep their
                            // suffixed names. Readers of the file depend on these exact keys.
                            ja_tithi.put("tithi_en", tithi_en);
                            ja_tithi.put("tithi_np", tithi_np);
                            ja_json.put("tithi",ja_tithi);

                            ja_event.put("event_np", event_np);
                            ja_event.put("event_en",event_en);
                            ja_json.put("event",ja_event);

                            ja_dow_long.put("ne", dow_long_np);
                            ja_dow_long.put("en", dow_long_en);
                            ja_json.put("dow_long",ja_dow_long);

                            ja_dow.put("ne", dow_np);
                            ja_dow.put("en", dow_en);
                            ja_json.put("dow",ja_dow);

                            // The date is parsed as English "MMM dd,yyyy". For example, "Apr
                            // 14,2023" gives year 2023, month 4 (Calendar.MONTH is zero-based,
                            // hence +1) and day 14, stored as integers. A parse failure throws
                            // ParseException, which abandons the whole build.
                            if( !TextUtils.isEmpty(holidays.get(k).get("ad_date"))) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH);
                                Calendar cal_s = Calendar.getInstance();
                                Date date = dateFormat.parse(holidays.get(k).get("ad_date"));
                                cal_s.setTime(date);
                                ja_ad.put("year", cal_s.get(Calendar.YEAR));
                                ja_ad.put("month", cal_s.get(Calendar.MONTH) + 1);
                                ja_ad.put("day", cal_s.get(Calendar.DATE));
                            } else {
                                // Without an AD date, the ad object still carries all three keys,
                                // set to empty strings.
                                ja_ad.put("year", "");
                                ja_ad.put("month","");
                                ja_ad.put("day", "");
                            }


                            ja_json.put("ad",ja_ad);
                            jsonArray.put(ja_json);
                        }
                    }
                }
            }
            ja_u.put("holidays", jsonArray);

            // The file is written only after every entry has been built, so any exception above
            // leaves no new file.
            FileIO.writeFile(context.getApplicationInfo().dataDir + "/government_holidays_v1.db", ja_u.toString());

        } catch (JSONException e) {
            callback.onFailure();
        } catch (ParseException e) {
            callback.onFailure();
        } catch (Exception e) {
            callback.onFailure();
        } finally {
            callback.onCompletion();
        }

    }

    public DataLoaderCaldb getDataLoaderCaldb() {
        return caldbLoader;
    }

    public DataLoaderNews getNews() {
        return newsLoader;
    }

    public void executeNews(Boolean force) {
        // The news fetch is gated by its module switch before the downloading and timing checks.
        if(!ModulesUtils.isModuleEnabled(context, "module_switch_news"))
            return;
        if (newsLoader.isDownloading)
            return;
        if (force || newsLoader.isTimeToFetch()) {
            new LoaderTask(this, DataLoadType.NEWS, force).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public DataLoaderForex getForex() {
        return forexLoader;
    }

    /**
     * The force flag decides only whether to start the task. The task itself calls the forex
     * loader with null.
     */
    public void executeForex(Boolean force) {
        if (forexLoader.isDownloading)
            return;
        if (force || forexLoader.isTimeToFetch()) {
            new LoaderTask(this, DataLoadType.FOREX, force).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public DataLoaderRashifal getRashifal() {
        return rashifalLoader;
    }

    public void executeRashifal(Boolean force) {
        if (rashifalLoader.isDownloading)
            return;
        // Rashifal is refreshed when forced or when the loader reports any invalid entries, not on
        // a time check.
        if (force || rashifalLoader.getInvalids().size() > 0) {
            new LoaderTask(this, DataLoadType.RASHFIAL, force).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public DataLoaderAmessages getAmessages() {
        return amessagesLoader;
    }

    public void executeAmessages(Boolean force) {
        if (amessagesLoader.isDownloading)
            return;
        if (force || amessagesLoader.isTimeToRefetch()) {
            new LoaderTask(this, DataLoadType.AMESSAGE, force).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public DataLoaderPanchanga getmDataLoaderPanchanga() {
        return panchangaLoader;
    }

    public void executePanchange( boolean force,String bs_date) {
        // No downloading check is made here, so each call that passes this test starts a new task,
        // carrying bs_date through to the loader.
        if (force || panchangaLoader.isTimeToRefetch()) {
            new LoaderTask(this, DataLoadType.PANCHANGA,force,bs_date).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public DataLoaderLS getLs() {
        // Each call starts an LS task with force false, regardless of the module switch, and
        // returns the loader immediately, before that task has finished.
        new LoaderTask(this, DataLoadType.LS, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return lsLoader;
    }

    public void executeLS(Boolean force) {
        if(!ModulesUtils.isModuleEnabled(context, "module_switch_ls"))
            return;
        // The LS loader exposes its state through a method, where the others use an isDownloading
        // field.
        if (lsLoader.isDownloading()) return;
        if (force || lsLoader.isTimeToFetch()) {
            new LoaderTask(this, DataLoadType.LS, force).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public DataLoaderBlogs getDataLoaderBlogs() { return blogsLoader; }

    /**
     * A static nested class with weak references, so a queued or running task does not keep the
     * DataLoader reachable. The bsDate field is used only for PANCHANGA.
     */
    static final class LoaderTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<DataLoader> loaderRef;
        private final WeakReference<Boolean> forceRef;
        private final WeakReference<DataLoadType> loadTypeRef;
        private final String bsDate;

        LoaderTask(DataLoader loader, DataLoadType type, Boolean force) {
            loaderRef = new WeakReference<>(loader);
            loadTypeRef = new WeakReference<>(type);
            forceRef = new WeakReference<>(force);
            // Tasks other than panchanga get an empty date string.
            bsDate = "";
        }

        LoaderTask(DataLoader loader, DataLoadType type, Boolean force, String bsDate) {
            loaderRef = new WeakReference<>(loader);
            loadTypeRef = new WeakReference<>(type);
            forceRef = new WeakReference<>(force);
            this.bsDate = bsDate;
        }

        @Override
        protected final Void doInBackground(Void... voids) {
            try {
                if (loadTypeRef.get() == DataLoadType.NEWS) {
                    loaderRef.get().newsLoader.execute(forceRef.get());
                } else if (loadTypeRef.get() == DataLoadType.FOREX) {
                    loaderRef.get().forexLoader.execute(null);
                } else if (loadTypeRef.get() == DataLoadType.RASHFIAL) {
                    loaderRef.get().rashifalLoader.execute(forceRef.get());
                } else if (loadTypeRef.get() == DataLoadType.AMESSAGE) {
                    loaderRef.get().amessagesLoader.execute(forceRef.get());
                } else if (loadTypeRef.get() == DataLoadType.BLOG) {
                    // Blogs are always fetched unfiltered, with 0L as the last argument.
                    loaderRef.get().blogsLoader.execute(forceRef.get(), DataLoaderBlogs.FilterType.NONE, 0L);
                } else if (loadTypeRef.get()==DataLoadType.PANCHANGA){
                    loaderRef.get().panchangaLoader.execute(forceRef.get(), bsDate);
                } else if (loadTypeRef.get()==DataLoadType.LS){
                    loaderRef.get().lsLoader.execute();
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * Constants are referenced by these exact names, RASHFIAL included.
     */
    enum DataLoadType {NEWS, FOREX, RASHFIAL, AMESSAGE, BLOG, LS, PANCHANGA}
}
