package np.com.nepalipatro.utils;

/**
 * Switch for debug-only behaviour; off in this build.
 */
public class Debug {

    public static final boolean DEBUG = false;
}
