/*
 * Asks the system ConnectivityManager, reached through ContextUtil's application context, about
 * the current default network: whether it is metered, and whether one exists and is connected.
 */
package support.vx.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.net.ConnectivityManagerCompat;

public class NetworkUtil {

    public static boolean isActiveNetworkMetered() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ContextUtil.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager);
    }

    public static boolean hasConnectedActiveNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ContextUtil.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
