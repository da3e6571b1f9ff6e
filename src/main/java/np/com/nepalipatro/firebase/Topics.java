/*
 * Subscribes the device to the messaging topic shared by all users.
 */
package np.com.nepalipatro.firebase;

import com.google.firebase.messaging.FirebaseMessaging;

public class Topics {
    public void subscribeAllUsers(){
        FirebaseMessaging.getInstance().subscribeToTopic("FMC_TOPIC_ALL_USERS");
    }
}
