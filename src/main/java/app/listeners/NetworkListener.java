/*
 * Network callback that, when a network becomes available, hands a type 5 MainActivityTask to
 * runOnUiThread, because that task reads views and may trigger a reload, which must happen on the
 * UI thread.
 */
package app.listeners;

import android.net.ConnectivityManager;
import android.net.Network;

import com.garberix.app.MainActivity;

public final class NetworkListener extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public NetworkListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onAvailable(Network network) {
        F2.h.e(network, "network");
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 5));
    }
}
