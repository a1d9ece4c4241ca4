/*
 * Answers, on each call, whether the ConnectivityManager reports an active network that is
 * connected. It does not test whether any server can be reached.
 */
package com.quarira.Classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Tells whether the device has a connected network.
public class CheckInternetConnection {

    private Context context;

    public CheckInternetConnection(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no network at all and gives false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
