/*
 * Declares two permission name strings, C2D_MESSAGE and MAPS_RECEIVE, scoped under the app
 * package.
 */
package mr.MarchasBtt;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="mr.MarchasBtt.permission.C2D_MESSAGE";

        public static final String MAPS_RECEIVE="mr.MarchasBtt.permission.MAPS_RECEIVE";

    }


}
