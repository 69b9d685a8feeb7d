/*
 * Holds one permission name as a static string constant.
 */
package cytetra.worldwide.carta;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "cytetra.worldwide.carta.permission.C2D_MESSAGE";
    }
}
