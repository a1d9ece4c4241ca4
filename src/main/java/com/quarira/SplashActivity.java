/*
 * Acts as the splash screen. It applies a locale, then a background thread waits 1750 ms and opens
 * DashboardActivity or SlidersActivity depending on the saved SESSION flag, finishing itself in
 * both cases. Meanwhile it sends a Volley POST that reports the stored client id and this screen's
 * name, and both callbacks ignore the result. sharedPreferences is read by the locale step, the
 * thread and the request parameters, so it is assigned first.
 */
package com.quarira;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quarira.Classes.CheckInternetConnection;
import com.quarira.Service.SingletonRequestQueue;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    CheckInternetConnection checkInternetConnection;
    Boolean connecting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        sharedPreferences = getApplicationContext().getSharedPreferences("DataSaved", MODE_PRIVATE);
        // Runs before super.onCreate and setContentView, so the layout inflated below is built
        // from resources that already use this locale.
        setLocale(getString(R.string.ar));

        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash);

        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        editor = sharedPreferences.edit();
        connecting = checkInternetConnection.isConnectingToInternet();

        // The wait runs on its own thread so the splash layout stays responsive while it sleeps.
        Thread checkSession = new Thread() {
            public void run() {

                try {
                    sleep(1750);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // The navigation sits in finally, so it still happens if the sleep is
                    // interrupted. A missing SESSION key counts as false and leads to
                    // SlidersActivity.
                    if (sharedPreferences.getBoolean("SESSION", false)) {
                        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), SlidersActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        };

        checkSession.start();

        // Queued right after the thread starts, so the request is sent while the splash delay runs
        // and does not hold up navigation.
        sessionClient();
    }

    /**
     * Changes the app Resources configuration in place, so later string and layout lookups through
     * these resources resolve for lang.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    private void sessionClient() {
        // Both callbacks are empty, so neither success nor failure changes anything on screen or
        // in storage.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/index.php/Store/sessionClient",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // When no CLIENT_ID is stored, the default 0 is sent as the string "0". VALUE is
                // the constant "0" and STATE names this screen.
                params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                params.put("VALUE", 0 + "");
                params.put("STATE", "SplashActivity");
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

}
