/*
 * Shows the signed-in client's notification box as a single-column list fetched from the server,
 * and separately tells the server to mark that client's notifications as seen. onCreate wires up
 * the views, then either calls getNotification or shows a retry panel whose button re-checks
 * connectivity first. The mark-seen request is queued in onCreate in every case, even offline.
 * getNotification posts CLIENT_ID and TYPE, parses the JSON reply into the listItemNotification
 * list that the adapter reads, and switches between four panels: progress, retry, no-data and
 * list. The client id comes from the "DataSaved" preferences and falls back to 0 when absent.
 */
package com.quarira.Setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarira.Classes.CheckInternetConnection;
import com.quarira.Listitem.ListItemNotification;
import com.quarira.R;
import com.quarira.Service.SingletonRequestQueue;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBoxActivity extends AppCompatActivity {

    GridLayoutManager gridLayoutManager;
    RecyclerView recyclerView;
    /**
     * The adapter is given this same list object, so clearing and refilling it and then calling
     * notifyDataSetChanged is what updates the rows on screen.
     */
    List<ListItemNotification> listItemNotification = new ArrayList<>();
    RecyclerViewAdapter recyclerViewAdapter;
    RelativeLayout layPro;
    TextView txtCheck;
    LinearLayout layCheck, layNoData;
    /**
     * Result of the most recent connectivity check; every retry path reads it again before
     * starting a request.
     */
    Boolean connecting;
    CheckInternetConnection checkInternetConnection;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces left-to-right layout whatever the device locale is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_notification_box);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Both requests in this screen read CLIENT_ID from these preferences.
        sharedPreferences = getSharedPreferences("DataSaved", MODE_PRIVATE);

        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        connecting = checkInternetConnection.isConnectingToInternet();
        layCheck = (LinearLayout) findViewById(R.id.layCheck);
        layNoData = (LinearLayout) findViewById(R.id.layNoData);
        layPro = (RelativeLayout) findViewById(R.id.layPro);
        txtCheck = (TextView) findViewById(R.id.txtCheck);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // A span count of 1 makes the grid lay rows out as a plain vertical list.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Offline at start: the list and spinner are hidden and only the retry panel shows.
        // Tapping txtCheck fetches only once connectivity is back, otherwise it shows a toast and
        // the panel stays.
        if (connecting==false){
            recyclerView.setVisibility(View.GONE);
            layPro.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
            txtCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting){
                        recyclerView.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        layPro.setVisibility(View.VISIBLE);
                        // getNotification runs its own connectivity check too, so a drop in the
                        // meantime returns to the retry panel.
                        getNotification();
                    }else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            getNotification();
        }


        //mark notifications as seen by client id
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://shop.example/index.php/Shop/updateSeenNotification", new Response.Listener<String>() {
            // Both the reply and any error are ignored: the screen neither waits for nor shows the
            // result of the seen update.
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
                // Volley calls getParams when it builds the POST body; an int pref plus "" becomes
                // a decimal string, e.g. 42 becomes "42", and 0 is sent when no id was saved.
                params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                return params;
            }
        };

        // Requests from both methods go through the same shared queue, obtained with the
        // application context.
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);

    }


    /**
     * Each call attaches a fresh adapter over the shared list before checking connectivity, so
     * whatever the list holds stays bound while the reply is pending. The offline branch installs
     * a retry listener that calls this method again, so retries loop through user taps, not
     * automatically.
     */
    private void getNotification() {
        recyclerViewAdapter = new RecyclerViewAdapter(listItemNotification, NotificationBoxActivity.this);
        recyclerView.setAdapter(recyclerViewAdapter);
        connecting = checkInternetConnection.isConnectingToInternet();
        if (!connecting){
            layPro.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);
            txtCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting){
                        layPro.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        getNotification();
                    }else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            //get all record from notification_box
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://shop.example/index.php/Shop/selectNotificationBox", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The server answers with the plain text marker no_data instead of JSON when
                    // there is nothing; it is matched after trimming and without regard to case.
                    if (response.trim().equalsIgnoreCase("no_data")) {
                        layPro.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        layNoData.setVisibility(View.VISIBLE);
                    } else {
                        layPro.setVisibility(View.GONE);
                        layNoData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        layCheck.setVisibility(View.GONE);
                        // Cleared before parsing so that a repeated fetch replaces rows and does
                        // not append duplicates.
                        listItemNotification.clear();

                        try {
                            // Expected shape is an array whose first element holds an all_data
                            // array, e.g. [{"all_data":[{...},{...}]}] yields two rows; any
                            // missing key or wrong type throws JSONException.
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            JSONArray jsonArrayAllData = jsonObject.getJSONArray("all_data");

                            for (int i = 0; i < jsonArrayAllData.length(); i++) {
                                JSONObject jsonObjectAllData = jsonArrayAllData.getJSONObject(i);
                                int notification_box_id = jsonObjectAllData.getInt("notification_box_id");
                                int client_id = jsonObjectAllData.getInt("client_id");
                                String notification_title = jsonObjectAllData.getString("notification_title");
                                String notification = jsonObjectAllData.getString("notification");
                                // seen and type are read as ints; type later chooses the row icon
                                // in the adapter.
                                int seen = jsonObjectAllData.getInt("seen");
                                int type = jsonObjectAllData.getInt("type");
                                String updated_at = jsonObjectAllData.getString("updated_at");
                                String created_at = jsonObjectAllData.getString("created_at");

                                listItemNotification.add(new ListItemNotification(
                                        notification_box_id,
                                        client_id,
                                        notification_title,
                                        notification,
                                        seen,
                                        type,
                                        updated_at,
                                        created_at
                                ));
                            }

                            // Notified once after the whole loop, not per added row.
                            recyclerViewAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            // A parse failure is only logged: the list panel stays visible and the
                            // adapter is not notified.
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the retry panel replaces everything else, with
                    // the same check-then-refetch behaviour as the offline path.
                    layPro.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    layNoData.setVisibility(View.GONE);
                    layCheck.setVisibility(View.VISIBLE);
                    txtCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            connecting = checkInternetConnection.isConnectingToInternet();
                            if (connecting){
                                layPro.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                layCheck.setVisibility(View.GONE);
                                getNotification();
                            }else {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                    // TYPE is always sent as "0" for this listing.
                    params.put("TYPE", "0");
                    return params;
                }
            };

            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Public and taking a single View, the signature Android requires for a handler bound through
     * android:onClick; it simply leaves the screen like the back key.
     */
    public void layBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Inner, non-static class, so binding can call the enclosing activity's getApplicationContext
     * for image loads.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        int previousPosition = 0;
        Context context;
        private List<ListItemNotification> listItemNotification;

        public RecyclerViewAdapter(List<ListItemNotification> listItemNotification, Context context) {
            this.listItemNotification = listItemNotification;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view to itself.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_notification, viewGroup, false);

            return new MenuItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            final MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) viewHolder;

            menuItemViewHolder.txtNotificationTitle.setText(listItemNotification.get(i).getNotification_title());
            menuItemViewHolder.txtNotification.setText(listItemNotification.get(i).getNotification());
            menuItemViewHolder.txtDate.setText(listItemNotification.get(i).getCreated_at());

            // Types 1 to 4 each load their own server icon into the round image; any other type
            // loads nothing.
            if (listItemNotification.get(i).getType() == 1) {
                // DATA caches the downloaded original on disk and the memory cache stays on, so
                // repeated icons across rows are not refetched.
                Glide.with(getApplicationContext()).load("https://shop.example/Images/cas_1.png").
                        diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(menuItemViewHolder.circleImageView);
            } else if (listItemNotification.get(i).getType() == 2) {
                Glide.with(getApplicationContext()).load("https://shop.example/Images/cas_2.png").
                        diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(menuItemViewHolder.circleImageView);
            } else if (listItemNotification.get(i).getType() == 3) {
                Glide.with(getApplicationContext()).load("https://shop.example/Images/cas_3.png").
                        diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(menuItemViewHolder.circleImageView);
            } else if (listItemNotification.get(i).getType() == 4) {
                Glide.with(getApplicationContext()).load("https://shop.example/Images/cas_4.png").
                        diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(menuItemViewHolder.circleImageView);
            }

            previousPosition = i;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows instead of throwing.
            return listItemNotification != null ? listItemNotification.size() : 0;
        }

        /**
         * Looks up the row's views once per inflated row so that binding only sets values.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

            TextView txtNotificationTitle, txtNotification, txtDate;
            CircleImageView circleImageView;

            public MenuItemViewHolder(View itemView) {
                super(itemView);
                circleImageView=(CircleImageView)itemView.findViewById(R.id.circleImageView);
                txtNotificationTitle = (TextView) itemView.findViewById(R.id.txtNotificationTitle);
                txtNotification = (TextView) itemView.findViewById(R.id.txtNotification);
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            }
        }
    }

}
