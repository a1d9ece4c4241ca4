/*
 * The about screen. It shows the text cached under ADMIN_ABOUT in the DataSaved preferences, and
 * the version from Config.VERSION. Nothing is fetched here, so the text is only what an earlier
 * screen stored.
 */
package com.quarira.Setting;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quarira.Classes.Config;
import com.quarira.R;

// The About screen, the shop's text and the app version.
public class ValleycomActivity extends AppCompatActivity {

    TextView txtAbout, txtVersion;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valleycom);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sharedPreferences = getSharedPreferences("DataSaved", MODE_PRIVATE);

        txtAbout = (TextView) findViewById(R.id.txtAbout);
        txtVersion = (TextView) findViewById(R.id.txtVersion);

        // With no cached text, the empty default leaves the about area blank rather than failing.
        txtAbout.setText(sharedPreferences.getString("ADMIN_ABOUT", ""));
        txtVersion.setText(getString(R.string.version) + " " + Config.VERSION);
    }

    /**
     * The (View) signature fits a layout onClick handler. It acts exactly like the back key.
     */
    public void layBack(View view) {
        onBackPressed();
    }
}
