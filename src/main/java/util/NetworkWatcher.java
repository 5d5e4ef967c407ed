/*
 * Receives connectivity broadcasts, registered on the given context by start and removed by stop,
 * and shows the no-internet toast for any such broadcast that arrives while offline.
 */
package util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * While started, tells the user when the connection is lost.
 */
public class NetworkWatcher extends BroadcastReceiver {

    private final Context context;

    public NetworkWatcher(Context context) {
        this.context = context;
    }

    public void start() {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stop() {
        // stop must follow start, because unregistering a receiver that is not registered throws.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtils.isConnected(context))
            NetworkUtils.showNoConnection(context);
    }
}
