/*
 * Checks the launcher screen. Three seconds after starting, it opens the sign-in screen, or the
 * main screen after signIn(), and it finishes itself.
 */
package galvitia.in.happyparkingmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import galvitia.in.happyparkingmerchant.activities.LoginActivity;
import galvitia.in.happyparkingmerchant.activities.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class SplashScreenTest extends BackendTestSupport {

    /** Starts the launcher that the manifest names, and returns the screen it opens after 3 s. */
    private String screenAfterSplash() throws ClassNotFoundException {
        // The launch intent comes from the manifest, so the test follows whatever activity is
        // marked as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcher, launch).setup();
        // At 2900 ms nothing may have started yet. The further 100 ms reaches the 3000 ms mark,
        // after which a next activity must have been started.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // The splash must be finishing once it has handed over to the next screen.
        assertTrue(splash.get().isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void opensSignInWhenNotSignedIn() throws Exception {
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void opensMainScreenWhenSignedIn() throws Exception {
        signIn();
        assertEquals(MainActivity.class.getName(), screenAfterSplash());
    }
}
