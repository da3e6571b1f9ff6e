/*
 * Holds the package-scoped C2D_MESSAGE permission name as a constant.
 */
package np.com.nepalipatro;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "np.com.nepalipatro.permission.C2D_MESSAGE";
    }
}
