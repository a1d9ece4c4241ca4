/*
 * Starts NotificationService in response to any broadcast delivered to this receiver. onReceive
 * stores the context, asks ActivityManager whether a service with that class name is listed as
 * running, and calls startService only if it is not.
 */
package com.quarira.Service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

public class ServiceReceiver extends BroadcastReceiver {
    Context contextService;

    @Override
    public void onReceive(Context context, Intent intent) {
        contextService = context;
        if (!isMyServiceRunning(NotificationService.class)) {
            try {
                Intent i = new Intent(context, NotificationService.class);
                context.startService(i);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) contextService.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list. On Android 8.0 and later, getRunningServices
        // returns only the app's own services, which is all this check needs. requireNonNull
        // throws if no ActivityManager is available.
        for (ActivityManager.RunningServiceInfo service : Objects.requireNonNull(manager).getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
