/*
 * When Firebase issues a new messaging token, first marks the stored token as not yet sent, then,
 * for a non-blank token, subscribes to the all-users topic and sends the token through
 * SaveRegistration.
 */
package np.com.nepalipatro.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import np.com.nepalipatro.utils.PrefsUtils;
import np.com.nepalipatro.utils.StringUtils;

public class InstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        final String token = FirebaseInstanceId.getInstance().getToken();
        PrefsUtils.putBoolean(getApplicationContext(), "fcm_token_sent", false);
        try {
            if(!StringUtils.isBlank(token)) {
                new Topics().subscribeAllUsers();
                new SaveRegistration(getApplicationContext(), token).send();

            }
        } catch (Exception e) {

        }


    }

}
