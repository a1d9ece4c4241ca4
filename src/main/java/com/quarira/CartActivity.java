/*
 * Shows the cart of the client stored under CLIENT_ID for the command stored as LAST_COMMAND_ID,
 * lets the user change quantities or remove items, and submits an order through a bottom-sheet
 * form. On create it starts loading the wilaya list. When online, it first reads the shop's state
 * flag, and that reply starts the cart request. The cart rows fill the list, the per-item delivery
 * prices and the commission total, and the command sum shown in txtTotal is then fetched from the
 * server. The order button fills the bottom sheet from these shared fields, and valid() enables
 * the confirm button only when the form is complete. A successful order fetches the new command
 * id, saves it, and reloads the cart, with every request going through the shared Volley queue.
 */
package com.quarira;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quarira.Classes.CheckInternetConnection;
import com.quarira.Listitem.ListItemCart;
import com.quarira.Service.SingletonRequestQueue;
import com.quarira.Setting.LocationActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all cart state in package-private fields. The nested adapter and the many anonymous
 * listeners read and write these fields directly, so values such as totalT, CommissionTotal and
 * listDelivery reflect whichever callback ran last.
 */
public class CartActivity extends AppCompatActivity {
    /**
     * Backing list for the cart adapter. getCartProduct clears and refills this same instance, and
     * every adapter it creates wraps it, so notifyDataSetChanged is enough to show new rows.
     */
    List<ListItemCart> listItemCart = new ArrayList<>();
    RecyclerView recyclerViewCart;
    GridLayoutManager gridLayoutManagerCart;
    RecyclerViewAdapterCart recyclerViewAdapterCart;
    RelativeLayout layProCart;
    LinearLayout layNoDataCart, layCheckCart, layTotalPrice;
    Button btnCommander, btnConfirm;
    CheckInternetConnection checkInternetConnection;
    Boolean connecting;
    TextView txtCheckCart, txtTotal;
    /**
     * The pattern groups thousands and keeps at most two decimals, dropping trailing zeros. For
     * example, 3600.0 formats as "3,600" and 1234.567 as "1,234.57", with separators taken from
     * the default locale.
     */
    final DecimalFormat decimalFormat = new DecimalFormat("#,###.##");
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    List<ListDelivery> listDelivery = new ArrayList<>();
    Spinner spinnerDelivery, spinnerWilaya, spinnerCommune;
    ArrayAdapter<ListDelivery> arrayAdapterDelivery;
    /**
     * Locale-aware parser used to read the number back out of txtTotal's text. parse reads the
     * leading number and ignores the currency label that follows it.
     */
    NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
    /**
     * After a cart load, CommissionTotal is the sum of every row's sub_commission, and it then
     * moves by one unit's commission on each effective plus or minus tap. CostDelivery holds the
     * price of the selected delivery option, or 0.0 for the prompt.
     */
    Double CommissionTotal = 0.0, CostDelivery = 0.0;
    /**
     * Numeric total from the last SumCommand reply, set to 0.0 when that reply was "NULL". It is
     * sent as TOTAL and also serves as the fallback when txtTotal cannot be parsed.
     */
    double totalT = 0.0;
    /**
     * Each list holds one entry per cart row: that row's delivery_1, delivery_2 or delivery_3
     * price, with "NULL" stored as 0.0. The delivery options use the maximum of each list, so the
     * most costly item in the cart sets each rate.
     */
    List<Double> dAlger,dOutAlger,dOutAlger2;
    /**
     * Index last picked in the delivery spinner. Index 0 is the prompt entry, which has no cost.
     */
    int positionDelivery;
    EditText editClientName, editClientMob, editClientMob2, editAddress, editClientComment;
    /**
     * Coordinates of the place chosen in LocationActivity, kept as strings. Until a place is
     * picked they stay null, and string concatenation then puts the text "null" into the order
     * parameters.
     */
    String latitude, longitude;
    ProgressDialog progressDialog;
    BottomSheetDialog bottomSheetDialog;
    List<String> listWilaya, listCommune;
    ArrayAdapter<String> arrayAdapterWilaya, arrayAdapterCommune;
    String cl_commune;
    /**
     * Order gate, taken from the last row of the selectCompanyInfo reply; while it is 0, the order
     * button only shows a toast. It starts at 1, so ordering stays open if that reply fails to
     * parse.
     */
    int state = 1; // 0 not validate, 1 validate

