/*
 * Takes a phone number, checks its shape and the network, then posts it to the server's
 * phone-verification endpoint through the shared Volley queue. A reply of SUCCESS opens the
 * session in the DataSaved preferences, stores the number, and starts DashboardActivity with the
 * CONFIGURATION extra set to true. The screen then finishes, so back does not return to it. While
 * the request is in flight, the progress dialog and the disabled button block a second submit.
 * Both response listeners undo them first, whatever the outcome.
 */
package com.quarira.Authentication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quarira.Classes.CheckInternetConnection;
import com.quarira.DashboardActivity;
import com.quarira.R;
import com.quarira.Service.SingletonRequestQueue;

import java.util.HashMap;
import java.util.Map;

// Sign-in with a phone number through verificationPhone.
public class AuthenticationPhoneActivity extends AppCompatActivity {

    EditText editPhone;
    Button btnConfirm;
    ProgressDialog progressDialog;

    CheckInternetConnection checkInternetConnection;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_phone);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // DataSaved is the preference file the other screens also open. The SESSION and
        // PHONE_NUMBER keys written on success land there.
        sharedPreferences = getSharedPreferences("DataSaved", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        checkInternetConnection = new CheckInternetConnection(getApplicationContext());

        editPhone = (EditText) findViewById(R.id.editPhone);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.response));
        progressDialog.setTitle(getString(R.string.in_progress));
        // Not cancelable, so only the two Volley listeners can close it. The user cannot tap it
        // away while a request is pending.
        progressDialog.setCancelable(false);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that stray spaces around the number do not make the pattern fail.
                final String phone = editPhone.getText().toString().trim();
                // matches() must cover the whole string: a 0, then 5, 6 or 7, then eight more
                // digits. So 0555112233 passes, while 555112233 (no leading 0) and 05551122334
                // (eleven digits) both show invalid_phone.
                if (!phone.matches("0[567]\\d{8}")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.invalid_phone), Toast.LENGTH_LONG).show();
                } else if (!checkInternetConnection.isConnectingToInternet()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                } else {
                    progressDialog.show();
                    // Disabled so a second tap cannot queue a duplicate request. Both listeners
                    // enable it again.
                    btnConfirm.setEnabled(false);
                    StringRequest stringRequest = new StringRequest(Request.Method.POST,
                            "https://api.example/index.php/Store/verificationPhone", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            btnConfirm.setEnabled(true);
                            // Compared after trimming and ignoring case, so a body such as
                            // "success" followed by a newline counts. Any other body, including an
                            // empty one, leaves the preferences untouched and shows try_again.
                            if (response.trim().equalsIgnoreCase("SUCCESS")) {
                                editor.putBoolean("SESSION", true);
                                editor.putString("PHONE_NUMBER", phone);
                                // apply() updates the in-memory preferences at once and writes to
                                // disk in the background. The dashboard started next already sees
                                // SESSION.
                                editor.apply();
                                Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                                intent.putExtra("CONFIGURATION", true);
                                startActivity(intent);
                                // Finishing removes the sign-in screen from the back stack.
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Called on a network failure or an error HTTP status. Dialog and
                            // button are restored so the user can retry.
                            progressDialog.dismiss();
                            btnConfirm.setEnabled(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.lowConnection), Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("PHONE_NUMBER", phone);
                            return params;
                        }
                    };
                    // Queued on the process-wide queue. Volley delivers both listeners on the main
                    // thread, so they may touch views.
                    SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
                }
            }
        });
    }
}
