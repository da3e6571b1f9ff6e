/*
 * Global debug switch plus a verbose hook that, when enabled, looks up the calling class in a
 * handler map.
 */
package np.com.nepalipatro.formlibrary;

import java.util.HashMap;

public class Debug {
    public static Boolean DEBUG = false;

    private static final HashMap handlers = new HashMap();

    public static void v(String message) {
        if (DEBUG!=true) {
            return;
        }
        // Frame 0 is v itself, so frame 1 is the method that called it.
        String caller = new Exception().getStackTrace()[1].getClassName();
        if (message == null || !handlers.containsKey(caller)) {
            return;
        }
        handlers.get(caller);
    }
}