    /**
     * Builds the screen and the order bottom sheet once, wires the wilaya and commune spinners and
     * starts the wilaya download. It then either shows the offline retry panel or starts the state
     * check that leads to the cart load.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Forces left-to-right layout on the whole window, whatever direction the device locale
        // uses.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView( R.layout.activity_cart );
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        // Private preferences holding CLIENT_ID and LAST_COMMAND_ID, which every request here
        // reads. The editor is kept so the new command id can be stored after an order.
        sharedPreferences = getSharedPreferences( "DataSaved", Context.MODE_PRIVATE );
        editor = sharedPreferences.edit();
        checkInternetConnection = new CheckInternetConnection( getApplicationContext() );
        connecting = checkInternetConnection.isConnectingToInternet();
        layCheckCart = findViewById( R.id.layCheckCart );
        layNoDataCart = findViewById( R.id.layNoDataCart );
        layTotalPrice = findViewById( R.id.layTotalPrice );
        layProCart = findViewById( R.id.layProCart );
        txtCheckCart = findViewById( R.id.txtCheckCart );
        txtTotal = findViewById( R.id.txtTotal );
        btnCommander = findViewById(R.id.btnCommander);

        recyclerViewCart = (RecyclerView) findViewById( R.id.recyclerViewCart );
        recyclerViewCart.setHasFixedSize( true );
        // A span count of 1 lays the cart out as a single vertical column.
        gridLayoutManagerCart = new GridLayoutManager( getApplicationContext(), 1 );
        recyclerViewCart.setLayoutManager( gridLayoutManagerCart );

        // dialog bottom sheet setting
        bottomSheetDialog = new BottomSheetDialog(this);
        // The content must be set before design_bottom_sheet is looked up, because that frame is
        // the container the dialog wraps the content in. All later form lookups go through
        // bottomSheet.
        bottomSheetDialog.setContentView(R.layout.dialog_fin_command);
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog .findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        // Opening fully expanded keeps the whole order form visible without a drag.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        listWilaya = new ArrayList<>();
        listCommune = new ArrayList<>();
        dAlger = new ArrayList<>();
        dOutAlger = new ArrayList<>();
        dOutAlger2 = new ArrayList<>();
        spinnerCommune = bottomSheet.findViewById(R.id.spinnerCommune);
        spinnerWilaya = bottomSheet.findViewById(R.id.spinnerWilaya);

        // Index 0 of both lists is a prompt string rather than data, so real names start at
        // position 1. valid() and the commune request both rely on that offset.
        listWilaya.add( 0,getString(R.string.thing_wilaya) );
        listCommune.add( 0,getString(R.string.thing_common) );

        progressDialog = new ProgressDialog(CartActivity.this);

        // spinnerCommune setting
        arrayAdapterCommune = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, listCommune) {
            @NonNull
            @Override
            public View getDropDownView( int position, View convertView,
                                         @NonNull ViewGroup parent) {
                // Dropdown rows get black text. The cast assumes the stock dropdown item layout,
                // whose root view is a TextView.
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTextColor(Color.BLACK);
                return view;
            }
        };
        arrayAdapterCommune.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        // Records the picked commune name and re-runs the confirm-button check.
        spinnerCommune.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cl_commune = spinnerCommune.getItemAtPosition(position).toString();
                valid();
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent) {
            }
        });
        // spinnerWilaya setting
        arrayAdapterWilaya = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, listWilaya) {
            @NonNull
            @Override
            public View getDropDownView( int position, View convertView,
                                         @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTextColor(Color.BLACK);
                return view;
            }
        };
        arrayAdapterWilaya.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spinnerWilaya.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Each wilaya choice resets the commune list to just its prompt before the new
                // names arrive. The adapter is attached again only in the reply, which is when the
                // spinner picks up the new list.
                listCommune.clear();
                listCommune.add(0,getString(R.string.thing_common));
                // JSON data web update call overriding onResponse() and onErrorResponse() for volley
                StringRequest MyStringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Api/selectListBaladiya", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply is a JSON array whose first object carries the rows under
                            // "all_data", and each row's name_fr is appended. A parse error only
                            // logs the exception, and the adapter is not attached again.
                            JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                            JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject CursJsonObject = jsonArray.getJSONObject(i);
                                String name_fr = CursJsonObject.getString("name_fr");
                                listCommune.add(name_fr);
                            }
                            spinnerCommune.setVisibility(View.VISIBLE);
                            spinnerCommune.setAdapter(arrayAdapterCommune);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse( VolleyError error) {
                        Toast.makeText(getApplicationContext(), getString(R.string.lowConnection) , Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // The selected spinner index is sent as WILAYA_CODE, so the first name
                        // after the prompt sends code 1. Choosing the prompt itself sends code 0.
                        params.put("WILAYA_CODE", "" + position);
                        return params;
                    }
                };
                RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                requestQueue.add(MyStringRequest);
                // Re-checks the confirm button right away, using the newly selected wilaya index.
                valid();
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent) {
            }
        });

        // Loads wilaya names into listWilaya after the prompt and attaches the adapter once they
        // arrive.
        getListWilaya();

        // Opens the order sheet. Each tap looks up the form views again, rebuilds the delivery
        // options from the current cart and re-attaches the listeners before showing the sheet.
        btnCommander.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick( View view) {
                // state is 0 only when getStateApp read that value. In that case only a toast
                // appears and the sheet stays closed.
                if (state == 0){
                    Toast.makeText(getApplicationContext(), getString(R.string.stateApp) , Toast.LENGTH_LONG).show();
                }else {
                    // These assignments store the form views in fields, which valid() and
                    // onActivityResult read. Both therefore need this handler to have run at least
                    // once.
                    editClientName = (EditText) bottomSheet.findViewById(R.id.editClientName);
                    editClientMob = (EditText) bottomSheet.findViewById(R.id.editClientMob);
                    editClientMob2 = (EditText) bottomSheet.findViewById(R.id.editClientMob2);
                    editClientComment = (EditText) bottomSheet.findViewById(R.id.editClientComment);
                    editAddress = (EditText) bottomSheet.findViewById(R.id.editAddress);

                    TextView txtCommission = (TextView) bottomSheet.findViewById(R.id.txtCommission);
                    TextView txtEdit = (TextView) bottomSheet.findViewById(R.id.txtEdit);
                    TextView txtSubTotal = (TextView) bottomSheet.findViewById(R.id.txtSubTotal);

                    LinearLayout layAddress = (LinearLayout) bottomSheet.findViewById(R.id.layAddress);

                    TextView txtCostDelivery = (TextView) bottomSheet.findViewById(R.id.txtCostDelivery);
                    TextView txtFinalTotal = (TextView) bottomSheet.findViewById(R.id.txtFinalTotal);

                    btnConfirm = (Button) bottomSheet.findViewById(R.id.btnConfirm);

                    // Commission and subtotal are copied from the current fields. The subtotal is
                    // txtTotal's text with the R.string.da label stripped, so it keeps the locale
                    // formatting and any spaces around the number.
                    txtCommission.setText(""+CommissionTotal);
                    txtSubTotal.setText(""+txtTotal.getText().toString().replace(getString(R.string.da), ""));

                    // Every edit to name, mobile, comment or address re-runs valid(), although
                    // valid() only tests name and mobile. The second mobile field has no watcher.
                    editClientName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged( CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged( CharSequence s, int start, int before, int count) {
                            valid();
                        }

                        @Override
                        public void afterTextChanged( Editable editable) {
                        }
                    });
                    editClientMob.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged( CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged( CharSequence s, int start, int before, int count) {
                            valid();
                        }

                        @Override
                        public void afterTextChanged( Editable editable) {
                        }
                    });
                    editClientComment.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged( CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged( CharSequence s, int start, int before, int count) {
                            valid();
                        }

                        @Override
                        public void afterTextChanged( Editable editable) {
                        }
                    });
                    editAddress.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged( CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged( CharSequence s, int start, int before, int count) {
                            valid();
                        }

                        @Override
                        public void afterTextChanged( Editable editable) {
                        }
                    });

                    // The delivery options are rebuilt on each opening. Index 0 is a zero-cost
                    // prompt with id 0, and ids 1 to 3 carry the largest delivery_1, delivery_2
                    // and delivery_3 price among the cart rows. For example, rows with 300, 450
                    // and "NULL" as delivery_1 give option 1 a cost of 450.0.
                    listDelivery.clear();
                    listDelivery.add(new ListDelivery(0,"تكلفة الشحن",0.0));
                    // Collections.max throws NoSuchElementException on an empty list, so these
                    // lines depend on a cart load having filled dAlger, dOutAlger and dOutAlger2.
                    // The label shows the price as a Java double, such as "450.0".
                    listDelivery.add(new ListDelivery(1,"ولاية الجزائر و ضواحيها - "+Collections.max(dAlger)+" DA",Collections.max(dAlger)));
                    listDelivery.add(new ListDelivery(2,"باقي الولايات - "+Collections.max(dOutAlger)+" DA",Collections.max(dOutAlger)));
                    listDelivery.add(new ListDelivery(3,"ولايات الصحراء - "+Collections.max(dOutAlger2)+" DA",Collections.max(dOutAlger2)));

                    // Delivery cost starts at zero to match the prompt entry the spinner shows
                    // first.
                    txtCostDelivery.setText("0,00");
                    spinnerDelivery = bottomSheet.findViewById(R.id.spinnerDelivery);
                    arrayAdapterDelivery = new ArrayAdapter<ListDelivery>(getApplicationContext(), android.R.layout.simple_spinner_item, listDelivery) {
                        @Override
                        public View getDropDownView( int position, View convertView, @NonNull ViewGroup parent) {
                            View mView = super.getDropDownView(position, convertView, parent);
                            TextView mTextView = (TextView) mView;
                            mTextView.setTextColor(Color.BLACK);
                            // ListDelivery has no toString of its own, so the row text is set from
                            // getDelivery_address; otherwise the adapter would show the default
                            // object string.
                            mTextView.setText(listDelivery.get(position).getDelivery_address());
                            return mView;
                        }
                    };
                    arrayAdapterDelivery.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
                    // Recomputes the final total on each delivery choice. The base comes from
                    // txtTotal, the chosen price is added, and CostDelivery is stored for the
                    // order request.
                    spinnerDelivery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
                            Number number = null;
                            try {
                                TextView mTextView = (TextView) view;
                                mTextView.setTextColor(Color.BLACK);
                                positionDelivery = position;
                                try {
                                    // Reads the base total back from the displayed text. In an
                                    // English default locale, "1,234.5 DA" reads as 1234.5,
                                    // because parsing stops at the space.
                                    number = format.parse(txtTotal.getText().toString());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // If parsing failed, number stays null and the numeric totalT from
                                // the last SumCommand reply is used instead.
                                double myNumber = number != null ? number.doubleValue() : totalT;

                                // The prompt entry resets delivery to zero and shows the base
                                // total unchanged as the final total.
                                if (positionDelivery == 0){
                                    mTextView.setText("تكلفة الشحن");
                                    layAddress.setEnabled(true);
                                    editAddress.setEnabled(true);
                                    CostDelivery = 0.0;
                                    txtCostDelivery.setText(decimalFormat.format(0.0));
                                    txtFinalTotal.setText(""+decimalFormat.format(myNumber));
                                }else {
                                    mTextView.setText(listDelivery.get(position).getDelivery_address());
                                    txtCostDelivery.setText(decimalFormat.format(listDelivery.get(position).getDelivery_price()));
                                    // The final total is the base plus the delivery price. For
                                    // example, a base of 1234.5 with option 1 at 450.0 makes
                                    // txtFinalTotal show "1,684.5".
                                    txtFinalTotal.setText(""+decimalFormat.format(myNumber+listDelivery.get(position).getDelivery_price()));
                                    layAddress.setEnabled(true);
                                    editAddress.setEnabled(true);
                                    CostDelivery = listDelivery.get(position).getDelivery_price();
                                }
                                // The spinner's selection has already changed when this runs, so
                                // picking the prompt disables the confirm button again.
                                valid();
                            }catch (NullPointerException e){
                                // This catch only logs. A NullPointerException, such as one from a
                                // null row view, skips both the total update and the valid() call.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNothingSelected( AdapterView<?> parent) {
                        }
                    });
                    // The adapter is attached after the listener, so the initial selection of
                    // index 0 passes through the handler above.
                    spinnerDelivery.setAdapter(arrayAdapterDelivery);

                    // Opens the map picker. From API 23 on, location permission is checked or
                    // requested first through setPermission(1); older versions start
                    // LocationActivity directly, since permissions there are granted at install.
                    txtEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick( View view) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                setPermission(1);
                            } else {
                                Intent intent = new Intent(getApplicationContext(), LocationActivity.class);
                                startActivityForResult(intent,1);
                            }
                        }
                    });

                    // Sends the order. The progress dialog cannot be cancelled and stays up until
                    // the request succeeds or fails.
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick( View view) {
                            progressDialog.setTitle(getString(R.string.response));
                            progressDialog.setMessage(getString(R.string.in_progress));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            // The text fields are trimmed and captured as final locals at the
                            // moment of the tap, so later edits do not change what getParams
                            // sends.
                            final String ClientAddress = editAddress.getText().toString().trim(); final String ClientComment = editClientComment.getText().toString().trim();
                            final String ClientName = editClientName.getText().toString().trim(); final String ClientMob = editClientMob.getText().toString().trim();
                            final String ClientMob2 = editClientMob2.getText().toString().trim();
                            // JSON data web update call overriding onResponse() and onErrorResponse() for volley
                            StringRequest MyStringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Api/insertCommend2", new Response.Listener<String>() {
                                @Override
                                public void onResponse( String ServerResponse) {
                                    // Only a trimmed, case-insensitive body of "SUCCESS" counts as
                                    // accepted. Any other body shows try_again, and the command id
                                    // is refreshed only on success.
                                    if (ServerResponse.trim().equalsIgnoreCase("SUCCESS")) {
                                        progressDialog.dismiss();
                                        getCurrentCommandId();
                                    }else {
                                        progressDialog.dismiss();
                                        btnCommander.setEnabled(true);
                                        Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    progressDialog.dismiss();
                                    btnCommander.setEnabled(true);
                                    Toast.makeText(getApplicationContext(), getString(R.string.lowConnection) , Toast.LENGTH_LONG).show();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    // Missing preference values are sent as "0". LAST_COMMAND_ID
                                    // is the command whose cart is shown on this screen.
                                    params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                                    params.put("LAST_COMMAND_ID", "" + sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                                    params.put("CLIENT_NAME", "" + ClientName);
                                    params.put("CLIENT_MOB", "" + ClientMob);
                                    params.put("CLIENT_MOB_2", "" + ClientMob2);
                                    // The wilaya is sent both as the spinner index (WILAYA_CODE)
                                    // and as the selected text, while the commune is sent as its
                                    // text only.
                                    params.put("WILAYA_CODE", "" + spinnerWilaya.getSelectedItemPosition());
                                    params.put("CLIENT_COMMUNE", "" + spinnerCommune.getSelectedItem());
                                    params.put("CLIENT_WILAYA", "" + spinnerWilaya.getSelectedItem());
                                    params.put("CLIENT_COMMENT", "" + ClientComment);
                                    params.put("CLIENT_ADDRESS", "" + ClientAddress);
                                    params.put("LATITUDE_ADDRESS", "" + latitude);
                                    params.put("LONGITUDE_ADDRESS", "" + longitude);
                                    // DELIVERY_ID comes from the option at the spinner's current
                                    // index, and PRICE_DELIVERY is that option's price. TOTAL is
                                    // the item total without delivery, so the two amounts are sent
                                    // separately.
                                    params.put("DELIVERY_ID", "" + listDelivery.get(spinnerDelivery.getSelectedItemPosition()).getDelivery_id());
                                    params.put("PRICE_DELIVERY", "" + CostDelivery);
                                    params.put("COMMISSION", "" + CommissionTotal);
                                    params.put("TOTAL", "" + totalT);
                                    // PRODUCT is the reference:quantity list that getListProduct
                                    // builds from the rows now held in listItemCart.
                                    params.put("PRODUCT", "" +getListProduct());
                                    return params;
                                }
                            };
                            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                            // A retry count of -1 makes Volley do a single attempt, so this POST
                            // is not sent again after a timeout or error.
                            MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            requestQueue.add(MyStringRequest);
                        }
                    });

                    bottomSheetDialog.show();
                }
            }
        });

        // Connectivity is checked again here. When offline, the retry panel's tap calls
        // getCartProduct directly, which skips getStateApp and leaves state at its default of 1.
        connecting = checkInternetConnection.isConnectingToInternet();
        if (!connecting) {
            layProCart.setVisibility(View.GONE);
            layNoDataCart.setVisibility(View.GONE);
            layCheckCart.setVisibility(View.VISIBLE);
            recyclerViewCart.setVisibility(View.GONE);
            recyclerViewCart.setEnabled(false);
            txtCheckCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view) {
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (!connecting) {
                        // show error toast
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    } else {
                        layCheckCart.setVisibility(View.GONE);
                        layNoDataCart.setVisibility(View.GONE);
                        recyclerViewCart.setVisibility(View.GONE);
                        layProCart.setVisibility( View.VISIBLE );
                        getCartProduct();
                    }
                }
            });
        }else {
            // When online, the state check runs first, and its successful reply starts the cart
            // load.
            getStateApp();
        }
    }

    /**
     * Attaches a fresh adapter over listItemCart, then requests the cart rows for CLIENT_ID and
     * LAST_COMMAND_ID. This is the single reload point, called again after deletes, retries and a
     * placed order, and each non-empty reply also triggers Sum to refresh the total.
     */
    private void getCartProduct(){
        recyclerViewAdapterCart = new RecyclerViewAdapterCart( listItemCart, CartActivity.this);
        recyclerViewCart.setAdapter( recyclerViewAdapterCart );
        connecting = checkInternetConnection.isConnectingToInternet();
        // When offline, shows the retry panel. Its tap re-checks the connection and, once online,
        // shows the progress panel and calls this method again.
        if (!connecting) {
            layProCart.setVisibility(View.GONE);
            layCheckCart.setVisibility(View.VISIBLE);
            layNoDataCart.setVisibility(View.GONE);
            recyclerViewCart.setVisibility(View.GONE);
            recyclerViewCart.setEnabled(false);
            txtCheckCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view) {
                    connecting = checkInternetConnection.isConnectingToInternet();
                    if (!connecting) {
                        // show error toast
                        Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    } else {
                        layCheckCart.setVisibility(View.GONE);
                        layNoDataCart.setVisibility(View.GONE);
                        layProCart.setVisibility( View.VISIBLE );
                        recyclerViewCart.setVisibility(View.GONE);
                        getCartProduct();
                    }
                }
            });
        } else {
            // JSON data web update call overriding onResponse() and onErrorResponse() for volley
            StringRequest cartRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Api/selectCart", new Response.Listener<String>() {
                @Override
                public void onResponse( String response) {
                    // A body of "no_data" means an empty cart: the list, total bar and order
                    // button are hidden and the empty panel is shown. listItemCart and the
                    // delivery lists keep their previous content in this branch.
                    if (response.trim().equalsIgnoreCase("no_data")) {
                        layProCart.setVisibility(View.GONE);
                        layCheckCart.setVisibility(View.GONE);
                        layNoDataCart.setVisibility(View.VISIBLE);
                        recyclerViewCart.setVisibility(View.GONE);
                        recyclerViewCart.setEnabled(false);
                        btnCommander.setVisibility(View.GONE);
                        layTotalPrice.setVisibility(View.GONE);
                    }else {
                        layProCart.setVisibility(View.GONE);
                        layCheckCart.setVisibility(View.GONE);
                        layNoDataCart.setVisibility(View.GONE);
                        recyclerViewCart.setVisibility(View.VISIBLE);
                        recyclerViewCart.setEnabled(true);
                        layTotalPrice.setVisibility(View.VISIBLE);
                        btnCommander.setVisibility(View.VISIBLE);
                        // The rows, the three delivery-price lists and CommissionTotal are reset
                        // before parsing, so each load starts from zero instead of adding to the
                        // previous one.
                        listItemCart.clear(); int cartId,clientId,familyId,quantity;
                        dAlger.clear();
                        dOutAlger.clear();
                        dOutAlger2.clear();
                        String proMarkId,proName,proReference,proMark,proFamily, proDetail,proPrice,proImage,state_stock;
                        double price_total,commission,sub_commission; String updateTime,publishDate;
                        CommissionTotal = 0.0;
                        try {
                            // A missing key in any row raises JSONException, which ends the loop.
                            // The rows parsed so far are kept, but notifyDataSetChanged is not
                            // called.
                            JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                            JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject CursJsonObject = jsonArray.getJSONObject(i);
                                cartId = CursJsonObject.getInt("cart_id");
                                clientId = CursJsonObject.getInt("client_id");
                                int command_id = CursJsonObject.getInt("command_id");
                                int product_id = CursJsonObject.getInt("product_id");
                                familyId = CursJsonObject.getInt("family_id");
                                proMarkId = CursJsonObject.getString("marker_id");
                                proName = CursJsonObject.getString("name");
                                proReference = CursJsonObject.getString("reference");
                                proMark = CursJsonObject.getString("marker");
                                proFamily = CursJsonObject.getString("family");
                                proDetail = CursJsonObject.getString("detail");
                                proPrice = CursJsonObject.getString("price");
                                proImage = CursJsonObject.getString("image");
                                String delivery_1 = CursJsonObject.getString("delivery_1");
                                String delivery_2 = CursJsonObject.getString("delivery_2");
                                String delivery_3 = CursJsonObject.getString("delivery_3");
                                state_stock = CursJsonObject.getString("state_stock");
                                quantity = CursJsonObject.getInt("quantity");
                                price_total = CursJsonObject.getDouble("price_total");
                                commission = CursJsonObject.getDouble("commission");
                                sub_commission = CursJsonObject.getDouble("sub_commission");
                                updateTime = CursJsonObject.getString("updated_at");
                                publishDate = CursJsonObject.getString("created_at");

                                // The server sends the text "NULL" for a missing delivery price.
                                // It is stored as 0.0 so the maximum over the list can still be
                                // taken.
                                if (delivery_1.equalsIgnoreCase("NULL")){
                                    dAlger.add(0.0);
                                }else {
                                    dAlger.add(Double.parseDouble(delivery_1));
                                }
                                if (delivery_2.equalsIgnoreCase("NULL")){
                                    dOutAlger.add(0.0);
                                }else {
                                    dOutAlger.add(Double.parseDouble(delivery_2));
                                }
                                if (delivery_3.equalsIgnoreCase("NULL")){
                                    dOutAlger2.add(0.0);
                                }else {
                                    dOutAlger2.add(Double.parseDouble(delivery_3));
                                }

                                // CommissionTotal is the sum of sub_commission over all rows; for
                                // example, rows with 100 and 150 make it 250.0.
                                CommissionTotal = CommissionTotal + sub_commission;
                                listItemCart.add(new ListItemCart( cartId,command_id,clientId, product_id, familyId,proMarkId,proName,proReference,proMark,
                                        proFamily, proDetail,proPrice,proImage, state_stock, quantity, commission, price_total, sub_commission, updateTime, publishDate));
                            }
                            recyclerViewAdapterCart.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sum runs even when parsing stopped partway, because the displayed total
                        // comes from the server rather than from the parsed rows.
                        Sum(sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse( VolleyError error) {
                    // A network error shows the retry panel, and its tap calls getCartProduct
                    // again once the connection is back.
                    layProCart.setVisibility( View.GONE );
                    layCheckCart.setVisibility( View.VISIBLE );
                    layNoDataCart.setVisibility( View.GONE );
                    recyclerViewCart.setVisibility(View.GONE);
                    recyclerViewCart.setEnabled(false);
                    txtCheckCart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick( View view) {
                            connecting = checkInternetConnection.isConnectingToInternet();
                            if (!connecting) {
                                // show error toast
                                Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                            } else {
                                layCheckCart.setVisibility(View.GONE);
                                layNoDataCart.setVisibility(View.GONE);
                                recyclerViewCart.setVisibility(View.GONE);
                                layProCart.setVisibility( View.VISIBLE );
                                getCartProduct();
                            }
                        }
                    });
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // COMMAND_ID is read from LAST_COMMAND_ID, and is 0 when that key was never
                    // written.
                    params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0));
                    params.put("COMMAND_ID", "" + sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                    return params;
                }
            };
            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
            requestQueue.add(cartRequest);
        }
    }

    /**
     * Shows the cart rows and handles their actions: opening product details, deleting after a
     * confirmation, and changing the quantity between 1 and the row's stock. Each quantity change
     * is pushed to the server.
     */
    class RecyclerViewAdapterCart extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ListItemCart> listItemCart;
        Context context;
        int previousPosition = 0;
        public RecyclerViewAdapterCart( List<ListItemCart> listItemCarts, Context context) {
            this.listItemCart = listItemCarts;
            this.context = context;
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_cart, viewGroup, false);
            return new MenuItemViewHolder(v);
        }
        @Override
        public void onBindViewHolder( @NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
            // Each bind loads the product image from the row's image name plus ".png", then fills
            // name, quantity, commission and formatted total from the same row.
            final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) viewHolder;
            // load data from internet
            Glide.with(getApplicationContext()).load("https://shop.example/Images/"+listItemCart.get(position).getImage()+ ".png").listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Both callbacks return false, so Glide still sets the result on the target
                    // itself. Only a successful load hides the row's progress bar.
                    menuItemHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.DATA).skipMemoryCache(false).into(menuItemHolder.imgProduct);
            menuItemHolder.txtProductName.setText(listItemCart.get(position).getName());
            menuItemHolder.txtCon.setText(""+listItemCart.get(position).getQuantity());
            menuItemHolder.txtCommission.setText(""+listItemCart.get(position).getSub_commission());
            menuItemHolder.txtProductPrice.setText(""+decimalFormat.format(listItemCart.get(position).getPrice_total()));
            // A reference equal to "NULL" hides the reference line; any other value is shown after
            // a "Réf.:" prefix.
            if (listItemCart.get(position).getReference().equalsIgnoreCase("NULL")){
                menuItemHolder.txtReference.setVisibility(View.GONE);
            }else {
                menuItemHolder.txtReference.setVisibility(View.VISIBLE);
                menuItemHolder.txtReference.setText("Réf.:"+listItemCart.get(position).getReference());
            }

            // Both product areas open DetailProductActivity, passing the row's product id as the
            // PRODUCT_ID extra.
            menuItemHolder.layProduct1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view) {
                    Intent intent = new Intent(getApplicationContext(), DetailProductActivity.class);
                    intent.putExtra("PRODUCT_ID",listItemCart.get(position).getProduct_id());
                    startActivity(intent);
                }
            });

            menuItemHolder.layProduct2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view) {
                    Intent intent = new Intent(getApplicationContext(), DetailProductActivity.class);
                    intent.putExtra("PRODUCT_ID",listItemCart.get(position).getProduct_id());
                    startActivity(intent);
                }
            });

            // Asks for confirmation, then posts the row's cart id for deletion.
            menuItemHolder.layDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
                    builder.setTitle(getString(R.string.deletion));
                    builder.setMessage(getString(R.string.delete_product)+" "+listItemCart.get(position).getName()+" ؟ ");
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.delete),new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            // JSON data web update call overriding onResponse() and onErrorResponse() for volley
                            StringRequest MyStringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Api/deleteProductCart", new Response.Listener<String>() {
                                @Override
                                public void onResponse( String ServerResponse) {
                                    // Any server reply, success or not, closes the dialog and
                                    // reloads the whole cart, so the list follows the server
                                    // rather than a local removal. Only the toast differs.
                                    if (ServerResponse.trim().equalsIgnoreCase("SUCCESS")) {
                                        dialog.dismiss();
                                        getCartProduct();
                                        Toast.makeText(getApplicationContext(), getString(R.string.editing), Toast.LENGTH_LONG).show();
                                    }else {
                                        dialog.dismiss();
                                        getCartProduct();
                                        Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                // A network error only shows a toast, and the list is not
                                // reloaded.
                                @Override
                                public void onErrorResponse( VolleyError volleyError) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("CART_ID", "" + listItemCart.get(position).getCart_id());
                                    return params;
                                }
                            };
                            RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                            // A retry count of -1 here too, so Volley does not resend the delete.
                            MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            requestQueue.add(MyStringRequest);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog deleteDialog = builder.create();
                    deleteDialog.show();
                }
            });

            // Raises the quantity by one unless it already equals state_stock, which is parsed as
            // an integer and acts as the cap. The current quantity is read from txtCon's text.
            menuItemHolder.imgAdd.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick( View view) {
                    if (Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) == Integer.parseInt(listItemCart.get(position).getState_stock())){
                        menuItemHolder.txtCon.setText(""+listItemCart.get(position).getState_stock());
                    }else {
                        int newQuantity = Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) + 1;
                        menuItemHolder.txtCon.setText("" + newQuantity);
                        // CommissionTotal moves by one unit's commission only when the quantity
                        // actually changed.
                        CommissionTotal = CommissionTotal + listItemCart.get(position).getCommission();
                    }
                    // The row's figures are recomputed from the new quantity. For example,
                    // quantity 3 with commission 50 and price "1200" shows "150" and "3,600".
                    menuItemHolder.txtCommission.setText(""+decimalFormat.format(Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) * listItemCart.get(position).getCommission()));
                    menuItemHolder.txtProductPrice.setText(""+decimalFormat.format(Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) * Double.parseDouble(listItemCart.get(position).getPrice())));
                    // The new quantity is stored on the row and sent to the server, and the
                    // server's reply then triggers Sum, which replaces txtTotal.
                    listItemCart.get(position).setQuantity(Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()));
                    updateQuantityProduct(listItemCart.get(position).getProduct_id(),Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()));
                }
            });

            menuItemHolder.imgMinus.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick( View view) {
                    // The quantity never goes below 1. At 1 the text is rewritten unchanged and
                    // CommissionTotal is left alone, but the row is still recomputed and the same
                    // quantity is sent again.
                    if( Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) == 1){
                        menuItemHolder.txtCon.setText("1");
                    }else {
                        int newQuantity = Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) - 1;
                        menuItemHolder.txtCon.setText("" + newQuantity);
                        CommissionTotal = CommissionTotal - listItemCart.get(position).getCommission();
                    }
                    menuItemHolder.txtCommission.setText(""+decimalFormat.format(Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) * listItemCart.get(position).getCommission()));
                    menuItemHolder.txtProductPrice.setText(""+decimalFormat.format(Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()) * Double.parseDouble(listItemCart.get(position).getPrice())));
                    listItemCart.get(position).setQuantity(Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()));
                    updateQuantityProduct(listItemCart.get(position).getProduct_id(),Integer.parseInt(menuItemHolder.txtCon.getText().toString().trim()));
                }
            });

            previousPosition = position;
        }

        /**
         * Returns 0 when the list reference is null.
         */
        @Override
        public int getItemCount() {
            return (listItemCart != null) ? listItemCart.size() : 0;
        }

        /**
         * Holds the views of one row_cart item, looked up once for each created holder.
         */
        protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;
            ImageView imgProduct, imgAdd, imgMinus;
            TextView txtProductName,txtCommission, txtProductPrice, txtReference, txtCon;
            RelativeLayout layProduct1, layAdd;
            LinearLayout layProduct2, layDelete;
            public MenuItemViewHolder( View view) {
                super(view);
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                imgProduct = (ImageView) view.findViewById(R.id.imgProduct);
                imgAdd = (ImageView) view.findViewById(R.id.imgAdd);
                imgMinus = (ImageView) view.findViewById(R.id.imgMinus);

                txtProductName = (TextView) view.findViewById(R.id.txtProductName);
                txtProductPrice = (TextView) view.findViewById(R.id.txtProductPrice);
                txtReference = (TextView) view.findViewById(R.id.txtReference);
                txtCon = (TextView) view.findViewById(R.id.txtCon);
                txtCommission = (TextView) view.findViewById(R.id.txtCommission);

                layAdd = (RelativeLayout) view.findViewById(R.id.layAdd);
                layProduct1 = (RelativeLayout) view.findViewById(R.id.layProduct1);
                layProduct2 = (LinearLayout) view.findViewById(R.id.layProduct2);
                layDelete = (LinearLayout) view.findViewById(R.id.layDelete);
            }
        }
    }

    /**
     * Posts the new quantity for a product in the client's current command, with a single attempt
     * and no Volley retry. Any reply refreshes the total through Sum, while a network failure only
     * shows a toast.
     */
    private void updateQuantityProduct(final int proId, final int qut) {
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Api/updateQuantityProduct", new Response.Listener<String>() {
            @Override
            public void onResponse( String ServerResponse) {
                Sum(sharedPreferences.getInt("LAST_COMMAND_ID", 0));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), getString(R.string.lowConnection) , Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0) );
                params.put("LAST_COMMAND_ID", "" + sharedPreferences.getInt("LAST_COMMAND_ID", 0));
                params.put("PRODUCT_ID", ""+proId);
                params.put("QUANTITY", "" + qut);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(MyStringRequest);
    }

    /**
     * Adds wilaya names after the prompt and attaches the wilaya adapter. On any network error it
     * calls itself again at once, with no limit or delay, until a reply arrives.
     */
    private void getListWilaya() {
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Api/selectListWilaya", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject CursJsonObject = jsonArray.getJSONObject(i);
                        String name_fr = CursJsonObject.getString("name_fr");
                        // The list is not cleared first, so names are appended after whatever
                        // listWilaya already holds.
                        listWilaya.add(name_fr);
                    }
                    // The adapter is attached only after data arrives, so the spinner shows no
                    // items before the first successful reply.
                    spinnerWilaya.setAdapter(arrayAdapterWilaya);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error) {
                getListWilaya();
            }
        });
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(MyStringRequest);
    }

    /**
     * Fetches the command's total from SumCommand, shows it in txtTotal followed by the currency
     * label, and stores it in totalT. A reply of "NULL" means zero; otherwise the same request is
     * sent a second time, and that second reply is the one displayed and stored.
     */
    @SuppressLint("SetTextI18n")
    private void Sum(final int command_id) {
        // JSON data web update call overriding onResponse() and onErrorResponse() for volley
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Api/SumCommand", new Response.Listener<String>() {
            @Override
            public void onResponse( final String response) {
                // A trimmed, case-insensitive "NULL" gives "0.00" plus the label and a totalT of
                // 0.0.
                if (response.trim().equalsIgnoreCase("NULL")){
                    txtTotal.setText("0.00 "+getString(R.string.da));
                    totalT = 0.0;
                }else {
                    // JSON data web update call overriding onResponse() and onErrorResponse() for volley
                    StringRequest MyStringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Api/SumCommand", new Response.Listener<String>() {
                        @Override
                        public void onResponse( String response1) {
                            if (response1.trim().equalsIgnoreCase("NULL")){
                                txtTotal.setText("0.00 "+getString(R.string.da));
                                totalT = 0.0;
                            }else {
                                // The second reply must be a plain number. "1234.5" shows as
                                // "1,234.5" followed by the label and sets totalT to 1234.5, while
                                // any other text makes parseDouble throw NumberFormatException.
                                txtTotal.setText(decimalFormat.format(Double.parseDouble(response1)) + " " + getString(R.string.da));
                                totalT = Double.parseDouble(response1);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse( VolleyError volleyError) {
                            Toast.makeText(getApplicationContext(), getString(R.string.lowConnection) , Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("COMMAND_ID", "" + command_id);
                            return params;
                        }
                    };
                    RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                    requestQueue.add(MyStringRequest);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), getString(R.string.lowConnection) , Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("COMMAND_ID", "" + command_id);
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(MyStringRequest);
    }

    /**
     * Opens DashboardActivity. The single View parameter matches the signature of a view click
     * handler.
     */
    public void MoveToDash(View view) {
        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
        startActivity(intent);
    }

    /**
     * Receives the picked place from LocationActivity under request code 1.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Both extras must be present: an Address under "result" and a display string
                    // under "fullAddress".
                    Address address = (Address) data.getExtras().get("result");
                    String fullAddress = data.getExtras().getString("fullAddress");
                    // The coordinates are kept as decimal strings for the order request.
                    latitude = String.valueOf(address.getLatitude());
                    longitude = String.valueOf(address.getLongitude());
                    // valid() runs before the address text is set, and setText then fires the
                    // address TextWatcher, which runs valid() again.
                    valid();
                    editAddress.setText(fullAddress);
                    break;
                default:
            }
        }
    }

    // for enabled button Validate order
    private void valid() {
        // Enables confirm only when name and first mobile are non-blank after trimming and both
        // the delivery and wilaya spinners are past their index-0 prompts. Commune, address and
        // second mobile are not checked. The method uses the views assigned by the order button's
        // handler.
        if (editClientName.getText().toString().trim().isEmpty() || editClientMob.getText().toString().trim().isEmpty()
                || spinnerDelivery.getSelectedItemPosition() == 0 || spinnerWilaya.getSelectedItemPosition() == 0 ) {
            btnConfirm.setEnabled(false);
            btnConfirm.setBackground(getResources().getDrawable( R.drawable.round_button_disenabed));
            btnConfirm.setTextColor(Color.GRAY);
        } else {
            btnConfirm.setEnabled(true);
            btnConfirm.setBackground(getResources().getDrawable( R.drawable.round_button_enabled));
            btnConfirm.setTextColor(Color.WHITE);
        }
    }

    /**
     * Starts the location picker when num is 1 and both location permissions are granted.
     * Otherwise it requests both permissions with request code 1.
     */
    public void setPermission( int num) {
        // && binds tighter than ||, so the test reads (fine granted and coarse granted) or num !=
        // 1. For any num other than 1 the first branch is taken, and it does nothing.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || num != 1) {
            if (num == 1) {
                final Intent intent = new Intent(getApplicationContext(), LocationActivity.class);
                startActivityForResult(intent,1);
            }
        } else {
            // The request's outcome arrives in onRequestPermissionsResult under the same code 1.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    /**
     * Only request code 1 is handled. The picker opens only when both permissions come back
     * granted, and a denial leads to nothing further.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if ((grantResults.length == 2) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                final Intent intent = new Intent(getApplicationContext(), LocationActivity.class);
                startActivityForResult(intent,1);
            }
        }
    }

    /**
     * Option entry for the delivery spinner, holding an id, a display label and a price.
     */
    private class ListDelivery{
        int delivery_id;
        String delivery_address;
        double delivery_price;

        public ListDelivery( int delivery_id, String delivery_address, double delivery_price) {
            this.delivery_id = delivery_id;
            this.delivery_address = delivery_address;
            this.delivery_price = delivery_price;
        }

        public int getDelivery_id() {
            return delivery_id;
        }

        public void setDelivery_id( int delivery_id) {
            this.delivery_id = delivery_id;
        }

        public String getDelivery_address() {
            return delivery_address;
        }

        public void setDelivery_address(String delivery_address) {
            this.delivery_address = delivery_address;
        }

        public double getDelivery_price() {
            return delivery_price;
        }

        public void setDelivery_price( double delivery_price) {
            this.delivery_price = delivery_price;
        }
    }

    /**
     * Passes straight through to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Back-control hook taking a View so it can serve as a click handler. It routes to
     * onBackPressed.
     */
    public void layBack(View view) {
        onBackPressed();
    }

    /**
     * Runs after a successful order. It reads the client's current command id, stores it as
     * LAST_COMMAND_ID and reloads the cart for it, then closes the order sheet and shows a
     * confirmation dialog that can only be left through its button.
     */
    private void getCurrentCommandId() {
        // JSON data web update call overriding onResponse() and onErrorResponse() for volley
        final StringRequest MyStringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Api/selectCurrentCommandId", new Response.Listener<String>() {
            @Override
            public void onResponse( String ServerResponse) {
                // The reply must be a bare integer, since Integer.parseInt throws
                // NumberFormatException on anything else. apply() writes to disk asynchronously,
                // but the in-memory preferences return the new id at once, so the next
                // getCartProduct call already uses it.
                editor.putInt("LAST_COMMAND_ID", Integer.parseInt(ServerResponse));
                editor.apply();
                getCartProduct();
                // alert dialog send command information
                final Dialog dialog = new Dialog(CartActivity.this, R.style.dailog);
                dialog.setContentView(R.layout.dialog_send_commend);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                // The order sheet is dismissed only here, so it stays open until the new command
                // id has arrived.
                bottomSheetDialog.dismiss();
                Button button = (Button) dialog.findViewById(R.id.btnSend);
                TextView txtContant = (TextView) dialog.findViewById(R.id.txtContant);
                button.setText(getString(R.string.ok));
                txtContant.setText( "شكرا لك تم إرسال طلبك بنجاح يمكنك رؤية طلباتك الأن.");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View view) {
                        // The button opens DashboardActivity with VALUE set to 1; this handler
                        // does not dismiss the dialog.
                        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                        intent.putExtra("VALUE",1);
                        startActivity(intent);
                    }
                });
                dialog.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError volleyError) {
                // On error the request repeats at once, with no limit or delay.
                getCurrentCommandId();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", "" + sharedPreferences.getInt("CLIENT_ID", 0) );
                return params;
            }
        };
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(MyStringRequest);
    }

    /**
     * Reads the company info rows and keeps the "state" value in the state field. The cart load
     * starts before parsing, so it runs whatever the reply contains.
     */
    private void getStateApp() {
        // JSON data web update call overriding onResponse() and onErrorResponse() for volley
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, "https://shop.example/index.php/Api/selectCompanyInfo", new Response.Listener<String>() {
            @Override
            public void onResponse( String ServerResponse) {
                getCartProduct();
                try {
                    JSONObject jsonObject = new JSONArray(ServerResponse).getJSONObject(0);
                    JSONArray jsonArray = jsonObject.getJSONArray("all_data");
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject CursJsonObject = jsonArray.getJSONObject(i);
                        // With several rows, each overwrites the previous one, so only the last
                        // row's state counts; with no rows, state keeps its prior value.
                        state = CursJsonObject.getInt("state");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error) {
                // Network errors repeat the call immediately and without a limit, so the cart is
                // not loaded until this endpoint answers.
                getStateApp();
            }
        });
        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(MyStringRequest);
    }

    /**
     * Builds the PRODUCT parameter as reference:quantity pairs joined by " ,". For example,
     * references A, B, C with quantities 2, 1, 3 give "A:2 ,B:1 ,C:3", a single row gives "A:2",
     * and an empty cart gives "".
     */
    private String getListProduct() {
        String response ="";
        for (int i=0 ; i < listItemCart.size() ; i++){
            // Only the last entry, or a lone entry, is written without the separator; the first
            // and middle cases append the same text.
            if (listItemCart.size() == 1 ){
                response = response + listItemCart.get(i).getReference() +":"+ listItemCart.get(i).getQuantity();
            }else {
                if (i == 0){
                    response = response + listItemCart.get(i).getReference() +":"+ listItemCart.get(i).getQuantity()+" ,";
                }else if (i == listItemCart.size() - 1){
                    response = response + listItemCart.get(i).getReference() +":"+ listItemCart.get(i).getQuantity();
                }else {
                    response = response + listItemCart.get(i).getReference() +":"+ listItemCart.get(i).getQuantity()+" ,";
                }
            }
        }
        return response;
    }

}
