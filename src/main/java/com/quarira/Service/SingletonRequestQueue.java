/*
 * Gives every caller the same Volley RequestQueue. It is built lazily from the application
 * context, so the static instance never keeps an Activity alive.
 */
package com.quarira.Service;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

// One Volley RequestQueue for the whole process.
public class SingletonRequestQueue {

    private static SingletonRequestQueue instance;
    private final Context context;
    private RequestQueue requestQueue;

    private SingletonRequestQueue(Context context) {
        // The application context lives as long as the process. Passing an Activity here does not
        // tie the singleton to that Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot each create an instance. After the first call, the
     * context argument is ignored.
     */
    public static synchronized SingletonRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new SingletonRequestQueue(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is created on the first call and reused afterwards. Each request added by the
        // screens therefore shares one cache and one set of dispatcher threads.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }
}
