/*
 * Checks MarkParkingActivity's map using the geocoder shadow. The map fragment's view is a
 * TextView whose text lists the camera and the markers, and touches are dispatched straight to it.
 * A tap inside the geocoded area drops a marker named by the address, and confirming returns that
 * marker's coordinates. Where the geocoder finds nothing, the marker is named "new Location" and
 * can be dragged, and the point returned is where it was let go.
 */
package galvitia.in.happyparkingmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import galvitia.in.happyparkingmerchant.activities.MarkParkingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(shadows = DeviceGeocoder.class)
public class MarkParkingTest extends BackendTestSupport {
    private MarkParkingActivity mark;
    private TextView map;

    private void open() {
        mark = Robolectric.buildActivity(MarkParkingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Positions are read from this view's text, since the map is shown as text in these tests.
        map = (TextView) mark.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** Taps the map dx, dy pixels from its centre. */
    private void tap(float dx, float dy) {
        drag(dx, dy, dx, dy);
    }

    /** Presses the map fromDx, fromDy pixels from its centre and lets go dx, dy from it. */
    private void drag(float fromDx, float fromDy, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // The press and the release are 50 ms apart. With equal start and end points this is a
        // tap; otherwise it is a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 2f + fromDx, map.getHeight() / 2f + fromDy, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f + dx, map.getHeight() / 2f + dy, 0));
    }

    /** The position of the marker shown last. */
    private String marker() {
        String text = map.getText().toString();
        // Everything after the last " at " is kept, for example "12.9716, 77.5946", the same
        // format the result checks rebuild from the returned doubles.
        return text.substring(text.lastIndexOf(" at ") + 4);
    }

    private Intent confirm() {
        mark.findViewById(R.id.fab_parking_confirm).performClick();
        // Confirming must finish the activity at once with RESULT_OK; the returned intent carries
        // doubles under "lattitude" and "longitude".
        assertTrue(mark.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mark).getResultCode());
        return shadowOf(mark).getResultIntent();
    }

    @Test
    public void tappedPointIsReturnedAsShown() {
        prefs.setSharedPreferences("lattitude", "12.9716");
        prefs.setSharedPreferences("longitude", "77.5946");
        open();
        // The stored strings put the camera at zoom 18 with a hue 0 marker named after the
        // locality.
        assertTrue(map.getText().toString(), map.getText().toString().startsWith("Map at 12.9716, 77.5946, zoom 18.0\nMarker \"Bengaluru\" (hue 0.0) at 12.9716, 77.5946"));
        tap(40, -30);
        // After the tap the camera is at zoom 22, and the hue 60 marker is named by the geocoder's
        // feature name.
        assertTrue(map.getText().toString(), map.getText().toString().matches("(?s)Map at 12.97\\d+, 77.59\\d+, zoom 22.0\nMarker \"Gate \\d+\" \\(hue 60.0\\) at 12.97\\d+, 77.59\\d+"));
        Intent result = confirm();
        // The doubles are joined in Java's default formatting, so they must match the marker text
        // exactly.
        assertEquals(marker(), result.getDoubleExtra("lattitude", 0) + ", " + result.getDoubleExtra("longitude", 0));
    }

    @Test
    public void pointWithoutAddressIsReturnedWhereMarkerIsDropped() {
        open();
        // With no stored location, the camera and marker start at 0, 0.
        assertTrue(map.getText().toString(), map.getText().toString().endsWith("Marker \"Your Location\" (hue 0.0) at 0.0, 0.0"));
        tap(-60, 20);
        String tapped = marker();
        drag(-60, 20, -90, 50);
        assertTrue(tapped, !marker().equals(tapped));
        Intent result = confirm();
        String marked = String.format("Marker \"new Location\" (hue 60.0) at %s, %s",
                result.getDoubleExtra("lattitude", 0), result.getDoubleExtra("longitude", 0));
        assertTrue(map.getText().toString(), map.getText().toString().endsWith(marked));
        // Moving left and down from 0, 0 gives a negative latitude and longitude, which lie
        // outside the geocoder's box, so no address is found.
        assertTrue(result.getDoubleExtra("lattitude", 0) < 0 && result.getDoubleExtra("longitude", 0) < 0);
    }
}
