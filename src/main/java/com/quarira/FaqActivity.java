/*
 * Shows a list of questions and answers loaded from the backend with a Volley POST, where tapping
 * a row shows or hides its answer. onCreate checks connectivity first: when offline it shows
 * layCheckFAQ and lets a tap on txtCheckFAQ retry, otherwise it calls getFAQ at once. getFAQ puts
 * a new adapter on the shared listItemFAQ list, checks the connection again and queues the
 * request. Its callbacks each leave one of layProFAQ, layCheckFAQ, layNoDataFAQ or the list in
 * view, and fill listItemFAQ and listItemOpen side by side. The inner adapter reads both lists by
 * position, so every bound row needs an entry in each.
 */
package com.quarira;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.quarira.Classes.CheckInternetConnection;
import com.quarira.Listitem.ListItemFAQ;
import com.quarira.Service.SingletonRequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqActivity extends AppCompatActivity {

    GridLayoutManager gridLayoutManagerFAQ;
    RecyclerView recyclerViewFAQ;
    /**
     * The adapter keeps this same list object. getFAQ clears and refills it in place, so the
     * adapter sees the new rows after one notifyDataSetChanged call.
     */
    List<ListItemFAQ> listItemFAQ = new ArrayList<>();
    RecyclerViewAdapterFAQ recyclerViewAdapterFAQ;

    LinearLayout layNoDataFAQ, layCheckFAQ;
    RelativeLayout layProFAQ;
    TextView txtCheckFAQ;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    CheckInternetConnection checkInternetConnection;
    /**
     * Boxed Boolean that is reassigned by each connectivity check and unboxed in the if tests that
     * follow.
     */
    Boolean connecting;
    // Expanded state of each FAQ row, indexed like listItemFAQ
    List<Boolean> listItemOpen = new ArrayList<>();
    boolean open = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces left-to-right layout whatever direction the current locale would give.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_faq);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Same "DataSaved" file SplashActivity reads.
        sharedPreferences = getSharedPreferences("DataSaved", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        connecting = checkInternetConnection.isConnectingToInternet();

        layNoDataFAQ = findViewById(R.id.layNoDataFAQ);
        layCheckFAQ = findViewById(R.id.layCheckFAQ);
        layProFAQ = findViewById(R.id.layProFAQ);
        txtCheckFAQ = findViewById(R.id.txtCheckFAQ);

        recyclerViewFAQ = findViewById(R.id.recyclerViewFAQ);
        // Tells the RecyclerView that changes to its items do not change its own size, so adapter
        // updates need not trigger a new layout of the parent.
        recyclerViewFAQ.setHasFixedSize(true);
        // A span count of 1 makes the grid a single-column list.
        gridLayoutManagerFAQ = new GridLayoutManager(getApplicationContext(), 1);
        recyclerViewFAQ.setLayoutManager(gridLayoutManagerFAQ);

        if (!connecting) {
            layProFAQ.setVisibility(View.GONE);
            layCheckFAQ.setVisibility(View.VISIBLE);

            // Offline start: nothing is requested until a tap on txtCheckFAQ finds a connection.
            txtCheckFAQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks again on every tap rather than trusting the value read in onCreate.
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting) {
                        layCheckFAQ.setVisibility(View.GONE);
                        layProFAQ.setVisibility(View.VISIBLE);

                        getFAQ();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            getFAQ();
        }
    }

    private void getFAQ() {
        // A new adapter is made on every call, including retries, but it wraps the same
        // listItemFAQ object each time.
        recyclerViewAdapterFAQ = new RecyclerViewAdapterFAQ(listItemFAQ, FaqActivity.this);
        recyclerViewFAQ.setAdapter(recyclerViewAdapterFAQ);

        // getFAQ is also reached from retry handlers, so the connection is checked again here
        // before anything is queued.
        connecting = checkInternetConnection.isConnectingToInternet();
        if (!connecting) {
            layProFAQ.setVisibility(View.GONE);
            layNoDataFAQ.setVisibility(View.GONE);
            layCheckFAQ.setVisibility(View.VISIBLE);
            recyclerViewFAQ.setVisibility(View.GONE);
            recyclerViewFAQ.setEnabled(false);
            // Setting the listener replaces any earlier one on txtCheckFAQ, so only the most
            // recent retry handler runs.
            txtCheckFAQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting) {
                        layCheckFAQ.setVisibility(View.GONE);
                        layNoDataFAQ.setVisibility(View.GONE);
                        recyclerViewFAQ.setVisibility(View.GONE);
                        layProFAQ.setVisibility(View.VISIBLE);

                        getFAQ();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/index.php/Store/selectFAQ",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The check trims and ignores case, so a body such as " NO_DATA " with
                            // a trailing newline also counts as the empty case.
                            if (response.trim().equalsIgnoreCase("no_data")) {
                                layProFAQ.setVisibility(View.GONE);
                                layCheckFAQ.setVisibility(View.GONE);
                                recyclerViewFAQ.setVisibility(View.GONE);
                                recyclerViewFAQ.setEnabled(false);

                                layNoDataFAQ.setVisibility(View.VISIBLE);
                            } else {
                                layProFAQ.setVisibility(View.GONE);
                                layCheckFAQ.setVisibility(View.GONE);
                                layNoDataFAQ.setVisibility(View.GONE);
                                recyclerViewFAQ.setVisibility(View.VISIBLE);
                                recyclerViewFAQ.setEnabled(true);

                                // Cleared before parsing so that a repeated successful load does
                                // not add the rows a second time.
                                listItemFAQ.clear();

                                try {
                                    // Expects a top-level array whose first object holds an
                                    // "all_data" array, e.g. [{"all_data":[{"faq_id":1,...}]}]. A
                                    // missing key or a value of the wrong type throws
                                    // JSONException, which ends the loop and skips the notify
                                    // call.
                                    JSONArray jsonArray = new JSONArray(response).getJSONObject(0).getJSONArray("all_data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        int faq_id = jsonObject.getInt("faq_id");
                                        String faq_question = jsonObject.getString("faq_question");
                                        String faq_answer = jsonObject.getString("faq_answer");
                                        // Every row is kept whatever its faq_deleted value; the
                                        // value is only passed into the item.
                                        int faq_deleted = jsonObject.getInt("faq_deleted");
                                        String updated_at = jsonObject.getString("updated_at");
                                        String created_at = jsonObject.getString("created_at");

                                        // Added in the same pass as the item, so row i and its
                                        // open flag share index i, and each row starts closed.
                                        listItemOpen.add(false);
                                        listItemFAQ.add(new ListItemFAQ(faq_id, faq_question, faq_answer,faq_deleted,
                                                updated_at, created_at));
                                    }

                                    // A single full refresh after the loop, not one per row.
                                    recyclerViewAdapterFAQ.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Any Volley error, such as a timeout or a non-2xx status, sends the screen to
                    // the same retry panel used when offline.
                    layProFAQ.setVisibility(View.GONE);
                    layCheckFAQ.setVisibility(View.VISIBLE);
                    layNoDataFAQ.setVisibility(View.GONE);
                    recyclerViewFAQ.setVisibility(View.GONE);
                    recyclerViewFAQ.setEnabled(false);

                    txtCheckFAQ.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The panel is shown again before the check, so a failed check leaves
                            // the retry panel up and shows only the toast.
                            layCheckFAQ.setVisibility(View.VISIBLE);
                            recyclerViewFAQ.setVisibility(View.GONE);
                            layProFAQ.setVisibility(View.GONE);
                            connecting = checkInternetConnection.isConnectingToInternet();
                            if (connecting) {
                                layCheckFAQ.setVisibility(View.GONE);
                                recyclerViewFAQ.setVisibility(View.GONE);
                                layProFAQ.setVisibility(View.VISIBLE);
                                getFAQ();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // An empty map, so the POST carries no form fields.
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };
            // Each call goes through the app's one request queue.
            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);
        }
    }

    /**
     * The public void (View) signature is the one the framework needs for a handler named in a
     * layout's android:onClick attribute.
     */
    public void layBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A non-static inner class, so it can read the activity's listItemOpen and call getDrawable
     * without holding the activity in a field of its own.
     */
    class RecyclerViewAdapterFAQ extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ListItemFAQ> listItemFAQ;
        int previousPosition = 0;
        Context context;

        public RecyclerViewAdapterFAQ(List<ListItemFAQ> listItemFAQ, Context context) {
            this.listItemFAQ = listItemFAQ;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_faq, parent, false);
            return new MenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // The cast holds because onCreateViewHolder only ever returns MenuItemViewHolder.
            MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
            menuItemHolder.txtQuestion.setText(listItemFAQ.get(position).getFaq_question());
            menuItemHolder.txtAnswer.setText(listItemFAQ.get(position).getFaq_answer());
            // A recycled row shows this row's own state, open or closed.
            menuItemHolder.txtAnswer.setVisibility(listItemOpen.get(position) ? View.VISIBLE : View.GONE);
            // Shows the expand-less icon when the row is open and the expand-more icon when it is
            // closed, matching the answer's visibility set above.
            menuItemHolder.imgAction.setImageDrawable(getDrawable(listItemOpen.get(position) ? R.drawable.ic_baseline_expand_less_24 : R.drawable.ic_baseline_expand_more_24));

            // The listener is set again on every bind. It flips both the visible views and the
            // stored flag, so a later rebind of this position shows the same state.
            menuItemHolder.layOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when this view was bound, not a position looked
                    // up at tap time.
                    if (listItemOpen.get(position)) {
                        menuItemHolder.txtAnswer.setVisibility(View.GONE);
                        menuItemHolder.imgAction.setImageDrawable(getDrawable(R.drawable.ic_baseline_expand_more_24));

                        listItemOpen.set(position, false);
                    } else {
                        menuItemHolder.txtAnswer.setVisibility(View.VISIBLE);
                        menuItemHolder.imgAction.setImageDrawable(getDrawable(R.drawable.ic_baseline_expand_less_24));

                        listItemOpen.set(position, true);
                    }
                }
            });

            previousPosition = position;
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows instead of throwing.
            return listItemFAQ != null ? listItemFAQ.size() : 0;
        }

        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

            ImageView imgAction;
            TextView txtQuestion, txtAnswer;
            RelativeLayout layOpen;

            /**
             * Looks up the row's child views once per holder, so binding does not repeat
             * findViewById.
             */
            public MenuItemViewHolder(View itemView) {
                super(itemView);
                imgAction = itemView.findViewById(R.id.imgAction);
                txtQuestion = itemView.findViewById(R.id.txtQuestion);
                txtAnswer = itemView.findViewById(R.id.txtAnswer);
                layOpen = itemView.findViewById(R.id.layOpen);
            }
        }
    }
}
