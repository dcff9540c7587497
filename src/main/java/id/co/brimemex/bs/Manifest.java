/*
 * Holds the app's custom permission name as a string constant.
 */
package id.co.brimemex.bs;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="id.co.brimemex.bs.permission.C2D_MESSAGE";
    }
}
