/*
 * Nests one callback type, with one method for success and one for failure.
 */
package np.com.nepalipatro.helpers;

public class Interface {

    public interface HolidaysLoaderCallback {
        void onCompletion();

        void onFailure();
    }
}
