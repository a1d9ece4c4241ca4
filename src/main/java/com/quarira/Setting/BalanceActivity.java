/*
 * Shows the signed-in client's withdrawable balance and history of withdrawal requests, and lets
 * the client file a new request. onCreate checks connectivity, then getTransaction, which calls
 * getInfo. getInfo fetches the account figures, stores them in the balance field and wires the
 * request button. getTransaction fetches the past requests into listItemTransaction, which the
 * inner adapter reads by reference. The request bottom sheet, valid(), the location permission
 * flow and onActivityResult all share the edit fields, btnConfirm, latitude, longitude and
 * mode_payment, so the sheet must be built before those callbacks touch them.
 */
package com.quarira.Setting;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quarira.Classes.CheckInternetConnection;
import com.quarira.Listitem.ListItemTransaction;
import com.quarira.R;
import com.quarira.Service.SingletonRequestQueue;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three panels swap visibility to show state: layPro while a load is pending, layProfile once data
 * or an empty result has arrived, and layCheck when offline or after a failed load. txtCheck
 * inside layCheck re-checks the connection and reloads.
 */
public class BalanceActivity extends AppCompatActivity {
    /**
     * Stores the data every request reads: CLIENT_ID (0 when missing), plus the saved name, CCP,
     * address, coordinates and MODE_PAYMENT used to prefill the request sheet.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    CheckInternetConnection checkInternetConnection;
    /**
     * Boxed flag refreshed from checkInternetConnection before each load decision; the ==
     * comparisons with true and false unbox it.
     */
    Boolean connecting;
    /**
     * Set from cl_balance by getInfo and read when the request button is tapped, when the sheet
     * title is built, and again when the payment request body is built. Until the first info
     * response arrives it stays 0.0, so an early tap gets the insufficient-balance dialog.
     */
    Double balance=0.0;
    RelativeLayout layPro;
    LinearLayout layProfile,layCheck;
    TextView  txtBalance,txtCheck,txtHistorical,txtCommissionPaid;
     EditText editClientCCP;
     EditText editClientNameCCP;
     EditText editAddress;
     Button btnConfirm;
    ProgressDialog progressDialog;
    /**
     * Coordinates sent with a payment request, held as text: first read from LATITUDE_ADDRESS and
     * LONGITUDE_ADDRESS when the sheet opens, then replaced by onActivityResult after a location
     * is picked.
     */
    String latitude,longitude;
    RecyclerView recyclerViewTransaction;
    RecyclerViewAdapterTransaction recyclerViewAdapterTransaction;
    GridLayoutManager gridLayoutManagerTransaction;
    RelativeLayout layRequest,layStatistic;
    LinearLayout layNoDataTransaction;
    /**
     * The same list instance is handed to every adapter built in getTransaction, so clearing and
     * refilling it here changes what the adapter shows once notified.
     */
    List<ListItemTransaction> listItemTransaction=new ArrayList<>();
    /**
     * Groups thousands with commas and keeps at most two decimals with no trailing zeros, for
     * example 1234.567 becomes "1,234.57" and 5000.0 becomes "5,000".
     */
    final DecimalFormat decim= new DecimalFormat("#,###.##");
    TextView txtLastWeek,txtLastMonth;
    LinearLayout layCommissionPaid;
/**
 * Selected payout method: 1 means the CCP account fields, 2 means the delivery address. It starts
 * at 1, the radio listeners change it, and it persists across openings of the sheet.
 */
int mode_payment=1;
    /**
     * Sets up views and the shared progress dialog, then either loads data right away or shows the
     * offline panel with a retry handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces left-to-right layout on this screen whatever the device locale is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_balance);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sharedPreferences = getSharedPreferences("DataSaved", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        connecting = checkInternetConnection.isConnectingToInternet();
        layPro =(RelativeLayout) findViewById(R.id.layPro);
        layStatistic =(RelativeLayout) findViewById(R.id.layStatistic);
        layRequest =(RelativeLayout) findViewById(R.id.layRequest);
        layCheck =(LinearLayout) findViewById(R.id.layCheck);
        layProfile=(LinearLayout)findViewById(R.id.layProfile);
        layNoDataTransaction=(LinearLayout)findViewById(R.id.layNoData);
        layCommissionPaid=(LinearLayout)findViewById(R.id.layCommissionPaid);
        txtCheck =(TextView)findViewById(R.id.txtCheck);
        txtBalance =(TextView)findViewById(R.id.txtBalance);
        txtLastWeek =(TextView) findViewById(R.id.txtLastWeek);
        txtLastMonth =(TextView) findViewById(R.id.txtLastMonth);
        txtCommissionPaid =(TextView) findViewById(R.id.txtCommissionPaid);
        txtHistorical=(TextView)findViewById(R.id.txtHistorical);
        recyclerViewTransaction=(RecyclerView)findViewById(R.id.recyclerView) ;
        // One column of rows; setHasFixedSize tells the RecyclerView that content changes don't
        // resize the view itself.
        recyclerViewTransaction.setHasFixedSize(true);
        gridLayoutManagerTransaction =new GridLayoutManager(getApplicationContext(),1);
        recyclerViewTransaction.setLayoutManager(gridLayoutManagerTransaction);
        // Not cancellable, so the user can't dismiss it by back or by tapping outside; it has to
        // be dismissed from code.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.response));
        progressDialog.setTitle(getString(R.string.in_progress));
        progressDialog.setCancelable(false);
        // Offline at start: only the retry panel is shown, and nothing is loaded until txtCheck
        // finds a connection.
        if (connecting==false){
            layProfile.setVisibility(View.GONE);
            layPro.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);

            txtCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The connection is checked again on each tap, so the load starts only once
                    // the device is online; otherwise a toast is shown and the panel stays.
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting==true){
                        layProfile.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        layPro.setVisibility(View.VISIBLE);
                        getTransaction();
                    }else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {

            // Online at start: load straight away; the layout's initial visibility is what shows
            // while the requests are pending.
            getTransaction();
        }
    }
    /**
     * Posts CLIENT_ID to the account endpoint and shows the balance and the paid commission. It
     * also (re)installs the click handlers on layStatistic and layRequest; a later call replaces
     * them, since a view holds one click listener.
     */
    private void getInfo(){

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://app.example/index.php/Store/selectInfoAccount2",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // The response must be a JSON array whose first object has an
                            // "all_data" array; anything else raises JSONException, which is only
                            // logged, and the shown figures stay as they were.
                            JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                            JSONArray jsonArray = jsonObject.getJSONArray("all_data");

                            // Each entry overwrites balance and both text views, so with several
                            // entries the last one wins; an empty array leaves them unchanged.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                                String cl_logo = jsonObject2.getString("cl_logo");
                                String cl_name = jsonObject2.getString("cl_name");
                                String cl_email = jsonObject2.getString("cl_email");
                                String cl_address = jsonObject2.getString("cl_address");
                                String cl_job = jsonObject2.getString("cl_job");
                                String cl_ccp = jsonObject2.getString("cl_ccp");
                                String cl_latitude = jsonObject2.getString("cl_latitude");
                                String cl_longitude = jsonObject2.getString("cl_longitude");
                                // getDouble throws JSONException if cl_balance is missing or not
                                // numeric, which skips the text updates below for this and any
                                // later entries.
                                balance = jsonObject2.getDouble("cl_balance");
                                Double cl_payed = jsonObject2.getDouble("cl_payed");
                                Double cl_credit = jsonObject2.getDouble("cl_credit");
                                // Uses Double's own string form, not decim, so 3500 shows as
                                // "3500.0" followed by the currency string.
                                txtBalance.setText(balance + " "+ getString(R.string.da));
                                // cl_credit goes through decim, for example 12500.5 shows as
                                // "12,500.5".
                                txtCommissionPaid.setText(""+decim.format(cl_credit));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the POST body, so CLIENT_ID is read then,
                // not when the request is created.
                params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                return params;
            }
        };
        // Queued on the app-wide shared queue; the handlers below are installed right away, before
        // any response comes back.
        SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
        // Installs a handler that does nothing when the view is tapped.
        layStatistic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The handler reads balance when tapped, so its result depends on whether an info response
        // has already arrived.
        layRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any null view from the dialog layouts surfaces as a NullPointerException, which
                // is logged here and ends the handler without showing a dialog.
                try {
                    // A withdrawal request needs a balance of at least 3000
                    if (balance<3000){
                        // Below the threshold: an informational dialog whose only button closes
                        // it; tapping outside or back also closes it.
                        final Dialog dialogBuilder = new Dialog(BalanceActivity.this, R.style.dailog);
                        dialogBuilder.setContentView(R.layout.dialog_send_commend);
                        dialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialogBuilder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setCanceledOnTouchOutside(true);
                        TextView txtContant =(TextView)dialogBuilder.findViewById(R.id.txtContant);
                        TextView txtTitile =(TextView)dialogBuilder.findViewById(R.id.txt);
                        ImageView img =(ImageView) dialogBuilder.findViewById(R.id.img);
                        txtTitile.setText("رصيدك غير كافي");
                        img.setImageDrawable(getResources().getDrawable(R.drawable.ic_purse));
                        txtContant.setText("رصيدك غير كافي لطلب سحب الأموال، تصفحي الأسئلة المتكررة لمزيد من المعلومات.");
                        Button btnSend =(Button) dialogBuilder.findViewById(R.id.btnSend);
                        btnSend.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBuilder.cancel();
                            }
                        });
                        dialogBuilder.show();

                    } else {
                        // Enough balance: a bottom sheet holding the payout form.
                        final BottomSheetDialog dialog = new BottomSheetDialog(BalanceActivity.this);
                        dialog.setContentView(R.layout.dialog_request_payment);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        // design_bottom_sheet is the container that BottomSheetDialog wraps the
                        // content in; its behaviour is set to expanded so the whole form shows
                        // without the user dragging it up.
                        FrameLayout  bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                        BottomSheetBehavior bottomSheetBehavior;
                        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                         editClientCCP= (EditText)bottomSheet.findViewById(R.id.editClientCCP);
                         editClientNameCCP= (EditText) bottomSheet.findViewById(R.id.editClientNameCCP);
                         editAddress=(EditText)bottomSheet.findViewById(R.id.editAddress);
                         LinearLayout layModePayment=(LinearLayout)bottomSheet.findViewById(R.id.layModePayment);
                         // A stored value of "NULL" in any letter case is treated as absent and is
                         // not copied into the field; a missing key gives "" and is copied as an
                         // empty field.
                         if (!sharedPreferences.getString("CLIENT_NAME","").equalsIgnoreCase("NULL")){
                             editClientNameCCP.setText(sharedPreferences.getString("CLIENT_NAME",""));
                         }
                        if (!sharedPreferences.getString("CCP","").equalsIgnoreCase("NULL")){
                            editClientCCP.setText(sharedPreferences.getString("CCP",""));
                         }
                        // The method chooser is made visible only when MODE_PAYMENT is 1; for any
                        // other value its visibility is left as the layout sets it.
                        if (sharedPreferences.getInt("MODE_PAYMENT",0)==1){
                            layModePayment.setVisibility(View.VISIBLE);
                        }

                        // The address and both coordinates are reset from preferences on each
                        // opening, which drops any location picked in an earlier opening.
                        editAddress.setText(sharedPreferences.getString("ADDRESS",""));
                        latitude= sharedPreferences.getString("LATITUDE_ADDRESS","");
                        longitude=sharedPreferences.getString("LONGITUDE_ADDRESS","");
                        // btnConfirm and the three edit fields must be assigned before valid()
                        // runs, because valid() reads them and styles the button.
                        btnConfirm =(Button) bottomSheet.findViewById(R.id.btnConfirm);
                        // Styles the button for whatever was prefilled, for example mode 1 with
                        // both CCP fields filled from preferences starts enabled.
                        valid();
                        TextView txtTitle=(TextView)bottomSheet.findViewById(R.id.txtTitle);
                        TextView txtEdit=(TextView)bottomSheet.findViewById(R.id.txtEdit);
                        // Both radio buttons are captured by the listeners below, which uncheck
                        // each other so only one stays checked.
                        RadioButton radio1=(RadioButton) bottomSheet.findViewById(R.id.radio1);
                        RadioButton radio2=(RadioButton)bottomSheet.findViewById(R.id.radio2);
                        txtEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                    setPermission(1);
                                }else {
                                    Intent intent=new Intent(getApplicationContext(),LocationActivity.class);
                                    startActivityForResult(intent,1);
                                }

                            }
                        });

                        // CCP mode: the account field becomes editable and the address field
                        // locked, then the button state is recomputed for the new mode.
                        radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (b) {
                                    editClientCCP.setEnabled(true);
                                    editAddress.setEnabled(false);
                                    radio2.setChecked(false);
                                   mode_payment=1;
                                    valid();
                                }

                            }
                        });
                        radio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (b) {
                                    editAddress.setEnabled(true);
                                    editClientCCP.setEnabled(false);
                                    radio1.setChecked(false);
                                    // Address mode: only the address field can be edited, and
                                    // valid() then checks only the address.
                                    mode_payment=2;
                                    valid();
                                }

                            }
                        });

                        // Appends a literal "0" to Double's string form, so a balance of 3500.0
                        // reads as 3500.00 in the red bold title.
                        txtTitle.setText(Html.fromHtml(" أنت بصدد سحب"+ ": <b><font color=\"#f7313b\">  "+ balance+"0 دج " + "</font></font></b>"));

                        // All three watchers recompute valid() on each edit, so the button follows
                        // the fields as the user types.
                        editClientCCP.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                valid();
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                            }
                        });
                        editClientNameCCP.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                valid();
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                            }
                        });
                        editAddress.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                valid();
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                            }
                        });
                        // Sends the payout request. Field text is trimmed and captured at tap
                        // time, but balance, latitude, longitude and mode_payment are fields read
                        // later, when Volley builds the body.
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A new dialog replaces the field's, so the callbacks below
                                // dismiss this one.
                                progressDialog = new ProgressDialog(BalanceActivity.this);
                                progressDialog.setTitle(getString(R.string.response));
                                progressDialog.setMessage(getString(R.string.in_progress));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                final String ClientAddress=editAddress.getText().toString().trim();
                                final String ClientCCP=editClientCCP.getText().toString().trim();
                                final String ClientNameCCP=editClientNameCCP.getText().toString().trim();
                                StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/index.php/Store/insertRequestPayment",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                // Only a body of "SUCCESS" (any case, surrounding
                                                // whitespace ignored) counts as accepted; any other
                                                // text takes the failure branch.
                                                if (response.trim().equalsIgnoreCase("SUCCESS")){
                                                    progressDialog.dismiss();
                                                    // Reloads both the request list and, through
                                                    // getInfo, the balance, so the new request and the
                                                    // updated balance can appear once those responses
                                                    // arrive.
                                                    getTransaction();
                                                    final Dialog dialogBuilder1 = new Dialog(BalanceActivity.this, R.style.dailog);
                                                    dialogBuilder1.setContentView(R.layout.dialog_send_commend);
                                                    dialogBuilder1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                    dialogBuilder1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                                    dialogBuilder1.setCancelable(true);
                                                    dialogBuilder1.setCanceledOnTouchOutside(true);
                                                    TextView txtContant =(TextView)dialogBuilder1.findViewById(R.id.txtContant);
                                                    txtContant.setText("شكرا لك، لقد تم إرسال طلبك لسحب الرصيد بنجاح وسيتم مراجعته وتأكيده في غضون 24 ساعة.");
                                                    // Closes the payout sheet before the confirmation
                                                    // dialog is shown.
                                                    dialog.dismiss();
                                                    Button btnSend =(Button) dialogBuilder1.findViewById(R.id.btnSend);
                                                    btnSend.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialogBuilder1.cancel();
                                                        }
                                                    });
                                                    dialogBuilder1.show();
                                                }else {
                                                    progressDialog.dismiss();
                                                    // Both failure paths re-enable the button so the
                                                    // user can submit again.
                                                    btnConfirm.setEnabled(true);
                                                    Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                                                }                                              }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        progressDialog.dismiss();
                                        btnConfirm.setEnabled(true);
                                        Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        // All values go as form fields; fields with no value
                                        // become the text "null" through string concatenation.
                                        Map<String, String> params = new HashMap<>();
                                        params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                                        params.put("CLIENT_ADDRESS", ClientAddress + "");
                                        params.put("CCP", ClientCCP + "");
                                        params.put("NAME_CCP", ClientNameCCP + "");
                                        // The full current balance is sent as the amount; the form
                                        // has no field for a smaller sum.
                                        params.put("CLIENT_BALANCE", balance + "");
                                        params.put("LATITUDE_ADDRESS", latitude + "");
                                        params.put("LONGITUDE_ADDRESS", longitude + "");
                                        params.put("MODE_PAYMENT", mode_payment+ "");
                                        return params;
                                    }
                                };
                                RequestQueue rQueue;
                                rQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                                // A retry count of -1 means Volley does not resend the request
                                // after a failed attempt.
                                request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                rQueue.add(request);
                            }
                        });
                        // Shown only after every field, listener and the initial button state are
                        // set.
                        dialog.show();
                    }
                }catch (NullPointerException e){
                    // Only logs the trace; the user gets no message.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads account info and the request history. The adapter is rebuilt on each call around the
     * shared list, and the history is only requested when a connection is found.
     */
    private void getTransaction() {
        // Issued before the connectivity check, so it is queued even when offline, and its error
        // listener then shows the low-connection toast.
        getInfo();
        recyclerViewAdapterTransaction = new RecyclerViewAdapterTransaction(listItemTransaction, BalanceActivity.this);
        recyclerViewTransaction.setAdapter(recyclerViewAdapterTransaction);
        // Re-checked here because this method is also reached from retry taps and after a
        // successful payment request.
        connecting = checkInternetConnection.isConnectingToInternet();
        if (connecting==false){
            layPro.setVisibility(View.GONE);
            layProfile.setVisibility(View.GONE);
            layCheck.setVisibility(View.VISIBLE);

            txtCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (connecting==true){
                        layPro.setVisibility(View.VISIBLE);
                        layProfile.setVisibility(View.GONE);
                        layCheck.setVisibility(View.GONE);
                        getTransaction();
                    }else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {

            // POSTs CLIENT_ID and expects either the text "no_data" or a JSON array whose first
            // object holds an "all_data" array of requests.
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "https://app.example/index.php/Store/selectTransaction",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Empty history: the empty-state view replaces the list. The list
                            // itself is not cleared, but the RecyclerView is hidden.
                            if (response.trim().equalsIgnoreCase("no_data")) {

                                layPro.setVisibility(View.GONE);
                                layProfile.setVisibility(View.VISIBLE);
                                layNoDataTransaction.setVisibility(View.VISIBLE);
                                recyclerViewTransaction.setVisibility(View.GONE);
                                layCheck.setVisibility(View.GONE);

                            } else   {
                                // Cleared before parsing, so reloads replace the rows instead of
                                // appending duplicates.
                                listItemTransaction.clear();
                                try {
                                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                                    JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                        int request_id = jsonObject2.getInt("request_id");
                                        int client_id = jsonObject2.getInt("client_id");
                                        double value = jsonObject2.getDouble("value");
                                        // These locals (mode_payment, latitude, longitude) shadow
                                        // the activity fields, so parsing history never alters the
                                        // values the payment form sends.
                                        int mode_payment= jsonObject2.getInt("mode_payment");
                                        String ccp_account= jsonObject2.getString("ccp_account");
                                        String address= jsonObject2.getString("address");
                                        String  latitude=jsonObject2.getString("latitude");
                                        String   longitude=jsonObject2.getString("longitude");
                                        int   payed=jsonObject2.getInt("payed");
                                        String note=jsonObject2.getString("note");
                                        String updated_at=jsonObject2.getString("updated_at");
                                        // The creation date is read from the key "cr", not
                                        // "created_at".
                                        String created_at=jsonObject2.getString("cr");

                                        // Rows keep the server's order; the adapter shows them in
                                        // list order.
                                        listItemTransaction.add(new ListItemTransaction(request_id , client_id,value,mode_payment, ccp_account, address, latitude,longitude, payed, note,updated_at,created_at));
                                     }
                                    // Reached only when every entry parsed; shows the history
                                    // section together with the commission panel.
                                    layPro.setVisibility(View.GONE);
                                    layProfile.setVisibility(View.VISIBLE);
                                    layCommissionPaid.setVisibility(View.VISIBLE);
                                    txtHistorical.setVisibility(View.VISIBLE);
                                     recyclerViewTransaction.setVisibility(View.VISIBLE);
                                    layNoDataTransaction.setVisibility(View.GONE);
                                    layCheck.setVisibility(View.GONE);
                                    // The adapter was just rebuilt around this same list, so this
                                    // notify redraws it with the new rows.
                                    recyclerViewAdapterTransaction.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Load failed: the retry panel is shown and the history and commission
                            // sections are hidden.
                            layPro.setVisibility(View.GONE);
                            layProfile.setVisibility(View.VISIBLE);
                            layCommissionPaid.setVisibility(View.GONE);
                            txtHistorical.setVisibility(View.GONE);
                             recyclerViewTransaction.setVisibility(View.GONE);
                             layNoDataTransaction.setVisibility(View.GONE);
                            layCheck.setVisibility(View.VISIBLE);

                            // Same retry rule as in onCreate: reload only if the device is online
                            // now, otherwise show a toast.
                            txtCheck.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    connecting = checkInternetConnection.isConnectingToInternet();
                                    if (connecting == true) {
                                        layPro.setVisibility(View.VISIBLE);
                                        layProfile.setVisibility(View.GONE);
                                        layCheck.setVisibility(View.GONE);
                                        getTransaction();
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                    return params;
                }
            };
            SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
        }

    }

    /**
     * Opens an external web page with ACTION_VIEW, leaving the choice of app to the system. The
     * (View) signature is the form Android requires for layout onClick handlers.
     */
    public void layValleyCom(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.facebook.com/examplepage/"));
        startActivity(intent);
    }
    /**
     * Launches the location picker with request code 1 when sp is 1 and both fine and coarse
     * location are granted. It asks for both permissions when either is missing. Any sp other than
     * 1 does nothing.
     */
    public void setPermission(int sp) {
        // Example: sp 1 with fine granted but coarse denied fails the first operand, and sp != 1
        // is false, so the else branch requests permissions.
        if ((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) || sp != 1) {
            if (sp == 1) {
                startActivityForResult(new Intent(getApplicationContext(), LocationActivity.class), 1);
            }
        } else {
            // Uses request code 1, which onRequestPermissionsResult checks for; this path is only
            // called on API 23 and above, where requestPermissions exists.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }
    /**
     * Opens the picker only when code 1 returns exactly two results and both are granted; a denial
     * or a cancelled dialog (empty results) does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1 && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED ) {
            startActivityForResult(new Intent(getApplicationContext(), LocationActivity.class), 1);
        }
    }
    /**
     * Takes the address chosen in the location screen for request code 1 and puts its coordinates
     * and text into the form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            // Expects a Parcelable Address under "result" and a string under "fullAddress"; a
            // RESULT_OK reply without extras or without an Address would throw here.
            Address address=(Address) data.getExtras().get("result");
            String fullAddress=data.getExtras().getString("fullAddress");
            // Stored as text, for example 36.75 becomes "36.75", which is how the request body
            // sends it.
            latitude=String.valueOf(address.getLatitude());
            longitude=String.valueOf(address.getLongitude());
            // Runs before the text is set, so it sees the old address; setting the text below
            // fires the address watcher, which calls valid() again with the new value.
            valid();
            editAddress.setText(fullAddress);
        }
    }
    /**
     * Enables and styles btnConfirm only when the fields needed by the current mode_payment are
     * non-blank after trimming; any other mode value disables it.
     */
    private void valid() {
        // Example: mode 1 with CCP "123" and name "  " fails because the name trims to empty; mode
        // 2 ignores both CCP fields and needs only the address.
        if ((mode_payment==1 && !editClientCCP.getText().toString().trim().isEmpty() && !editClientNameCCP.getText().toString().trim().isEmpty() )
                || ( mode_payment==2 &&!editAddress.getText().toString().trim().isEmpty()) ) {
            btnConfirm.setEnabled(true);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.round_button_enabled));
            btnConfirm.setTextColor(Color.WHITE);
        } else {
            btnConfirm.setEnabled(false);
            btnConfirm.setBackground(getResources().getDrawable(R.drawable.round_button_disenabed));
            btnConfirm.setTextColor(Color.GRAY);

        }    }
    /**
     * Layout click handler that goes through the same back handling as the hardware key.
     */
    public void layBack(View view) {
        onBackPressed();
    }
    /**
     * Only defers to the default back behaviour, which finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Layout click handler that starts ValleycomActivity on top of this one.
     */
    public void AboutUs(View view) {
        startActivity(new Intent(getApplicationContext(), ValleycomActivity.class));
    }
    /**
     * Adds nothing to the platform's pause handling.
     */
    @Override
    protected void onPause() {
        super.onPause();
       }


    /**
     * POSTs CLIENT_ID with the given value and state; both the response and any error are ignored,
     * so the caller gets no feedback.
     */
    private void setSession(final long value,final String state) {
        // Queued on the shared queue with Volley's default retry policy, unlike the payment
        // request.
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/index.php/Store/sessionClient",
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
                params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                params.put("VALUE", value + "");
                params.put("STATE", state + "");

                return params;
            }
        };
        RequestQueue rQueue;
        rQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        rQueue.add(request);
    }
    /**
     * Inner, non-static adapter: it uses the activity's getResources, getApplicationContext and
     * decim, so it can only exist tied to a BalanceActivity.
     */
    class RecyclerViewAdapterTransaction extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Holds the caller's list reference without copying it, so changes the activity makes to
         * that list show here after a notify call.
         */
        private List<ListItemTransaction> listItemTransaction;
        Context context;
        /**
         * Records the last bound position.
         */
        int previousPosition = 0;

        public RecyclerViewAdapterTransaction(List<ListItemTransaction> listItemTransaction, Context context) {
            this.listItemTransaction = listItemTransaction;
            this.context = context;
        }

        /**
         * Each row inflates row_transaction into the parent without attaching it, as RecyclerView
         * attaches rows itself.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
             View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_transaction, viewGroup, false);
            MenuItemViewHolder holder = new MenuItemViewHolder(itemView);
            return holder;
        }

        /**
         * Fills one row by payment state: 0, 1 and -1 each pick an icon, a colour and the note
         * visibility, and set or clear strike-through on the amount.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {

            // The cast holds because onCreateViewHolder only ever returns MenuItemViewHolder.
            MenuItemViewHolder myViewHolder = (MenuItemViewHolder) viewHolder;
            // The shown request number is the id scaled by 2513
            myViewHolder.txtTransactionId.setText("الطلب رقم "+listItemTransaction.get(i).getRequest_id()*2513);
            myViewHolder.txtDate.setText(listItemTransaction.get(i).getCreated_at());

            // State 0: the note is always hidden and the amount shown plain.
            if (listItemTransaction.get(i).getPayed() == 0) {

                // DATA caches the downloaded image on disk and skipMemoryCache(false) keeps the
                // memory cache on, so recycled rows don't fetch the same icon again.
                Glide.with(getApplicationContext()).load("https://app.example/Images/payed_0.png").diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(myViewHolder.circleImageView);
                myViewHolder.txtNote.setVisibility(View.GONE);
                // Holders are recycled, so each branch sets the strike-through flag explicitly;
                // masking with the inverted flag clears only that bit and keeps the other paint
                // flags.
                myViewHolder.txtBalance.setPaintFlags(myViewHolder.txtBalance.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                // Example: a value of 5000.0 shows as "+5,000".
                myViewHolder.txtBalance.setText("+"+decim.format(listItemTransaction.get(i).getValue()));
                myViewHolder.txtBalance.setTextColor(getResources().getColor(R.color.color));


            } else if (listItemTransaction.get(i).getPayed() == 1) {

                Glide.with(getApplicationContext()).load("https://app.example/Images/payed_1.png").diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(myViewHolder.circleImageView);

                // States 1 and -1 show the note unless the server sent the text "NULL" in any
                // case.
                if (listItemTransaction.get(i).getNote().equalsIgnoreCase("NULL")){
                    myViewHolder.txtNote.setVisibility(View.GONE);

                }else {
                    myViewHolder.txtNote.setVisibility(View.VISIBLE);
                    myViewHolder.txtNote.setText(listItemTransaction.get(i).getNote());
                }

                myViewHolder.txtBalance.setPaintFlags(myViewHolder.txtBalance.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                myViewHolder.txtBalance.setText("+"+decim.format(listItemTransaction.get(i).getValue()));
                myViewHolder.txtBalance.setTextColor(getResources().getColor(R.color.color_13));


            } else if (listItemTransaction.get(i).getPayed() == -1) {

                Glide.with(getApplicationContext()).load("https://app.example/Images/payed_-1.png").diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(myViewHolder.circleImageView);
                if (listItemTransaction.get(i).getNote().equalsIgnoreCase("NULL")){
                    myViewHolder.txtNote.setVisibility(View.GONE);

                }else {
                    myViewHolder.txtNote.setVisibility(View.VISIBLE);
                    myViewHolder.txtNote.setText(listItemTransaction.get(i).getNote());
                }
                // State -1 ORs in the flag, so the amount is struck through while the other paint
                // flags stay.
                myViewHolder.txtBalance.setPaintFlags(myViewHolder.txtBalance.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                myViewHolder.txtBalance.setText("+"+decim.format(listItemTransaction.get(i).getValue()));
                myViewHolder.txtBalance.setTextColor(getResources().getColor(R.color.color_9));



            }
             previousPosition = i;




        }
        /**
         * A null list counts as zero rows rather than throwing.
         */
        @Override
        public int getItemCount() {
            return listItemTransaction != null ?  listItemTransaction.size() : 0;
        }

        /**
         * Looks each row's views up once, when the row is inflated, so binding doesn't repeat
         * findViewById.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtTransactionId,txtNote,txtBalance,txtDate;
            CircleImageView circleImageView;
            public MenuItemViewHolder(View itemView) {
                super(itemView);
                circleImageView=(CircleImageView)itemView.findViewById(R.id.circleImageView);
                txtTransactionId=(TextView) itemView.findViewById(R.id.txtTransactionId);
                txtNote=(TextView) itemView.findViewById(R.id.txtNote);
                txtBalance=(TextView) itemView.findViewById(R.id.txtBalance);
                txtDate=(TextView) itemView.findViewById(R.id.txtDate);

            }
        }
    }

}
