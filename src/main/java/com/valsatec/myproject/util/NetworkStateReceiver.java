package com.valsatec.myproject.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Receives ConnectivityManager.CONNECTIVITY_ACTION and tells its listeners when the device gets or
 * loses a network connection. Listeners are told only when the state changes.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private final Set<NetworkStateReceiverListener> listeners = new HashSet<>();
    private Boolean connected = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean nowConnected = networkInfo != null && networkInfo.isConnected();
        if (connected != null && connected == nowConnected) {
            return;
        }
        connected = nowConnected;
        for (NetworkStateReceiverListener listener : listeners) {
            notifyState(listener);
        }
    }

    /**
     * Adds a listener; if the state is already known it is told at once.
     */
    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
        notifyState(listener);
    }

    private void notifyState(NetworkStateReceiverListener listener) {
        if (connected == null) {
            return;
        }
        if (connected) {
            listener.networkAvailable();
        } else {
            listener.networkUnavailable();
        }
    }

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }
}
