/*
 * Background service that polls the server while a session is saved. Each start cancels old loops
 * and schedules a one-minute loop and a one-hour loop on Handlers. Every minute, if the device is
 * online and the "DataSaved" preferences hold SESSION true, it posts two requests with the stored
 * CLIENT_ID. The replies about order status and about payment requests raise local notifications
 * for new changes, and each shown change is reported back through an update request. The queue,
 * preferences, Handlers and Runnables are shared through fields; the Handlers and Runnables are
 * static.
 */
package com.quarira.Service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quarira.Classes.CheckInternetConnection;
import com.quarira.DashboardActivity;
import com.quarira.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {
    String CHANNEL_ID = "QUARIRA";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    CheckInternetConnection checkInternetConnection;
    Boolean connecting;

    RequestQueue requestQueue;
    /**
     * Static, so removeLoops reaches the pending callbacks even from another instance. Each tick
     * overwrites these fields with a fresh Handler and Runnable.
     */
    static Handler handlerOneMinute, handlerOneHour;
    static Runnable myRunnableOneMinute, myRunnableOneHour;

    public NotificationService(Context applicationContext) {
        super();

    }

    public NotificationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancelling first keeps the loops from firing after the service is destroyed.
        removeLoops();
        super.onDestroy();
    }

    // Ends the pending minute and hour loops, if any has started.
    private void removeLoops() {
        if (handlerOneMinute != null) {
            handlerOneMinute.removeCallbacks(myRunnableOneMinute);
            handlerOneHour.removeCallbacks(myRunnableOneHour);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start replaces the running loops, so only one polls.
        removeLoops();
        runNotificationServiceOneMinute();
        runNotificationServiceOneHour();
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again, with a null intent, and restarts both loops.
        return START_STICKY;
    }

    private void runNotificationServiceOneMinute() {

        // The queue and preferences are fetched again on each tick. The getParams callbacks below
        // read sharedPreferences when Volley builds each request body.
        requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        sharedPreferences = getApplicationContext().getSharedPreferences("DataSaved", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        checkInternetConnection = new CheckInternetConnection(this);
        connecting = checkInternetConnection.isConnectingToInternet();
        // Polls only when online and logged in, but the next tick is scheduled either way, so
        // polling resumes within about a minute of reconnecting or logging in.
        if (connecting && sharedPreferences.getBoolean("SESSION", false)) {
            changeStateCommand();
            changeStateRequest();
        }
        // new Handler() binds to the calling thread's Looper, which for a service is the main
        // thread, so every tick runs there. Replacing the Runnable each tick keeps the static
        // field pointing at the one callback removeLoops must cancel.
        handlerOneMinute = new Handler();
        myRunnableOneMinute = new Runnable() {
            @Override
            public void run() {
                runNotificationServiceOneMinute();
            }
        };
        // 60 * 1000L is 60,000 ms. The delay counts from this post, so the time spent in the tick
        // adds to each interval.
        handlerOneMinute.postDelayed(myRunnableOneMinute, 60 * 1000L);
    }

    private void runNotificationServiceOneHour() {

        requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        sharedPreferences = getApplicationContext().getSharedPreferences("DataSaved", MODE_PRIVATE);
        checkInternetConnection = new CheckInternetConnection(this);
        connecting = checkInternetConnection.isConnectingToInternet();
        handlerOneHour = new Handler();
        myRunnableOneHour = new Runnable() {
            @Override
            public void run() {
                runNotificationServiceOneHour();
            }
        };
        // 3600 * 1000L is 3,600,000 ms; the L suffix keeps the product in long arithmetic.
        handlerOneHour.postDelayed(myRunnableOneHour, 3600 * 1000L);
    }

    /**
     * Fetches the order-status entries for the stored client and, for each one, may show several
     * notifications, because the four branches below are not exclusive.
     */
    private void changeStateCommand() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://service.example/index.php/Api/selectAllNotification", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply of no_data (any case, surrounding spaces ignored) means there is nothing
                // to show. Any other reply must be a JSON array whose first object holds all_data;
                // otherwise a JSONException stops the loop. Entries already shown before the
                // exception stay shown.
                if (!response.trim().equalsIgnoreCase("no_data")) {
                    try {
                        JSONArray jsonArray = new JSONArray(response).getJSONObject(0).getJSONArray("all_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonData = jsonArray.getJSONObject(i);
                            int notification_id = jsonData.getInt("notification_id");
                            int command_id = jsonData.getInt("command_id");
                            int state_0 = jsonData.getInt("state_0");
                            int state_2 = jsonData.getInt("state_2");
                            int state_3 = jsonData.getInt("state_3");
                            int state_4 = jsonData.getInt("state_4");
                            String message = jsonData.getString("message");
                            int st = jsonData.getInt("st");
                            int state = jsonData.getInt("state");
                            // The server can send the literal text null, which is blanked so the
                            // body does not end with that word.
                            if (message.trim().equalsIgnoreCase("null"))
                                message = "";
                            // States -1 and -2 suppress every notification for that order.
                            if (state != -1 && state != -2) {
                                // Order numbers shown to the user are the id multiplied by 2513
                                if (state_0 == 1 && st != 0) {
                                    // st is compared with the value each branch reports through
                                    // updateStateNotification (0, 2, 3 or 4), so a branch fires
                                    // only while st differs from its own value. The product is int
                                    // arithmetic: command 4 shows as 10052, and ids above 854,549
                                    // overflow to negative numbers.
                                    showNotification("يوجد جديد حول طلبك رقم " + (2513 * command_id), " تم رفض طلبك\n" + message, i, 1);
                                    updateStateNotification(notification_id, 0);
                                }
                                // For example, state_2 = 1, state_3 = 0 and st = 0 shows the
                                // confirmation text and reports state 2.
                                if (state_2 == 1 && state_3 == 0 && st != 2) {
                                    showNotification("يوجد جديد حول طلبك رقم " + (2513 * command_id), "  تم تأكيد طلبك بنجاح\n" + message, i, 1);
                                    updateStateNotification(notification_id, 2);
                                }
                                // For example, state_3 = 1, state_4 = 0 and st = 2 shows the
                                // shipping text and reports state 3.
                                if (state_3 == 1 && state_4 == 0 && st != 3) {
                                    showNotification("يوجد جديد حول طلبك رقم " + (2513 * command_id), " طلبك قيد الشحن\n" + message, i, 1);
                                    updateStateNotification(notification_id, 3);
                                }
                                // This branch fires whatever state_2 and state_3 hold, and stays
                                // quiet once st is 4 or 5.
                                if (state_4 == 1 && st != 4 && st != 5) {
                                    showNotification("تهانينا 👏", "تم تسليم طلبك رقم " + (2513 * command_id) + " بنجاح\n" + message, i, 1);
                                    updateStateNotification(notification_id, 4);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            // Network and server errors are ignored; the next minute's tick sends the request
            // again.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> param = new HashMap<>();
                // CLIENT_ID falls back to 0 when none is saved. The value is read when the body is
                // built, not when the request is created.
                param.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");

                return param;
            }

        };
        requestQueue.add(stringRequest);
    }

    private void changeStateRequest() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://service.example/index.php/Api/selectAllRequest", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Uses the same no_data and all_data reply rules as changeStateCommand.
                if (!response.trim().equalsIgnoreCase("no_data")) {
                    try {
                        JSONArray jsonArray = new JSONArray(response).getJSONObject(0).getJSONArray("all_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonData = jsonArray.getJSONObject(i);
                            int request_id = jsonData.getInt("request_id");
                            int payed = jsonData.getInt("payed");
                            int seen = jsonData.getInt("seen");
                            String message = jsonData.getString("note");
                            if (message.trim().equalsIgnoreCase("null"))
                                message = "";
                            // Only unseen entries notify. payed -1 gives the refusal text, payed 1
                            // gives the money-sent text, and any other payed value shows nothing.
                            // Each shown entry is then reported through updateStateRequest.
                            if (payed == -1 && seen == 0) {
                                showNotification("يوجد جديد في الصفقة " + (2513 * request_id), "نعتذر، تم رفض طلبك لسحب العمولة وسيتم الاتصال بك قريبا لإعلامك بالسبب.\n" + message, i, 1);
                                updateStateRequest(request_id);
                            }
                            if (payed == 1 && seen == 0) {
                                showNotification("يوجد جديد في الصفقة " + (2513 * request_id), "تم إرسال أموالك إلى حساب الـ CCP بنجاح\n" + message, i, 1);
                                updateStateRequest(request_id);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");

                return param;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * Reports the state just announced for one notification. The reply and any error are ignored,
     * so nothing here retries a failed report.
     */
    private void updateStateNotification(int notification_id, int state) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://service.example/index.php/Api/updateStateNotification", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("NOTIFICATION_ID", notification_id + "");
                param.put("STATE", state + "");

                return param;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * Reports one shown payment request by id. As above, the response and errors are discarded.
     */
    private void updateStateRequest(int request_id) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://service.example/index.php/Api/updateStateRequest", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("REQUEST_ID", request_id + "");

                return param;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * Builds and posts one notification. The full body appears through BigTextStyle, tapping opens
     * DashboardActivity, and setNumber carries the loop index.
     */
    private void showNotification(String title, String message, int notificationId, int type) {
        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // Concatenating with an empty string turns a null message into the text null instead of
        // passing null.
        bigTextStyle.bigText("" + message);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(bigTextStyle)
                        .setSmallIcon(R.drawable.ic_logo_v2)
                        .setColor(getResources().getColor(R.color.color))
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, 0))
                        .setNumber(notificationId)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true);
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(getApplicationContext());
        // Tagged with its text, so each update of a poll keeps its own notification.
        mNotificationManager.notify(title + message, notificationId, notificationBuilder.build());
    }
}
