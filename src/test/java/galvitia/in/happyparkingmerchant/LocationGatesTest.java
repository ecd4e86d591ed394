/*
 * Checks the gates in front of the upload-details screen. With no active network, each of the
 * three ways in shows the internet dialog and starts nothing. With the location providers off, the
 * GPS dialog's positive button opens the location settings. With both available, the last known
 * GPS fix is stored in preferences as strings and UploadDetailsPageActivity starts. Permissions
 * are granted before each test, so only the network and the providers vary.
 */
package galvitia.in.happyparkingmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import galvitia.in.happyparkingmerchant.activities.MainActivity;
import galvitia.in.happyparkingmerchant.activities.ProfilePageActivity;
import galvitia.in.happyparkingmerchant.activities.UploadDetailsPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LocationGatesTest extends BackendTestSupport {
    /**
     * This is taken from the same application the activities use, so the shadow changes made
     * through it are the ones the screens see.
     */
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void permissionsGranted() {
        grantPermissions();
    }

    private void gpsOn(boolean on) {
        // Both providers are set together, so whichever one the app checks has the same state.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    private static AlertDialog dialogSaying(int message) {
        // Only the newest dialog is read, so a test in which several dialogs open must reset
        // ShadowDialog between them.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(dialog.getContext().getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void withoutNetworkEachRouteAsksForInternet() {
        // ConnectivityManager reports no connection by returning a null active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfilePageActivity profile = Robolectric.buildActivity(ProfilePageActivity.class).setup().get();
        Runnable[] routes = {
                () -> main.findViewById(R.id.btn_upload_details).performClick(),
                () -> ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_upload_details, 0),
                () -> profile.findViewById(R.id.btn_upload_details).performClick()};
        for (Runnable route : routes) {
            // The reset for each route makes dialogSaying read the dialog this route opened, not
            // one left by the previous route.
            ShadowDialog.reset();
            route.run();
            dialogSaying(R.string.message_internet);
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void withoutLocationProviderGpsDialogOpensLocationSettings() {
        gpsOn(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_upload_details).performClick();
        dialogSaying(R.string.gps_required_msg).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's handling so the settings intent is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // Exactly one activity was started: the settings screen, not the upload page.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withNetworkAndGpsLocationIsStoredAndUploadOpens() {
        gpsOn(true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Activity profile = Robolectric.buildActivity(ProfilePageActivity.class).setup().get();
        profile.findViewById(R.id.btn_upload_details).performClick();
        // Both values are stored as strings under the key spelled "lattitude", the same key
        // MarkParkingTest writes before opening the map.
        assertEquals("12.9716", prefs.getSharedPreferences("lattitude", null));
        assertEquals("77.5946", prefs.getSharedPreferences("longitude", null));
        assertEquals(UploadDetailsPageActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // The location request ends with the first fix.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        shadowOf(locationManager).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());
    }
}
