/*
 * Lets the merchant pick a parking spot on a Google map and returns its coordinates to the caller.
 * The map starts at the point stored in shared preferences under "lattitude" and "longitude". A
 * tap replaces that marker with a draggable yellow one at the tapped spot, and dragging moves it
 * further. parkingLat and parkingLng track the latest choice, and the floating button puts them
 * into the result intent with RESULT_OK and finishes.
 */
package galvitia.in.happyparkingmerchant.activities;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import galvitia.in.happyparkingmerchant.R;
import galvitia.in.happyparkingmerchant.services.LocationService;
import galvitia.in.happyparkingmerchant.services.SharedPreferencesServices;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MarkParkingActivity extends AppCompatActivity implements OnMapReadyCallback
{
    private GoogleMap mMap;
    private SharedPreferencesServices preferencesServices;
    /**
     * These start as null and are filled once the map is ready; the confirm button returns
     * whatever they hold when pressed.
     */
    Double parkingLat = null;
    Double parkingLng = null;
    Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_parking);

        // Uses the device's default locale for the address text shown on markers.
        geocoder = new Geocoder(this,Locale.getDefault());

        preferencesServices = new SharedPreferencesServices(this);

        LocationService location = new LocationService(this);

        // getLocation is called here, before the map loads and before onMapReady reads the stored
        // point.
        location.getLocation();


        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs asynchronously once the map is available, and the fab can be pressed
        // before that happens.
        mapFragment.getMapAsync(this);
        FloatingActionButton fab  = findViewById(R.id.fab_parking_confirm);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Intent res= new Intent();
                res.putExtra("lattitude",parkingLat);
                res.putExtra("longitude",parkingLng);
                setResult(Activity.RESULT_OK,res);
                finish();
            }
        });

    }
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;

        // Missing keys fall back to "0", so the map opens at latitude 0, longitude 0 when no point
        // is stored.
        Double lat = Double.parseDouble(preferencesServices.getSharedPreferences("lattitude","0"));
        Double lng = Double.parseDouble(preferencesServices.getSharedPreferences("longitude","0"));

        // Set before geocoding, so the stored point is the result even when geocoding throws and
        // no marker is added.
        parkingLat = lat;
        parkingLng = lng;

        LatLng latlng = new LatLng(lat,lng);

        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Jumps to zoom 16 at once, then animates one step in and on to zoom 18 over 2000 ms.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,16));
        mMap.animateCamera(CameraUpdateFactory.zoomIn());
        mMap.animateCamera(CameraUpdateFactory.zoomTo(18),2000,null);

        try {
            // Asks for at most one address. The result stays the stored point, where the marker is
            // shown.
            List<Address> addr = geocoder.getFromLocation(lat,lng,1);
            if(addr!=null)
            {
                if(addr.size()>0)
                {
                    // The first marker takes the locality as its title and the first address line
                    // as its snippet. It is not draggable, because MarkerOptions defaults to
                    // non-draggable.
                    mMap.addMarker(new MarkerOptions().position(latlng).title(addr.get(0).getLocality())).setSnippet(addr.get(0).getAddressLine(0));
                    parkingLat = lat;
                    parkingLng = lng;
                }
                else
                {
                    mMap.addMarker(new MarkerOptions().position(latlng).title("Your Location"));
                    parkingLat = lat;
                    parkingLng = lng;
                }
            }
            else
            {
                mMap.addMarker(new MarkerOptions().position(latlng).title("Your Location"));
                parkingLat = lat;
                parkingLng = lng;
            }
        }catch (IOException e)
        {
            e.printStackTrace();
        }


        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng newLatLng)
            {
                // Clearing removes the previous marker, so only the new marker remains.
                mMap.clear();
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.draggable(true);
                markerOptions.position(newLatLng);
                List<Address> addresses = null;
                try {
                    // On IOException, addresses stays null and the marker falls back to the "new
                    // Location" title.
                    addresses = geocoder.getFromLocation(newLatLng.latitude,newLatLng.longitude,1);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(addresses!= null)
                {
                    if (addresses.size() > 0)
                    {
                        markerOptions.title(addresses.get(0).getFeatureName());
                        markerOptions.snippet(addresses.get(0).getAddressLine(0));
                        // Whichever branch runs, the result becomes the tapped point.
                        parkingLat = newLatLng.latitude;
                        parkingLng = newLatLng.longitude;
                    }
                    else
                    {
                        markerOptions.title("new Location");
                        parkingLat = newLatLng.latitude;
                        parkingLng = newLatLng.longitude;
                    }
                }
                else
                {
                    markerOptions.title("new Location");
                    parkingLat = newLatLng.latitude;
                    parkingLng = newLatLng.longitude;
                }
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
                Marker marker = mMap.addMarker(markerOptions);
                marker.setDraggable(true);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLatLng,16));
                mMap.animateCamera(CameraUpdateFactory.zoomIn());
                // Tapped spots get a closer zoom of 22 than the initial 18, and the map toolbar,
                // disabled at start, is turned on.
                mMap.animateCamera(CameraUpdateFactory.zoomTo(22),2000,null);
                mMap.getUiSettings().setMapToolbarEnabled(true);
                // The info window opens at once, so the address shows without another tap.
                marker.showInfoWindow();
            }

        });

        // A dragged marker's final position becomes the result.
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // Only the end of a drag updates the result; the start and in-between callbacks do
                // nothing.
                parkingLat = marker.getPosition().latitude;
                parkingLng = marker.getPosition().longitude;
            }
        });
    }
}
