/*
 * Drives LoginActivity's form against the backend. The seeded credentials sign in, store mid, the
 * merchant name and login_status, start MainActivity, and leave the device's Firebase token with
 * the backend. A wrong password shows a toast and changes nothing, another reply or a failed
 * connection shows a server-error toast, and blank fields send nothing. Missing dangerous
 * permissions are requested when the activity starts. Each outcome is read from toasts,
 * preferences, the progress bar and the started intent.
 */
package galvitia.in.happyparkingmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import galvitia.in.happyparkingmerchant.activities.LoginActivity;
import galvitia.in.happyparkingmerchant.activities.MainActivity;
import galvitia.in.happyparkingmerchant.services.RetrofitInstance;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends BackendTestSupport {

    private LoginActivity signInWith(String username, String password) {
        // Every attempt gets a new activity that is taken through setup before its fields are
        // filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText(username);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_sign_in).performClick();
        return login;
    }

    /**
     * The progress bar must be gone once the toast appears, so every reply path has to hide it.
     */
    private void awaitToast(String text, LoginActivity login) {
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void seededAccountSignsInAndOpensMainScreen() {
        LoginActivity login = signInWith("merchant", "park123");
        // The activity finishing shows that the success reply has been handled.
        await(login::isFinishing);
        assertEquals("Login Successfull...", ShadowToast.getTextOfLatestToast());
        assertEquals("101", prefs.getSharedPreferences("mid", null));
        assertEquals("Ravi Kumar", prefs.getSharedPreferences("mname", null));
        assertTrue(prefs.getSharedPreferences("login_status"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        String uuid = prefs.getSharedPreferences("uuid", null);
        // The uuid is the one the app saved for this attempt, so the check ties the token held by
        // the backend to that exact device.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.tokenOf("101", uuid));
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = signInWith("merchant", "wrong");
        awaitToast("Incorrect Username / Password", login);
        assertFalse(login.isFinishing());
        assertFalse(prefs.getSharedPreferences("login_status"));
    }

    @Test
    public void otherRepliesAndFailedCallsShowServerError() throws Exception {
        // A base path the backend does not answer as a sign-in reaches the server but gets a
        // different reply, which leads to the longer message.
        System.setProperty(RetrofitInstance.BACKEND_URL_SETTING, backend.url() + "moved/");
        awaitToast("Server Error, Please Try Later", signInWith("merchant", "park123"));
        ShadowToast.reset();
        int closedPort;
        // Opening and closing a socket on port 0 yields a port with no listener, so the connection
        // fails and the shorter "Server Error" appears.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(RetrofitInstance.BACKEND_URL_SETTING, "http://127.0.0.1:" + closedPort + "/");
        awaitToast("Server Error", signInWith("merchant", "park123"));
        assertFalse(prefs.getSharedPreferences("login_status"));
    }

    @Test
    public void blankFieldSendsNothing() {
        // Both an empty value and a single space count as blank, in either field.
        for (String[] fields : new String[][]{{"", "park123"}, {" ", "park123"}, {"merchant", ""}, {"merchant", " "}}) {
            LoginActivity login = signInWith(fields[0], fields[1]);
            // Idling runs any work the click posted before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, login.findViewById(R.id.progress).getVisibility());
            // The attempt's UUID is saved before anything is sent.
            assertNull(prefs.getSharedPreferences("uuid", null));
        }
    }

    @Test
    public void missingPermissionsAreAskedFor() {
        // A phone grants the normal ones at install.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only the normal permissions are held, so the activity requests the rest.
        assertNotNull(shadowOf(login).getLastRequestedPermission());
        grantPermissions();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With every permission granted, a fresh activity requests none.
        assertNull(shadowOf(login).getLastRequestedPermission());
    }
}
