/*
 * A static network check that asks ConnectivityManager for the active network and reports true
 * only when one exists and is connected; the call needs ACCESS_NETWORK_STATE.
 */
package mr.MarchasBtt.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    /**
     * True when the active network is connected.
     */
    public static boolean isDataConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
