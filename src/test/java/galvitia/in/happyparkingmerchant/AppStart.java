/*
 * Runs the app from its launcher entry against a local BackendStandIn and prints what the screen
 * after the splash shows. The backend is started first. Its URL then goes into the system property
 * that RetrofitInstance reads on every getRetrofit call, so every request the screens make reaches
 * it. The launcher activity is found through the package manager and taken through its lifecycle,
 * and the main looper is advanced so the splash can hand over. The activity the splash started is
 * built from that same intent, and print walks its view tree.
 */
package galvitia.in.happyparkingmerchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import galvitia.in.happyparkingmerchant.services.RetrofitInstance;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.BackendStandIn;

/**
 * The app's start, as the README gives it: the backend stand-in on this machine (port: the
 * "backend.port" setting, 8080 by default), then the launcher activity in Robolectric, the host,
 * which prints the screen that the app shows once the splash screen has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The port comes from the backend.port setting when it is given; the default of 8080
        // matches RetrofitInstance's default address.
        BackendStandIn backend = new BackendStandIn(Integer.getInteger("backend.port", 8080));
        backend.start();
        // This must be set before any activity is built, because each getRetrofit call reads the
        // property at that moment.
        System.setProperty(RetrofitInstance.BACKEND_URL_SETTING, backend.url());
        System.out.println("Backend stand-in at " + backend.url());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // This advances the main looper's clock by three seconds, so a splash delay of up to that
        // length fires. If the splash waits longer, next is null and the line below throws.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        System.out.println("The app shows " + screen.getClass().getSimpleName() + ":");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            // EditText is checked before TextView because an EditText is also a TextView. It is
            // printed even when empty, as hint and text in brackets, so empty inputs still show.
            System.out.println("  [" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
