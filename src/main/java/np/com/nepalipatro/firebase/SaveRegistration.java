/*
 * Sends the push token to the app's server as the form field "token", unless the fcm_token_sent
 * preference already says it was delivered. The flag is set only when the request reports
 * HTTP_SUCCESS, so after a failure the next call to send tries again.
 */
package np.com.nepalipatro.firebase;

import android.content.Context;
import android.os.Bundle;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import np.com.nepalipatro.utils.HttpRequest;
import np.com.nepalipatro.utils.PrefsUtils;

/**
 * Registers the device's push token with the app's server once: fcm_token_sent is set when the
 * server took it, and InstanceIDService clears it for a new token.
 */
public class SaveRegistration {
    private static final String url = "https://app.example/apps/android/fcm/register";

    private final Context context;
    private final String token;

    public SaveRegistration(Context context, String token) {
        // Only the application context is kept, so the pending request's listener does not hold on
        // to an activity.
        this.context = context.getApplicationContext();
        this.token = token;
    }

    public void send() {
        // Returns before building anything once the token has been accepted.
        if (PrefsUtils.getBoolean(context, "fcm_token_sent", false)) {
            return;
        }

        RequestBody formBody = new FormEncodingBuilder()
                .add("token", token)
                .build();

        HttpRequest httpRequest = new HttpRequest(context, url, formBody);
        httpRequest.setOnResultsListener(new HttpRequest.OnResultsListener() {
            @Override
            public void updateUI(HttpRequest.Status status, Bundle data) {
                if (status == HttpRequest.Status.HTTP_SUCCESS) {
                    PrefsUtils.putBoolean(context, "fcm_token_sent", true);
                }
            }
        });
        // The flag is written later, in the listener, so it is not yet set when this returns.
        httpRequest.execute();
    }
}
