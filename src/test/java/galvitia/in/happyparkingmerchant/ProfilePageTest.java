/*
 * Checks that the profile screen fills its fields with the signed-in merchant's details once
 * loading ends. For merchant id 999 it must instead show the server-error toast and leave the name
 * blank.
 */
package galvitia.in.happyparkingmerchant;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import galvitia.in.happyparkingmerchant.activities.ProfilePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProfilePageTest extends BackendTestSupport {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsMerchantDetails() throws Exception {
        signIn();
        ProfilePageActivity profile = Robolectric.buildActivity(ProfilePageActivity.class).setup().get();
        // The progress bar turning GONE marks the end of the load, after which every field must be
        // filled.
        await(() -> profile.findViewById(R.id.progress).getVisibility() == View.GONE);
        // The name appears twice: once in the currentUser header and once in the name field below
        // it.
        assertEquals("Ravi Kumar", text(profile, R.id.currentUser));
        assertEquals("101", text(profile, R.id.text_id));
        assertEquals("Ravi Kumar", text(profile, R.id.text_name));
        assertEquals("ravi@example.com", text(profile, R.id.text_email));
        assertEquals("9876543210", text(profile, R.id.text_contact));
        assertEquals("Bengaluru", text(profile, R.id.text_city));
        assertEquals("Karnataka", text(profile, R.id.text_state));
    }

    @Test
    public void unknownMerchantGetsServerError() {
        // Id 999 is set directly, without signIn(), and the test expects the profile request for
        // it to fail.
        prefs.setSharedPreferences("mid", "999");
        ProfilePageActivity profile = Robolectric.buildActivity(ProfilePageActivity.class).setup().get();
        // The toast is the signal that the failed load has finished; the empty name field then
        // shows that no detail was filled in.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Server Error, Please Try Later", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(profile, R.id.text_name));
    }
}
