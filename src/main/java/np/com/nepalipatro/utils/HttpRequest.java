/*
 * Runs one HTTP request on an AsyncTask background thread and reports the outcome as a Status plus
 * the response text. The request is a GET, or a POST when a body is given. doInBackground can
 * append app and device info to the URL and checks for an active connection. It then executes the
 * call through an OkHttp client whose network interceptor wraps the response body, so that reads
 * can be reported to an OnProgressListener. Text bodies are kept in responseText; binary ones are
 * streamed to a file in the app cache directory. The background listener gets the result on the
 * worker thread, and onPostExecute then passes it to the results listener inside a Bundle.
 */
package np.com.nepalipatro.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class HttpRequest extends AsyncTask<Void, Long, Void> {
    /**
     * Bundle key under which onPostExecute stores the response text for
     * OnResultsListener.updateUI.
     */
    public final static String RESPONSE_TEXT = "RESPONSE_TEXT";
    OnProgressListener progressListener;
    /**
     * Optional bundle from the caller; onPostExecute adds RESPONSE_TEXT to it, or to a new Bundle
     * when it is null, so the caller's extras reach updateUI along with the response.
     */
    private Bundle bundle;
    private String url;
    private final RequestBody requestBody;
    private final Context context;
    private OnResultsListener resultsListener;
    private OnBackgroundWorkListener backgroundWorkListener;
    /**
     * Stays "" when there is no network, when the request fails before the body is read, and after
     * a binary download, so listeners never receive null here.
     */
    private String responseText = "";
    /**
     * When true, the body is written to downloadFileName under the cache directory instead of
     * being decoded as text.
     */
    private Boolean binary = false;
    private Boolean appendInfo = false;
    private String downloadFileName;
    /**
     * Null until doInBackground runs; each branch there assigns it, so a value given through
     * setStatus is replaced once the task runs.
     */
    private Status status;

    public HttpRequest(final Context context, String url, final RequestBody requestBody) {
        this.context = context;
        this.url = url;
        this.requestBody = requestBody;
    }

    public void setOnResultsListener(final OnResultsListener resultsListener) {
        this.resultsListener = resultsListener;
    }

    public void setOnProgressListener(final OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setOnBackgroundWorkListener(final OnBackgroundWorkListener listener) {
        this.backgroundWorkListener = listener;
    }

    public void setBinary(final Boolean binary) {
        this.binary = binary;
    }

    public void setDownloadFileName(final String filename) {
        downloadFileName = filename;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        //the url may get modified here. set it to a new variable if its value is required later
        if (appendInfo) {
            // getAppInfoUrlSection returns "" when the package lookup fails, and the URL is then
            // left unchanged.
            url += getAppInfoUrlSection(context);
        }
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no default network, so it counts as disconnected and
        // the request is never attempted.
        final boolean isConnected = activeNetwork != null
                && activeNetwork.isConnected();
        if (isConnected) {
            // A new client is built for each task, with 20-second connect and read timeouts; a
            // timeout throws and ends in HTTP_OTHERS.
            final OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setConnectTimeout(20, TimeUnit.SECONDS);
            okHttpClient.setReadTimeout(20, TimeUnit.SECONDS);
            final Request request;
            if (requestBody == null) {
                // FORCE_NETWORK skips any cached response. A null body makes this a GET; otherwise
                // the body is POSTed.
                request = new Request.Builder().url(url).cacheControl(CacheControl.FORCE_NETWORK).build();
            } else {
                request = new Request.Builder().url(url).post(requestBody).cacheControl(CacheControl.FORCE_NETWORK).build();
            }

            // As a network interceptor it wraps the body of the network response, so reads made
            // later through response.body() go through ProgressResponseBody and trigger progress
            // callbacks.
            okHttpClient.networkInterceptors().add(new Interceptor() {
                @Override public Response intercept(Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body()))
                            .build();
                }
            });
            try {
                final Response response = okHttpClient.newCall(request).execute();
                // A non-2xx code closes the body to release the connection, and the thrown
                // IOException is caught below and becomes HTTP_OTHERS.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }
                if (binary) {
                    // try-with-resources closes both the body and the file sink even when writing
                    // fails; Okio.sink(File) replaces any existing file with that name.
                    try (ResponseBody body = response.body();
                         BufferedSink sink = Okio.buffer(Okio.sink(new File(context.getCacheDir(), downloadFileName)))) {
                        sink.writeAll(body.source());
                    }
                    responseText = "";
                } else {
                    // string() reads the whole body into memory and decodes it.
                    responseText = response.body().string();
                }
                response.body().close();
                status = Status.HTTP_SUCCESS;
            } catch (final Exception e) {
                status = Status.HTTP_OTHERS;
            }
        } else {
            status = Status.HTTP_NO_NETWORK;
        }

        // Called on the background thread before onPostExecute, so it may block on the result but
        // must not touch views.
        if (backgroundWorkListener != null) {
            backgroundWorkListener.performWork(status, responseText);
        }

        return null;
    }

    public void setStatus(final Status status) {
        this.status = status;
    }

    public void setBundle(final Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    protected void onProgressUpdate(final Long... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(final Void mVoid) {
        super.onPostExecute(mVoid);
        try {
            // A cancelled task skips the callback, and any exception thrown by updateUI is caught
            // and ignored.
            if (!isCancelled() && resultsListener != null) {
                if (bundle == null)
                    bundle = new Bundle();

                bundle.putString(RESPONSE_TEXT, responseText);
                resultsListener.updateUI(status, bundle);
            }
        } catch (final Exception e) {
        }
    }

    public void appendAppInfo(final Boolean append) {
        appendInfo = append;
    }

    /**
     * Builds a path suffix of the form "/vd/<OS
     * release>/vn/<versionName>/vc/<versionCode>/tz/<short zone name>". It returns "" if the
     * package info cannot be read.
     */
    public static String getAppInfoUrlSection(final Context context){
        try {
            final PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return "/vd/" + Build.VERSION.RELEASE + "/vn/"
                    + packageInfo.versionName + "/vc/"
                    + packageInfo.versionCode + "/tz/"
                    + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        } catch (final Exception e){
            return "";
        }
    }

    public enum Status {
        HTTP_NO_NETWORK, HTTP_OTHERS, HTTP_SUCCESS
    }

    public interface OnResultsListener {
        public abstract void updateUI(Status status, Bundle bundle);
    }

    public interface OnBackgroundWorkListener {
        public abstract void performWork(Status status, String responseText);
    }


    public interface OnProgressListener {
        /**
         * done is true only on the read that returns -1, which is when the source is exhausted.
         */
        public abstract void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Delegates content type and length to the wrapped body and only intercepts reads of its
     * source.
     */
    final class ProgressResponseBody extends ResponseBody {

        final ResponseBody body;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(final ResponseBody body) {
            this.body = body;
        }

        @Override public final MediaType contentType() {
            return body.contentType();
        }

        @Override public final long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override public final BufferedSource source() throws IOException {
            // The wrapping source is created once and reused, so totalBytesRead keeps adding up
            // across every read of this body.
            if (bufferedSource == null) {
                final BufferedSource source = body.source();
                bufferedSource = Okio.buffer(new ForwardingSource(source) {
                    private long totalBytesRead = 0L;
                    @Override public final long read(final Buffer sink, final long byteCount) throws IOException {
                        final long bytesRead = super.read(sink, byteCount);
                        // read() returns the number of bytes read, or -1 if this source is exhausted.
                        totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                        // Progress is sent only while a listener is set. publishProgress gets this
                        // chunk's share of the declared length in percent, e.g. 8192 bytes of
                        // 81920 gives 10.
                        if (progressListener != null) {
                            progressListener.update(totalBytesRead,
                                    body.contentLength(), bytesRead == -1);
                            publishProgress(100L * bytesRead
                                    / body.contentLength());
                        }
                        return bytesRead;
                    }
                });
            }
            return bufferedSource;
        }
    }
}
