/*
 * Lets the client send a free-text report to the server. Tapping submit shows a non-cancelable
 * progress dialog and disables the button, then checks connectivity and that the text is non-empty
 * before posting it. Every exit path (offline, empty text, SUCCESS, FAILURE, any other reply,
 * network error) dismisses the dialog and re-enables the button. On SUCCESS the screen closes and
 * a thank-you toast appears. The client id is read from the "DataSaved" preferences, defaulting to
 * 0.
 */
package com.quarira.Setting;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quarira.Classes.CheckInternetConnection;
import com.quarira.R;
import com.quarira.Service.SingletonRequestQueue;

import java.util.HashMap;
import java.util.Map;

public class ReportActivity extends AppCompatActivity {

    Button btnSubmit;
    EditText editMessage;
    ProgressDialog progressDialog;

    Boolean connecting;
    CheckInternetConnection checkInternetConnection;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_report);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences("DataSaved", MODE_PRIVATE);

        checkInternetConnection = new CheckInternetConnection(getApplicationContext());
        connecting = checkInternetConnection.isConnectingToInternet();

        editMessage = (EditText) findViewById(R.id.editMessage);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        // Created once and reused for every submit; with setCancelable(false) the user cannot
        // dismiss it, so it stays up until one of the handlers dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.response));
        progressDialog.setTitle(getString(R.string.in_progress));
        progressDialog.setCancelable(false);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                // Disabled before any check, so repeated taps cannot queue a second report while
                // one is pending.
                btnSubmit.setEnabled(false);
                connecting = checkInternetConnection.isConnectingToInternet();
                if (!connecting){
                    btnSubmit.setEnabled(true);
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                }else {
                    // Captured as a final local so the anonymous request's getParams can read the
                    // text typed at tap time.
                    final String message = editMessage.getText().toString().trim();

                    // Text made only of whitespace counts as empty, since the value was already
                    // trimmed.
                    if (message.trim().isEmpty()){
                        btnSubmit.setEnabled(true);
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getString(R.string.fill_report), Toast.LENGTH_LONG).show();
                    }else {
                        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                "https://shop.example/index.php/Shop/insertReport", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The reply is compared after trimming and without regard to case,
                                // so "success\n" also counts.
                                if (response.trim().equalsIgnoreCase("SUCCESS")) {
                                    btnSubmit.setEnabled(true);
                                    progressDialog.dismiss();
                                    // The activity is closed before the toast; the toast uses the
                                    // application context, so it still shows after the screen is
                                    // gone.
                                    onBackPressed();
                                    Toast.makeText(getApplicationContext(), getString(R.string.thank_you_for_your_interest), Toast.LENGTH_LONG).show();

                                } else if (response.trim().equalsIgnoreCase("FAILURE")) {
                                    progressDialog.dismiss();
                                    btnSubmit.setEnabled(true);
                                    Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                                } else {
                                    progressDialog.dismiss();
                                    btnSubmit.setEnabled(true);
                                    Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Reached for Volley errors such as no connection, a timeout or a
                                // non-2xx status, all reported with the same lowConnection
                                // message.
                                btnSubmit.setEnabled(true);
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                                params.put("REPORT", message);
                                return params;
                            }
                        };
                        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                        // The retry limit is -1, so Volley does not resend the POST after a first
                        // failure; the report goes out at most once per tap.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        requestQueue.add(stringRequest);
                    }
                }
            }
        });

    }

    public void layBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Posts CLIENT_ID, VALUE and STATE to the session endpoint and ignores both the reply and any
     * error.
     */
    private void setSession(final long value, final String state) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://shop.example/index.php/Shop/sessionClient", new Response.Listener<String>() {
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
                // Concatenation with "" turns the long into a decimal string, e.g. 1500 becomes
                // "1500"; a null state becomes the text "null".
                params.put("VALUE", value + "");
                params.put("STATE", state + "");
                return params;
            }
        };

        RequestQueue requestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

}
