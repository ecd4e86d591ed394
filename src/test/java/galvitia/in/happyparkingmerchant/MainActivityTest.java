/*
 * Checks MainActivity's drawer and buttons. The header shows "Guest" until a merchant is stored,
 * and each drawer item and its matching button open the same screen. Back closes an open drawer
 * before it finishes the activity. Signing out from the drawer or from the profile screen clears
 * the session, removes the device's token on the backend and returns to LoginActivity, while a
 * sign-out the backend refuses keeps the session. Drawer actions go through choose, which opens
 * the drawer without animation and then plays frames until it has closed again.
 */
package galvitia.in.happyparkingmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import galvitia.in.happyparkingmerchant.activities.LoginActivity;
import galvitia.in.happyparkingmerchant.activities.MainActivity;
import galvitia.in.happyparkingmerchant.activities.PastTransactionActivity;
import galvitia.in.happyparkingmerchant.activities.ProfilePageActivity;
import galvitia.in.happyparkingmerchant.activities.UpcomingTransactionActivity;
import galvitia.in.happyparkingmerchant.activities.UploadDetailsPageActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends BackendTestSupport {

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void choose(MainActivity main, int item) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, so the item is chosen from a fully open drawer.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        assertClosed(drawer);
    }

    /** Plays the frames of the drawer's closing, which Robolectric does not draw. */
    private static void assertClosed(DrawerLayout drawer) {
        // This plays up to 60 frames of 16 ms, about one second, and each computeScroll call
        // advances the drawer's closing by one step.
        for (int frame = 0; frame < 60 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    private static String opened(Activity activity) {
        // Each call removes the next started intent, so consecutive calls see consecutive starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerHeaderShowsMerchantName() throws Exception {
        // Before signIn no name is stored. A second activity is built after signIn because the
        // header shows the stored name only when an activity is created.
        assertEquals("Guest", ((TextView) main().findViewById(R.id.user_name)).getText().toString());
        signIn();
        assertEquals("Ravi Kumar", ((TextView) main().findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void drawerItemsAndButtonsOpenTheirScreens() throws Exception {
        signIn();
        grantPermissions();
        // Granted permissions and an enabled GPS provider let the upload-details route pass its
        // location checks.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = main();
        int[] items = {R.id.nav_profile, R.id.nav_transaction, R.id.nav_upcoming, R.id.nav_upload_details};
        int[] buttons = {R.id.btn_profile, R.id.btn_past_trans, R.id.btn_upcom_trans, R.id.btn_upload_details};
        Class<?>[] screens = {ProfilePageActivity.class, PastTransactionActivity.class,
                UpcomingTransactionActivity.class, UploadDetailsPageActivity.class};
        // For each screen, the drawer item and then the button are tried. opened removes each
        // intent, so every check sees only the start it caused.
        for (int i = 0; i < screens.length; i++) {
            choose(main, items[i]);
            assertEquals(screens[i].getName(), opened(main));
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), opened(main));
        }
    }

    @Test
    public void backClosesOpenDrawerFirst() {
        MainActivity main = main();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first back press only closes the drawer; the second finishes the activity.
        main.onBackPressed();
        assertClosed(drawer);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private void assertSignedOut(Activity screen) {
        assertFalse(prefs.getSharedPreferences("login_status"));
        // Signing out leaves uuid as an empty string rather than removing it.
        assertEquals("", prefs.getSharedPreferences("uuid", null));
        // The backend must no longer hold a token for the device that signIn registered.
        assertNull(backend.tokenOf("101", "device-1"));
        assertEquals(LoginActivity.class.getName(), opened(screen));
    }

    @Test
    public void signOutFromDrawerReturnsToSignIn() throws Exception {
        signIn();
        MainActivity main = main();
        choose(main, R.id.nav_logout);
        await(main::isFinishing);
        assertSignedOut(main);
    }

    @Test
    public void signOutFromProfileReturnsToSignIn() throws Exception {
        signIn();
        MainActivity main = main();
        main.findViewById(R.id.btn_profile).performClick();
        // The profile screen is started for a result. Its intent is used both to build that screen
        // and to deliver its result back.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ProfilePageActivity profile = Robolectric.buildActivity(ProfilePageActivity.class, started.intent).setup().get();
        profile.findViewById(R.id.btn_logout).performClick();
        await(profile::isFinishing);
        // This hands the profile's result code and data to MainActivity as the system would, which
        // is what makes MainActivity finish.
        shadowOf(main).receiveResult(started.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertTrue(main.isFinishing());
        assertSignedOut(main);
    }

    @Test
    public void refusedSignOutStaysSignedIn() throws Exception {
        signIn();
        // The backend does not know this device id, so it refuses the sign-out request.
        prefs.setSharedPreferences("uuid", "unknown-device");
        MainActivity main = main();
        choose(main, R.id.nav_logout);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Some Error Ocured, Try Later", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue(prefs.getSharedPreferences("login_status"));
        // Running the leftover posted work leaves nothing pending when the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
