/*
 * Screen for picking an address on a Google map and handing it back to the activity that opened
 * it. onCreate loads the map asynchronously, and onMapReady then centres it, asks the user to turn
 * on high-accuracy location, moves to the device's location and, if location permission is held,
 * reverse-geocodes each map tap. The tap listener and getDeviceLocation store the latest Geocoder
 * match in the shared fields result and fullAddress. SaveLocation later reads result, checks that
 * it lies in Algeria and shows a confirmation sheet. Its select button returns the Address and
 * formatted string with RESULT_OK and finishes the screen.
 */
package com.quarira.Setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quarira.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Assigned in onMapReady, so every method that uses it depends on the map having loaded first.
     */
    GoogleMap mMap;
    Location lastlocation;
    /**
     * Latest reverse-geocoded match; it stays null until a tap or a cached device location is
     * geocoded, and SaveLocation refuses to continue while it is null.
     */
    Address result = null;
    FusedLocationProviderClient mFusedLocationProviderClient;
    Geocoder geo;
    /**
     * Formatted address, overwritten by each tap, by the cached-location geocode and again by
     * SaveLocation.
     */
    String fullAddress;
    /**
     * Set only when no cached location existed and live updates were requested, which lets
     * onDestroy tell whether there is anything to cancel.
     */
    LocationCallback locationCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Forces left-to-right layout on the window before the content view is inflated, whatever
        // the locale's direction.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_location);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.location_map);
        // onMapReady is called later with the loaded map; until then mMap is null.
        mapFragment.getMapAsync(this);

        // Created here, before the map can be ready, so getDeviceLocation always finds the client
        // set.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mMap = googleMap;

        // Fixed starting view at zoom 5, shown until getDeviceLocation moves the camera.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31, 2), 5));
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Application context only builds the API client; the resolution dialog is started from
        // this activity inside the callback.
        displayLocationSettingsRequest(getApplicationContext());
        // Runs before the permission check below, which is why getDeviceLocation suppresses the
        // missing-permission lint.
        getDeviceLocation();


        // stop here if no location permission is granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either permission the my-location layer and the tap listener are never
            // installed, so the user cannot pick a point and SaveLocation only reports that a
            // choice is needed.
            return;
        }

        mMap.setMyLocationEnabled(true);

        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Checks the location settings again on each tap of the my-location button, so a
                // user who declined earlier is asked again.
                displayLocationSettingsRequest(getApplicationContext());
                // Returning false lets the map still do its default move of the camera to the
                // user's position.
                return false;
            }
        });





        if(mMap!=null){
            // The Geocoder is created only here, after the permission check; getDeviceLocation's
            // completion listener also uses this instance.
            geo = new Geocoder(LocationActivity.this, Locale.getDefault());

            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public  void onMapClick(LatLng point) {
                    // Removes the previous marker, so only the latest tapped point is shown.
                    googleMap.clear();
                    try {

                        if (geo == null)
                            geo = new Geocoder(LocationActivity.this, Locale.getDefault());

                        // Asks for at most one match; an empty list leaves result and the map
                        // unchanged.
                        List<Address> addresses = geo.getFromLocation(point.latitude, point.longitude, 1);
                        if (addresses.size() > 0) {
                            result = addresses.get(0);

                            // Chooses which parts to join. If the feature name repeats the street,
                            // the street is used once; if it also equals the province, only
                            // locality, province and country remain. In the else branch, a feature
                            // name equal to the province or locality is dropped in favour of the
                            // street; otherwise feature and street both appear.
                            if(result.getFeatureName().equalsIgnoreCase(result.getThoroughfare())){
                                if(result.getFeatureName().equalsIgnoreCase(result.getAdminArea())){
                                    fullAddress = result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName();
                                }else {
                                    fullAddress = result.getFeatureName() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName();
                                }
                                // Absent parts are concatenated as "null", so their text is
                                // removed together with the comma that follows. For example, "X,
                                // null, Y, Z" becomes "X,  Y, Z".
                                if (fullAddress.contains("null,")) {
                                    fullAddress = fullAddress.replaceAll("null,", "");
                                }
                                if (fullAddress.contains("Unnamed Road, ")) {
                                    fullAddress = fullAddress.replaceAll("Unnamed Road, ", "");
                                }
                                // Removes the word Province only where a comma follows. For
                                // example, "A, Foo Province, Country" becomes "A, Foo, Country".
                                if(fullAddress.contains(" Province,")){
                                    fullAddress = fullAddress.replaceAll(" Province,",",");
                                }

                                // The replacement needs a leading space, so a string that starts
                                // with "Algiers" keeps it. For example, "A, Algiers, Algeria"
                                // becomes "A, Alger, Algeria".
                                if(fullAddress.contains("Algiers")){
                                    fullAddress = fullAddress.replaceAll(" Algiers"," Alger");
                                }
                            }else{

                                if(result.getFeatureName().equalsIgnoreCase(result.getAdminArea())){
                                    fullAddress = result.getThoroughfare() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName();
                                }else if(result.getFeatureName().equalsIgnoreCase(result.getLocality())){
                                    fullAddress = result.getThoroughfare() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName();
                                }else{
                                    fullAddress = result.getFeatureName() + ", " + result.getThoroughfare() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName();
                                }

                                if (fullAddress.contains("null,")) {
                                    fullAddress = fullAddress.replaceAll("null,", "");
                                }
                                if (fullAddress.contains("Unnamed Road, ")) {
                                    fullAddress = fullAddress.replaceAll("Unnamed Road, ", "");
                                }
                                if(fullAddress.contains(" Province,")){
                                    fullAddress = fullAddress.replaceAll(" Province,",",");
                                }
                                if(fullAddress.contains("Algiers")){
                                    fullAddress = fullAddress.replaceAll(" Algiers", " Alger");
                                }
                            }

                            // The marker title uses the formatted string, unlike the
                            // device-location marker, which shows the geocoder's first address
                            // line.
                            mMap.addMarker(new MarkerOptions().position(point).title(getString(R.string.address) + " :" + fullAddress)).showInfoWindow();
                        }
                    } catch (IOException e) {
                        if (e != null) {
                            // A geocoding service failure only shows a retry message, and result
                            // keeps its previous value.
                            Toast.makeText(LocationActivity.this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }

                }
            });
        }


    }


    @SuppressLint("MissingPermission")
    public void getDeviceLocation(){
        // Uses the cached fix when one exists; otherwise it falls back to one live update further
        // down.
        mFusedLocationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                if(task.isSuccessful()){
                    lastlocation = task.getResult();
                    if(lastlocation!=null){
                        // Zooms to 16 on the cached fix, closer than the 14 used for a live fix.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastlocation.getLatitude(),lastlocation.getLongitude()),16));
                        try {

                            List<Address> addresses = geo.getFromLocation(lastlocation.getLatitude(), lastlocation.getLongitude(), 1);
                            if (addresses.size() > 0) {
                                result = addresses.get(0);

                                // Same formatting rules as in the map-tap listener. The string is
                                // not shown here, and SaveLocation rebuilds it from result anyway.
                                if(result.getFeatureName().equalsIgnoreCase(result.getThoroughfare())){
                                    if(result.getFeatureName().equalsIgnoreCase(result.getAdminArea())){
                                        fullAddress = result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName();
                                    }else {
                                        fullAddress = result.getFeatureName() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName();
                                    }
                                    if (fullAddress.contains("null,")) {
                                        fullAddress = fullAddress.replaceAll("null,", "");
                                    }
                                    if (fullAddress.contains("Unnamed Road, ")) {
                                        fullAddress = fullAddress.replaceAll("Unnamed Road, ", "");
                                    }
                                    if(fullAddress.contains(" Province,")){
                                        fullAddress = fullAddress.replaceAll(" Province,",",");
                                    }
                                    if(fullAddress.contains("Algiers")){
                                        fullAddress = fullAddress.replaceAll(" Algiers"," Alger");
                                    }
                                }else{

                                    if(result.getFeatureName().equalsIgnoreCase(result.getAdminArea())){
                                        fullAddress = result.getThoroughfare() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName();
                                    }else if(result.getFeatureName().equalsIgnoreCase(result.getLocality())){
                                        fullAddress = result.getThoroughfare() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName();
                                    }else{
                                        fullAddress = result.getFeatureName() + ", " + result.getThoroughfare() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName();
                                    }

                                    if (fullAddress.contains("null,")) {
                                        fullAddress = fullAddress.replaceAll("null,", "");
                                    }
                                    if (fullAddress.contains("Unnamed Road, ")) {
                                        fullAddress = fullAddress.replaceAll("Unnamed Road, ", "");
                                    }
                                    if(fullAddress.contains(" Province,")){
                                        fullAddress = fullAddress.replaceAll(" Province,",",");
                                    }
                                    if(fullAddress.contains("Algiers")){
                                        fullAddress = fullAddress.replaceAll(" Algiers"," Alger");
                                    }
                                }

                                // Marks the device position with the geocoder's first address line
                                // rather than fullAddress.
                                mMap.addMarker(new MarkerOptions().position(new LatLng(lastlocation.getLatitude(),lastlocation.getLongitude())).title(getString(R.string.address) + " : " + result.getAddressLine(0))).showInfoWindow();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // Live request at high accuracy, at most every 10 s and no faster than
                        // every 5 s. It runs only when no cached location exists.
                        LocationRequest locationRequest = LocationRequest.create();
                        locationRequest.setInterval(10000);
                        locationRequest.setFastestInterval(5000);
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                         locationCallback = new LocationCallback() {
                             @Override
                             public void onLocationResult(LocationResult locationResult) {
                                 super.onLocationResult(locationResult);
                                 if (locationResult == null) {
                                     return;
                                 }
                                 // A live fix only moves the camera; it is not geocoded, so result
                                 // still needs a map tap.
                                 lastlocation = locationResult.getLastLocation();
                                 mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastlocation.getLatitude(), lastlocation.getLongitude()), 14));

                                 // Unregisters itself after the first fix, so the camera moves
                                 // only once.
                                 mFusedLocationProviderClient.removeLocationUpdates(locationCallback);
                             }
                         };
                        mFusedLocationProviderClient.requestLocationUpdates(locationRequest,locationCallback,null);
                    }

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Ends the updates asked for when no cached location existed, if no fix has come yet.
        if (locationCallback != null) {
            // Also safe to call after the callback has already removed itself.
            mFusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Returns true to mark the up action as handled. Because no setResult call happens on this
        // path, the caller receives RESULT_CANCELED.
        return true;
    }

    /**
     * Confirmation step: it needs a geocoded result whose first address line names Algeria in
     * French, English or Arabic, and otherwise it shows a message and returns.
     */
    public void SaveLocation(View view) {

        if (result == null){
            Toast.makeText(this, getString(R.string.must_choose), Toast.LENGTH_LONG).show();
            return;
        }else if (!result.getAddressLine(0).contains("Algérie") && !result.getAddressLine(0).contains("Algeria") && !result.getAddressLine(0).contains("الجزائر")){
            Toast.makeText(this, getString(R.string.select_limit), Toast.LENGTH_LONG).show();
            return;
        }

        // Rebuilds fullAddress from result with the same rules as the tap listener, so the sheet
        // shows the format of the chosen Address.
        if(result.getFeatureName().equalsIgnoreCase(result.getThoroughfare())){
            if(result.getFeatureName().equalsIgnoreCase(result.getAdminArea())){
                fullAddress = result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName();
            }else {
                fullAddress = result.getFeatureName() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName();
            }
            if (fullAddress.contains("null,")) {
                fullAddress = fullAddress.replaceAll("null,", "");
            }
            if (fullAddress.contains("Unnamed Road, ")) {
                fullAddress = fullAddress.replaceAll("Unnamed Road, ", "");
            }
            if(fullAddress.contains(" Province,")){
                fullAddress = fullAddress.replaceAll(" Province,",",");
            }
            if(fullAddress.contains("Algiers")){
                fullAddress = fullAddress.replaceAll(" Algiers"," Alger");
            }
        }else{

            if(result.getFeatureName().equalsIgnoreCase(result.getAdminArea())){
                fullAddress = result.getThoroughfare() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName();
            }else if(result.getFeatureName().equalsIgnoreCase(result.getLocality())){
                fullAddress = result.getThoroughfare() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName();
            }else{
                fullAddress = result.getFeatureName() + ", " + result.getThoroughfare() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName();
            }

            if (fullAddress.contains("null,")) {
                fullAddress = fullAddress.replaceAll("null,", "");
            }
            if (fullAddress.contains("Unnamed Road, ")) {
                fullAddress = fullAddress.replaceAll("Unnamed Road, ", "");
            }
            if(fullAddress.contains(" Province,")){
                fullAddress = fullAddress.replaceAll(" Province,",",");
            }
            if(fullAddress.contains("Algiers")){
                fullAddress = fullAddress.replaceAll(" Algiers"," Alger");
            }
        }

        // The bottom sheet shows the formatted address, and nothing is returned until its select
        // button is pressed.
        final  BottomSheetDialog d = new BottomSheetDialog(this);
        d.setContentView(R.layout.dialog_location);

        TextView txt_select =  d.findViewById(R.id.txt_select);
        TextView message = d.findViewById(R.id.edit_message);
        message.setText(fullAddress);
        txt_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Address is Parcelable, so the whole geocoder match travels to the caller under
                // "result", next to the string under "fullAddress".
                data.putExtra("result",result);
                data.putExtra("fullAddress",fullAddress);
                setResult(RESULT_OK, data);
                // Closes this screen, so the caller receives the result in its own
                // onActivityResult.
                finish();
            }
        });
        d.show();


    }

    /**
     * Body is empty, so a failed connection has no effect here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

        /**
         * Builds a short-lived API client just to ask whether current device settings meet a
         * high-accuracy request at the same 10 s and 5 s intervals used for live updates.
         */
        private void displayLocationSettingsRequest(Context context) {
            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            // Shows the enable-location dialog without offering a "never" option.
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    // The client serves a single settings check, so it is disconnected as soon as
                    // the answer arrives.
                    googleApiClient.disconnect();
                    final Status status = result.getStatus();

                    switch (status.getStatusCode()) {
                        // Only the case where the user can fix the settings is handled; satisfied,
                        // unavailable and other codes do nothing.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Opens the system dialog under request code 7; if sending it
                                // fails, the failure is ignored.
                                status.startResolutionForResult(LocationActivity.this, 7);
                            } catch (IntentSender.SendIntentException e) {

                            }
                            break;
                    }
                }
            });
        }


        /**
         * The outcome of the request-code-7 dialog is not acted on beyond the default, so enabling
         * location does not fetch the position again until the my-location button is tapped.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
        }

}
