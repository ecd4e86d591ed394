/*
 * Wraps the system connectivity and location managers. It checks whether a network is connected or
 * a location provider is on, shows dialogs asking the user to fix either, and records the device
 * position in preferences. getLocation registers this object as a listener, preferring GPS over
 * the network provider, then at once stores that provider's last known fix under "lattitude" and
 * "longitude". The listener callback stores nothing; it only unregisters after the first update,
 * so the request stays active just until a fix arrives.
 */
package galvitia.in.happyparkingmerchant.services;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import galvitia.in.happyparkingmerchant.R;

public class LocationService implements LocationListener {
    private Context mcontext;
    private LocationManager mlocationManager;
    private ConnectivityManager mconnectivityManager;
    SharedPreferencesServices preferencesServices;

    public LocationService(Context context) {
        this.mcontext = context;
        preferencesServices = new SharedPreferencesServices(mcontext);
        mconnectivityManager = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mlocationManager = (LocationManager) mcontext.getSystemService(Context.LOCATION_SERVICE);

    }

    /**
     * getActiveNetworkInfo returns null when no network is active, and the null check turns that
     * case into false instead of a NullPointerException.
     */
    public Boolean checkNetworkStatus() {
        NetworkInfo app_network_info = mconnectivityManager.getActiveNetworkInfo();
        if (app_network_info != null && app_network_info.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * This only informs the user: OK cancels the dialog, and nothing is opened or retried.
     */
    public void startNetworkConnection() {

        new AlertDialog.Builder(mcontext)
                .setCancelable(false)
                .setTitle(R.string.title_required)
                .setMessage(R.string.message_internet)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                .show();
    }

    /**
     * Either provider being on counts as enabled, so true here does not mean GPS itself is
     * available.
     */
    public Boolean checkGps() {
        Log.d("bool loc", (mlocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                mlocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) + "");
        return (mlocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                mlocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public void startGps() {
        new AlertDialog.Builder(mcontext)
                .setTitle(R.string.gps_required_title)
                .setMessage(R.string.gps_required_msg)
                .setCancelable(true)
                .setPositiveButton(R.string.go_to_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        // ACTION_LOCATION_SOURCE_SETTINGS opens the system location settings
                        // screen. Nothing here waits for the user's choice; it is seen only when
                        // checkGps is called again.
                        mcontext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix ends the request that getLocation made.
        mlocationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Nothing is stored until a fix exists. Without fine or coarse permission the method returns
     * at once, and if the chosen provider has no last known location the stored values stay as
     * they were.
     */
    public void getLocation() {
        if (ActivityCompat.checkSelfPermission(mcontext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mcontext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mlocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // 60000 ms and 10 m are the minimum time and distance between updates. GPS_PROVIDER is
            // used whenever it is enabled, and the network provider otherwise.
            mlocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, this);
        } else {
           mlocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, this);
        }
            Log.d("GPS","GPS Enabled");
            if (mlocationManager != null) {
                Location location;
                // The provider is checked again, so the last known fix normally comes from the
                // same provider that was just registered.
                if(mlocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    location = mlocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }else{
                    location = mlocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (location != null) {
                    Log.d("location", location.getLatitude()+"---"+location.getLongitude());
                    // Coordinates are stored as decimal strings from String.valueOf, and the
                    // latitude key is spelled "lattitude", so readers must use that exact key.
                    preferencesServices.setSharedPreferences("longitude", String.valueOf(location.getLongitude()));
                    preferencesServices.setSharedPreferences("lattitude", String.valueOf(location.getLatitude()));
                }
            }

    }
}
