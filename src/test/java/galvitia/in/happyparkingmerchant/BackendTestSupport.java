/*
 * Base class for the Robolectric tests. Before each test it makes sure a BackendStandIn is
 * running, resets the backend's data and points RetrofitInstance at it through the system
 * property. The server is kept in a static field, so once started it is only reset, never
 * restarted. Helpers switch the app to a server that answers with empty lists, grant the runtime
 * permissions, put the device in its signed-in state, and pump the main looper until a condition
 * holds. signIn sends a real request to the current URL, so a test that needs both must call it
 * before answerEmptyLists.
 */
package galvitia.in.happyparkingmerchant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import galvitia.in.happyparkingmerchant.services.RetrofitInstance;
import galvitia.in.happyparkingmerchant.services.RetrofitInterface;
import galvitia.in.happyparkingmerchant.services.SharedPreferencesServices;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

/** Points the app at the backend stand-in, seeded anew for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestSupport {
    protected static BackendStandIn backend;
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final SharedPreferencesServices prefs = new SharedPreferencesServices(app);

    @Before
    public void pointAppAtBackend() throws IOException {
        if (backend == null) {
            // Port 0 asks the system for a free port, so a busy 8080 does not stop the tests.
            backend = new BackendStandIn(0);
            backend.start();
        }
        // The reset runs before every test, so a change one test makes, such as an updated slot
        // count, does not carry into the next.
        backend.reset();
        // The property is set again for every test because answerEmptyLists and some tests point
        // it elsewhere.
        System.setProperty(RetrofitInstance.BACKEND_URL_SETTING, backend.url());
    }

    /** Points the app at a server on this machine that answers every call with 200 and an empty list. */
    protected static void answerEmptyLists() throws IOException {
        // The server binds the loopback address on a free port, so it is reachable only from this
        // machine.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            // The length 2 is the two bytes of "[]". Every path and method gets this same reply,
            // so any call expecting a list receives an empty one.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("[]".getBytes());
            exchange.close();
        });
        empty.start();
        System.setProperty(RetrofitInstance.BACKEND_URL_SETTING, "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
    }

    /** Every permission that the app asks for, granted. */
    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The seeded merchant signed in on this device, as LoginActivity leaves it. */
    protected void signIn() throws IOException {
        // This sends the sign-in with token "token" for device "device-1", so the backend knows
        // that device as it would after a real sign-in. The reply is not checked, and the
        // preferences below are written directly.
        RetrofitInstance.getRetrofit().create(RetrofitInterface.class)
                .login("merchant", "park123", "token", "device-1").execute();
        prefs.setSharedPreferences("uuid", "device-1");
        prefs.setSharedPreferences("mid", "101");
        prefs.setSharedPreferences("mname", "Ravi Kumar");
        prefs.setSharedPreferences("login_status", true);
    }

    /** Runs the main looper, as the backend's replies arrive, until done holds. */
    protected static void await(BooleanSupplier done) {
        // The wait is limited to ten seconds of wall-clock time. Each pass runs every task posted
        // to the main looper, then sleeps 10 ms so the HTTP threads can post their replies.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // The condition is checked once more after the loop, so one met on the last pass still
        // succeeds and a timeout fails with this message.
        assertTrue("no reply in time", done.getAsBoolean());
    }
}
