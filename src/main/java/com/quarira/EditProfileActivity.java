/*
 * Shows the signed-in reseller's name, email, address, job and CCP, filled from the server when
 * online, and posts edits back. Both requests send the CLIENT_ID from the DataSaved preferences.
 * After a SUCCESS save, the name, address and CCP are copied into those preferences and the screen
 * closes. The layPro panel covers the form until the load returns, success or not. When offline it
 * is hidden at once, leaving the fields empty. Both requests use the process-wide Volley queue,
 * and their listeners run on the main thread.
 */
package com.quarira;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quarira.Classes.CheckInternetConnection;
import com.quarira.Service.SingletonRequestQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

// The reseller's profile, loaded with selectInfoAccount2 and saved with updateProfile.
public class EditProfileActivity extends AppCompatActivity {

    EditText editName, editEmail, editAddress, editJob, editCCP;
    Button btnSave;
    /**
     * Loading panel over the form. Every path out of the initial load hides it.
     */
    RelativeLayout layPro;

    CheckInternetConnection checkInternetConnection;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences("DataSaved", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        checkInternetConnection = new CheckInternetConnection(getApplicationContext());

        editName = (EditText) findViewById(R.id.editName);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editAddress = (EditText) findViewById(R.id.editAddress);
        editJob = (EditText) findViewById(R.id.editJob);
        editCCP = (EditText) findViewById(R.id.editCCP);
        btnSave = (Button) findViewById(R.id.btnSave);
        layPro = (RelativeLayout) findViewById(R.id.layPro);

        // The profile is fetched only once, here. Offline, the panel is hidden and the fields stay
        // blank with no retry, so saving then would send blank values for any field left empty.
        if (checkInternetConnection.isConnectingToInternet()) {
            getInfo();
        } else {
            layPro.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five values are captured as final when Save is clicked. getParams and the
                // success listener then use exactly what was validated, even if the user keeps
                // typing.
                final String name = editName.getText().toString().trim();
                final String email = editEmail.getText().toString().trim();
                final String address = editAddress.getText().toString().trim();
                final String job = editJob.getText().toString().trim();
                final String ccp = editCCP.getText().toString().trim();
                // Only the name is required; the others may be sent as empty strings. Because of
                // the trim, a name of only spaces counts as empty and no request is made.
                if (name.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.fill_name), Toast.LENGTH_LONG).show();
                } else if (!checkInternetConnection.isConnectingToInternet()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                } else {
                    // Disabled while the request is in flight; each listener enables it again. No
                    // progress dialog is shown here.
                    btnSave.setEnabled(false);
                    StringRequest stringRequest = new StringRequest(Request.Method.POST,
                            "https://app.example/index.php/Store/updateProfile", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            btnSave.setEnabled(true);
                            if (response.trim().equalsIgnoreCase("SUCCESS")) {
                                // Only name, address and CCP are cached locally. Email and job
                                // live only on the server and are fetched again on each visit.
                                editor.putString("CLIENT_NAME", name);
                                editor.putString("ADDRESS", address);
                                editor.putString("CCP", ccp);
                                editor.apply();
                                Toast.makeText(getApplicationContext(), getString(R.string.sent_successfully), Toast.LENGTH_LONG).show();
                                // Closing returns to the screen that opened the profile, with the
                                // success toast still showing.
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            btnSave.setEnabled(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            // CLIENT_ID defaults to 0 when absent, so a missing id is posted as
                            // "0". The int becomes text by concatenation with an empty string.
                            params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                            params.put("CLIENT_NAME", name);
                            params.put("EMAIL", email);
                            params.put("ADDRESS", address);
                            params.put("JOP", job);
                            params.put("CCP", ccp);
                            return params;
                        }
                    };
                    SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
                }
            }
        });
    }

    /**
     * Posts the client id and expects a JSON array whose first element holds an all_data array.
     * That array's first object supplies the five cl_ values.
     */
    private void getInfo() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://app.example/index.php/Store/selectInfoAccount2", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden before parsing, so the form is revealed even when the reply cannot be
                // read.
                layPro.setVisibility(View.GONE);
                try {
                    // Reads only the path [ { "all_data": [ { ... } ] } ]. A reply that is not an
                    // array, or has either array empty, throws JSONException into the catch below.
                    // The fields are filled in order, so if cl_address is missing, name and email
                    // are already set while address, job and CCP stay blank.
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0).getJSONArray("all_data").getJSONObject(0);
                    editName.setText(jsonObject.getString("cl_name"));
                    editEmail.setText(jsonObject.getString("cl_email"));
                    editAddress.setText(jsonObject.getString("cl_address"));
                    editJob.setText(jsonObject.getString("cl_job"));
                    editCCP.setText(jsonObject.getString("cl_ccp"));
                } catch (JSONException e) {
                    // A bad reply is only logged. The user gets no toast and sees whatever was
                    // filled before the failure.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                layPro.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("CLIENT_ID", sharedPreferences.getInt("CLIENT_ID", 0) + "");
                return params;
            }
        };
        SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
    }

    /**
     * The (View) signature fits a layout onClick handler. It acts exactly like the back key.
     */
    public void layBack(View view) {
        onBackPressed();
    }
}
